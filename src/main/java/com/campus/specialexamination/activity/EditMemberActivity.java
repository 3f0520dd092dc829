/*
 * Shows the currently selected members (rousters) and lets the user add more through
 * SelectMembersActivity (request 10). Names listed in chargeNames get a leader suffix. On save,
 * the members' codes are sent to the current task or group with
 * ExaminationOperator.editCheckMember; when there is no task bean, the list is simply returned
 * with result 99. A jid-only snapshot taken at start lets the back button and back key detect
 * unsaved changes and ask for confirmation. The activity is registered with EventBus from onCreate
 * to onDestroy, posts an update event after saving, and closes itself on two close events.
 */
package com.campus.specialexamination.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.specialexamination.Constant;
import com.campus.specialexamination.ExaminationOperator;
import com.campus.specialexamination.SelectMemberHelp;
import com.campus.specialexamination.adapter.MemberSelectedAdapter;
import com.campus.specialexamination.bean.ExamTaskBean;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.campus.specialexamination.interceptor.IExamEvent.IStatus;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EditMemberActivity extends BaseActivity implements OnClickListener{
	
	private boolean saving;
	private MemberSelectedAdapter adapter;
	/**
	 * A value of 1 hides the add button.
	 */
	private int fromSelect;
	private ListView memberList;
	private Loading loading;
	private AlertDialog exitDialog;
	private List<StudyRouster> rousters = new ArrayList<StudyRouster>();
	private List<StudyGroup> groups = new ArrayList<StudyGroup>();
	/**
	 * Holds new objects that carry only the jids, so later nickname changes to rousters do not
	 * affect the change check.
	 */
	private List<StudyRouster> originalRousters = new ArrayList<StudyRouster>();
	/**
	 * A comma-separated list of nick names to mark as leaders.
	 */
	private String chargeNames = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_exam_edit_member);
		// Must stay paired with the unregister in onDestroy; the registration is what delivers
		// onEventMainThread.
		EventBus.getDefault().register(this);
		
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	private void initViews() {
		loading = new Loading(this, R.style.alertdialog_theme);
		TextView titleView = (TextView)findViewById(R.id.content_info);
		titleView.setText("已选人员");
		RelativeLayout addLayout = (RelativeLayout) findViewById(R.id.campus_add);
		fromSelect = getIntent().getIntExtra("fromSelect", 0);
		addLayout.setVisibility(View.VISIBLE);
		addLayout.setOnClickListener(this);
		if(fromSelect==1){
			addLayout.setVisibility(View.GONE);
		}
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		findView(R.id.tv_titledivider).setVisibility(View.GONE);
		findViewById(R.id.btn_save).setOnClickListener(this);
		// May be null when the extra is absent; the checks that follow use ListUtils.isEmpty for
		// that reason.
		rousters = (List<StudyRouster>) getIntent().getSerializableExtra("addRousters");
		
		if(!ListUtils.isEmpty(rousters)){
			for(int i=0;i<rousters.size();i++){
				StudyRouster rouster = new StudyRouster();
				rouster.setJid(rousters.get(i).getJid());
				originalRousters.add(rouster);
			}
		}
		chargeNames = getIntent().getStringExtra("chargeNames");
		memberList = (ListView) findViewById(R.id.lv_member);
		adapter = new MemberSelectedAdapter(this, rousters);
		markChargeNames();
		memberList.setAdapter(adapter);
	}
	
	/**
	 * A linear search by jid, so collecting members this way is quadratic in list size.
	 */
	private boolean containsRouster(List<StudyRouster> rouster,StudyRouster item){
		if(rouster==null || rouster.size()==0)
			return false;
		for(int i=0;i<rouster.size();i++){
			if(rouster.get(i).getJid().equals(item.getJid())){
				return true;
			}
		}
		return false;
	}
	
	private void save(){
		if(saving)
			Toast.makeText(this, "正在保存", Toast.LENGTH_SHORT).show();
		else{
			saving = true;
			final ExamTaskBean task = new ExamTaskBean();
			// The codes are built from the list as shown, including any changes from the picker.
			task.setMemberCodes(new SelectMemberHelp().getSelectMemberCode(rousters, null));
			// Group assignment saves against the group id; otherwise the task bean's id is used.
			boolean isGroup = Constant.isAssignByGroup(this);
			if(isGroup){
				task.setId(Constant.getGroupId(this));
			}else{
				task.setId(Constant.getTaskBean(this).getId());
			}
			ExaminationOperator operator = new ExaminationOperator(this, new AsyEvent() {
				
				@Override
				public void onStart() {
					if(loading!=null)
						loading.showTitle("保存中...");
				}
				
				@Override
				public void onSuccess(Object s) {
					saving = false;
					if(loading!=null)
						loading.close(null);
					finishWithResult();
				}
				
				@Override
				public void onFailure(Object s) {
					saving = false;
					if(loading!=null)
						loading.close(null);
					// An empty or null message falls back to the generic failure text.
					if(s==null || "".equals((String)s))
						Toast.makeText(EditMemberActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(EditMemberActivity.this, (String)s, Toast.LENGTH_SHORT).show();
				}
			});
			operator.editCheckMember(task, isGroup);
		}
	}
	
	/**
	 * Posts the update event before returning the list with result 99 under "addMembers".
	 */
	private void finishWithResult(){
		EventBus.getDefault().post(new IExamEvent(IStatus.update));
		Intent intent = new Intent();
		intent.putExtra("addMembers", (Serializable)rousters);
		setResult(99, intent);
		finish();
	}
	
	/**
	 * Only when groups are present is rousters rebuilt as their members, with duplicate jids
	 * removed; otherwise the list from the picker is kept. In both cases the names are re-marked
	 * and the adapter is refreshed.
	 */
	private void refreshFromGroups(){
		if(groups!=null && groups.size()>0){
			rousters = new ArrayList<StudyRouster>();
			for(int i=0;i<groups.size();i++){
				List<StudyRouster> rousterList = groups.get(i).getRousterList();
				for(int j=0;j<rousterList.size();j++)
					if(!containsRouster(rousters, rousterList.get(j)))
						rousters.add(rousterList.get(j));
			}
		}
		markChargeNames();
		adapter.setData(rousters);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Matches nick names exactly. For example, with chargeNames "Li,Wang", a member nicknamed "Li"
	 * becomes "Li" plus the suffix. A second pass leaves it alone, because the suffixed name no
	 * longer equals "Li".
	 */
	private void markChargeNames(){
		if(!TextUtils.isEmpty(chargeNames) && !ListUtils.isEmpty(rousters)){
			String[] s = chargeNames.split(",");
			for(int i=0;i<s.length;i++){
				for(int j=0;j<rousters.size();j++){
					if(rousters.get(j).getNickName().equals(s[i])){
						if(Constant.isGrouped(this)){
							rousters.get(j).setNickName(s[i]+"(带队领导)");
						}else{
							rousters.get(j).setNickName(s[i]+"(总负责人)");
						}
					}
				}
			}
		}
	}
	
	/**
	 * Flattens the groups into one list with duplicate jids removed, without changing rousters.
	 */
	private List<StudyRouster> collectRousters(List<StudyGroup> groups){
		List<StudyRouster> targets = new ArrayList<StudyRouster>();
		if(groups!=null && groups.size()>0){
			for(StudyGroup g:groups){
				List<StudyRouster> rousterList = g.getRousterList();
				for(StudyRouster rouster:rousterList)
					if(!containsRouster(targets, rouster))
						targets.add(rouster);
			}
		}
		return targets;
	}
	
	/**
	 * Compares the current and original jids as sorted lists: both empty gives true and different
	 * sizes give false. For example, original [b,a] against current [a,b] sorts to [a,b] on both
	 * sides and gives true. An empty current list with a non-empty original reaches the final
	 * return false.
	 */
	private boolean isUnchanged(){
		if(ListUtils.isEmpty(rousters)){
			if(originalRousters.size()<=0)
				return true;
		}else{
			if(rousters.size()==originalRousters.size()){
				List<StudyRouster> addRoustersSort = new ArrayList<StudyRouster>();
				if(!ListUtils.isEmpty(rousters)){
					for (int i = 0; i < rousters.size(); i++) {
						StudyRouster r = new StudyRouster();
						r.setJid(rousters.get(i).getJid());
						addRoustersSort.add(r);
					}
				}
				// Sorts originalRousters in place, which is harmless because only jids are
				// compared.
				Collections.sort(originalRousters, jidComparator);
				Collections.sort(addRoustersSort, jidComparator);

				for(int i=0; i<addRoustersSort.size();i++){
					String sortJid = addRoustersSort.get(i).getJid();
					if(!sortJid.equals(originalRousters.get(i).getJid())){
						return false;
					}
				}
			}else{
				return false;
			}
			return true;
		}
		return false;
	}
	
	// null jids sort first
	private Comparator<StudyRouster> jidComparator = new Comparator<StudyRouster>() {
		public int compareByJid(StudyRouster o1, StudyRouster o2) {
			// A null rouster is treated as having a null jid.
			String jid1 = o1 != null ? o1.getJid() : null;
			String jid2 = o2 != null ? o2.getJid() : null;
			return jid1== null? (jid2== null?0:-1):(jid2== null?1:jid1.compareTo(jid2));
		}
		public int compare(StudyRouster o1,StudyRouster o2){
			return compareByJid(o1, o2);
		}
	};
	
	private void showExitConfirm(){
		if(exitDialog==null || !exitDialog.isShowing()){
			exitDialog = new AlertDialog(this).builder()
					.setCancelable(true)
					.setMsg("当前有数据未保存\n确定要保存吗？")
					.setPositiveButton("取消", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							finish();
						}
					})
					.setNegativeButton("确定", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(Constant.getTaskBean(EditMemberActivity.this)==null){
								finishWithResult();
							}else{
								save();
							}
						}
					});
			exitDialog.show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the dialog is open, Back only closes it.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(exitDialog!=null && exitDialog.isShowing()){
				exitDialog.dismiss();
				return true;
			}
			// The key is consumed when the dialog is shown, so the default Back handling does not
			// run.
			if(!isUnchanged()){
				showExitConfirm();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result of 99 from the picker is passed straight through. Groups are flattened into
		// "addMembers" if present, otherwise the members are sent, and this activity finishes.
		if(requestCode == 10 && (resultCode == 99 || requestCode == 3)){
			groups = (List<StudyGroup>) data.getSerializableExtra("addGroups");
			rousters = (List<StudyRouster>) data.getSerializableExtra("addMembers");
			Intent intent = new Intent();
			if(groups!=null && groups.size()>0){
				List<StudyRouster> list = collectRousters(groups);
				intent.putExtra("addMembers", (Serializable)list);
			}else if(rousters!=null && rousters.size()>0){
				intent.putExtra("addMembers", (Serializable)rousters);
			}
			setResult(99, intent);
			finish();
		}else if(requestCode == 10 && resultCode == 98){
			groups = (List<StudyGroup>) data.getSerializableExtra("addGroups");
			//rousters是添加到 listview中的Rousters
			rousters = (List<StudyRouster>) data.getSerializableExtra("addMembers");
			refreshFromGroups();
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_back_layout:
			if(!isUnchanged()){
				showExitConfirm();
			}else{
				finish();
			}
			break;
		case R.id.campus_add:
			Intent addIntent = new Intent(EditMemberActivity.this, SelectMembersActivity.class);
			// Groups take precedence over rousters when both are present.
			if(groups!=null && groups.size()>0){
				addIntent.putExtra("addGroups", (Serializable)groups);
			}else if(rousters!=null && rousters.size()>0){
				addIntent.putExtra("addRousters", (Serializable)rousters);
			}
			
			String orgType = getIntent().getStringExtra("orgType");
			if(!TextUtils.isEmpty(orgType)){
				addIntent.putExtra("orgType", getIntent().getStringExtra("orgType"));
			}
			addIntent.putExtra("fromSelect", 2);
			startActivityForResult(addIntent, 10);
			break;
		case R.id.btn_save:
			// With no task bean there is nothing to save remotely, so the list is returned
			// directly.
			if(Constant.getTaskBean(this) == null){
				finishWithResult();
			}else
				save();
			break;
		}
	}
	/**
	 * Called by EventBus on the main thread; either close status finishes this screen.
	 */
	public void onEventMainThread(IExamEvent e){
		
		if(e.getStatus() == IStatus.close2modelmain 
				|| e.getStatus() == IStatus.close2task){
			finish();
		}
	}
}
