/*
 * Shows the output channels fetched for the type in the "Type" extra, lets the user switch each
 * channel or all of them at once, and returns the selection to the caller. The network callback
 * fills the shared channels list and counts open entries into openCount. Each toggle, per row or
 * select-all, changes openCount along with the "1"/"0" isOpen flags, so comparing openCount with
 * channels.size() tells whether everything is selected. On confirm, the open channels are joined
 * into comma-separated codes and names and sent back with result code 3.
 */
package com.campus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.campus.application.MyApplication;
import com.campus.conmon.GetInterFace;
import com.campus.conmon.GetNetData;
import com.campus.conmon.HanHuaData;
import com.mx.garrano.R;

import java.util.ArrayList;

/**
 * 通道选择控制器
 * 
 *
 */
public class ChannelControl extends BaseActivity implements View.OnClickListener {

	/**
	 * Handed to equipmentOutPutQuery and read by its OK callback, so the query's entries arrive
	 * through this list; the adapter renders the same instance.
	 */
	private ArrayList<HanHuaData> channels = new ArrayList<HanHuaData>();
	/**
	 * Count of entries whose isOpen is "1". When it equals channels.size(), the select-all icon
	 * shows as open and confirm returns "all".
	 */
	private int openCount = 0;
	private ListView listView;
	private ProgressBar progressBar;
	private ImageView selectAllImage;
	private Button okButton;
	private ChannelAdapter adapter;
	/**
	 * Read from the "Type" extra (default 0) and passed unchanged to the query.
	 */
	private int channelType = 0;

	private void loadChannels() {
		try {
			((MyApplication) getApplication()).getNetInterFace().equipmentOutPutQuery(channelType,channels, new GetInterFace.HttpInterface() {
				
				@Override
				public void onStart() {
					progressBar.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onResult(GetNetData.GETDATA_STATE state, String info, String responseString) {
					// Only the OK state updates the screen; any other state leaves the progress
					// bar as onStart set it.
					if (state==GetNetData.GETDATA_STATE.OK) {
						progressBar.setVisibility(View.GONE);
						selectAllImage.setVisibility(View.VISIBLE);
						// Example: flags 1,0,1 give openCount 2, and the closed middle entry sets
						// the select-all icon to unselected.
						for(int i = 0; i < channels.size(); i++){
							if("1".equals(channels.get(i).isOpen)){
								openCount++;
							}else{
								selectAllImage.setImageResource(R.drawable.campus_closeed_sel);
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
			});
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:// 确认
			Intent i = new Intent();
			String channelNm = "", channelId = "";
			// With every channel open, fixed values go back instead of a joined list.
			if (openCount == channels.size()) {
				channelNm = "all";
				channelId = "全部通道";
			} else {
				for (HanHuaData channel : channels) {
					if ("1".equals(channel.isOpen)) {
						// The first open channel is assigned without a comma and later ones are
						// prefixed with one, so open codes A and C give "A,C".
						if (channelNm.length() > 0) {
							channelNm += ("," + channel.outputcode);
							channelId += ("," + channel.outputname);
						} else {
							channelNm = channel.outputcode;
							channelId = channel.outputname;
						}
					}
				}
			}
			// With no channel open, "none" and empty names are returned.
			if (channelNm.length() == 0) {
				channelNm = "none";
				channelId = "";
			}
			i.putExtra("data", channelNm);
			i.putExtra("names", channelId);
			setResult(3, i);
			finish();
			break;
		case R.id.btn_chenal:// 取消
			finish();
			break;
		case R.id.selectall_imageview:
			// 全部选择
			if (openCount == channels.size()) {
				// Everything is open, so this tap deselects all and resets the count to zero.
				selectAllImage.setImageResource(R.drawable.campus_closeed_sel);
				for (HanHuaData channel : channels) {
					channel.isOpen = "0";
				}
				adapter.notifyDataSetChanged();
				openCount = 0;
			} else {
				// Any partial selection, including none, becomes a full selection.
				selectAllImage.setImageResource(R.drawable.campus_open_sel);
				for (HanHuaData channel : channels) {
					channel.isOpen = "1";
				}
				adapter.notifyDataSetChanged();
				openCount = channels.size();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channelcontrol);
		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.list);
		findViewById(R.id.btn_chenal).setOnClickListener(this);
		channelType = getIntent().getIntExtra("Type", 0);
		loadChannels();
		adapter = new ChannelAdapter();

		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		selectAllImage = (ImageView) findViewById(R.id.selectall_imageview);
		selectAllImage.setOnClickListener(this);
		listView.setAdapter(adapter);
	}

	public class ViewHolder {
		ImageView statusImage;
		TextView nameText;
	}

	private class ChannelAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return channels.size();
		}

		@Override
		public Object getItem(int position) {
			return channels.get(position);
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is built on each call but is replaced by the tagged one when a view
			// is recycled.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.channel_select_item, null);
				holder.statusImage = (ImageView) convertView.findViewById(R.id.isopened);
				holder.nameText = (TextView) convertView.findViewById(R.id.channelname);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final HanHuaData item = channels.get(position);
			// Any value other than "0" is drawn as open.
			if ("0".equals(item.isOpen)) {
				holder.statusImage.setImageResource(R.drawable.campus_closeed_sel);
			} else {
				holder.statusImage.setImageResource(R.drawable.campus_open_sel);
			}
			final ImageView statusImage = holder.statusImage;

			// The listener is set again on every bind so it acts on this position's item, even
			// when the view is recycled.
			holder.statusImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 点击变为开启
					if ("0".equals(item.isOpen)) {
						// Opening one channel turns the select-all icon on only when this makes
						// all of them open.
						statusImage.setImageResource(R.drawable.campus_open_sel);
						openCount++;
						// 全部选择
						if (openCount == channels.size()) {
							// 全选标示
							selectAllImage.setImageResource(R.drawable.campus_open_sel);
						}
						item.isOpen = "1";
					} else {
						// Closing any channel always clears the select-all icon.
						statusImage.setImageResource(R.drawable.campus_closeed_sel);
						openCount--;
						selectAllImage.setImageResource(R.drawable.campus_closeed_sel);
						item.isOpen = "0";
					}
				}
			});
			holder.nameText.setText(item.outputname);
			return convertView;
		}
	}
}
