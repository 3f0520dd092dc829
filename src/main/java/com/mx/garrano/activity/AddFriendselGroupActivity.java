/*
 * Lets the user pick one friend group from a list. The list is loaded asynchronously, and the
 * local database is used when that load fails. When "from" is 0, the confirm button returns the
 * chosen group to the caller. Otherwise the page accepts the friend request carried in the
 * incoming message. It sends an acceptance notice back to the sender and adds the sender as a
 * contact in the chosen group. After confirming, control falls through to the back case, which
 * closes the page. The one exception is when the user's own info cannot be loaded.
 */
package com.mx.garrano.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.asynctask.AddRousterAsyn;
import com.mx.garrano.asynctask.EncodeSendMessageThread;
import com.mx.garrano.asynctask.GetUserFriendGroups;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.group.ViewHolder;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class AddFriendselGroupActivity extends BaseActivity implements
		OnClickListener {
	private GroupAdapter2 adapter;

	private XListView listView;
	private List<StudyGroup> groups = new ArrayList<StudyGroup>();
	private TextView comfirmBtn;
	/**
	 * Index into groups of the row clicked last, or -1 before any click; deselecting that row does
	 * not reset it.
	 */
	private int selIndex = -1;
	/**
	 * The value 0 means return the chosen group; any other value treats the page as accepting the
	 * request in message, which is only read from the intent when the value is 1.
	 */
	private int fromType = 0;
	private StudyMessage message;
	/**
	 * Fills groups for the adapter, from the network on success or from the local database on
	 * failure.
	 */
	AsyEvent groupsCBK = new AsyEvent() {

		@Override
		public void onSuccess(Object result) {
			// The field is replaced rather than filled, and the adapter reads the field on every
			// call, so the notify makes it show the new list.
			ArrayList<StudyGroup> gs = (ArrayList<StudyGroup>) result;
			groups = gs;
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onFailure(Object result) {
			// The current list is handed to the local address-book group query, then the adapter
			// is refreshed.
			DBManager.Instance(AddFriendselGroupActivity.this).getRousterDb()
					.queryAddressBookGroup(groups, 5, 0);
			adapter.notifyDataSetChanged();

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.textview_firt:
			if (fromType == 0) {
				Intent intent = new Intent();
				if (selIndex >= 0 && selIndex < groups.size()) {
					intent.putExtra("studyGroup", groups.get(selIndex));
				}
				// Result code 200 is set even when no valid row is selected; the intent then
				// carries no group extra.
				setResult(200, intent);
			} else {
				if (selIndex >= 0 && selIndex < groups.size()) {
					// The selected group's id is what AddRousterAsyn receives as the group for the
					// new contact.
					String sessionid = groups.get(selIndex).getGroupId();
					StudyMessage message = new StudyMessage();
					StudyRouster u = KernerHouse.instance()
							.getMyInfo(this);
					if (u != null) {
						// The notice begins with the user's nickname, or with the jid when the
						// nickname is empty, followed by the fixed acceptance text.
						if (u.getNickName().length() == 0) {
							message.setTextContent(u.getJid() + "同意了您的好友添加请求");
						} else {
							message.setTextContent(u.getNickName()
									+ "同意了您的好友添加请求");
						}
						// Type 201 and the recipient fields copied from the incoming request's
						// sender send the notice back to the requester.
						message.setMessageType(201);
						message.setToJid(this.message.getSenderJID());
						message.setToName(this.message.getSenderName());
						message.setToImageURL(this.message.getSenderImageUrl());
						new EncodeSendMessageThread(this, message, 0)
								.excueThread();
						// The lookup uses the request's sender jid, and a fresh contact is
						// built from the sender's fields when it is missing.
						StudyRouster u2 = DBManager
								.Instance(this).getRousterDb()
								.queryByJid("", this.message.getSenderJID());
						// When the sender is not stored locally, a minimal contact is built from
						// the request's jid, name and image address alone.
						if (u2 == null) {
							u2 = new StudyRouster();
							u2.setJid(this.message.getSenderJID());
							u2.setNickName(this.message.getSenderName());
							u2.setHeadUrl(this.message.getSenderImageUrl());
						}
						new AddRousterAsyn(u2, sessionid, this, null)
								.execute("");
					} else {
						Toast.makeText(this, "获取个人信息失败，请重试",
								Toast.LENGTH_SHORT).show();
						// Breaking here skips the finish below, so the page stays open for another
						// try.
						break;
					}
				}
			}
			// falls through: the page closes after confirming
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_list_view);
		fromType = this.getIntent().getIntExtra("from", 0);
		if (fromType == 1) {
			message = (StudyMessage) this.getIntent().getSerializableExtra(
					"message");
		}
		comfirmBtn = (TextView) findViewById(R.id.textview_firt);
		comfirmBtn.setText("确定");
		comfirmBtn.setOnClickListener(this);
		TextView titleTextView = (TextView) findViewById(R.id.title_textview);
		titleTextView.setText("选择好友分组");
		findViewById(R.id.back).setOnClickListener(this);
		listView = (XListView) findViewById(R.id.common_list);
		adapter = new GroupAdapter2();
		listView.setAdapter(adapter);
		new GetUserFriendGroups(this, groupsCBK).asyExcue(true);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// positions are shifted by one for the list header
				StudyGroup group = groups.get(position - 1);
				// A click toggles the row's flag, and the confirm button is visible only when the
				// row becomes selected.
				if (!group.getSel()) {
					group.setSel(true);
					comfirmBtn.setVisibility(View.VISIBLE);
				} else {
					group.setSel(false);
					comfirmBtn.setVisibility(View.GONE);
				}
				// Clearing the previously clicked row keeps at most one group selected; clicking
				// the same row again only toggles it.
				if (selIndex != position - 1 && selIndex >= 0
						&& selIndex < groups.size()) {
					groups.get(selIndex).setSel(false);
				}
				selIndex = position - 1;
				adapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Binds each group to a reused contact row: the name, a check mark that follows the group's
	 * flag, and a fixed group icon.
	 */
	private class GroupAdapter2 extends BaseAdapter {

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object getItem(int index) {
			return groups.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			// Inflated rows keep their holder as the view tag, so recycled rows skip the lookups
			// and the hiding of the signature field.
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(AddFriendselGroupActivity.this,
						R.layout.cluster_child_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.nick);
				holder.photo = (ImageView) convertView
						.findViewById(R.id.head_photo);
				holder.image = (ImageView) convertView
						.findViewById(R.id.check_image);
				convertView.findViewById(R.id.signature).setVisibility(
						View.GONE);
				convertView.setTag(holder);
			}
			StudyGroup group = groups.get(index);
			holder.name.setText(group.getName());
			if (group.getSel()) {
				holder.image.setImageResource(R.drawable.selected);
			} else {
				holder.image.setImageResource(R.drawable.login_check_no);
			}
			holder.image.setVisibility(View.VISIBLE);
			// The same drawable is decoded again each time a row is bound.
			Bitmap bitmap = BitmapFactory.decodeResource(
					AddFriendselGroupActivity.this.getResources(),
					R.drawable.my_clazz_address_book);
			holder.photo.setImageBitmap(bitmap);
			return convertView;
		}
	}
}
