package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

/**
 * Replacement for the Umeng feedback agent (com.umeng.fb.FeedbackAgent): gives the app's one
 * conversation, kept on the device (see Conversation).
 */
public class FeedbackAgent {
	private Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public Conversation getDefaultConversation() {
		return new Conversation(context);
	}
}
