/*
 * Shows a list of resources, each with a title, a content line and controls to apply, play and
 * collect. Applying broadcasts the entry's fields under the RES_BROADCAST action and then finishes
 * the hosting context as an Activity. Playing goes through a single AudioPlayer shared by all
 * rows. Collecting sends the resource id through the application's network interface and toasts
 * the message it returns. The type set through setType travels in the broadcast as "from". When
 * type is 1, it also makes playback fetch from a device address kept in preferences instead of the
 * entry's own path.
 */
package com.campus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.DateUtil;
import com.campus.activity.ResDirActivity;
import com.campus.activity.ResListActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.ResDataStruction;
import com.campus.conmon.Utils;
import com.campus.player.AudioPlayer;
import com.campus.progress.CashProgress;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ResListDataAdapter extends BaseAdapter{
	Context context;
	private ArrayList<ResDataStruction> items;
	/**
	 * One player serves the whole list; stopPlay halts it.
	 */
	private AudioPlayer player;
	private int type = 0;
	/**
	 * Action name of the apply broadcast. A receiver must register for this exact string.
	 */
	public static String RES_BROADCAST="res_broadcast";
	
	public ResListDataAdapter(Context context,ArrayList<ResDataStruction> items) {
		this.context = context;
		this.items = items;
		player = new AudioPlayer(context, null);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getType(){
		return type;
	}
	
	public class Holder{
		private ImageView applyButton,auditionButton;
		private RelativeLayout playerLayout,collectLayout,applyLayout;
		private TextView titleText,timeText,collectText;
	}
	
	/**
	 * A separate instance is attached to each clickable part of a row and carries that row's
	 * position. progress lives from onStart until onResult.
	 */
	public class OnClickEvent implements View.OnClickListener{
		private int position;
		private CashProgress progress;
		public OnClickEvent(int position) {
			this.position = position;
		}
		/**
		 * Any exception, whether raised while sending or inside the callback, is swallowed, so a
		 * failed collect shows no message.
		 */
		private void collect(){
			try {
				ResDataStruction cell = items.get(position);
				((MyApplication)context.getApplicationContext()).getNetInterFace().collectRes(cell.resid, "3", new HttpGetNetData.HttpGetInterFace() {
					
					@Override
					public void onStart() {
						progress = new CashProgress(context);
						progress.showProgress(DateUtil.getString(context, R.string.data_commit));
					}
					
					@Override
					public void onResult(String result) {
						// The progress dialog is dismissed before parsing, so it closes even when
						// the reply is not valid JSON.
						try {
							if (progress != null)
							{
								progress.chanelProgress();
								progress = null;
							}
							JSONObject obj = new JSONObject(result);
							// The toast text is the "msg" field of the reply's "Success" object.
							JSONObject son = obj.getJSONObject("Success");
							String toast = Utils.isNull(son, "msg");
							Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}
					}
				});
			} catch (Exception e) {
			}
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The apply button and its surrounding layout trigger the same action.
			case R.id.apply_btn:
			case R.id.apply_layout:
				try {
					ResDataStruction item = items.get(position);
					Intent intent = new Intent(RES_BROADCAST);
					intent.putExtra("id", item.resid);
					intent.putExtra("content", item.content);
					intent.putExtra("type", item.resType);
					// A null path or length is sent as an empty string, so receivers always get a
					// string extra.
					intent.putExtra("patch", item.respath==null?"":item.respath);
					intent.putExtra("timelen", item.timelength==null?"":item.timelength);
					intent.putExtra("title", item.resname);
					intent.putExtra("from", type);
					// finish comes after the broadcast. If the context is not an Activity, the
					// cast throws, which is caught and printed after the broadcast has gone out.
					context.sendBroadcast(intent);
					((Activity)context).finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.audition_btn:
				ResDataStruction item = items.get(position);
				// The tapped button and the position are passed to the player together with the
				// entry's path.
				player.startPlayTaskAduio(item.respath, v, position);
				break;
			case R.id.player_layout:
				ResDataStruction cell = items.get(position);
				// With type 1, the URL is the stored device_udp_ip prefix plus port 23021 and the
				// resid. For example, a prefix "P" and a resid of 7 give
				// "P:23021/getmusic?resid=7".
				if (type == 1)
				{
					String pathStr = PreferencesUtils.getSharePreHttpStr(context,"device_udp_ip") + ":23021/getmusic?resid=" + cell.resid;
					// Passes the row's audition button, not the layout, so the player gets the
					// same view as a direct tap on that button.
					player.startPlayTaskAduio(pathStr, v.findViewById(R.id.audition_btn), position);
				}
				else
				{
					player.startPlayTaskAduio(cell.respath, v.findViewById(R.id.audition_btn), position);
				}
				break; 
			case R.id.collect_layout:
				collect();
				break; 
			default:
				break; 
			}
		}
	}
	
	/**
	 * [停止播放]<br/>
	 */
	public void stopPlay()
	{
		try {
			// Exceptions from stopping are ignored.
			player.stop();
		} catch (Exception e) {
		}
	}
	
	/**
	 * [设置类型，用于区分展示数据列表的] <br/>
	 * @param type
	 */
	public void setType(int type){
		this.type = type;
	}
	
	@Override
	public View getView(int position, View view,
			ViewGroup parent) {
		Holder holder = new Holder();
		if(view==null){
			view = View.inflate(context, R.layout.campus_list_item, null);
			holder.titleText = (TextView)view.findViewById(R.id.dir_item_txt);
			holder.timeText = (TextView)view.findViewById(R.id.dir_item_time_txt);
			holder.applyButton = (ImageView)view.findViewById(R.id.apply_btn);
			holder.auditionButton = (ImageView)view.findViewById(R.id.audition_btn);
			holder.playerLayout = (RelativeLayout)view.findViewById(R.id.player_layout);
			holder.collectLayout = (RelativeLayout)view.findViewById(R.id.collect_layout);
			holder.applyLayout = (RelativeLayout)view.findViewById(R.id.apply_layout);
			holder.collectText = (TextView)view.findViewById(R.id.collect_txt);
			view.setTag(holder);
		}else{
			holder = (Holder)view.getTag();
		}
		try {
			ResDataStruction item = items.get(position);
			holder.titleText.setText(item.resname);
			holder.timeText.setText(item.content);
			// Entries of type "GB001" hide the play area; all other entries show it.
			if ("GB001".equals(item.resType))
			{//GB001类型不显示播放按钮
				holder.playerLayout.setVisibility(View.GONE);
			}
			else
			{
				holder.playerLayout.setVisibility(View.VISIBLE);
			}
			// Each clickable part gets its own listener for the current position, since a recycled
			// row may stand for another item.
			holder.applyButton.setOnClickListener(new OnClickEvent(position));
			holder.auditionButton.setOnClickListener(new OnClickEvent(position));
			holder.playerLayout.setOnClickListener(new OnClickEvent(position));
			holder.applyLayout.setOnClickListener(new OnClickEvent(position));
			holder.collectLayout.setOnClickListener(new OnClickEvent(position));
			
			// ResDirActivity.showResList is read at bind time. The apply control stays visible
			// either way, and only its enabled state and background change.
			if (ResDirActivity.showResList)
			{//可用时显示控制按钮
				holder.applyLayout.setVisibility(View.VISIBLE);
				holder.applyLayout.setEnabled(true);
				holder.applyLayout.setBackgroundResource(R.drawable.campus_reslist_control_btn);
			}
			else
			{//否则按钮不可用
				holder.applyLayout.setVisibility(View.VISIBLE);
				holder.applyLayout.setEnabled(false);
				holder.applyLayout.setBackgroundResource(R.drawable.campus_reslist_c_dis);
			}
			"shoucang".equals(ResListActivity.reid);
		} catch (Exception e) {
		}
		return view;
	}

}
