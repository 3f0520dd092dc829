/*
 * Shows a checkable list of a group's members and, on confirm, passes the checked ones to a
 * DelCluster task for the cluster that was handed in. The member list and the cluster both arrive
 * as serializable intent extras in onCreate, and the adapter reads rousterList directly. Each
 * checkbox tap flips the member's sel flag. onFresh then keeps selectedRousters in step with the
 * flags and rewrites the names line, and the list is redrawn so the checkbox icon follows the
 * flag.
 */
package com.mx.garrano.group;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mx.garrano.Interceptor.IClusterEvent;
import com.mx.garrano.R;
import com.mx.garrano.asynctask.DelCluster;
import com.mx.garrano.model.StudyCluster;
import com.mx.garrano.model.StudyRouster;

import java.util.ArrayList;
import java.util.List;

/**
 * 集群删除页面
 */

public class ClusterDeleteActivity extends BaseActivity {
	@ViewInject(R.id.listview)
	ListView listView;
	@ViewInject(R.id.content)
	TextView contentView;
	@OnClick(R.id.back_button)
	public void backonClick(View view){
		finish();
	}
	@OnClick(R.id.tv_save_modify)
	public void okonClick(View view){
		// The screen is closed first. The delete task is then started with this activity as its
		// context, the del status, the cluster, every checked member and true.
		finish();
		if(cluster != null)
			new DelCluster(this,IClusterEvent.eClusterStatus.del).asyExcue(cluster,selectedRousters,true);
	}
	
	private List<StudyRouster> rousterList = new ArrayList<StudyRouster>();
	private DeleteAdapter adapter;
	private StudyCluster cluster;
	private ImageAsy imageAsy ;
	/**
	 * Comma-joined nicknames of selectedRousters, shown in contentView and rebuilt in full by
	 * onFresh.
	 */
	private String selectedNames = "";
	/**
	 * Members whose sel flag is true, in the order they were checked; filled only through onFresh.
	 */
	private List<StudyRouster> selectedRousters = new ArrayList<StudyRouster>();
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cluster_delete);
		((TextView) findViewById(R.id.content_info)).setText("成员列表");
		((TextView)findViewById(R.id.tv_save_modify)).setText("完成");
		findViewById(R.id.tv_save_modify).setVisibility(View.VISIBLE);
		// Injection runs after setContentView so the annotated views can be found in the inflated
		// layout.
		ViewUtils.inject(this);
		rousterList = (List<StudyRouster>) this.getIntent().getSerializableExtra("rouster_list");
		cluster = (StudyCluster)this.getIntent().getSerializableExtra("cluster");
		// Avatars use the two-argument ImageAsy, so corners get a fixed 8 px radius, and head_boy
		// shows while loading, for an empty URL and on failure.
		imageAsy = new ImageAsy(this, R.drawable.head_boy);
		adapter = new DeleteAdapter(this);
		listView.setAdapter(adapter);
	}
	
	//选中或取消选中时
    public void onFresh(StudyRouster rouster){
    	// Called after the flag has already been flipped, so the new value decides between add and
    	// remove. Removal goes by the list's equals match.
    	if(rouster.getSel())
    		selectedRousters.add(rouster);
    	else
    		selectedRousters.remove(rouster);
    	selectedNames = "";
    	StringBuilder sb = new StringBuilder();
    	// Every name is followed by a comma, so checking A then B shows "A,B," and then unchecking
    	// A leaves "B,".
    	for(int i = 0; i < selectedRousters.size() ; i++){
    		sb.append(selectedRousters.get(i).getNickName()).append(",");
    	}
    	selectedNames = sb.toString();
    	contentView.setText(selectedNames);
    }
	
	private class DeleteAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private Context context;
		public DeleteAdapter(Context context){
			this.context = context;
			 inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return rousterList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return rousterList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.cluster_child_item, null);
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) convertView.findViewById(R.id.nick);
				viewHolder.content = (TextView) convertView.findViewById(R.id.signature);				
				viewHolder.photo = (ImageView) convertView.findViewById(R.id.head_photo);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.check_image);			
				convertView.setTag(viewHolder);
			}
			final StudyRouster rouster = rousterList.get(position);
			viewHolder.name.setText(rouster.getNickName());
			viewHolder.content.setText(rouster.getSignature());
			if(rouster.getSel())
				viewHolder.image.setImageResource(R.drawable.selected);
			else
				viewHolder.image.setImageResource(R.drawable.login_check_no);
			
			// The listener is set again on each bind because recycled rows move between positions.
			// It captures the member at the current position.
			viewHolder.image.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View arg0) {
					rouster.setSel(!rouster.getSel());	
					onFresh(rouster);
					 // Redraws the rows so the tapped checkbox switches between the selected and
					 // login_check_no icons.
					 notifyDataSetChanged();
				}
			});
			imageAsy.showImage(rouster.getHeadUrl(), viewHolder.photo);
			return convertView;
		}
	}
}
