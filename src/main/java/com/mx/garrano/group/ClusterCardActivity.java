/*
 * Shows a cluster's card: name, photo, notice, member count and number, with one action button
 * whose role depends on the "type" extra. In type 0 a new cluster is built locally from edits and
 * member picks, then created when the button is pressed. In types 1 to 3 the passed cluster is
 * shown first and then refreshed by GetClusterDetail. Edits return through onActivityResult, and
 * photos through an IPitcureSelEvent. The owner's edits are pushed with UpdateCluster right away,
 * while in type 0 they only change the local object. Results of create, join, exit, dismiss and
 * similar operations arrive as IClusterEvent on the main thread; each one reloads the cluster from
 * the database, redraws through init and shows a message.
 */
package com.mx.garrano.group;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mx.garrano.Interceptor.IClusterEvent;
import com.mx.garrano.Interceptor.IPitcureSelEvent;
import com.mx.garrano.R;
import com.mx.garrano.activity.SendPitcureActivity;
import com.mx.garrano.asynctask.AddCluster;
import com.mx.garrano.asynctask.CreateCluster;
import com.mx.garrano.asynctask.DelCluster;
import com.mx.garrano.asynctask.GetClusterDetail;
import com.mx.garrano.asynctask.UpdateCluster;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.model.StudyCluster;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 类功能描述：卡片
 */
public class ClusterCardActivity extends BaseActivity implements GetClusterDetail.GetDetailEvent{

	@ViewInject(R.id.user_name_text)
	TextView userNameText;
	@ViewInject(R.id.member)
	TextView memberText;
	@ViewInject(R.id.recommend)
	TextView recommendText;
	@ViewInject(R.id.content_info)
	TextView contentInfoText;
	@ViewInject(R.id.user_photo_image)
	ImageView userPhotoImage;
	@ViewInject(R.id.commit_btn)
	Button commitButton;
	@ViewInject(R.id.cluster_num)
	TextView clusterNumText;
	
	private ImageAsy imageLoader;
	private StudyCluster cluster;
	private int clusterType = 0; //0 .创建群  1.群主，2.普通成员,3,私有群成员
	/**
	 * Members picked in ClusterAddActivity for a cluster being created; stays null until a pick
	 * comes back.
	 */
	private List<StudyRouster> members;
	private String username;

	/**
	 * 返回
	 * @param view
	 */
	@OnClick(R.id.back)
	public void backonClick(View view) {
		finish();
	}
	
	
	/**
	 * Both choices open SendPitcureActivity: "type" 1 for taking a photo, 0 for a local picture.
	 * The chosen path comes back as an IPitcureSelEvent, not as an activity result.
	 */
	public void editUserPhoto(){
		     View layoutView = getLayoutInflater().inflate(R.layout.item_long_click, null);
			 final Dialog dialog = new Dialog(this,R.style.alertdialog_theme);
			 dialog.setContentView(layoutView);
			 dialog.setCancelable(true);
			 dialog.setCanceledOnTouchOutside(true);	
			 TextView title =(TextView) layoutView.findViewById(R.id.title);
			 TextView text1 =(TextView) layoutView.findViewById(R.id.textView1);
			 TextView pictext =(TextView) layoutView.findViewById(R.id.textView2);
			 title.setText(R.string.set_photo);
			 text1.setText(R.string.take_photo);
			 pictext.setText(R.string.select_local_pic);
			 pictext.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					it.setClass(ClusterCardActivity.this, SendPitcureActivity.class);
					it.putExtra("type", 0);
					startActivity(it);
					dialog.dismiss();
				}
			});
			 text1.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {		
					Intent it = new Intent();
					it.setClass(ClusterCardActivity.this, SendPitcureActivity.class);
					it.putExtra("type", 1);
					startActivity(it);
					dialog.dismiss();
				}
			});		
			Window dialogWindow = dialog.getWindow();
			// Stretches the dialog to the full screen width.
			dialogWindow.getAttributes().width = LayoutParams.MATCH_PARENT;		
			dialog.show();	
	}
	
	/**
	 * Called again after every refresh, so it first resets the name, count and notice views before
	 * filling them. Types 1 to 3 need cluster to be non-null here, since its name is read right
	 * away.
	 */
	public void init(){
		 userNameText.setText("");
		 memberText.setText("1"+getString(R.string.people));
		 recommendText.setText("");
		 int width =DeviceUtils.getScreenWidth(this);
		 // Caps the name width to the screen width minus 110dp, leaving room for the other items
		 // on that row.
		 userNameText.setMaxWidth(width-PreferencesUtils.dip2px(this, 110));
		 if(clusterType ==0){
			 // A new cluster starts with the current user as manager. Everything else comes from
			 // later edits.
			 cluster = new StudyCluster();
			 cluster.setManager(username);
			 contentInfoText.setText(R.string.found_group);
			 commitButton.setText(R.string.found_group);
		 }else if(clusterType ==1){ 		 
			 contentInfoText.setText(cluster.getName());
			 commitButton.setVisibility(View.VISIBLE);
			 commitButton.setText(R.string.dissolve_group);
		 }else if(clusterType ==2){
			 contentInfoText.setText(cluster.getName());
			 commitButton.setText(R.string.exit);
		 }else{
			 contentInfoText.setText(cluster.getName());
			 commitButton.setText(R.string.join_in);
		 }
		 if(cluster !=null){
			 // Assumes getHeadPhoto never returns null; an empty path keeps the default image
			 // given to ImageAsy.
			 if(cluster.getHeadPhoto().length()>0){
				imageLoader.showImage(cluster.getHeadPhoto(), userPhotoImage);		
			 }
			 userNameText.setText(cluster.getName());
			 recommendText.setText(cluster.getRemark());
			 if(clusterType ==0){
				// The creator is counted on top of the stored count, e.g. a stored "3" shows as 4.
				memberText.setText((StringUtils.convert2Int(cluster.getGroupMemberCount(), 0)+1)+"");		
			 }else{
				 memberText.setText(cluster.getGroupMemberCount());
			 }
			 clusterNumText.setText(cluster.getGroupCode());
		 }	 
		 // The edit arrows show only for roles allowed to edit; the click handlers below apply the
		 // same rule.
		 if(clusterType ==1 || clusterType ==0){
			 findView(R.id.user_image_arrow).setVisibility(View.VISIBLE);
			 findView(R.id.user_sign_arrow).setVisibility(View.VISIBLE);
			 findView(R.id.user_name_arrow).setVisibility(View.VISIBLE);
		 }else{
			 findView(R.id.user_image_arrow).setVisibility(View.INVISIBLE);
			 findView(R.id.user_sign_arrow).setVisibility(View.INVISIBLE);
			 findView(R.id.user_name_arrow).setVisibility(View.INVISIBLE);
		 }
	}
	
	
	@OnClick(R.id.member)
	public void memberonClick(View view) {
		 // When creating, opens the picker with type 1 so earlier picks come back ticked, and
		 // without a "from" extra so the user's own account is hidden. The result returns under
		 // request and result code 99.
		 if(clusterType ==0){
			 Intent it = new Intent();
			 it.setClass(this, ClusterAddActivity.class);
			 if(members !=null)	 it.putExtra("rouster_list", (Serializable) members);
			 it.putExtra("type", 1);
			 startActivityForResult(it,99);
		 }else{
			 Intent it = new Intent();
			 it.setClass(this, CMemberListActivity.class);
			 it.putExtra("cluster", cluster);
			 startActivity(it);
			 finish();
		 }
	}
	
	@OnClick(R.id.commit_btn)
	public void okClick(View view){
		 if(clusterType ==0){
			 if(cluster.getName().length()==0){
				 PreferencesUtils.showMsg(this, getString(R.string.input_group_name));
			 }else{
				 // The creator counts toward the 200 limit, so 199 picks pass (200 in total) while
				 // 200 picks are refused (201).
				 if(members!=null &&( members.size()+1)>200){
					 PreferencesUtils.showMsg(this, "群成员不能超过200人");
				 }else{
					 new CreateCluster(this, IClusterEvent.eClusterStatus.create, cluster, members).execute("1");
				 }				
			 }
		 }else if(clusterType ==1){
			 new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要解散该群吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						List<StudyRouster> list = new ArrayList<StudyRouster>();
						// Dismissing and leaving both send a list holding only the current user's
						// own info.
						list.add(KernerHouse.instance().getMyInfo(ClusterCardActivity.this));
						new DelCluster(ClusterCardActivity.this, IClusterEvent.eClusterStatus.dismiss).asyExcue(cluster, list, true);
					}
				}).setNegativeButton("取消", null).show();
		 }else if(clusterType ==2){
			 List<StudyRouster> list = new ArrayList<StudyRouster>();
			 list.add(KernerHouse.instance().getMyInfo(this));
			 new DelCluster(ClusterCardActivity.this, IClusterEvent.eClusterStatus.login_out).asyExcue(cluster, list, true);
		 }else if(clusterType ==3){
			 List<StudyRouster> list = new ArrayList<StudyRouster>();
			 list.add(KernerHouse.instance().getMyInfo(this));
			 new AddCluster(ClusterCardActivity.this, IClusterEvent.eClusterStatus.add).asyExcue(cluster, list);
		 }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Request 99 serves both the member picker and the notice editor, so the result code tells
	    // them apart: 99 means member picks, 100 means edited notice text.
	    if( requestCode == 100 && resultCode == 100){
	    	String str = data.getStringExtra("content");
	    	cluster.setName(str);
	    	// The owner's change is saved at once, and the view updates when the resulting event
	    	// triggers init. In create mode only the local object and its label change.
	    	if(clusterType ==1 ){
		    	new UpdateCluster(ClusterCardActivity.this, cluster).execute("");
	    	}else{
	    		userNameText.setText(cluster.getName());
	    	}	
	    }else if( requestCode == 99 && resultCode == 99){
	    	if(clusterType ==0){
	    		members = (List<StudyRouster>) data.getSerializableExtra("rouster_list");
	    		if(members!=null){
	    			memberText.setText(String.valueOf(members.size()+1));
	    		}
	    	}
	    }else if( requestCode == 99 && resultCode == 100){
	    	String str = data.getStringExtra("content");
	    	cluster.setRemark(str);
	    	if(clusterType ==1 ){
		    	new UpdateCluster(ClusterCardActivity.this, cluster).execute("");
	    	}else{
	    		recommendText.setText(cluster.getRemark());
	    	}	
	    }
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cluster_card);

		ViewUtils.inject(this);
		EventBus.getDefault().register(this);
		imageLoader = new ImageAsy(this, R.drawable.cluster_head, 19);
		clusterType = getIntent().getIntExtra("type", 0);
		cluster = (StudyCluster) getIntent().getSerializableExtra("cluster");
		username = PreferencesUtils.getSharePreStr(this, "account_username").trim();
		init();
		// Only clusters that already have an id are fetched again; a new cluster in type 0 is not.
		if(cluster!=null && cluster.getId().length()>0){
			new GetClusterDetail(this).asyExcue(this, cluster.getId());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	public void onEventMainThread(IClusterEvent event) {
	    // Every cluster event first reloads the cluster from the database and redraws, even one
	    // that fails or is about to close the screen.
	    if(cluster !=null){
	    	 DBManager.Instance(this).getClusterDb().queryOneCluster(cluster, cluster.getId());
			 init();
	    }
		// Create, exit and dismiss close the card whatever the result. Join, modify and delete
		// keep it open.
		if(event.getType() == IClusterEvent.eClusterStatus.create){
			 if(event.getResult()){
				 PreferencesUtils.showMsg(this, getString(R.string.found_success));
			 }else{
				 PreferencesUtils.showMsg(this, getString(R.string.found_failed));
			 }
			 finish();
		}else if(event.getType() == IClusterEvent.eClusterStatus.add){
			 if(event.getResult()){
				 PreferencesUtils.showMsg(this,getString(R.string.join_in_success));
			 }else{
				 PreferencesUtils.showMsg(this, getString(R.string.join_in_failed));
			 }
		}else if(event.getType() == IClusterEvent.eClusterStatus.login_out){
			 if(event.getResult()){
				 PreferencesUtils.showMsg(this, getString(R.string.exit_success));
			 }else{
				 PreferencesUtils.showMsg(this, getString(R.string.exit_failed));
			 }
			 finish();
		}else if(event.getType() == IClusterEvent.eClusterStatus.dismiss){
			 if(event.getResult()){
				 PreferencesUtils.showMsg(this,getString(R.string.dissolve_group_success));
			 }else{
				 PreferencesUtils.showMsg(this, getString(R.string.dissolve_group_failed));
			 }
			 finish();
		}else if(event.getType() == IClusterEvent.eClusterStatus.modify){
			 if(event.getResult()){
				  PreferencesUtils.showMsg(this, getString(R.string.modify_successful));
			 }else{
				 PreferencesUtils.showMsg(this,getString(R.string.change_failed));
			 }
		}else if(event.getType() == IClusterEvent.eClusterStatus.del){
			 if(event.getResult()){
				 PreferencesUtils.showMsg(this, getString(R.string.delet_success));
			 }else{
				 PreferencesUtils.showMsg(this, getString(R.string.delet_failed));
			 }
		}
	}
	
	public void onEventMainThread(IPitcureSelEvent event) {
		if(event.getPath()!=null&&event.getPath().length()>0){
			Bitmap map = BitmapFactory.decodeFile(event.getPath());
			// Converts 19dp to pixels for this screen and passes twice that to bitmap2Round. For
			// example, a density of 2.0 gives 38, so 76 is passed.
			int roundWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,19,getResources().getDisplayMetrics() );
			map = ImageTools.bitmap2Round(map, roundWidth*2);
			userPhotoImage.setImageBitmap(map);
			// The local file path becomes the head photo; only the owner's change is sent at once,
			// while type 0 keeps it for creation.
			cluster.setHeadPhoto(event.getPath());
			if(clusterType ==1){
				new UpdateCluster(this, cluster).execute("");
			}
		}
	}

	@Override
	public void onReslut(List<StudyCluster> clusters) {
		// The first returned cluster replaces the one from the Intent; an empty list keeps what is
		// already shown.
		if(clusters.size()!=0){
			cluster = clusters.get(0);
			init();
		}
	}

	@OnClick(R.id.user_photo)
	public void photoonClick(View view){
		// Plain and private members cannot edit, so photo, notice and name taps do nothing for
		// types 2 and 3.
		if(clusterType ==2 || clusterType ==3){return;}
		editUserPhoto();
	}
	
	@OnClick(R.id.user_sign)
	public void signonClick(View view){
		if(clusterType ==2 || clusterType ==3){return;}
		Intent it = new Intent();
		it.setClass(this, EditActivity.class);
		it.putExtra("title", getString(R.string.notice));
		it.putExtra("content",this.recommendText.getText().toString());
		// The notice editor gets 200 as its TextSize extra, the name editor 30.
		it.putExtra("TextSize", 200);
		startActivityForResult(it, 99);
	}
	
	@OnClick(R.id.user_name)
	public void userNameonClick(View view){
		if(clusterType ==2 || clusterType ==3){return;}
		Intent it = new Intent();
        it.setClass(this, EditActivity.class);
        it.putExtra("title", getString(R.string.group_name));
		it.putExtra("content",this.userNameText.getText().toString());
		it.putExtra("TextSize", 30);
		startActivityForResult(it, 100);
	}
}
