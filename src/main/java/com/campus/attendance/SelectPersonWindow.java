/*
 * Shows a full-screen picker with a list of classes beside a list of the chosen class's members,
 * and hands the picked member back to the caller. The constructor reads the stored token and
 * account name, and initViews sets up the window and calls loadClasses. The class response
 * preselects a class and triggers loadMembers for it. Tapping another class clears the member
 * choice and reloads members. The selected codes and names are shared by the click listeners, both
 * adapters and onClick. The confirm button sends them to the supplied Handler and dismisses the
 * window.
 */
package com.campus.attendance;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.DateUtil;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择人员的popupwindow
 */
public class SelectPersonWindow extends PopupWindow implements View.OnClickListener {
	/**
	 * The lists only load when this is an Activity: both loaders cast it to reach the
	 * application's network interface, and a failed cast is caught and dropped silently.
	 */
	private Context context;
	private LayoutInflater inflater;
	private View contentView;
	private ListView classListView;
	private ListView memberListView;
	private ClassAdapter classAdapter;
	private MemberAdapter memberAdapter;
	/**
	 * Receives the confirm Message; nothing else is sent to it.
	 */
	private Handler handler;
	/**
	 * classCodes and classNames are parallel lists, so the same index is the same class; only
	 * loadClasses refills them.
	 */
	private ArrayList<String> classCodes = new ArrayList<String>();
	private ArrayList<String> classNames = new ArrayList<String>();
	/**
	 * Parallel lists for the current class's members, refilled by loadMembers and cleared when
	 * another class is tapped.
	 */
	private ArrayList<String> memberCodes = new ArrayList<String>();
	private ArrayList<String> memberNames = new ArrayList<String>();
	private String username="";
	private String token="";
	/**
	 * An empty string means nothing is selected; listeners and adapters compare it against the
	 * code lists with equals.
	 */
	private String selectedClassCode = "";// 班级code
	private String selectedClassName = "";// 班级name
	private String selectedMemberCode = "";// 成员code
	private String selectedMemberName = "";// 成员name

	/**
	 * attendType is only forwarded to the class request, while windowType picks the title (0 for
	 * leave, anything else for review) and is forwarded to the member request.
	 */
	private int attendType;
	private int windowType;

	public SelectPersonWindow(Context context, Handler handler, int attendType, int windowType) {
		this.context = context;
		this.handler = handler;
		this.attendType = attendType;
		this.windowType = windowType;
		inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.activity_leave_person, null);
		// Both values must be read before initViews, because initViews starts loadClasses, which
		// sends them with the request.
		this.token = PreferencesUtils.getSharePreStr(context, "TOKEN");
		this.username = PreferencesUtils.getSharePreStr(context, "account_username");
		initViews();
	}

	// 初始化界面控件
	private void initViews() {
		TextView TextTitle = (TextView) contentView.findViewById(R.id.content_info);
		contentView.findViewById(R.id.back_btn).setOnClickListener(this);
		contentView.findViewById(R.id.left_back_layout).setOnClickListener(this);
		// The save text view is reused as the confirm button.
		contentView.findViewById(R.id.tv_save_place).setVisibility(View.VISIBLE);
		contentView.findViewById(R.id.tv_save_place).setOnClickListener(this);
		((TextView) contentView.findViewById(R.id.tv_save_place)).setText("确定");
		classListView = (ListView) contentView.findViewById(R.id.lv_classification);
		memberListView = (ListView) contentView.findViewById(R.id.lv_concrete);

		classListView.setVerticalScrollBarEnabled(false);
		memberListView.setVerticalScrollBarEnabled(false);
		if (windowType == 0) {
			TextTitle.setText("请假人员选择");
		}else {
			TextTitle.setText("审核人员选择");
		}

		// 设置PopupWindows属性
		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setAnimationStyle(R.style.AnimTop2);
		// Opaque white background, so nothing behind the full-screen window shows through.
		ColorDrawable dw = new ColorDrawable(0xffffffff);
		this.setBackgroundDrawable(dw);
		this.setFocusable(true);
		// The class list and its adapter are filled only inside the request callback, not here.
		loadClasses();
		classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the class already selected does nothing. A new class wipes the member
				// selection and lists first, so the previous class's members are not shown or
				// returned while the new ones load.
				if (!selectedClassCode.equals(classCodes.get(position))) {
					
					selectedClassCode = classCodes.get(position);
					selectedClassName = classNames.get(position);
					selectedMemberCode = "";
					selectedMemberName = "";
					memberCodes.clear();
					memberNames.clear();
					// The member adapter exists only after a successful member load, so it can
					// still be null here.
					if (memberAdapter != null) {
						memberAdapter.notifyDataSetChanged();
					}
					classAdapter.notifyDataSetChanged();
					loadMembers();
				}
			}
		});
		memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A repeat tap on the selected member is ignored; otherwise the highlighted row
				// moves to the tapped one.
				if (!selectedMemberCode.equals(memberCodes.get(position))) {
					
					selectedMemberCode = memberCodes.get(position);
					selectedMemberName = memberNames.get(position);
					memberAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 加载班级列表
	 */
	private void loadClasses() {
		try {
			((MyApplication)((Activity)context).getApplication()).getNetInterFace().getAttendClass(token, username, 0,1, attendType, new HttpGetNetData.HttpGetInterFace() {
				
				@Override
				public void onStart() {
				
				}
				
				@Override
				public void onResult(String result) {
					
					try {
						// An empty response only shows the network-error toast and leaves the
						// lists as they were.
						if(result.length() <= 0 ||"".equals(result)){
				    		Toast.makeText(context, DateUtil.getString(context, R.string.net_work_erro),  Toast.LENGTH_SHORT).show();
				    	}
						else{
							JSONObject jsInfo = new JSONObject(result);
							// Only a Boolean false counts as failure; any other "ret" value is
							// handled as success.
							Object obj = jsInfo.get("ret");
							if(obj.equals(false))	{
							Toast.makeText(context, DateUtil.getString(context, R.string.net_work_erro),  Toast.LENGTH_SHORT).show();
							}
							else{
								// Clearing before the loop keeps a repeated load from appending
								// duplicates.
								classCodes.clear();
								classNames.clear();
								JSONArray list = jsInfo.getJSONArray("classlist");
								for(int i=0; i<list.length();i++)
								{
									JSONObject ojt = list.getJSONObject(i);
									classCodes.add(ojt.getString("code"));
									classNames.add(ojt.getString("name"));
									// The class flagged with searchType 1 becomes the selection.
									// If several are flagged, the last one wins. If none is, the
									// previous selection (initially empty) is kept and used for
									// the member request.
									if (ojt.getInt("searchType")==1) {
										selectedClassCode = ojt.getString("code");
										selectedClassName = ojt.getString("name");
									}
								}
								classAdapter = new ClassAdapter();
								classListView.setAdapter(classAdapter);
								// Members of the preselected class are requested right away, so
								// both lists fill without a tap.
								loadMembers();
								
							}
							
						}
				    }
				    catch(Exception e)
				    {
				    
				    }
				}
			});
			
		} catch (Exception e) {
		}

	}

	/**
	 * 加载成员列表
	 */
	private void loadMembers() {
		// The members are requested for selectedClassCode, with windowType passed along; they
		// arrive under "userlist" as code/name pairs.
		try {
			((MyApplication)((Activity)context).getApplication()).getNetInterFace().getClassMember(token, selectedClassCode, windowType, new HttpGetNetData.HttpGetInterFace() {
				
				@Override
				public void onStart() {
				
				}
				
				@Override
				public void onResult(String result) {
					
					try {
						if(result.length() <= 0 ||"".equals(result)){
				    		Toast.makeText(context, DateUtil.getString(context, R.string.net_work_erro),  Toast.LENGTH_SHORT).show();
				    	}
						else{
							JSONObject jsInfo = new JSONObject(result);
							Object obj = jsInfo.get("ret");
							if(obj.equals(false))	{
							Toast.makeText(context, DateUtil.getString(context, R.string.net_work_erro),  Toast.LENGTH_SHORT).show();
							}
							else{
								// Lists are cleared here on a successful response and also when a
								// new class is picked, so a failed reload leaves the member list
								// empty.
								memberCodes.clear();
								memberNames.clear();
								JSONArray list = jsInfo.getJSONArray("userlist");
								for(int i=0; i<list.length();i++)
								{
									JSONObject ojt = list.getJSONObject(i);
									memberCodes.add(ojt.getString("code"));
									memberNames.add(ojt.getString("name"));
								}
								// A new adapter on each load resets the list to the fresh data.
								memberAdapter = new MemberAdapter();
								memberListView.setAdapter(memberAdapter);
								
								
								
							}
						
						}
				    }
				    catch(Exception e)
				    {
				    
				    }
				}
			});
			
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
			dismiss();
			break;
		case R.id.back_btn:
			dismiss();
			break;
		case R.id.content_info:
			dismiss();
			break;
		// Confirm is refused with a toast until a member name is set. On success it posts what 0
		// with memberid, memberName and classid, then closes.
		case R.id.tv_save_place:// 确定
			Message msg = new Message();
			Bundle b = new Bundle();
			msg.what = 0;
			if ("".equals(selectedMemberName)) {
				Toast.makeText(context, "请选择具体人员", Toast.LENGTH_SHORT).show();
			} else {
				b.putString("memberid", selectedMemberCode);
				b.putString("memberName", selectedMemberName);
				b.putString("classid", selectedClassCode);
				msg.setData(b);
				handler.sendMessage(msg);
				dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 班级信息适配器
	 */
	private class ClassAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// getItem returns the display name and getItemId the position, because rows are
			// addressed only by index.
			return classNames.size();
		}

		@Override
		public Object getItem(int position) {
			return classNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for every call, and convertView is never reused.
			convertView = View.inflate(context, R.layout.activity_leave_class_item, null);
			TextView tvClassName = (TextView) convertView.findViewById(R.id.class_name);
			// The selected row is drawn dark on grey. Drawing it also copies its name into
			// selectedClassName, so the name follows the code even when it was set elsewhere.
			if (selectedClassCode.equals(classCodes.get(position))) {
				tvClassName.setTextColor(Color.parseColor("#222222"));
				convertView.setBackgroundColor(Color.parseColor("#CACFD5"));
				selectedClassName = classNames.get(position);
			} else {
				tvClassName.setTextColor(Color.parseColor("#5b5b5b"));
				convertView.setBackgroundColor(Color.parseColor("#f0f0f0"));
			}
			tvClassName.setText(classNames.get(position));
			return convertView;
		}

	}

	/**
	 * 成员信息适配器
	 */
	private class MemberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return memberNames.size();
		}

		@Override
		public Object getItem(int position) {
			return memberNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = View.inflate(context, R.layout.activity_leave_class_item, null);
			TextView tvClassName = (TextView) convertView.findViewById(R.id.class_name);
			// Same highlight rule as the class list but on a white background. Drawing the
			// selected row refreshes selectedMemberName, which onClick checks before confirming.
			if (selectedMemberCode.equals(memberCodes.get(position))) {
				tvClassName.setTextColor(Color.parseColor("#222222"));
				convertView.setBackgroundColor(Color.parseColor("#CACFD5"));
				selectedMemberName = memberNames.get(position);
			} else {
				tvClassName.setTextColor(Color.parseColor("#5b5b5b"));
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			tvClassName.setText(memberNames.get(position));
			return convertView;
		}

	}
}
