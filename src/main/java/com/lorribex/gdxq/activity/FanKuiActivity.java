/*
 * Shows a feedback conversation and lets the user add messages to it. init takes the default
 * conversation from the feedback SDK's FeedbackAgent, binds an adapter that reads replies directly
 * from that conversation, and starts a sync. submit adds the entered text as a user reply and
 * syncs again. The sync listener refreshes the list when the user's reply is sent and when
 * developer replies arrive. submit and backHome take a View, the form an XML onClick handler uses.
 */
package com.lorribex.gdxq.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.text.SimpleDateFormat;
import java.util.List;

public class FanKuiActivity extends BaseActivity{
    private FeedbackAgent agent;
    private Conversation defaultConversation;
    private EditText fankui_content;
    ListView listview;
    public static final int FEEDBACK_RESULT = 564;
    private ReplyListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fankui);
		init();			
	}
	private void init() {
		agent = new FeedbackAgent(this);
		defaultConversation=agent.getDefaultConversation();
		fankui_content=(EditText) findViewById(R.id.fankui_content);		
		listview = (ListView) findViewById(R.id.fb_list);		
		adapter=new ReplyListAdapter(this);
		listview.setAdapter(adapter);
		// Selecting index getCount, one past the last reply, scrolls the newest reply into view.
		listview.setSelection(adapter.getCount());
		sync();
	}
	
	class ReplyListAdapter extends BaseAdapter {
		LayoutInflater mInflater;		
		Context mContext;
		public ReplyListAdapter(Context context) {
			mContext=context;
			mInflater = LayoutInflater.from(mContext);
		}
		@Override
		public int getCount() {
			// A null reply list counts as empty. getItem and getView index the list directly and
			// rely on positions bounded by this count.
			List<Reply> replyList = defaultConversation.getReplyList();
			return (replyList == null) ? 0 : replyList.size();
		}
		@Override
		public Object getItem(int pos) {			
			return defaultConversation.getReplyList().get(pos);
		}
		
		@Override
		public long getItemId(int pos) {
			return pos;
		}		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			Reply reply = defaultConversation.getReplyList().get(position);
			// A new row is inflated on every call instead of reusing convertView, because
			// developer replies and user replies use different layouts.
			ViewHolder holder = new ViewHolder();
			if (reply instanceof DevReply) {
				convertView = mInflater.inflate(R.layout.fb_item_server, null);
			} else {
				convertView = mInflater.inflate(R.layout.fb_item_client, null);
			}
			holder.replyContent = (TextView) convertView
					.findViewById(R.id.fb_item_tv_info);
			holder.replyDate = (TextView) convertView
					.findViewById(R.id.fb_item_tv_time);
			convertView.setTag(holder);
			holder.replyDate.setText(SimpleDateFormat.getDateTimeInstance()
					.format(reply.getDatetime()));
			holder.replyContent.setText(reply.getContent());
			return convertView;
		}
		class ViewHolder {
			TextView replyContent;
			TextView replyDate;
		}
	}
	
	void sync() {		
		Conversation.SyncListener listener = new Conversation.SyncListener() {
			public void onSendUserReply(List<Reply> replyList) {
				adapter.notifyDataSetChanged();
				// When the user's own reply has been sent, the list scrolls to the end. Incoming
				// developer replies only refresh the list without moving it.
				listview.setSelection(adapter.getCount());
			}
			public void onReceiveDevReply(List<DevReply> replyList) {
				adapter.notifyDataSetChanged();
			}
		};
		defaultConversation.sync(listener);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		boolean bTouch = false;
		try {
			bTouch = super.onTouchEvent(event);
		} catch (Exception ex) {
			// If the superclass throws while handling the touch, a toast is shown and false is
			// returned.
			Toast.makeText(context, "不支持该组件", 1000).show();
		}
		return bTouch;
	}
	
    public void submit(View view){
    	// Nothing happens for empty input. Otherwise the trimmed reply is added and synced, and
    	// the keyboard is hidden using the clicked view's window token.
    	if(!TextUtils.isEmpty(fankui_content.getText())){			
			defaultConversation.addUserReply(fankui_content.getText().toString().trim());  
			sync();
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm != null){
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
    	}
    }

	public void backHome(View view){
    	finish();
    }

}
