/*
 * Shows one of three pick lists inside a FastSelectTab parent: roster contacts when type is 0,
 * clusters when type is 1 and address-book groups when type is 3. Rosters and groups are read from
 * DBManager in onCreate. Clusters are filled when an IClusterEvent arrives over EventBus after
 * GetCluster starts. When from is 1 the screen is a multi-pick: each tap flips a row's sel flag
 * and adds it to or removes it from the current picks, and close() hands those picks to the parent
 * as result code 99. Otherwise a tap on a roster or cluster row opens a send or chat screen and
 * finishes the parent.
 */
package com.mx.garrano.notify;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mx.garrano.Interceptor.IClusterEvent;
import com.mx.garrano.R;
import com.mx.garrano.adapter.FjcAdpter;
import com.mx.garrano.asynctask.GetCluster;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.group.ImageAsy;
import com.mx.garrano.model.StudyCluster;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.notify.adjust.SendNotifyActivity;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs as a child of a parent activity, so results and finishing go through getParent() rather
 * than this activity.
 */
public class FastSelectListActivity extends BaseActivity{

	@ViewInject(R.id.listview)
    ListView listView;
    @ViewInject(R.id.expand_listview)
    ExpandableListView expandListView;
    
    @ViewInject(R.id.tv_cancle)
    TextView cancel;
    /**
     * Button labels; when from is 1 the second label replaces the text of the cancel view.
     */
    private String[] sts = new String[]{"取消", "确定"};
    
    
    /**
     * Chooses which list is shown: 0 rosters, 1 clusters, 3 groups; the item click and close()
     * branch on the same values.
     */
    private int type;
    private boolean moreSelect = false;
    /**
     * 1 turns on pick mode, with check marks shown, badges hidden and results returned on close;
     * any other value makes a tap open a new screen.
     */
    private int from = 0;
    /**
     * The lists without a suffix hold the current picks sent back on close. The lists ending in 2
     * hold the picks passed in through the intent, used to pre-mark rows.
     */
    private List<StudyRouster> rousters = new ArrayList<StudyRouster>();
    private List<StudyRouster> rousters2 = new ArrayList<StudyRouster>();
    private List<StudyCluster> clusters = new ArrayList<StudyCluster>();
    private List<StudyCluster> clusters2 = new ArrayList<StudyCluster>();
    private List<StudyGroup> groups = new ArrayList<StudyGroup>();
    private List<StudyGroup> groups2 = new ArrayList<StudyGroup>();
    /**
     * Rows shown by the cluster adapter; filled from the cluster database only when an
     * IClusterEvent arrives.
     */
    private List<StudyCluster> clusterList = new ArrayList<StudyCluster>();
    
    /**
     * Only the adapter matching type is created, so the other two stay null for the whole life of
     * the activity.
     */
    private RousterAdapter rousterAdapter;
	private ClusterAdapter clusterAdapter;
	private GroupAdapter2 groupAdapter;
    private DisplayImageOptions displayOptions;
	private int radius;
    
    @OnClick(R.id.btn_cancel)
	public void close(View v){
		 // The cast requires the hosting parent to be a FastSelectTab; any other parent throws
		 // ClassCastException here.
		 FastSelectTab parentActivity = ((FastSelectTab)getParent());
		// Each pick-mode type returns its own extra key plus mType under result code 99; outside
		// pick mode, or for another type, the parent is finished with no result set.
		if(from == 1 && type == 0){
			int resultCode = 99;
			Intent data = new Intent();
			
			data.putExtra("addPubs", (Serializable)rousters);
			data.putExtra("mType", type);
			parentActivity.setResult(resultCode, data);
		} else if(from == 1 && type == 1){
			int resultCode = 99;
			Intent data = new Intent();
			
			data.putExtra("addClusters", (Serializable)clusters);
			data.putExtra("mType", type);
			parentActivity.setResult(resultCode, data);
		} else if (from == 1 && type == 3){
			int resultCode = 99;
			Intent data = new Intent();
			
			data.putExtra("addGroups", (Serializable)groups);
			data.putExtra("mType", type);
			parentActivity.setResult(resultCode, data);
		}
		// Finishing the parent closes the whole tab host, not just this list.
		getParent().finish();
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fast_list);
		ViewUtils.inject(this);
		
		listView.setVisibility(View.VISIBLE);
    	expandListView.setVisibility(View.GONE);
    	// Defaults to 0 when the extra is missing, so a bare intent shows the roster list.
    	type = getIntent().getIntExtra("type", 0);
    	from = getIntent().getIntExtra("from", 0);
    	if(from == 1){
    		cancel.setText(sts[1]);
    	}
		// Paired with the unregister in onDestroy; without it, onEventMainThread would never run
		// and the cluster list would stay empty.
		EventBus.getDefault().register(this);
		// Converts 23dp to pixels: at density 2.0 this gives 46, and at density 1.5 it gives 34.5,
		// truncated to 34.
		radius = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23f, getResources().getDisplayMetrics());
    	displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.cluster_head)
			.showImageForEmptyUri(R.drawable.cluster_head)
			.showImageOnFail(R.drawable.cluster_head)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(radius))
			.build();
		moreSelect = getIntent().getBooleanExtra("moreSelect", moreSelect);
		if(type == 0) {
			// May be null when the caller sent no picks, which the size check below guards
			// against.
			rousters2 = (List<StudyRouster>)getIntent().getSerializableExtra("addPubs");
    		rousterAdapter = new RousterAdapter(this);
    		listView.setAdapter(rousterAdapter);
    		
    		List<StudyRouster> rousterStatuss = new ArrayList<StudyRouster>();
			DBManager dbManager = DBManager.Instance(this);
		    dbManager.getRousterDb().queryRousterByGroupId("", rousterStatuss, 4);
		    List<StudyRouster> rousterStatuss2 = new ArrayList<StudyRouster>();
		    
			// The copy holds the same StudyRouster objects, so setting sel on a row also marks the
			// instance that is added to rousters.
			for(int i=0;i<rousterStatuss.size();i++) {
				rousterStatuss2.add(rousterStatuss.get(i));
			}
    		
			if(rousters2 != null && rousters2.size() > 0){
				for(int i=0;i<rousterStatuss2.size();i++) {
					for(int j=0;j<rousters2.size();j++){
						// Rows are matched to passed-in picks by jid; each match appends the row,
						// so rousters ends up holding the very objects the adapter shows.
						if(rousterStatuss2.get(i).getJid().equals(rousters2.get(j).getJid())) {
							rousterStatuss2.get(i).setSel(true);
							rousters.add(rousterStatuss2.get(i));
						}
					}
				}
			}
    		rousterAdapter.setList(rousterStatuss2);
    		
    	} else if(type == 1) {
			clusters2 = (List<StudyCluster>)getIntent().getSerializableExtra("addClusters");
			if(clusters2 != null){
				// Seeding clusters with the passed-in picks means close() returns them even if no
				// tap happens before the list loads.
				clusters.addAll(clusters2);
			}
    		clusterAdapter = new ClusterAdapter(this);
    		listView.setAdapter(clusterAdapter);
    		
			GetCluster cluster = new GetCluster(this,IClusterEvent.eClusterStatus.update);
			// Starts the cluster load. clusterList is filled later in onEventMainThread, which marks
			// the passed-in picks, so the loop below normally sees an empty clusterList.
			cluster.asyExcue(false);
			
			if(clusters2 != null && clusters2.size() > 0){
				for(int i=0;i<clusterList.size();i++){
					for(int j=0;j<clusters2.size();j++) {
						if(clusterList.get(i).getId().equals(clusters2.get(j).getId())) {
							clusterList.get(i).setSel(true);
							clusters.add(clusterList.get(i));
						}
					}
				}
			}
			clusterAdapter.setList(clusterList);
    	} else if (type == 3) {
    		groups2 = (List<StudyGroup>)getIntent().getSerializableExtra("addGroups");
    		groupAdapter = new GroupAdapter2(this);
    		listView.setAdapter(groupAdapter);
    		
    		List<StudyGroup> gsList = new ArrayList<StudyGroup>();
    		DBManager.Instance(this).getRousterDb().queryAddressBookGroup(gsList, 0, 0);
    		
    		if(groups2 != null && groups2.size() > 0){
    			for(int i=0;i<gsList.size();i++){
    				for(int j=0;j<groups2.size();j++){
    					// Groups are matched by groupId; matched rows are flagged and collected in
    					// groups, so they start checked and are returned unchanged by close().
    					if(gsList.get(i).getGroupId().equals(groups2.get(j).getGroupId())){
    						gsList.get(i).setSel(true);
    						groups.add(gsList.get(i));
    					}
    				}
    			}
    		}
    		groupAdapter.setList(gsList);
    	}
    	// One shared listener serves all three types and branches on type at click time.
    	listView.setOnItemClickListener(itemClickListener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * EventBus calls this on the main thread for any IClusterEvent. It refills clusterList from
	 * the database and marks the picks held in clusters. Outside type 1, clusterAdapter is null
	 * and the event is ignored.
	 */
	public void onEventMainThread(IClusterEvent event) {
		if(clusterAdapter == null){
			return;
		}
		// Reads the clusters into the same list object that onCreate gave the adapter.
		DBManager.Instance(this).getClusterDb().queryClusterList(clusterList);
		for(int i=0;i<clusterList.size();i++){
			for(int j=0;j<clusters.size();j++){
				if(clusterList.get(i).getId().equals(clusters.get(j).getId())){
					clusterList.get(i).setSel(true);
					// Replaces the entry from the intent with the listed object, so clusters holds
					// the instances whose sel flag was just set.
					clusters.set(j, clusterList.get(i));
				}
			}
		}
		clusterAdapter.notifyDataSetChanged();
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(type == 0){
				// The position indexes the adapter's list, which holds the same objects collected
				// in rousters.
				StudyRouster studyRouster = rousterAdapter.getList().get(position);
				StudyMessage message = new StudyMessage();
		        // The trimmed login account becomes the sender of the message prepared for the
		        // send screen.
		        String userName = PreferencesUtils.getSharePreStr(FastSelectListActivity.this, "account_username").trim();
		        message.setToJid(studyRouster.getJid());
		        message.setToName(studyRouster.getNickName());
		        message.setLevel(studyRouster.getLevel());
		        message.setFromJID(userName);//发送者
		        
		        Intent mIntent = new Intent();
		        
			    if(from == 1) {
			    	// The old flag decides add or remove before it is flipped; flipping first
			    	// would invert the list update.
			    	if(studyRouster.getSel()){
						rousters.remove(studyRouster);
					} else {
						rousters.add(studyRouster);
					}
					studyRouster.setSel(!studyRouster.getSel());
					rousterAdapter.notifyDataSetChanged();
			    } else {
					// Level 1 keeps level 1; every other level is sent as level 3, and type is 1
					// either way.
					if (studyRouster.getLevel() == 1) {
						mIntent.putExtra("level", 1);
						mIntent.putExtra("type", 1);
					} else {
						mIntent.putExtra("type", 1);
						mIntent.putExtra("level", 3);
					}
					mIntent.putExtra("notifymessage", message);
					mIntent.putExtra("pubRouster", studyRouster);
					mIntent.putExtra("from", 2);
					mIntent.setClass(FastSelectListActivity.this, SendNotifyActivity.class);
					startActivity(mIntent);
					
					// Finishing the parent after starting the send screen removes the picker from
					// the back stack.
					getParent().finish();
			    }
				
				
				
			} else if(type == 1){
				if(from == 1) {
					// Same toggle as for rosters: check the old sel, update clusters, then flip
					// the flag and redraw.
					if(clusterAdapter.getList().get(position).getSel()){
						clusters.remove(clusterAdapter.getList().get(position));
					} else {
						clusters.add(clusterAdapter.getList().get(position));
					}
					clusterAdapter.getList().get(position).setSel(!clusterAdapter.getList().get(position).getSel());
					clusterAdapter.notifyDataSetChanged();
				} else {
					Intent intentBack = new Intent();
					// Passes the id, the name and the whole StudyCluster object to the chat
					// screen.
					intentBack.putExtra("ID", clusterAdapter.getList().get(position).getId());
					intentBack.putExtra("NAME", clusterAdapter.getList().get(position).getName());
					intentBack.putExtra("cluster", (Serializable)clusterAdapter.getList().get(position));
			    	intentBack.setClass(FastSelectListActivity.this, NotificationChatActivity.class);
					startActivity(intentBack);
					getParent().finish();
				}
			} else if (type == 3) {
				// Outside pick mode, a tap on a group row does nothing.
				if(from == 1){
					if(groupAdapter.getList().get(position).getSel()){
						groups.remove(groupAdapter.getList().get(position));
					} else {
						groups.add(groupAdapter.getList().get(position));
					}
					groupAdapter.getList().get(position).setSel(!groupAdapter.getList().get(position).getSel());
					groupAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	class GroupAdapter2 extends FjcAdpter<StudyGroup>
	{
		private ImageAsy imageLoader;
		private String username;
		public GroupAdapter2(Context context){
			super(context);
			username = PreferencesUtils.getSharePreStr(FastSelectListActivity.this, "account_username").trim();
			imageLoader = new ImageAsy(FastSelectListActivity.this, displayOptions, R.drawable.cluster_head);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A reused row carries its Holder in its tag, so the views are looked up only once,
			// when the row is inflated.
			FjcAdpter.Holder holder = null;
			if(convertView != null) {
				holder = (FjcAdpter.Holder)convertView.getTag();
			} else {
				holder = new FjcAdpter.Holder();
				convertView = LayoutInflater.from(FastSelectListActivity.this).inflate(R.layout.list_chat_child_item, null);
				holder.text1 = (TextView) convertView.findViewById(R.id.nick);
				holder.text2 = (TextView) convertView.findViewById(R.id.signature);
				holder.imageView1 = (ImageView) convertView.findViewById(R.id.head_photo);
				holder.imageView2 = (ImageView) convertView.findViewById(R.id.can_edit);
				holder.imageView3 = ((ImageView) convertView.findViewById(R.id.check_image));
				convertView.setTag(holder);
			}
			StudyGroup group = mList.get(position);
			
			// The check image shows the sel state only in pick mode and is hidden otherwise.
			if(from == 1){
				if(group.getSel()){
					holder.imageView3.setImageResource(R.drawable.selected);
				} else {
					holder.imageView3.setImageResource(R.drawable.login_check_no);
				}
				holder.imageView3.setVisibility(View.VISIBLE);
			} else {
				holder.imageView3.setVisibility(View.GONE);
			}
			
			holder.text1.setText(group.getName());
			holder.text2.setText("");
			if(from == 1){
				holder.imageView2.setVisibility(View.GONE);
			}
			
			//设置头像
			holder.imageView1.setImageDrawable(getResources().getDrawable(R.drawable.cluster_head));
			imageLoader.showImage(group.getGroupId(), holder.imageView1);
			return convertView;
		}
	}
	
	class ClusterAdapter extends FjcAdpter<StudyCluster>
	{
		private ImageAsy imageLoader;
		private String username;
		public ClusterAdapter(Context context){
			super(context);
			username = PreferencesUtils.getSharePreStr(FastSelectListActivity.this, "account_username").trim();
			imageLoader = new ImageAsy(FastSelectListActivity.this, displayOptions, R.drawable.cluster_head);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FjcAdpter.Holder holder = null;
			if(convertView != null) {
				holder = (FjcAdpter.Holder)convertView.getTag();
			} else {
				holder = new FjcAdpter.Holder();
				convertView = LayoutInflater.from(FastSelectListActivity.this).inflate(R.layout.list_chat_child_item, null);
				holder.text1 = (TextView) convertView.findViewById(R.id.nick);
				holder.text2 = (TextView) convertView.findViewById(R.id.signature);
				holder.imageView1 = (ImageView) convertView.findViewById(R.id.head_photo);
				holder.imageView2 = (ImageView) convertView.findViewById(R.id.can_edit);
				holder.imageView3 = ((ImageView) convertView.findViewById(R.id.check_image));
				convertView.setTag(holder);
			}
			StudyCluster cluster = mList.get(position);
			
			
			if(from == 1){
				if(cluster.getSel()){
					holder.imageView3.setImageResource(R.drawable.selected);
				} else {
					holder.imageView3.setImageResource(R.drawable.login_check_no);
				}
				holder.imageView3.setVisibility(View.VISIBLE);
			} else {
				holder.imageView3.setVisibility(View.GONE);
			}
			
			holder.text1.setText(cluster.getName());
			holder.text2.setText(cluster.getRemark());
			// The can_edit image shows when the logged-in username equals the cluster's manager,
			// unless the pick-mode rule below hides it.
			if(username.equals(cluster.getManager())) {
				holder.imageView2.setVisibility(View.VISIBLE);
			} else {
				holder.imageView2.setVisibility(View.GONE);
			}
			// Runs after the manager check, so pick mode always hides the image.
			if(from == 1){
				holder.imageView2.setVisibility(View.GONE);
			}
			//设置头像
			holder.imageView1.setImageDrawable(getResources().getDrawable(R.drawable.cluster_head));
			imageLoader.showImage(cluster.getHeadPhoto(), holder.imageView1);
			return convertView;
		}
	}
	
	class RousterAdapter extends FjcAdpter<StudyRouster>
	{

		public RousterAdapter(Context context){
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FjcAdpter.Holder holder = null;
			if(convertView != null) {
				holder = (FjcAdpter.Holder)convertView.getTag();
			} else {
				holder = new FjcAdpter.Holder();
				convertView = LayoutInflater.from(FastSelectListActivity.this).inflate(R.layout.list_chat_child_item, null);
				holder.text1 = (TextView) convertView.findViewById(R.id.nick);
				holder.text2 = (TextView) convertView.findViewById(R.id.signature);
				holder.imageView1 = (ImageView) convertView.findViewById(R.id.head_photo);
				holder.imageView2 = (ImageView) convertView.findViewById(R.id.can_edit);
				holder.imageView3 = ((ImageView) convertView.findViewById(R.id.check_image));
				convertView.setTag(holder);
			}

			StudyRouster studyRouster = mList.get(position);
			
			if(from == 1){
				if(studyRouster.getSel()){
					holder.imageView3.setImageResource(R.drawable.selected);
				} else {
					holder.imageView3.setImageResource(R.drawable.login_check_no);
				}
				holder.imageView3.setVisibility(View.VISIBLE);
			} else {
				holder.imageView3.setVisibility(View.GONE);
			}
			
			if(studyRouster != null) {
				holder.text1.setText(studyRouster.getNickName());
				holder.text2.setText(studyRouster.getSignature());
				byte [] imgData = studyRouster.getHeadImage();
				Bitmap bitmap;
				// Decodes the bytes only when there are some; if decoding returns null, the row
				// falls through to the toType and sex checks below.
				if(imgData != null && imgData.length > 0 && (bitmap = Utils.Bytes2Bimap(imgData)) != null) {
					// Passes twice the 23dp radius, for example 92 when radius is 46.
					holder.imageView1.setImageBitmap(ImageTools.bitmap2Round(bitmap, radius*2));
					// ROLE "2" shows the can_edit image; any other value, including null, hides
					// it.
					if("2".equals(studyRouster.getROLE())) {
						holder.imageView2.setVisibility(View.VISIBLE);
					} else {
						holder.imageView2.setVisibility(View.GONE);
					}
				} else if(studyRouster.getToType() == 4){
					if("2".equals(studyRouster.getROLE())) {
						Bitmap map = BitmapFactory.decodeResource(getResources(), R.drawable.head_notify);
						holder.imageView1.setImageBitmap(ImageTools.toRoundCorner(map, radius, 0));
						holder.imageView2.setVisibility(View.VISIBLE);
					} else {
						Bitmap map = BitmapFactory.decodeResource(getResources(), R.drawable.head_subscribe);
						holder.imageView1.setImageBitmap(ImageTools.toRoundCorner(map, radius, 0));
						holder.imageView2.setVisibility(View.GONE);
					}
				}else {
					// Only "Y" picks the boy head; any other value, null included, picks the girl
					// head.
					if("Y".equals(studyRouster.getSex())) {
						holder.imageView1.setImageResource(R.drawable.head_boy_circle);
					} else {
						holder.imageView1.setImageResource(R.drawable.head_girl_circle);
					}
					holder.imageView2.setVisibility(View.GONE);
				}
			}
			// Pick mode hides the can_edit image whatever the branches above set.
			if(from == 1){
				holder.imageView2.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
