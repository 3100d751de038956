package com.umeng.fb.model;

/**
 * Stand-in for the Umeng feedback SDK's reply: its text and whether it has been sent.
 */
public class Reply {
	public static final String STATUS_NOT_SENT = "not_sent";
	public static final String STATUS_SENT = "sent";

	public final String content;
	public String status = STATUS_NOT_SENT;

	public Reply(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return content + " (" + status + ")";
	}
}
