/*
 * Lists resource entries, each showing a name, its content text and an icon chosen by resType.
 * Tapping a row opens ResListActivity with that entry's id and name as extras.
 */
package com.campus.broadcast.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.broadcast.activity.ResListActivity;
import com.campus.conmon.ResDataStruction;
import com.mx.garrano.R;

import java.util.ArrayList;

public class DataAdapter extends BaseAdapter {
	private ArrayList<ResDataStruction> data;
	Context context;
	public DataAdapter(Context context,ArrayList<ResDataStruction> data){
		this.context = context;
		this.data = data;
	}
	@Override
	public int getCount() {
		
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		
		Holder holder = new Holder();
		if(convertview == null){
			convertview = View.inflate(context, R.layout.campus_dir_item, null);
			holder.iconView = (ImageView) convertview.findViewById(R.id.dir_item_imgview);
			holder.titleView = (TextView) convertview.findViewById(R.id.dir_item_txt);
			holder.timeView = (TextView) convertview.findViewById(R.id.dir_item_time_txt);
			convertview.setTag(holder);
		}else{
			holder = (Holder) convertview.getTag();
		}
		ResDataStruction struction = data.get(position);
		holder.titleView.setText(struction.resname);
		// The content string goes into the view named for a time.
		holder.timeView.setText(struction.content);
		// A new listener is set on each bind, so a recycled row always opens the entry at its
		// current position.
		convertview.setOnClickListener(new OnClickEvent(position));
		// Only an exact "icon0" gets the music icon; any other value, including null, gets the
		// bell.
		if("icon0".equals(struction.resType)){
			holder.iconView.setImageResource(R.drawable.ic_table_music);
		}else{
			holder.iconView.setImageResource(R.drawable.ic_table_bell);
		}
		return convertview;
	}
	public class Holder{
		ImageView iconView;
		TextView titleView;
		TextView timeView;
	}
	public class OnClickEvent implements View.OnClickListener{
		private int position;
		public OnClickEvent(int position){
			this.position = position;
		}
		@Override
		public void onClick(View v) {
				// Reads the list when tapped rather than when bound, so it opens whatever entry is
				// at this index at that moment.
				ResDataStruction struction = data.get(position);
				Intent intent = new Intent(context, ResListActivity.class);
				intent.putExtra(ResListActivity.RES_CODE, struction.resid);
				intent.putExtra(ResListActivity.RES_TITLE, struction.resname);
				context.startActivity(intent);
		}
		
	}

}
