/*
 * Lists audio and broadcast resources with preview, favourite and select actions. getView fills in
 * the name and content, hides the player for one resource type, and gives each control an
 * OnClickEvent bound to its row position. That handler does one of three things: it plays a
 * preview through the shared AudioPlayer, asks the server to add the resource to favourites, or
 * sends a RES_BROADCAST broadcast describing the chosen resource and closes the hosting Activity.
 * The type field decides where preview audio is loaded from.
 */
package com.campus.broadcast.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.DateUtil;
import com.campus.application.MyApplication;
import com.campus.broadcast.activity.ResDirActivity;
import com.campus.broadcast.activity.ResListActivity;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.ResDataStruction;
import com.campus.player.AudioPlayer;
import com.campus.progress.CashProgress;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ResListDataAdapter extends BaseAdapter{
	Context context;
	private ArrayList<ResDataStruction> resList;
	/**
	 * Action string of the broadcast sent on selection; receivers must register for this value to
	 * get the result.
	 */
	public static  String RES_BROADCAST="res_broadcast";
	private AudioPlayer  audioPlayer;
	private int type=0;//0表示广播任务的资源列表，1表示音乐点播资源列表
	public ResListDataAdapter(Context context,ArrayList<ResDataStruction> data)
	{
		this.context=context;
		this.resList=data;
		// One player is shared by all rows, so previews start on the same instance that stopPlay
		// stops.
		audioPlayer=new AudioPlayer(context, null,2);
	}
	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return resList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		Holder holder = new Holder();
		if(view==null)
		{
			view=View.inflate(context, R.layout.campus_list_item_new, null);
			holder.nameText=(TextView) view.findViewById(R.id.dir_item_txt);
			holder.timeText=(TextView) view.findViewById(R.id.dir_item_time_txt);
			holder.applyButton=(ImageView) view.findViewById(R.id.apply_btn);
			holder.auditionButton=(ImageView) view.findViewById(R.id.audition_btn);
			holder.playerLayout=(RelativeLayout) view.findViewById(R.id.player_layout);
			holder.collectLayout=(RelativeLayout) view.findViewById(R.id.collect_layout);
			holder.applyLayout=(RelativeLayout) view.findViewById(R.id.apply_layout);
			holder.collectText=(TextView) view.findViewById(R.id.collect_txt);
			holder.dividerView = (TextView) view.findViewById(R.id.tv_topdivider);
			view.setTag(holder);
		}else
		{
			holder=(Holder) view.getTag();
		}
		try {
			ResDataStruction item=resList.get(position);
			holder.nameText.setText(item.resname);
			holder.timeText.setText(item.content);
			if("GB001".equals(item.resType))
			{
				// The player is hidden for type "GB001" and shown for every other type.
				holder.playerLayout.setVisibility(View.GONE);
			}else
			{
				holder.playerLayout.setVisibility(View.VISIBLE);
			}
			// Fresh listeners on every bind keep recycled rows tied to their current position.
			holder.applyButton.setOnClickListener(new OnClickEvent(position));
			holder.auditionButton.setOnClickListener(new OnClickEvent(position));
			holder.playerLayout.setOnClickListener(new OnClickEvent(position));
			holder.applyLayout.setOnClickListener(new OnClickEvent(position));
			holder.collectLayout.setOnClickListener(new OnClickEvent(position));
			// The select area is always shown; ResDirActivity.showResList only decides whether it
			// accepts taps.
			if(ResDirActivity.showResList)
			{
				holder.applyLayout.setVisibility(View.VISIBLE);
				holder.applyLayout.setEnabled(true);
			}else
			{
				holder.applyLayout.setVisibility(View.VISIBLE);
				holder.applyLayout.setEnabled(false);
			}
			if("shoucang".equals(ResListActivity.reid))
			{
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The top divider is skipped on the first row so the list starts without a line.
		if (position == 0) {
			holder.dividerView.setVisibility(View.GONE);
		}else {
			holder.dividerView.setVisibility(View.VISIBLE);
		}
		return view;
	}
	
	public class Holder{
		TextView nameText;
		TextView timeText;
		TextView dividerView;
		ImageView applyButton;
		ImageView auditionButton;
		RelativeLayout playerLayout;
		RelativeLayout collectLayout;
		RelativeLayout applyLayout;
		TextView collectText;
	}
	/**
	 * Any error from stopping, including when nothing is playing, is ignored.
	 */
	public void stopPlay()
	{
		try {
			audioPlayer.stop();
		} catch (Exception e) {
		}
	
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public class OnClickEvent implements OnClickListener
	{
		private int position;
		private CashProgress progress;
		public OnClickEvent(int position)
		{
			this.position=position;
		}
		
		@Override
		public void onClick(View v) {
			// The audition button and the player area start the same preview. v.findViewById
			// returns v itself when the button was tapped, or the button inside the layout
			// otherwise, so the player always gets the icon to update.
			switch (v.getId()) {
				case R.id.audition_btn:
				case R.id.player_layout:
				{
					ResDataStruction item=resList.get(position);
                    if(type==1){
                    	// On-demand music streams from the device whose address is stored under
                    	// device_udp_ip, on port 23021, by resource id; other lists play respath
                    	// directly.
                    	String resPath=PreferencesUtils.getSharePreHttpStr(context, "device_udp_ip")+":23021/getmusic?resid="+item.resid;
                    	audioPlayer.startPlayTaskAduio(resPath, v.findViewById(R.id.audition_btn), position);
                    }else{
                    	audioPlayer.startPlayTaskAduio(item.respath, v.findViewById(R.id.audition_btn), position);
                    }
				}
					break;
				case R.id.collect_layout:
					collectResource();
					break;
				case R.id.apply_layout:
				case R.id.apply_btn:
					try {
						ResDataStruction item=resList.get(position);
						
						// The screen closes only when context is an Activity; otherwise the cast
						// fails after the broadcast is sent, and the error is only logged.
						Intent intent=new Intent(RES_BROADCAST);
						intent.putExtra("id", item.resid);
						intent.putExtra("content", item.content);
						intent.putExtra("type", item.resType);
						// A null path or length is sent as an empty string, so receivers always
						// get a value.
						intent.putExtra("patch",item.respath==null?"":item.respath);
						intent.putExtra("timelen",item.timelength==null?"":item.timelength);
						intent.putExtra("title",item.resname);
						intent.putExtra("from", type);
						context.sendBroadcast(intent);
						((Activity)context).finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;
				default:
					break;
			}
		}
		
		/**
		 * Requests the favourite with the resource id and the fixed kind "3". onStart shows a
		 * progress dialog held in this listener, and onResult closes it, reads msg from the
		 * Success object of the JSON reply, and shows it as a toast when it is not empty.
		 * Malformed replies are silently ignored.
		 */
		private void collectResource() {
			try {
				ResDataStruction item=resList.get(position);
				MyApplication.getInstance().getNetInterFace().collectRes(item.resid, "3", new  HttpGetNetData.HttpGetInterFace(){
					@Override
					public void onResult(String decodeResult) {
						String errString="";
						try {
							if(progress!=null)
							{
								progress.chanelProgress();
								progress=null;
							}
							JSONObject jsonObject = new JSONObject(decodeResult);
							errString = PreferencesUtils.isNull(jsonObject.getJSONObject("Success"), "msg");
							if (!TextUtils.isEmpty(errString)) {
								Toast.makeText(context, errString, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
						}
					}
					
					@Override
					public void onStart() {
						progress=new CashProgress(context);
						progress.showProgress(DateUtil.getString(context,R.string.data_commit));
					}
				});
			} catch (Exception e) {}
		}
	};
}
