/*
 * A full-screen popup that lists classes, each with a check icon, and lets the user toggle them.
 * Selection lives in the isSelected flag of each ClazzModel in the list handed in by the caller,
 * so toggles change the caller's objects directly. OK posts updateSelectd.TRUE on the default
 * EventBus and dismisses, keeping the toggles. Cancel rewrites every flag from selectedMap, the
 * caller's saved state, and then dismisses.
 */
package com.campus.clazzcircle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.model.ClazzModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择范围列表
 */
public class MyClazzPopWindow extends PopupWindow implements View.OnClickListener {

	/**
	 * Posted as an EventBus event when OK is pressed; subscribers read the new selection from the
	 * shared list.
	 */
	public enum updateSelectd {
		TRUE, FALSE
	}

	private ListView listView; // 列表
	public Button mBtnCancel;
	public Button mBtnOk;
	private View contentView;
	private LayoutInflater inflater;
	public ClazzAdapter mAdapter;
	private Context context;
	private List<ClazzModel> clazzList = new ArrayList<ClazzModel>();
	
	private Map<String, Boolean> selectedMap = new HashMap<String, Boolean>();

	/**
	 * The context must be stored before initViews runs, because initViews builds the inflater from
	 * it.
	 */
	public MyClazzPopWindow(Context context,  List<ClazzModel> clazzList, Map<String, Boolean> selectedMap) {
		super(context);
		this.context = context;
		this.clazzList = clazzList;
		this.selectedMap = selectedMap;
		initViews();
	}

	public class ClazzAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return clazzList.size();
		}

		@Override
		public Object getItem(int position) {
			return clazzList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int postion, View convertView, ViewGroup parent) {

			ClazzItemHolder holder;
			if (convertView == null){
				holder = new ClazzItemHolder();
				convertView = inflater.inflate(
						R.layout.string_select_item, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_content);
				holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select_icon);
				convertView.setTag(holder);
			}else{
				holder = (ClazzItemHolder) convertView.getTag();
			}
			
			ClazzModel item = clazzList.get(postion);
			holder.nameText.setText(item.clazzName);
			// The icon comes from isSelected on every bind, so recycled rows stay in step with the
			// model.
			if (item.isSelected){
				holder.selectIcon.setImageResource(R.drawable.campus_check_checked);
			}else{
				holder.selectIcon.setImageResource(R.drawable.campus_check_normal);
			}
			
			return convertView;
		}

	}
	
	private class ClazzItemHolder{
		public TextView nameText;
		public ImageView selectIcon;
	}
	
	private void initViews() {
		mAdapter = new ClazzAdapter();
		inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.content_select_popwindow, null);
		listView = (ListView) contentView.findViewById(R.id.list_data);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(itemClickListener);
		mBtnOk = (Button) contentView.findViewById(R.id.btn_ok);
		mBtnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
		mBtnOk.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		setContentView(contentView); // 设置包含内容的布局
		setFocusable(true); // 设置允许焦点
		// -1 is MATCH_PARENT, so the popup covers its parent in both dimensions.
		setWidth(-1); // 设置宽度
		setHeight(-1); // 设置高度
		setAnimationStyle(R.style.AnimTop2);
		contentView.setOnClickListener(this);
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Flips the model flag and swaps the clicked row's icon in place, without a full
			// adapter refresh.
			if (clazzList.get(position).isSelected){
				clazzList.get(position).isSelected = false;
				((ImageView) view.findViewById(R.id.iv_select_icon)).setImageResource(R.drawable.campus_check_normal);
			}else{
				clazzList.get(position).isSelected = true;
				((ImageView) view.findViewById(R.id.iv_select_icon)).setImageResource(R.drawable.campus_check_checked);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_ok:
			EventBus.getDefault().post(updateSelectd.TRUE);
			dismiss();
			break;
		case R.id.btn_cancel:
			// Restores each flag from selectedMap by clazzId; a missing key gives false. For
			// example, an id mapped to true comes back checked, and an unmapped id comes back
			// unchecked.
			for (int i = 0; i < clazzList.size(); i++){
				clazzList.get(i).isSelected = selectedMap.get(clazzList.get(i).clazzId) == null ? false : selectedMap.get(clazzList.get(i).clazzId);
			}
			dismiss();
			break;
		}
	}
}
