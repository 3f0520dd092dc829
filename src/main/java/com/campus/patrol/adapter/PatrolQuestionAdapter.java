/*
 * Renders patrol question records, each with the checker's avatar, name, time, title and content,
 * an optional voice clip and its pictures. Picture layout depends on imageSize, which starts at 0
 * and is set by setListViewWidth, so that call must come before rows are bound or a single picture
 * is laid out at 0 by 0. Every row shares one HomeworkAudioPlayer, which each row's voice click
 * starts and stopback stops. Picture clicks open ImagePagerActivity at the tapped picture with the
 * record's full list of addresses.
 */
package com.campus.patrol.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.activity.ImagePagerActivity;
import com.campus.adapter.MyGridViewAdapter;
import com.campus.patrol.model.PatrolRecord;
import com.mx.garrano.R;
import com.mx.garrano.audiorecoder.HomeworkAudioPlayer;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class PatrolQuestionAdapter extends BaseAdapter {
	private List<PatrolRecord> records = new ArrayList<PatrolRecord>();
	private Context context;
	/**
	 * avatarOptions gives rounded avatars with the head drawable as stub, empty and failure image;
	 * imageOptions uses add_format_down the same way for record pictures; both cache in memory and
	 * on disc.
	 */
	private DisplayImageOptions avatarOptions;
	private DisplayImageOptions imageOptions;
	private int avatarSize;
	private int imageSize = 0;

	HomeworkAudioPlayer audioPlayer;   //播放类

	public PatrolQuestionAdapter(Context context, List<PatrolRecord> records) {
		super();
		this.context = context;
		this.records = records;
		// 23 dp is converted to pixels for the display density, then used as the corner radius of
		// the rounded avatar.
		avatarSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 23, context.getResources()
						.getDisplayMetrics());
		this.avatarOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showStubImage(R.drawable.head_boy_circle)
				.showImageForEmptyUri(R.drawable.head_boy_circle)
				.showImageOnFail(R.drawable.head_boy_circle).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(avatarSize)).build();

		audioPlayer = new HomeworkAudioPlayer(context, null, 0, true);

		this.imageOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showStubImage(R.drawable.add_format_down)
				.showImageForEmptyUri(R.drawable.add_format_down)
				.showImageOnFail(R.drawable.add_format_down).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	public void setListViewWidth(int listSize) {
		// The list width, less 92 dp, is split into three equal picture cells; for example, a 1080
		// px list with dip2px returning 276 gives (1080 - 276) / 3 = 268 px per picture.
		this.imageSize = (listSize - PreferencesUtils.dip2px(context, 92)) / 3;
	}

	@Override
	public int getCount() {
		return this.records.size();
	}

	@Override
	public Object getItem(int position) {
		return this.records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuestionItemHolder holder;
		if (convertView == null) {
			convertView = View.inflate(this.context,
					R.layout.patrol_question_item, null);
			holder = new QuestionItemHolder();
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.voiceTimeView = (TextView) convertView.findViewById(R.id.leave_voicetime);


			holder.oneImageView = (ImageView) convertView
					.findViewById(R.id.iv_oneimg);
			holder.gridView = (MyGridView) convertView.findViewById(R.id.gv_img);
			holder.voiceLayout = (LinearLayout) convertView
					.findViewById(R.id.leave_play_voice);
			holder.voiceBgView = (ImageView) convertView
					.findViewById(R.id.leave_audio_bg_imge);

			convertView.setTag(holder);
		} else {
			holder = (QuestionItemHolder) convertView.getTag();
		}
		
		// The record's checktime and voicenet must be non-null, as endsWith and equals are called
		// on them.
		PatrolRecord record = records.get(position);
		holder.nameView.setText(record.getCheckusername());
		holder.contentView.setText(record.getContent());
		String time = record.getChecktime();
		// The voice icon is tagged with this record's voice address on every bind, so a recycled
		// icon never carries another record's address.
		holder.voiceBgView.setTag(record.getVoicenet());

		// A time ending in ".0" loses its last five characters, e.g. "12:30:45.0" becomes "12:30";
		// any other time shows unchanged.
		if(time.endsWith(".0")){
			time = time.substring(0, time.length()-5);
		}
		
		holder.titleView.setText(record.getNormname());
		holder.timeView.setText(time);

		//录音显示
		if(record.getVoicenet().equals("") || record.getVoicenet().equals("") || record.getNetlength()==0){
			holder.voiceLayout.setVisibility(View.GONE);
		}else{
			// A clip length of 8 reads "8秒 点击播放" (8 seconds, tap to play); the bar is hidden
			// instead when the address is empty or the length is 0.
			holder.voiceTimeView.setText(record.getNetlength()+"秒 点击播放");
			holder.voiceLayout.setVisibility(View.VISIBLE);
		}

		ImageLoader.getInstance().displayImage(
				record.getCheckuserphoto(),
				holder.avatarView, this.avatarOptions);

		ImageView voiceBg = holder.voiceBgView;
		// Every bind resets the icon background to the same drawable, so a recycled row starts
		// from it whatever it showed before.
		holder.voiceBgView.setBackgroundResource(R.drawable.sf_task_audio_strength3);
		// The listener is replaced on every bind, so a click plays the record the row now shows.
		holder.voiceLayout.setOnClickListener(new VoicePlayListener(this, record, voiceBg));

		bindPictures(holder, record);
		return convertView;
	}

	/**
	 * 绑定图片
	 */
	private void bindPictures(QuestionItemHolder holder, PatrolRecord record) {
		// picnet must be non-null; an empty string hides both picture views, otherwise the
		// comma-separated addresses decide the layout: "a" shows one picture and "a,b,c" fills the
		// grid.
		String imgpath = record.getPicnet();
		if (imgpath.equals("")) {
			holder.oneImageView.setVisibility(View.GONE);
			holder.gridView.setVisibility(View.GONE);
		} else {

			String[] strimg = imgpath.split(",");
			ArrayList<String> list = new ArrayList<String>();

			for (int j = 0; j < strimg.length; j++) {
				list.add(strimg[j]);
			}

			if (holder.gridView == null) {
				holder.oneImageView.setVisibility(View.GONE);
				holder.gridView.setVisibility(View.GONE);
			} else {
				if (list.size() == 1) {
					holder.oneImageView.setVisibility(View.VISIBLE);
					holder.oneImageView.setOnClickListener(new SinglePhotoClickListener(this, list));

					holder.gridView.setVisibility(View.GONE);

					ViewGroup.LayoutParams para;
					para = holder.oneImageView.getLayoutParams();
					// The single picture is forced to an imageSize square.
					para.width = imageSize;
					para.height = imageSize;
					holder.oneImageView.setLayoutParams(para);

					ImageLoader.getInstance().displayImage(list.get(0), holder.oneImageView, imageOptions);
				} else if (list.size() > 1) {
					holder.oneImageView.setVisibility(View.GONE);
					holder.gridView.setVisibility(View.VISIBLE);
					// Each bind builds a new MyGridViewAdapter for this record's list, so a
					// recycled grid never shows another record's pictures.
					MyGridViewAdapter adapter = new MyGridViewAdapter(context, list, imageSize);
					holder.gridView.setAdapter(adapter);
					holder.gridView.setOnItemClickListener(new PhotoGridClickListener(this, list));
					Utils.updateGridViewLayoutParams(holder.gridView, 3,
							imageSize, "1");
				}
			}
		}
	}


	/**
	 * 打开图片查看器
	 */
	private void openImagePager(ArrayList<String> list, int position) {
		Intent img_intent = new Intent(context, ImagePagerActivity.class);

		ArrayList<String> orilist = new ArrayList<String>();
		for (int j = 0; j < list.size(); j++) {
			String urlimg = list.get(j);
			// Addresses ending in "_120" lose that suffix before opening, e.g. "pic_120" becomes
			// "pic"; other addresses pass unchanged.
			if (urlimg.endsWith("_120")) {
				urlimg = urlimg.substring(0, urlimg.length() - 4);
			}
			orilist.add(urlimg);
		}

		Bundle bundle = new Bundle();
		bundle.putInt("img_position", position);
		bundle.putStringArrayList("imgs", orilist);
		img_intent.putExtras(bundle);
		context.startActivity(img_intent);
	}

	/**
	 * 停止播放
	 */
	public void stopback() {
		// Stops the player that every row's voice click uses.
		if (audioPlayer != null) {
			audioPlayer.stopPlayer();
		}
	}

	class QuestionItemHolder {
		ImageView avatarView;
		TextView nameView;
		TextView timeView;
		TextView contentView;
		//录音
		TextView voiceTimeView;
		ImageView[] pictureViews = new ImageView[4];

		//标题、图片类
		TextView titleView;
		ImageView oneImageView;
		MyGridView gridView;

		ImageView voiceBgView;

		LinearLayout voiceLayout;

	}

	/**
	 * 点击语音：播放或停止该条记录的录音（按录音地址区分）
	 */
	private static class VoicePlayListener implements View.OnClickListener {
		private final PatrolQuestionAdapter adapter;
		private final PatrolRecord record;
		private final ImageView voiceBg;

		VoicePlayListener(PatrolQuestionAdapter adapter, PatrolRecord record, ImageView voiceBg) {
			this.adapter = adapter;
			this.record = record;
			this.voiceBg = voiceBg;
		}

		@Override
		public void onClick(View v) {
			// The record's voice address goes in as both the first and the third argument,
			// together with the icon captured at bind time.
			adapter.audioPlayer.startPlayTaskAduio(record.getVoicenet(), voiceBg, record.getVoicenet());
		}
	}

	/**
	 * 点击单张图片：打开大图
	 */
	private static class SinglePhotoClickListener implements View.OnClickListener {
		private final PatrolQuestionAdapter adapter;
		private final ArrayList<String> pictures;

		SinglePhotoClickListener(PatrolQuestionAdapter adapter, ArrayList<String> pictures) {
			this.adapter = adapter;
			this.pictures = pictures;
		}

		@Override
		public void onClick(View v) {
			// A single picture always opens at index 0.
			adapter.openImagePager(pictures, 0);
		}
	}

	/**
	 * 点击九宫格中的图片：从该张开始看大图
	 */
	private static class PhotoGridClickListener implements AdapterView.OnItemClickListener {
		private final PatrolQuestionAdapter adapter;
		private final ArrayList<String> pictures;

		PhotoGridClickListener(PatrolQuestionAdapter adapter, ArrayList<String> pictures) {
			this.adapter = adapter;
			this.pictures = pictures;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The grid position is the tapped picture's index in the list, so the viewer starts
			// there.
			adapter.openImagePager(pictures, position);
		}
	}
}
