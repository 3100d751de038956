package com.umeng.fb.model;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng feedback SDK's conversation. With no server, a sync hands the unsent
 * user replies to the listener as sent and receives nothing back.
 */
public class Conversation {
	private final List<Reply> mReplyList = new ArrayList<Reply>();

	public void addUserReply(String content) {
		mReplyList.add(new Reply(content));
	}

	public List<Reply> getReplyList() {
		return mReplyList;
	}

	public void sync(SyncListener listener) {
		List<Reply> sent = new ArrayList<Reply>();
		for (Reply reply : mReplyList) {
			if (Reply.STATUS_NOT_SENT.equals(reply.status)) {
				reply.status = Reply.STATUS_SENT;
				sent.add(reply);
			}
		}
		if (listener != null) {
			listener.onSendUserReply(sent);
			listener.onReceiveDevReply(new ArrayList<Reply>());
		}
	}
}
