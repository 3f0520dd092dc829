/*
 * Backs a list of application menu entries, turning each MenuItemPowerModel into a row with an
 * icon, a name, an optional description and a message tip. Callers pass the list in through
 * setData, and getCount, getItem, getItemId and getView all read that same list, so a new list is
 * used from the next call on. Icons come from the MenuItemControl given at construction, keyed by
 * each entry's busicode.
 */
package com.mx.garrano.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.control.MenuItemControl;
import com.mx.garrano.model.MenuItemPowerModel;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ThirdApplicationAdapter extends BaseAdapter{

	private Context context;
    private MenuItemControl menuControl;

    public ThirdApplicationAdapter(Context context,MenuItemControl menuControl){
    	this.context = context;
    	this.menuControl = menuControl;
    }

	/**
	 * Starts empty, so getCount returns 0 before setData is called. setData keeps the caller's
	 * list reference, so later changes the caller makes to that list show up here.
	 */
	private List<MenuItemPowerModel> items = new ArrayList<MenuItemPowerModel>();
	
	public void setData(List<MenuItemPowerModel> items){
		this.items = items;
	}

	public List<MenuItemPowerModel> getData(){
		return items;
	}


	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public MenuItemPowerModel getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Requires busicode to be decimal text within long range. For example, "24" gives id 24,
		// while null or non-numeric text makes Long.parseLong throw.
		return Long.parseLong(items.get(position).getBusicode());
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ThirdApplicationAdapter.ViewHolder holder = null;
		// Inflates the row and looks up its four child views only for a fresh row. A recycled row
		// reuses the holder stored in its tag, so every shown property is set again below for each
		// position.
		if(view == null){
			holder = new ThirdApplicationAdapter.ViewHolder();
			view = View.inflate(this.context, R.layout.application__list_item, null);
			holder.icon = (ImageView) view.findViewById(R.id.iv_app_icon);
			holder.msgTip = (ImageView) view.findViewById(R.id.iv_msg_tip);
			holder.name = (TextView) view.findViewById(R.id.tv_app_name);
			holder.desc = (TextView) view.findViewById(R.id.tv_app_desc);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		MenuItemPowerModel model = items.get(position);
		// The icon resource id comes from menuControl, given busicode as an int through
		// StringUtils.convert2Int with 0 as its second argument.
		int iconId = this.menuControl.setMenuItemIconForApp(StringUtils.convert2Int(model.getBusicode(), 0));
		holder.icon.setImageResource(iconId);
		holder.name.setText(model.getBusiname());
		if(model.getBusidesc() != null && model.getBusidesc().length() > 0){
			holder.desc.setText(model.getBusidesc());
			holder.desc.setVisibility(View.VISIBLE);
		}else{
			// Rows without a description hide it; the branch above shows it again on recycled
			// rows.
			holder.desc.setVisibility(View.GONE);
		}
		// item "24" shows a tip while there is a stored non-zero new-message count
		if("24".equals(model.getBusicode())){
			String msgNum = PreferencesUtils.getSharePreStr(this.context, "circelNewMsgNum");
			// A stored count that is null, empty or exactly "0" hides the tip. Any other text,
			// such as "3", shows it.
			if(org.jivesoftware.smack.util.StringUtils.isNullOrEmpty(msgNum) || msgNum.equals("0")){
				holder.msgTip.setVisibility(View.GONE);
			}else{
				holder.msgTip.setVisibility(View.VISIBLE);
			}
		}else{
			// Rows other than "24" hide the tip each time, so a recycled row that showed it does
			// not keep it.
			holder.msgTip.setVisibility(View.GONE);
		}

		return view;
	}
	
	/**
	 * Caches a row's child views in the row's tag so findViewById is not repeated for each bind.
	 */
	private class ViewHolder{
		public ImageView icon;
		public ImageView msgTip;
		public TextView name;
		public TextView desc;
	}
}
