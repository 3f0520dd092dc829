package com.mx.garrano.notify;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.Constants;
import com.campus.conmon.HttpGetNetData;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知的回复列表(网页中"评论"后打开): 显示某条通知收到的回复, 并可继续回复。
 * 入参: messageid 通知ID, sendid 通知发送者的jid, ISMYSELF 是否是自己发的通知
 */
public class NotifyReplyActivity extends BaseActivity {

	/**
	 * Holds the current replies. Each refresh replaces the list as a whole, and the adapter reads
	 * it directly.
	 */
	private final List<JSONObject> replies = new ArrayList<JSONObject>();
	private ReplyAdapter adapter;
	private String messageid;
	private String sendid;
	private EditText replyEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras are used as given, so a missing one stays null and is passed on to the
		// requests unchanged.
		messageid = getIntent().getStringExtra("messageid");
		sendid = getIntent().getStringExtra("sendid");

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("回复");
		title.setPadding(24, 24, 24, 24);
		root.addView(title);
		ListView listView = new ListView(this);
		adapter = new ReplyAdapter();
		listView.setAdapter(adapter);
		// Zero height with weight 1 lets the list take the leftover space, which keeps the input
		// bar at the bottom.
		root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bar = new LinearLayout(this);
		replyEdit = new EditText(this);
		bar.addView(replyEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(this);
		send.setText(R.string.send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendReply();
			}
		});
		bar.addView(send);
		root.addView(bar);
		setContentView(root);
		// The first load starts after the adapter is attached, so results arriving later are
		// shown.
		loadReplies();
	}

	private void loadReplies() {
		MyApplication.getInstance().getNetInterFace().getNotifyReplayList(
				Constants.BUSINESS_URL + "web/smsbackList.action", messageid, "1",
				PreferencesUtils.getSharePreStr(this, "TOKEN"), new HttpGetNetData.HttpGetInterFace() {
					@Override
					public void onStart() {
					}

					@Override
					public void onResult(String result) {
						try {
							JSONArray list = new JSONObject(result).getJSONArray("list");
							// The list is cleared only after "list" has parsed, so a bad response
							// keeps the previous replies on screen.
							replies.clear();
							for (int i = 0; i < list.length(); i++) {
								replies.add(list.getJSONObject(i));
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void sendReply() {
		String content = replyEdit.getText().toString().trim();
		// Text is trimmed first, so input that is only whitespace is refused like empty input.
		if (content.length() == 0) {
			Toast.makeText(this, R.string.input_reply, Toast.LENGTH_SHORT).show();
			return;
		}
		MyApplication.getInstance().getNetInterFace().getNotifyReplay(Constants.BUSINESS_URL + "web/smsback.action",
				messageid, sendid, PreferencesUtils.getSharePreStr(this, "USER_CODE"), content,
				PreferencesUtils.getSharePreStr(this, "TOKEN"), new HttpGetNetData.HttpGetInterFace() {
					@Override
					public void onStart() {
					}

					@Override
					public void onResult(String result) {
						boolean ok = false;
						try {
							// Success requires the field "type" to be exactly the string "true". A
							// parse error counts as failure.
							ok = "true".equals(PreferencesUtils.isNull(new JSONObject(result), "type"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						Toast.makeText(NotifyReplyActivity.this, ok ? R.string.reply_succeed : R.string.reply_failed,
								Toast.LENGTH_SHORT).show();
						// On success the input is cleared and the whole list is fetched again,
						// rather than the new reply being appended locally.
						if (ok) {
							replyEdit.setText("");
							loadReplies();
						}
					}
				});
	}

	private class ReplyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return replies.size();
		}

		@Override
		public Object getItem(int position) {
			return replies.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, which hold only until the next reload.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Rows are recycled. Every field is rewritten below, so no text from an earlier
			// position remains.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.notify_reply_item, parent, false);
			}
			JSONObject reply = replies.get(position);
			((TextView) view.findViewById(R.id.user_nickname)).setText(PreferencesUtils.isNull(reply, "username"));
			((TextView) view.findViewById(R.id.reply_content)).setText(PreferencesUtils.isNull(reply, "content"));
			((TextView) view.findViewById(R.id.replydate)).setText(PreferencesUtils.isNull(reply, "sendtime"));
			return view;
		}
	}
}
