/*
 * Shows a list of StudyRouster members. Each row shows the nickname, a line with locality and
 * organisation, and a delete icon. The icon asks for confirmation and then removes the member from
 * the backing list in place. Rows are inflated once and then reused through a view holder kept as
 * the view's tag. The delete prompt reads a "hostRouster" extra from the hosting intent, so the
 * context given to the constructor must be an Activity.
 */
package com.campus.specialexamination.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.R;
import com.mx.garrano.model.StudyRouster;

import java.util.ArrayList;
import java.util.List;

public class MemberSelectedAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts as an empty list so getCount returns 0 when the constructor receives null.
	 */
	private List<StudyRouster> rosters = new ArrayList<StudyRouster>();

	public MemberSelectedAdapter(Context context, List<StudyRouster> rosters) {
		super();
		this.context = context;
		// A null argument keeps the empty default. A non-null list is kept by reference, so
		// removals made by the delete dialog also change the caller's list.
		if (rosters != null) {
			this.rosters = rosters;
		} 
	}

	@Override
	public int getCount() {
		return rosters.size();
	}

	@Override
	public Object getItem(int position) {
		return rosters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MemberViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.eaxm_school_selected_lv_item, null);
			holder = new MemberViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.belongView = (TextView) convertView
					.findViewById(R.id.tv_belong);
			holder.deleteIcon = (ImageView) convertView
					.findViewById(R.id.iv_delete);
			convertView.setTag(holder);
		} else {
			holder = (MemberViewHolder) convertView.getTag();
		}

		final StudyRouster roster = rosters.get(position);
		holder.nameView.setText(roster.getNickName());
		// If both locality and organisation are empty, the second line is hidden and the name
		// grows from 16 to 18. Both sizes are set on every bind because a reused view keeps the
		// size from the row it showed before.
		if (TextUtils.isEmpty(roster.getLOCALITY())
				&& TextUtils.isEmpty(roster.getORGNAME())) {
			holder.belongView.setVisibility(View.GONE);
			holder.nameView.setTextSize(18);
		} else {
			holder.nameView.setTextSize(16);
			holder.belongView.setVisibility(View.VISIBLE);
		}
		// The text is set even when the line is hidden. If only one part is empty, the separating
		// space stays, e.g. an empty locality gives " Org".
		holder.belongView.setText(roster.getLOCALITY() + " "
				+ roster.getORGNAME());
		holder.deleteIcon.setVisibility(View.VISIBLE);

		holder.deleteIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String msg="确认删除"+roster.getNickName()+"？";
				// The context is cast to an Activity here. If the intent carries a host whose jid
				// matches this member, the prompt warns that the meeting host is being removed.
				if (((Activity) context).getIntent().getSerializableExtra(
						"hostRouster") != null) {
					StudyRouster hostRouster = (StudyRouster) ((Activity) context)
							.getIntent().getSerializableExtra("hostRouster");
					if (roster.getJid().equals(hostRouster.getJid())) {
						msg=roster.getNickName()+"是会议主持人,确定要删除吗？";
					}
				}
				new AlertDialog(context).builder()
						.setTitle("提示")
						.setMsg(msg)
						.setNegativeButton("取消", null)
						.setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Removes by the index captured when this row was bound, then
								// redraws so the rows below move up.
								rosters.remove(position);
								notifyDataSetChanged();
							}
						}).setCancelable(true).show();
			}
		});

		return convertView;
	}

	/**
	 * Swaps the list reference without notifying, so the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setData(List<StudyRouster> dataList) {
		this.rosters = dataList;
	}

	class MemberViewHolder {
		TextView nameView;
		TextView belongView;
		ImageView deleteIcon;

	}
}
