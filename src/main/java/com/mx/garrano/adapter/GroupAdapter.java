/*
 * Supplies list rows for a list of StudyCluster entries. Each row is inflated from
 * list_chat_child_item once and then recycled through a ViewHolder kept in the view's tag. Each
 * bind shows the cluster name and remark, shows the can_edit image only when currentUser equals
 * the cluster's manager, and passes the head photo to imageLoader. The list can be swapped through
 * setmList.
 */
package com.mx.garrano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.group.ImageAsy;
import com.mx.garrano.group.ViewHolder;
import com.mx.garrano.model.StudyCluster;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Starts empty, so getCount is 0 until setmList runs. setmList stores the caller's list
	 * reference rather than a copy, and the adapter does not notify its view after a swap.
	 */
	private List<StudyCluster> clusters = new ArrayList<StudyCluster>();
	private String currentUser;
	private ImageAsy imageLoader;

	public GroupAdapter(Context context, String currentUser, ImageAsy imageLoader) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.currentUser = currentUser;
		this.imageLoader = imageLoader;

	}

	@Override
	public int getCount() {
		return clusters.size();
	}

	@Override
	public Object getItem(int position) {
		return clusters.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// Every item reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries the holder stored at the setTag call below, so the
		// findViewById lookups run only once per inflated row.
		if (convertView != null)
			holder = (ViewHolder) convertView.getTag();
		else {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_chat_child_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.nick);
			holder.content = (TextView) convertView.findViewById(R.id.signature);
			holder.photo = (ImageView) convertView.findViewById(R.id.head_photo);
			holder.image = (ImageView) convertView.findViewById(R.id.can_edit);
			convertView.setTag(holder);
		}
		// Both separators are set on every bind because a recycled row may hold the other state.
		// With three clusters, only position 2 shows tv_spline1.
		if (position == clusters.size() - 1) {
			convertView.findViewById(R.id.tv_spline).setVisibility(View.GONE);
			convertView.findViewById(R.id.tv_spline1).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.tv_spline).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.tv_spline1).setVisibility(View.GONE);
		}
		StudyCluster cluster = clusters.get(position);
		holder.name.setText(cluster.getName());
		holder.content.setText(cluster.getRemark());
		// A null or empty remark hides the line entirely instead of leaving a blank gap.
		if (cluster.getRemark() == null || cluster.getRemark().length() == 0) {
			holder.content.setVisibility(View.GONE);
		} else {
			holder.content.setVisibility(View.VISIBLE);
		}
		// currentUser must be non-null here, because equals is called on it.
		if(currentUser.equals(cluster.getManager()))
			holder.image.setVisibility(View.VISIBLE);
		else 
			holder.image.setVisibility(View.GONE);
        // The row is reset to the default cluster drawable before the loader call, so a recycled
        // row does not start with the previous cluster's photo.
        holder.photo.setImageDrawable(context.getResources().getDrawable(R.drawable.cluster_head));
        imageLoader.showImage(cluster.getHeadPhoto(), holder.photo);
		return convertView;
	}

	public List<StudyCluster> getmList() {
		return clusters;
	}

	public void setmList(List<StudyCluster> mList) {
		this.clusters = mList;
	}

}
