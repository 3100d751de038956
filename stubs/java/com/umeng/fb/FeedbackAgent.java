package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

/**
 * Stand-in for the Umeng feedback SDK. There is no feedback server here: the app's one
 * conversation lives in this process, and a sync marks the user's replies as sent.
 */
public class FeedbackAgent {
	private static Conversation sDefaultConversation = new Conversation();
	private UserInfo mUserInfo;

	public FeedbackAgent(Context context) {
	}

	public void sync() {
		sDefaultConversation.sync(null);
	}

	public Conversation getDefaultConversation() {
		return sDefaultConversation;
	}

	public void setUserInfo(UserInfo info) {
		mUserInfo = info;
	}
}
