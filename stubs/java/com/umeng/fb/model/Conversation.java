package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement for the Umeng feedback conversation (com.umeng.fb.model.Conversation): the replies
 * are kept in the app's SharedPreferences ("umeng_feedback", key "replies", a JSON array of
 * {"dev", "content", "time", "sent"}), so a reopened screen shows them again. No feedback
 * server is reached: sync marks the new user replies as sent and reports them, with the
 * developer replies of the store, to the listener.
 */
public class Conversation {
	public interface SyncListener {
		void onSendUserReply(List<Reply> replyList);

		void onReceiveDevReply(List<DevReply> replyList);
	}

	private SharedPreferences prefs;
	private List<Reply> replies = new ArrayList<Reply>();

	public Conversation(Context context) {
		prefs = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
		try {
			JSONArray array = new JSONArray(prefs.getString("replies", "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Date time = new Date(o.getLong("time"));
				if (o.optBoolean("dev")) {
					replies.add(new DevReply(o.getString("content"), time));
				} else {
					replies.add(new Reply(o.getString("content"), time, o.optBoolean("sent")));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public List<Reply> getReplyList() {
		return replies;
	}

	public void addUserReply(String content) {
		replies.add(new Reply(content, new Date(), false));
		save();
	}

	/**
	 * Runs on the caller's thread and reaches no server: every call hands all stored developer
	 * replies to the listener, not only newly received ones.
	 */
	public void sync(SyncListener listener) {
		List<Reply> sent = new ArrayList<Reply>();
		List<DevReply> dev = new ArrayList<DevReply>();
		for (Reply reply : replies) {
			if (reply instanceof DevReply) {
				dev.add((DevReply) reply);
			} else if (!reply.sent) {
				reply.sent = true;
				sent.add(reply);
			}
		}
		save();
		listener.onSendUserReply(sent);
		listener.onReceiveDevReply(dev);
	}

	private void save() {
		JSONArray array = new JSONArray();
		try {
			for (Reply reply : replies) {
				JSONObject o = new JSONObject();
				o.put("dev", reply instanceof DevReply);
				o.put("content", reply.content);
				o.put("time", reply.datetime.getTime());
				o.put("sent", reply.sent);
				array.put(o);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		prefs.edit().putString("replies", array.toString()).commit();
	}
}
