package com.umeng.fb.model;

import java.util.Date;

/**
 * Replacement for the Umeng developer reply (com.umeng.fb.model.DevReply): a message of the
 * conversation written by the developer. Such replies come only from the stored conversation.
 */
public class DevReply extends Reply {
	DevReply(String content, Date datetime) {
		super(content, datetime, true);
	}
}
