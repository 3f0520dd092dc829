/*
 * Shows resource entries as list rows, each with a name, a content line and an icon, and opens
 * ResListActivity for the tapped entry. getView binds a row from the structs list and attaches an
 * OnClickEvent that holds only that row's position. On a tap, the listener reads the list again at
 * that position and passes the entry's resid and resname as extras. The adapter reads the list it
 * was given rather than a copy, so a click sees what that list holds at tap time.
 */
package com.campus.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.activity.ResListActivity;
import com.campus.conmon.ResDataStruction;
import com.mx.garrano.R;

import java.util.ArrayList;

public class DataAdapter extends BaseAdapter{
	Context context;
	private ArrayList<ResDataStruction> structs;
	public DataAdapter(Context context,ArrayList<ResDataStruction> structs) {
		this.context = context;
		this.structs = structs;
	}
	/**
	 * Keeps the position rather than the entry, so the click resolves the item from structs when
	 * the row is tapped.
	 */
	public class OnClickEvent implements View.OnClickListener{
		private int position;

		public OnClickEvent(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			ResDataStruction struction = structs.get(position);
			Intent intent = new Intent(context,ResListActivity.class);
			intent.putExtra(ResListActivity.RES_CODE, struction.resid);
			intent.putExtra(ResListActivity.RES_TITLE, struction.resname);
			context.startActivity(intent);
		}
		
	}
	@Override
	public int getCount() {
		return structs.size();
	}

	@Override
	public Object getItem(int position) {
		return structs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class Holder{
		ImageView icon;
		TextView nameText,timeText;
	}
	@Override
	public View getView(int position, View view,
			ViewGroup parent) {
		Holder holder = new Holder();
		// Only a freshly inflated row looks up its child views. A recycled row reuses the Holder
		// stored in its tag.
		if(view==null){
			view = View.inflate(context, R.layout.campus_dir_item, null);
			holder.icon = (ImageView)view.findViewById(R.id.dir_item_imgview);
			holder.nameText = (TextView)view.findViewById(R.id.dir_item_txt);
			holder.timeText = (TextView)view.findViewById(R.id.dir_item_time_txt);
			view.setTag(holder);
		}else{
			holder = (Holder)view.getTag();
		}
		ResDataStruction struction = structs.get(position);
		holder.nameText.setText(struction.resname);
		holder.timeText.setText(struction.content);
		// A new listener is set on every bind because a recycled row may now stand for a different
		// position.
		view.setOnClickListener(new OnClickEvent(position));
		// "icon0" selects campus_knowlege and "icon1" selects campus_safe. Any other value,
		// including a null resType, falls through to campus_ring.
		if("icon0".equals(struction.resType)){
			holder.icon.setImageResource(R.drawable.campus_knowlege);
		}else if("icon1".equals(struction.resType)){
			holder.icon.setImageResource(R.drawable.campus_safe);
		}else{
			holder.icon.setImageResource(R.drawable.campus_ring);
		}
		return view;
	}

}
