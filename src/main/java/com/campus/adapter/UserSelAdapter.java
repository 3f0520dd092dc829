/*
 * Lists selectable accounts with their name, account id and organisation, first role, and a check
 * mark for the checked entry. A tap on a row or its check icon moves the check to that position.
 * The same position then indexes the static lists in LoginActivity: the adapter resets the URLs in
 * Constants, saves the message, user, rms, question and MQTT addresses to preferences, closes the
 * MQTT connection and hands the account id to SetUserId. The users list and those LoginActivity
 * lists must therefore line up index by index.
 */
package com.campus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.aihuavideo.networkutils.MQTTUtil;
import com.campus.conmon.CampusApplication;
import com.campus.conmon.Constants;
import com.campus.conmon.UserSelData;
import com.mx.garrano.R;
import com.mx.garrano.activity.LoginActivity;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.ArrayList;

public class UserSelAdapter extends BaseAdapter {
	private ArrayList<UserSelData> users;
	Context context;
	private SetUserId userIdListener;
	/**
	 * Index of the entry checked by the last click; -1 until the first click, so nothing is
	 * unchecked then.
	 */
	private int selectedPos = -1;

	public interface SetUserId {
		public void setUid(String uid);
	}

	public UserSelAdapter(Context context, ArrayList<UserSelData> users,
			SetUserId id) {
		this.context = context;
		this.users = users;
		this.userIdListener = id;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		UserViewHolder holder = new UserViewHolder();
		if (v == null) {
			v = View.inflate(this.context, R.layout.account_select_item, null);

			holder.headPhoto = (ImageView) v.findViewById(R.id.head_photo);
			holder.userName = (TextView) v.findViewById(R.id.user_name);
			holder.userId = (TextView) v.findViewById(R.id.user_id);
			holder.roleText = (TextView) v.findViewById(R.id.tv_role);
			holder.checkIcon = (ImageView) v.findViewById(R.id.iv_sel);
			v.setTag(holder);
		} else {
			holder = (UserViewHolder) v.getTag();
		}
		try {
			UserSelData user = users.get(position);
			holder.userName.setText(user.getName());
			// INVISIBLE rather than GONE keeps the row width the same whether or not it is
			// checked.
			if (user.isCheck()) {
				holder.checkIcon.setVisibility(View.VISIBLE);
			} else {
				holder.checkIcon.setVisibility(View.INVISIBLE);
			}
			holder.userId.setText("账号:\t" + user.getId() + "\t" + user.getOrgname());
			// An empty roles string hides the label; otherwise only the first comma-separated role
			// shows, e.g. "teacher,admin" displays "teacher".
			if ("".equals(user.getRoles())) {
				holder.roleText.setVisibility(View.GONE);
			} else {
				String role = user.getRoles().split(",")[0];
				holder.roleText.setText(role);
				holder.roleText.setVisibility(View.VISIBLE);
			}
			// The whole row and the check icon share one handler, so either tap selects the
			// account.
			v.setOnClickListener(new OnClickEvent(position));
			holder.checkIcon.setOnClickListener(new OnClickEvent(position));

		} catch (Exception e) {
		}

		return v;
	}

	class UserViewHolder {
		ImageView headPhoto;
		TextView userName;
		TextView userId;
		TextView roleText;
		ImageView checkIcon;
	}

	public class OnClickEvent implements View.OnClickListener {
		private int position;

		public OnClickEvent(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			try {
				// Clearing the previous check before setting the new one keeps at most one entry
				// checked through clicks.
				if (selectedPos != -1) {
					users.get(selectedPos).setCheck(false);
				}
				users.get(position).setCheck(true);
				selectedPos = position;
				// Redraws the list so the check mark moves before the addresses are switched.
				notifyDataSetChanged();
				// Constants is reset first; then the same five addresses for this index are stored
				// in preferences.
				Constants.resetUrl(LoginActivity.messageList.get(position), LoginActivity.userList.get(position), LoginActivity.rmsList.get(position));
				PreferencesUtils.putSharePre(context, "messageUrl", LoginActivity.messageList.get(position));
				PreferencesUtils.putSharePre(context, "userUrl", LoginActivity.userList.get(position));
				PreferencesUtils.putSharePre(context, "rmsUrl", LoginActivity.rmsList.get(position));
				PreferencesUtils.putSharePre(context, "questionUrl", LoginActivity.questionList.get(position));
				PreferencesUtils.putSharePre(context,  CampusApplication.MQTTTCP, LoginActivity.mqttTcpList.get(position));
				// The open MQTT connection is closed after the new TCP address has been saved.
				MQTTUtil.getInstantce().close();
				// The callback runs last and receives the selected account's id.
				userIdListener.setUid(users.get(position).getId());
			} catch (Exception e) {
			}

		}

	}
}
