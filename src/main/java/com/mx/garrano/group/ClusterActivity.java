/*
 * Lists the user's clusters from the local database and reloads that list whenever an
 * IClusterEvent or IDelCluster arrives on EventBus. onCreate reads the database first and then
 * starts GetCluster, passing true only when no clusters were stored locally. A pull-to-refresh
 * starts another GetCluster two seconds later through the handler. freshData is the single reload
 * path: it stops the spinner, refills the shared clusters list and shows the warning layout when
 * the list is empty.
 */
package com.mx.garrano.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.campus.activity.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mx.garrano.Interceptor.IClusterEvent;
import com.mx.garrano.Interceptor.IDelCluster;
import com.mx.garrano.R;
import com.mx.garrano.adapter.GroupAdapter;
import com.mx.garrano.asynctask.GetCluster;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyCluster;
import com.mx.garrano.notify.NotificationChatActivity;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.view.RTPullListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClusterActivity extends BaseActivity {
	@ViewInject(R.id.listview)
	ListView listView;
	@ViewInject(R.id.warn)
	RelativeLayout warnLayout;
	@ViewInject(R.id.refresh)
	RTPullListView refreshView;
	private GroupAdapter adapter;
	private List<StudyCluster> clusters=new ArrayList<StudyCluster>();
	private String username;
	private ImageAsy imageLoader;
	private int avatarSize;
	private DisplayImageOptions displayOptions;
	/**
	 * Posts message 1 with a 2000 ms delay; the handler ignores the message's what, so any message
	 * it receives starts a fetch.
	 */
	private RTPullListView.RefreshListener refreshListener=new RTPullListView.RefreshListener() {

		@Override
		public void onRefresh(RTPullListView view) {
			handler.sendEmptyMessageDelayed(1,2000);
		}
	};
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Delayed refresh fetch, always called with false, unlike the initial call in
			// onCreate.
			new GetCluster(ClusterActivity.this,IClusterEvent.eClusterStatus.update).asyExcue(false);
		};
	};
	/**
	 * Opens the chat screen for the tapped cluster, passing its id, its name and the whole cluster
	 * object.
	 */
	private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.putExtra("ID", clusters.get(position).getId());
			intent.putExtra("NAME",clusters.get(position).getName());
			intent.putExtra("cluster",(Serializable)clusters.get(position));
			intent.setClass(ClusterActivity.this, NotificationChatActivity.class);
			startActivity(intent);
		}
	};
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group);
		ViewUtils.inject(this);
	    // Registration here is paired with unregister in onDestroy; EventBus calls the
	    // onEventMainThread methods on the main thread, so they can touch views.
	    EventBus.getDefault().register(this);
		avatarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23,
				getResources().getDisplayMetrics());
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.cluster_head).showImageForEmptyUri(R.drawable.cluster_head) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.cluster_head)
			.cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(avatarSize)).build();
	    refreshView.setRefreshListener(refreshListener);
		imageLoader=new ImageAsy(this,displayOptions,R.drawable.cluster_head);
		username = PreferencesUtils.getSharePreStr(ClusterActivity.this,
				"account_username").trim();
		adapter=new GroupAdapter(this,username,imageLoader);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		// clusters must be filled before the size check, because the argument to asyExcue depends
		// on whether the database returned anything.
		getDbList();
		if(clusters.size()==0)
			new GetCluster(ClusterActivity.this,IClusterEvent.eClusterStatus.update).asyExcue(true);
		else
			new GetCluster(ClusterActivity.this,IClusterEvent.eClusterStatus.update).asyExcue(false);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		  EventBus.getDefault().unregister(this);
	}
	public void freshData(){
		refreshView.finishRefresh();
		getDbList();
		adapter.notifyDataSetChanged();
		if(clusters.size()==0)
			warnLayout.setVisibility(View.VISIBLE);
		else
			warnLayout.setVisibility(View.GONE);
	}
	/**
	 * Clears and refills the same list instance and hands it to the adapter, so the positions used
	 * in itemClickListener match the rows that are shown.
	 */
	public void getDbList(){
		clusters.clear();
		DBManager.Instance(this).getClusterDb().queryClusterList(clusters);
		 adapter.setmList(clusters);
	}
	/**
	 * Both event types lead to the same full reload from the database.
	 */
	public void onEventMainThread(IClusterEvent clusterEvent){
			  freshData();
	}
	public void onEventMainThread(IDelCluster delCluster){
		freshData();
	}
	@OnClick(R.id.back)
	public void backonClick(View view){
		finish();
	}
	@OnClick(R.id.button_add)
	public void addonClick(View view){
		Intent intent=new Intent();
		intent.setClass(ClusterActivity.this, ClusterCardActivity.class);
		// Opens ClusterCardActivity with type 0.
		intent.putExtra("type", 0);
		startActivity(intent);
	}
	@OnClick(R.id.search)
	public void searchonClick(View view){
		Intent intent=new Intent();
		intent.setClass(ClusterActivity.this, SearchClusterActivity.class);
		startActivity(intent);
	}
	/**
	 * Bound to the photo view, but the handler does nothing.
	 */
	@OnClick(R.id.photo)
	public void photoonClick(View view){
	}
}
