package com.umeng.fb.model;

import java.util.Date;

/**
 * Replacement for the Umeng feedback reply (com.umeng.fb.model.Reply): one message of the
 * conversation written by the user, with its time.
 */
public class Reply {
	String content;
	Date datetime;
	boolean sent;

	Reply(String content, Date datetime, boolean sent) {
		this.content = content;
		this.datetime = datetime;
		this.sent = sent;
	}

	public String getContent() {
		return content;
	}

	public Date getDatetime() {
		return datetime;
	}
}
