/*
 * Shows a cluster's members in a pull-to-refresh list. Members are fetched with
 * GetClusterMemberList and arrive in onReslut(List), which replaces the shared members field that
 * the adapter, the search window and every click handler read. When the stored account username
 * equals cluster.getManager(), the user can remove a member by long press or from the search
 * window: a DelCluster task is started and the member is dropped from the local list at once,
 * without waiting for that task. The add button and the popup entries pass the current list and
 * cluster to the add or delete screen and then finish this one.
 */
package com.mx.garrano.group;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mx.garrano.Interceptor.IClusterEvent;
import com.mx.garrano.R;
import com.mx.garrano.activity.ChatActivity;
import com.mx.garrano.asynctask.DelCluster;
import com.mx.garrano.asynctask.GetClusterMemberList;
import com.mx.garrano.model.StudyCluster;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.view.RTPullListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Both callbacks are named onReslut and are told apart only by parameter type: ClusterMemberEvent
 * delivers the fetched list, and LocalSearchEvent delivers one member picked in the search window.
 */
public class CMemberListActivity extends BaseActivity implements GetClusterMemberList.ClusterMemberEvent,SearchWindows.LocalSearchEvent {
	@ViewInject(R.id.listview)
	ListView listView;
	@ViewInject(R.id.button_add)
	ImageView addButton;

	/**
	 * Backing list for the adapter and handlers; onReslut(List) replaces it rather than filling
	 * it, so any object still holding the old reference sees the old contents.
	 */
	private List<StudyRouster> members=new ArrayList<StudyRouster>();
	private MemberAdapter adapter;
	private RTPullListView refreshView;
	private String username;
	private StudyCluster cluster;
	private DisplayImageOptions displayOptions;
	private ImageAsy imageLoader;
	private Dialog dialog;
	private PopupWindow popupWindow;
	private SearchWindows searchWindow;
	private int avatarSize;
	/**
	 * Pull-to-refresh starts a new fetch only when the cluster has a non-empty id; the result, and
	 * the call to finishRefresh, come back through onReslut(List).
	 */
	private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {
		
		@Override
		public void onRefresh(RTPullListView view) {
			if(cluster!=null&&cluster.getId()!=null&&cluster.getId().length()>0)
			new GetClusterMemberList(CMemberListActivity.this).asyExcue(cluster,CMemberListActivity.this);
		}
	};
	private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			StudyRouster rouster=members.get(position);
			// Tapping your own row does nothing; any other row opens ChatActivity with that
			// member's jid, nickname and avatar URL.
			if(!username.equals(rouster.getJid())){
				Intent intent = new Intent();
				intent.putExtra("ID", rouster.getJid());
				intent.putExtra("NICK",rouster.getNickName());
				intent.putExtra("IMAGEURL",rouster.getHeadUrl());
				intent.setClass(CMemberListActivity.this, ChatActivity.class);
				startActivity(intent);
			}
		}
	};
	/**
	 * Same hand-off as addonClick: closes the popup, starts ClusterAddActivity with the current
	 * list and cluster, then closes this screen.
	 */
	private View.OnClickListener addClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			popupWindow.dismiss();
				Intent intent = new Intent();
				intent.setClass(CMemberListActivity.this, ClusterAddActivity.class);
				intent.putExtra("rouster_list",(Serializable)members);
				intent.putExtra("cluster",cluster);
				startActivity(intent);
				finish();
		}
	};
	private View.OnClickListener deleteClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			popupWindow.dismiss();
			// With 0 or 1 members a message is shown and nothing opens; from 2 members upward the
			// list goes to ClusterDeleteActivity.
			if(members.size()<2){
				PreferencesUtils.showMsg(CMemberListActivity.this, getString(R.string.no_one_to_delet));
				return;
			}
				Intent intent = new Intent();
				intent.setClass(CMemberListActivity.this, ClusterDeleteActivity.class);
				intent.putExtra("rouster_list",(Serializable)members);
				intent.putExtra("cluster",cluster);
				startActivity(intent);
				finish();
		}
	};
	private AdapterView.OnItemLongClickListener itemLongClickListener=new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// Only the manager gets the delete dialog; everyone else gets false, so the long press
			// is not consumed.
			if (cluster.getManager().equals(username)) {
				final StudyRouster rouster = members.get(position);
				 LayoutInflater factory = LayoutInflater.from(CMemberListActivity.this);  
		    	View layout = factory.inflate(R.layout.item_long_click, null);
		    	dialog=new Dialog(CMemberListActivity.this,R.style.alertdialog_theme);
		    	dialog.setContentView(layout);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				TextView titleView =  (TextView)layout.findViewById(R.id.title);
				TextView deleteView =  (TextView)layout.findViewById(R.id.textView1);
				TextView cancelView =  (TextView)layout.findViewById(R.id.textView2);
				titleView.setText(rouster.getNickName());
				deleteView.setText(R.string.del_btn);
				cancelView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				deleteView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The manager is not allowed to remove themselves; the dialog just closes
						// with a message.
						if(rouster.getJid().equals(username)){
							PreferencesUtils.showMsg(CMemberListActivity.this, getString(R.string.lord_can_not_delet_youself));
							dialog.dismiss();
							return;
						}
						List<StudyRouster> list=new ArrayList<StudyRouster>();
						list.add(rouster);
						 // The removal is sent asynchronously and the row is dropped locally by
						 // the position captured at long-press time, e.g. a long press on row 3
						 // removes members.get(3) without waiting for the task to finish.
						 DelCluster delCluster=new DelCluster(CMemberListActivity.this,IClusterEvent.eClusterStatus.del);
						 delCluster.asyExcue(cluster,list,false);
						members.remove(position);
						adapter.notifyDataSetChanged();
						dialog.dismiss();
					}

			    });
				android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
				dialog.show();
				return true;
			}
			return false;
		}
	};
	@OnClick(R.id.back)
	public void backonClick(View view){
		finish();
	}
	@OnClick(R.id.button_add)
	public void addonClick(View view){
			Intent intent = new Intent();
			intent.setClass(CMemberListActivity.this, ClusterAddActivity.class);
			intent.putExtra("rouster_list",(Serializable)members);
			intent.putExtra("cluster",cluster);
			startActivity(intent);
			finish();
	}
	@OnClick(R.id.search)
	public void searchonClick(View view){
		// Passes the current list because members may have been replaced by a fetch since the
		// search window was built.
		searchWindow.setList(members);
		searchWindow.showAtLocation((View) findViewById(R.id.title), Gravity.TOP | Gravity.LEFT,
				0, 0);
	}
		@SuppressWarnings("deprecation")
		@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cluster_member);
		ViewUtils.inject(this);
		// Converts 23 dp to pixels for the rounded-avatar radius, e.g. 46 px at a display density
		// of 2.0.
		avatarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23,
				getResources().getDisplayMetrics());
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_boy_circle).showImageForEmptyUri(R.drawable.head_boy_circle) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.head_boy_circle)
		.cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(avatarSize)).build();
		
		// Trimmed account name, compared with member jids and with the cluster manager throughout
		// this class.
		username = PreferencesUtils.getSharePreStr(CMemberListActivity.this,
				"account_username").trim();
		initPopupWindow();
		refreshView=(RTPullListView) findViewById(R.id.refresh_view);
		refreshView.setRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		// The cluster must come in the "cluster" extra, since the manager check just below
		// dereferences it before the null check on the fetch.
		cluster=(StudyCluster) getIntent().getSerializableExtra("cluster");
		imageLoader=new ImageAsy(this,displayOptions,R.drawable.head_boy_circle);
		adapter=new MemberAdapter(this);
		listView.setAdapter(adapter);
		// Non-managers lose the add and search buttons; the long-press delete is gated by the same
		// comparison.
		if(!cluster.getManager().equals(username)){
			addButton.setVisibility(View.GONE);
			findViewById(R.id.search).setVisibility(View.GONE);
		}
		if(cluster!=null&&cluster.getId()!=null&&cluster.getId().length()>0)
			new GetClusterMemberList(CMemberListActivity.this).asyExcue(cluster,CMemberListActivity.this); 
		// Built with the initial empty list; searchonClick refreshes its list before each showing,
		// and picks come back through onReslut(StudyRouster).
		searchWindow=new SearchWindows(this,members,this);
		
	}
	/**
	 * Builds a popup with add and delete entries and hides the third entry; the transparent
	 * background together with outside-touchable lets a tap outside dismiss it.
	 */
	private void initPopupWindow(){
		LayoutInflater inflaterDl = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflaterDl.inflate(R.layout.item_pingan, null);
		TextView TextView = (TextView) layout.findViewById(R.id.first);
		TextView.setText(R.string.add_members);
		TextView.setOnClickListener(addClickListener);
		TextView TextView2 = (TextView) layout.findViewById(R.id.second);
		TextView2.setText(R.string.delet_members);
		TextView2.setOnClickListener(deleteClickListener);
		TextView TextView3 = (TextView) layout.findViewById(R.id.third);
		TextView3.setVisibility(View.GONE);
		// 创建PopupWindow实例
		popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// 点击空白处时，隐藏掉pop窗口
		popupWindow.setOutsideTouchable(true);
		// 动画效果
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.update();
		popupWindow.setTouchable(true);
	}
	/**
	 * Reads the activity's members field on every call, so replacing that list and calling
	 * notifyDataSetChanged is all a refresh needs.
	 */
	private class MemberAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MemberAdapter(Context context) {
			inflater = LayoutInflater.from(context);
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
			// Item ids are always 0; none of the handlers here use them.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the holder stored in its tag, so the child lookups happen only
			// when a row is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_chat_child_item, null);
				holder=new ViewHolder();
				holder.photo=(ImageView) convertView.findViewById(R.id.head_photo);
				holder.name=(TextView) convertView.findViewById(R.id.nick);
				holder.content=(TextView) convertView.findViewById(R.id.signature);
				holder.already=(TextView) convertView.findViewById(R.id.tv_role);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			StudyRouster rouster=members.get(position);
			// Visibility is set in both branches because a recycled row keeps the role label state
			// of whichever member it showed before.
			if(rouster.getJid().equals(cluster.getManager())){
				holder.already.setVisibility(View.VISIBLE);
			}else{
				holder.already.setVisibility(View.GONE);
			}
			holder.name.setText(rouster.getNickName());
			holder.content.setText(rouster.getSignature());
			imageLoader.showImage(rouster.getHeadUrl(), holder.photo);
			return convertView;
		}
	}
	/**
	 * Search-window removal: same rules as the long-press delete, but the member is removed by
	 * object instead of by position.
	 */
	@Override
	public void onReslut(StudyRouster rouster) {
		if(rouster.getJid().equals(username)){
			PreferencesUtils.showMsg(CMemberListActivity.this, getString(R.string.lord_can_not_delet_youself));
			searchWindow.dismiss();
			return;
		}
		List<StudyRouster> list=new ArrayList<StudyRouster>();
		list.add(rouster);
		 DelCluster delCluster=new DelCluster(CMemberListActivity.this,IClusterEvent.eClusterStatus.del);
		 delCluster.asyExcue(cluster,list,false);
		members.remove(rouster);
		adapter.notifyDataSetChanged();
		searchWindow.dismiss();
	}
	/**
	 * Fetch result: replaces the list, stops the refresh spinner and shows a toast asking for
	 * another pull when the result is null or empty.
	 */
	@Override
	public void onReslut(List<StudyRouster> rousters) {
		members=rousters;
		refreshView.finishRefresh();
		if(members==null||members.size()==0){
			Toast.makeText(CMemberListActivity.this, "获取群成员失败，请下拉刷新重新获取", Toast.LENGTH_SHORT).show();
		}
		adapter.notifyDataSetChanged();
	}

}
