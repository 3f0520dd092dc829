/*
 * Shows the friend requests stored in the local notify-message database and lets the user accept
 * or refuse each one. `loadData` refills the shared `messages` list, passing 200 to the query, and
 * `NewFriendAdapter` renders that list. The Agree and Refuse buttons record the tapped row in
 * `select`, send a reply message and post an `IRosterEvent`. This activity receives that event
 * itself in `onEventMainThread`, which deletes that sender's entries, reloads the list and closes
 * the screen once nothing is left. `select` must therefore be set before the event is posted.
 */
package com.mx.garrano.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.mx.garrano.Interceptor.IRosterEvent;
import com.mx.garrano.R;
import com.mx.garrano.asynctask.EncodeSendMessageThread;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.group.ImageAsy;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.view.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友申请
 */
public class FriendHandleActivity extends BaseActivity implements View.OnClickListener {

	// 请求信息列表
	private List<StudyMessage> messages = new ArrayList<StudyMessage>();
	/**
	 * Row index of the last tapped Agree or Refuse button. `onEventMainThread` reads it to find
	 * which sender's entries to delete, so it stays -1 until a button sets it.
	 */
	private int select = -1;
	private XListView listView;
	private NewFriendAdapter adapter;
	private ImageAsy imagloader;
	/**
	 * Current user's profile, used to build the reply text. When it is null, both buttons only
	 * show a toast, and no reply or event is sent.
	 */
	private StudyRouster myinfo;
	
	/**
	 * 加载请求信息到集合（从数据库查出）
	 */
	public void loadData() {
		// Clearing first matters because the query appends into the list it is given; without it,
		// each reload would duplicate every row.
		messages.clear();
		DBManager.Instance(this).getNotifyMessageDb()
				.queryChatMessageListByMessageType(messages, 200);
		// Sets status 1 for the "xinpengyou" group again on every reload, so entries that arrived
		// while the screen was open are marked as well.
		DBManager
				.Instance(this)
				.getNotifyMessageDb()
				.updateMessageStatusByGroupJid(1,
						"xinpengyou");
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_list_view);		
		TextView textView = (TextView)findViewById(R.id.title_textview);
		textView.setText("好友申请");
		findViewById(R.id.back).setOnClickListener(this);
		
		myinfo = KernerHouse.instance().getMyInfo(this);
		imagloader = new ImageAsy(this, R.drawable.head_boy_circle, 23);

		listView = (XListView) findViewById(R.id.common_list);
		// 进入此页面即清除“新朋友”标记
		DBManager
				.Instance(this)
				.getNotifyMessageDb()
				.updateMessageStatusByGroupJid(1,
						"xinpengyou");
		// Runs after the status update above and before the adapter is created, so the adapter's
		// first `getCount` already sees the loaded rows.
		loadData();

		adapter = new NewFriendAdapter();
		listView.setAdapter(adapter);
		
		// Registering lets `onEventMainThread` receive the events posted by this screen's own
		// buttons; `onDestroy` unregisters it so the bus stops delivering to a finished activity.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	// 好友申请----------------------------------------------------
	public class NewFriendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a row using the view-holder pattern: a new view is inflated only when there is
		 * none to recycle. Click listeners are attached again on every bind because they capture
		 * `position` and `item`, which change when a view is reused.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			NewFriendViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(FriendHandleActivity.this,
						R.layout.list_newfriend_item, null);
				holder = new NewFriendViewHolder();

				holder.headPhoto = (ImageView) convertView
						.findViewById(R.id.head_photo);
				holder.messageText = (TextView) convertView
						.findViewById(R.id.message);
				holder.agreeButton = (TextView) convertView
						.findViewById(R.id.btn_agree);
				holder.refuseButton = (TextView) convertView
						.findViewById(R.id.btn_refuse);
				convertView.setTag(holder);
			} else {
				holder = (NewFriendViewHolder) convertView.getTag();
			}
			final StudyMessage item = messages.get(position);
			imagloader.showImage(item.getSenderImageUrl(), holder.headPhoto);
			holder.messageText.setText(item.getTextContent());

			holder.agreeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 同意-----------------------
					// 同意好友申请
					select = position;
					// A return value of 1 from `queryUserIsFriend` takes the reply branch. Any
					// other value opens `AddFriendselGroupActivity` instead, which receives `from`
					// = 1 and the whole message.
					if (DBManager.Instance(FriendHandleActivity.this).getRousterDb().queryUserIsFriend(item.getSenderJID())== 1) {
						//是好友
						StudyMessage message = new StudyMessage();
						if(myinfo == null){
							Toast.makeText(FriendHandleActivity.this, "获取个人信息失败，请重试", Toast.LENGTH_SHORT).show();
						}else{
							// The reply text is built from the nickname when it is non-empty;
							// otherwise the JID is used. For example, an empty nickname gives the
							// JID followed by the acceptance text.
							if(myinfo.getNickName().length() != 0){
								message.setTextContent(myinfo.getNickName() +"同意了您的好友添加请求");
							}else{
								message.setTextContent(myinfo.getJid() +"同意了您的好友添加请求");
							}
							// Message type 201 goes with acceptance; the Refuse branch sends the
							// same structure with 202.
							message.setMessageType(201);
							message.setToJid(item.getSenderJID());
							message.setToName(item.getSenderName());
							message.setToImageURL(item.getSenderImageUrl());
							
							new EncodeSendMessageThread(FriendHandleActivity.this, message, 0).excueThread();
							
							// Posting `addFriend` triggers `onEventMainThread` on this same
							// activity, which removes the handled request. The Refuse branch posts
							// this same operation.
							IRosterEvent iRosterEvent = new IRosterEvent(IRosterEvent.RousterOperate.addFriend);
							EventBus.getDefault().post(iRosterEvent);
						}
					} else {
						//不是好友
						Intent intent = new Intent();
						intent.setClass(FriendHandleActivity.this,
								AddFriendselGroupActivity.class);
						intent.putExtra("from", 1);
						intent.putExtra("message", item);
						startActivity(intent);
					}
				}
			});

			holder.refuseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//不同意 --------------------------
					select = position;
					// 发送拒绝通知
					StudyMessage message = new StudyMessage();
					if(myinfo == null){
						Toast.makeText(FriendHandleActivity.this, "获取个人信息失败，请重试", Toast.LENGTH_SHORT).show();
					}else{
						if(myinfo.getNickName().length() != 0){
							message.setTextContent(myinfo.getNickName() +"拒绝了您的好友添加请求");
						}else{
							message.setTextContent(myinfo.getJid() +"拒绝了您的好友添加请求");
						}
						message.setMessageType(202);
						message.setToJid(item.getSenderJID());
						message.setToJid(item.getSenderJID());
						message.setToName(item.getSenderName());
						message.setToImageURL(item.getSenderImageUrl());
						
						new EncodeSendMessageThread(FriendHandleActivity.this, message, 0).excueThread();
						
						IRosterEvent iRosterEvent = new IRosterEvent(IRosterEvent.RousterOperate.addFriend);
						EventBus.getDefault().post(iRosterEvent);
					}
				}
			});
			return convertView;
		}

	}

	class NewFriendViewHolder {
		ImageView headPhoto;
		TextView messageText;
		TextView agreeButton;
		TextView refuseButton;
	}

	/**
	 * Delivered on the main thread for every `addFriend` event while this activity is registered.
	 * It deletes, for the sender at `select`, the entries matching 200, then reloads and refreshes
	 * the list, and finishes once `messages` is empty.
	 */
	public void onEventMainThread(IRosterEvent irosterEvent) {

		if (irosterEvent.getRousterOperate() == IRosterEvent.RousterOperate.addFriend) {
			DBManager
			.Instance(FriendHandleActivity.this)
			.getNotifyMessageDb()
			.deleteNotifyMessageByMessageType(
					messages.get(select).getSenderJID(), 200);
			// Reloading after the delete keeps `messages` and the row positions in step with the
			// database before the adapter is notified.
			loadData();
			adapter.notifyDataSetChanged();
			if (messages.size() == 0) {
				finish();
			}
		}
	}
}
