/*
 * Lets the user search for groups by text and join them. Typing shows or hides the search button,
 * and a click on it checks the network flag, empties the list and starts a SearchCluster task that
 * reports back through onReslut. ClusterAdapter draws each match and asks isJoined whether it
 * appears in joinedClusters, a copy of the groups stored in the local database that getDbList
 * reloads. It is reloaded on each search result and on each IClusterEvent received over EventBus,
 * except a failed add. A row's join button starts an AddCluster task with the user's own info, and
 * its outcome comes back later as such an event.
 */
package com.mx.garrano.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mx.garrano.Interceptor.IClusterEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.asynctask.AddCluster;
import com.mx.garrano.asynctask.SearchCluster;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.model.StudyCluster;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchClusterActivity extends BaseActivity implements SearchCluster.SearchMemberEvent{
	@ViewInject(R.id.button_search)
	Button searchButton;
	@ViewInject(R.id.content_info)
	TextView titleText;
	@ViewInject(R.id.content)
	EditText searchInput;
	@ViewInject(R.id.linear_prompt)
	LinearLayout promptLayout;
	@ViewInject(R.id.listview)
	ListView listView;
	
	/**
	 * Backs the adapter. onReslut replaces this reference with the task's list, so a later clear()
	 * in searchonClick empties that list.
	 */
	private List<StudyCluster> searchResults = new ArrayList<StudyCluster>();
	/**
	 * Filled in place from the database by getDbList and read only by isJoined.
	 */
	private List<StudyCluster> joinedClusters = new ArrayList<StudyCluster>();
	private ClusterAdapter adapter;
	private ImageAsy imageLoader;
	private int avatarRadius;
	private DisplayImageOptions displayOptions;
	private String username;
	
	private void initViews(){
		titleText.setText(R.string.search_group);
		searchInput.addTextChangedListener(searchWatcher);
	}
	
	/**
	 * Linear scan by id using equals, so the cluster's id must not be null. An empty list gives
	 * false. For example, a result with id "12" counts as joined only if some stored cluster also
	 * has id "12".
	 */
	private boolean isJoined(StudyCluster cluster){
		boolean joined = false;
		if(joinedClusters == null || joinedClusters.size() == 0){
			joined = false ;
		}
		else{
			for(int i = 0 ; i < joinedClusters.size() ; i++){
				if(cluster.getId().equals(joinedClusters.get(i).getId())){
					return true;
				}
			}
		}
		
		return joined;
	}
	
	@OnClick(R.id.back_button)
	public void backonClick(View v){
		this.finish();
	}
	
	/**
	 * Clears and refills the same list object, so isJoined always reads the latest database
	 * contents.
	 */
	public void getDbList(){
		joinedClusters.clear();
		DBManager.Instance(this).getClusterDb().queryClusterList(joinedClusters);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_rouster);
		ViewUtils.inject(this);
		// Needed for onEventMainThread to receive IClusterEvent; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		
		// Converts 23 dp to pixels for this screen, for example 46 px at density 2.0. It is used
		// as the corner radius that rounds the avatars.
		avatarRadius = (int )TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, getResources().getDisplayMetrics()); 
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head_boy_circle)
		.showImageForEmptyUri(R.drawable.head_boy_circle)
		.showImageOnFail(R.drawable.head_boy_circle)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(avatarRadius))
		.build();

		username = PreferencesUtils.getSharePreStr(this, "account_username").trim();
		this.initViews();
		// Created after ViewUtils.inject because listView must already be bound.
		adapter = new ClusterAdapter(this);
		listView.setAdapter(adapter);
		imageLoader = new ImageAsy(this, displayOptions, R.drawable.head_boy_circle);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * A successful add reloads the joined list, so that row swaps its join button for the joined
	 * label. A failed add only shows a message. Any other event type always reloads.
	 */
	public void onEventMainThread(IClusterEvent event){
		if(event.getType() == IClusterEvent.eClusterStatus.add){
			if(event.getResult()){
				getDbList();
				adapter.notifyDataSetChanged();
			}
			else{
				PreferencesUtils.showMsg(SearchClusterActivity.this, getString(R.string.join_in_failed));
			}
		}else{
			getDbList();
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onReslut(List<StudyCluster> clusterlist) {
		getDbList();
		searchResults = clusterlist;
		if(searchResults.size() > 0) {
			promptLayout.setVisibility(View.GONE);
		}else{
			promptLayout.setVisibility(View.VISIBLE);
		}
	
		adapter.notifyDataSetChanged();
	}
	
	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Empty text hides the button and shows the prompt, but the current results stay in
			// the list.
			String content = s.toString();
			if(content.length() == 0){
				searchButton.setVisibility(View.GONE);
				promptLayout.setVisibility(View.VISIBLE);
			}else{
				searchButton.setVisibility(View.VISIBLE);
			}
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	@OnClick(R.id.button_search)
	public void searchonClick(View v){
		// Not trimmed, so text made only of spaces is still sent to the search.
		String content = searchInput.getText().toString();
		if(content.length() == 0){
			PreferencesUtils.showMsg(this, getString(R.string.account_not_null));
		}else{
			if(!StudyApplication.mIsNetConnect){
				PreferencesUtils.showMsg(this, getString(R.string.net_error));
			}else{
				// Old matches are removed at once so they do not show while the task runs.
				searchResults.clear();
				adapter.notifyDataSetChanged();
				new SearchCluster(this, content).asyExcue(this);
			}
		}
	}
	
	private class ClusterAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		
		public ClusterAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return searchResults.size();
		}

		@Override
		public Object getItem(int position) {
			return searchResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.list_search_item, null);
				convertView.setBackgroundColor(0xfff4f4f4);
				holder = new ViewHolder();
				holder.photo = (ImageView) convertView.findViewById(R.id.head_photo);
				holder.name = (TextView) convertView.findViewById(R.id.nick);
				holder.content = (TextView) convertView.findViewById(R.id.signature);
	            holder.button = (Button)convertView.findViewById(R.id.add_rouster_button);
	            holder.already = (TextView)convertView.findViewById(R.id.add_rouster_already);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			StudyCluster st = searchResults.get(position);
			holder.name.setText(getString(R.string.group_name) + ":" + st.getName());
			holder.content.setText(getString(R.string.group_number) + ":" + st.getGroupCode());
			// Rows are recycled, so both branches set the visibility of both the button and the
			// label.
			if(isJoined(st)){
				holder.button.setVisibility(View.GONE);
				holder.already.setVisibility(View.VISIBLE);
				holder.already.setText(R.string.joined_in);
			}
			else{
				holder.button.setVisibility(View.VISIBLE);
				holder.already.setVisibility(View.GONE);
				holder.button.setText(R.string.join_group);
				// A new listener on each bind captures this row's position.
				holder.button.setOnClickListener(new JoinClickListener(position));
			}
			
			imageLoader.showImage(st.getHeadPhoto(), holder.photo);
			convertView.setOnClickListener(new ClusterClickListener(position));
			
			return convertView;
		}
	}
	
	private class ClusterClickListener implements View.OnClickListener{
		private int position;
		
		public ClusterClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Builds the type extra: 1 when the group is joined and its manager equals the user
			// name, 2 when joined otherwise, 3 when not joined. The cluster is cast to
			// Serializable, so StudyCluster must implement it.
			String username = PreferencesUtils.getSharePreStr(SearchClusterActivity.this, "account_username").trim();
			Intent intent = new Intent();
			intent.setClass(SearchClusterActivity.this, ClusterCardActivity.class);
			if(isJoined(searchResults.get(position))){
				if(searchResults.get(position).getManager().equals(username))
					intent.putExtra("type", 1);
				else
					intent.putExtra("type", 2);
			}else
				intent.putExtra("type", 3);
			intent.putExtra("cluster", (Serializable)searchResults.get(position));
			startActivity(intent);
		}
	}
	
	private class JoinClickListener implements View.OnClickListener{
		private int position;
		
		public JoinClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The join request carries a one-item member list holding only the current user's
			// info. The result arrives as an add IClusterEvent.
			List<StudyRouster> selectedMembers = new ArrayList<StudyRouster>();
			StudyRouster st = KernerHouse.instance().getMyInfo(SearchClusterActivity.this);
			selectedMembers.add(st);
			
			new AddCluster(SearchClusterActivity.this, IClusterEvent.eClusterStatus.add).asyExcue(searchResults.get(position), selectedMembers);
		}
	}

}
