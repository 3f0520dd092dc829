/*
 * Lists patrol members with avatar, name, task and completion counts, and two action icons. Each
 * bind attaches fresh message and phone listeners that hold the adapter and that row's member, so
 * a recycled row acts on the member it currently shows. The message icon opens ChatActivity for
 * the member's jid and the phone icon opens the dialer with the member's number; either does
 * nothing when that value is null or empty.
 */
package com.campus.patrol.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.patrol.model.PatrolMember;
import com.mx.garrano.R;
import com.mx.garrano.activity.ChatActivity;
import com.mx.garrano.group.ImageAsy;

import java.util.ArrayList;

public class PatrolMemberAdapter extends BaseAdapter {
	Context context;
	private ArrayList<PatrolMember> members;
	public ImageAsy mAsyboy;

	public PatrolMemberAdapter(Context context, ArrayList<PatrolMember> members) {
		super();
		this.context = context;
		this.members = members;
		// One ImageAsy, created with the default head drawable, loads the avatar for every row.
		this.mAsyboy = new ImageAsy(
				context,
				R.drawable.head_boy_circle, 23);
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberItemHolder holder;
		if (convertView == null) {
			holder = new MemberItemHolder();
			convertView = View.inflate(context,
					R.layout.list_patrol_member_item, null);
			holder.photoView = (ImageView) convertView
					.findViewById(R.id.head_photo);
			holder.greatIcon = (ImageView) convertView.findViewById(R.id.iv_great);
			holder.phoneIcon = (ImageView) convertView.findViewById(R.id.iv_patrolphone);
			holder.messageIcon = (ImageView) convertView.findViewById(R.id.iv_patrolmessage);
			holder.nickView = (TextView) convertView.findViewById(R.id.nick);
			holder.taskNumView = (TextView) convertView.findViewById(R.id.tv_tasknum);
			holder.completeNumView = (TextView) convertView.findViewById(R.id.tv_completenum);
			holder.completeRateView = (TextView) convertView.findViewById(R.id.tv_completerate);
			convertView.setTag(holder);
		} else {
			holder = (MemberItemHolder) convertView.getTag();
		}

		PatrolMember member = members.get(position);

		mAsyboy.showImage(member.getHeadurl(), holder.photoView);

		String name = member.getName();
		// The name must be non-null; an empty name falls back to the jid.
		if (name.length() > 0) {
			holder.nickView.setText(name);
		} else {
			holder.nickView.setText(member.getJid());
		}

		int taskNum = member.getTaskNum();
		int completeNum = member.getCompleteNum();
		// The badge needs at least one task with all of them completed: 5 of 5 shows it, while 4
		// of 5 and 0 of 0 hide it.
		if (taskNum > 0 && taskNum == completeNum) {
			holder.greatIcon.setVisibility(View.VISIBLE);
		} else {
			holder.greatIcon.setVisibility(View.GONE);
		}
		
		holder.taskNumView.setText("任务数:" + taskNum);
		holder.completeNumView.setText("完成数:" + completeNum);
		// The rate is shown as getCompleteRate returns it, with a percent sign appended; it is not
		// computed from the two counts here.
		holder.completeRateView.setText("完成率:" + member.getCompleteRate() + "%");
		holder.messageIcon.setOnClickListener(new MemberMessageListener(this, member));
		holder.phoneIcon.setOnClickListener(new MemberPhoneListener(this, member));

		return convertView;
	}

	private class MemberItemHolder {
		private ImageView photoView;
		private ImageView greatIcon;
		private ImageView phoneIcon;
		private ImageView messageIcon;
		private TextView nickView;
		private TextView taskNumView;
		private TextView completeNumView;
		private TextView completeRateView;
	}

	/**
	 * 给该成员发消息：打开与他的聊天
	 */
	private static class MemberMessageListener implements View.OnClickListener {
		/**
		 * The adapter is held only to reach its context for starting the activity.
		 */
		private final PatrolMemberAdapter adapter;
		private final PatrolMember member;

		MemberMessageListener(PatrolMemberAdapter adapter, PatrolMember member) {
			this.adapter = adapter;
			this.member = member;
		}

		@Override
		public void onClick(View v) {
			if (member.getJid() == null || member.getJid().length() == 0) {
				return;
			}
			Intent intent = new Intent(adapter.context, ChatActivity.class);
			intent.putExtra("ID", member.getJid());
			// The member's name is sent under both NICK and NAME.
			intent.putExtra("NICK", member.getName());
			intent.putExtra("NAME", member.getName());
			intent.putExtra("IMAGEURL", member.getHeadurl());
			adapter.context.startActivity(intent);
		}
	}

	/**
	 * 给该成员打电话：打开拨号界面
	 */
	private static class MemberPhoneListener implements View.OnClickListener {
		private final PatrolMemberAdapter adapter;
		private final PatrolMember member;

		MemberPhoneListener(PatrolMemberAdapter adapter, PatrolMember member) {
			this.adapter = adapter;
			this.member = member;
		}

		@Override
		public void onClick(View v) {
			if (member.getPhone() == null || member.getPhone().length() == 0) {
				return;
			}
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call, so no call-phone permission is needed.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + member.getPhone()));
			adapter.context.startActivity(intent);
		}
	}
}
