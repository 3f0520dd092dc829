/*
 * Binds hazard reports to list rows: reporter avatar and name, remark, a state label coloured by
 * report type and status, a level badge, elapsed time, an optional voice clip, a source label, and
 * either a video cover or a picture grid. Touching a row stops the shared audio player and opens
 * WebviewActivity on the report's content URL. The video button plays a cached file or starts a
 * download whose progress downVideoEvent posts on EventBus, tagged with flag, then opens the
 * player. setListViewWidth sets the thumbnail size that imageLoadingListener scales to.
 */
package com.campus.danger.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.activity.WebviewActivity;
import com.campus.clazzcircle.VideoPlayerActivity;
import com.campus.danger.bean.DangerBean;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.FriendCircleNotice;
import com.mx.garrano.R;
import com.mx.garrano.audiorecoder.HomeworkAudioPlayer;
import com.mx.garrano.homepage.HotPicTool;
import com.mx.garrano.utils.DiskCacheUtils;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class DangerListAdapter extends BaseAdapter {
	class ItemViewHolder {
		ImageView avatar;// 头像
		ImageView level;// 提醒级别
		ImageView pictureViews[] = new ImageView[4];// 图片
		MyGridView pictureGrid;
		TextView divider;
		TextView name;// 用户名称
		TextView state;// 问题处理状态
		TextView content;// 提问简要描述
		TextView time;// 提问时长
		TextView discussNum;
		TextView lookMore;// 查看详细问题信息
		ImageView audioBackground;// 语音播放背景图像
		TextView voiceTime;// 语音时间
		TextView from;// 来源
		LinearLayout voiceLayout;// 语音播放
		RelativeLayout fromLayout;
		RelativeLayout videoLayout;// 视频加载
		ImageView videoPicture;// 视频的截图
		ImageView videoPlay;// 播放按钮
	}

	public interface VideoViewListener {
		public void onVideoViewDownLoadFail(String errString);
	}

	/**
	 * Corner radius for avatars: 23dp converted to pixels for the current display.
	 */
	private int radius;
	private List<DangerBean> beans = new ArrayList<DangerBean>();// 整个数据
	private Context context;// 上下文
	private DisplayImageOptions avatarOptions;// 头像设置

	/**
	 * Thumbnail side in pixels; stays 0 until setListViewWidth is called.
	 */
	private int imageSize = 0;
	private HomeworkAudioPlayer audioPlayer;// 播放语音
	private DisplayImageOptions imageOptions;
	private DisplayImageOptions videoCoverOptions;// 视频的截图位置的设置
	/**
	 * Attached to every download notice this adapter posts; -1 until setFlag is called.
	 */
	private int flag = -1;
	private VideoViewListener videoViewListener;

	/**
	 * One callback object serves the video downloads of every row.
	 */
	protected AsyEvent downVideoEvent = new AsyEvent() {

		@Override
		public void onStart() {
			EventBus.getDefault().post(
					new FriendCircleNotice(FriendCircleNotice.eFriendCircleStatus.downStart)
							.setFlag(flag));
		}

		@Override
		public void onSuccess(Object object) {
			EventBus.getDefault().post(
					new FriendCircleNotice(FriendCircleNotice.eFriendCircleStatus.downSuccess)
							.setFlag(flag));
			// The callback's object is used as the video key, and the cache path is looked up
			// again from it before playing.
			String path = DiskCacheUtils.getDiskCacheFilePath(context,
					DiskCacheUtils.CACHE_FILE_TYPE_VIDEO, object.toString());
			startVideoPlayer(path);
		}

		@Override
		public void onFailure(Object object) {
			// A failure value of "-1" posts the no-network notice only; any other failure also
			// calls videoViewListener, which must be set through setmVideoViewListener beforehand
			// or this throws NullPointerException.
			if ("-1".equals(object.toString())) {
				EventBus.getDefault().post(
						new FriendCircleNotice(
								FriendCircleNotice.eFriendCircleStatus.downFailureWithNoNet)
								.setFlag(flag));
			} else {
				EventBus.getDefault().post(
						new FriendCircleNotice(FriendCircleNotice.eFriendCircleStatus.downFailure)
								.setFlag(flag));
				videoViewListener.onVideoViewDownLoadFail(object.toString());
			}
		}

	};
	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			((ImageView) view).setImageResource(R.drawable.add_format_down);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

			// Images are scaled to about twice imageSize on their longer side, or resized to
			// imageSize square when smaller. With imageSize 300: a 1200x800 image is scaled by
			// 600/1200 = 0.5 to 600x400, while a 400x500 image has height 500 below 600 and goes
			// to getAnotherSizeBitmap at 300x300.
			int oldWidth = loadedImage.getWidth();
			int oldHeigh = loadedImage.getHeight();
			Bitmap bit = null;
			if (oldWidth >= oldHeigh && oldWidth >= imageSize * 2) {
				bit = Utils.scalePic(loadedImage, (float) (imageSize * 2)
						/ oldWidth);
			} else if (oldWidth < oldHeigh && oldHeigh >= imageSize * 2) {
				bit = Utils.scalePic(loadedImage, (float) (imageSize * 2)
						/ oldHeigh);
			} else {
				bit = ImageTools.getAnotherSizeBitmap(loadedImage, imageSize,
						imageSize);
			}
			((ImageView) view).setImageBitmap(bit);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	public DangerListAdapter(Context context, List<DangerBean> beans) {
		this.context = context;
		this.beans = beans;
		radius = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				23, context.getResources()
						.getDisplayMetrics());// 头像圆角角度设置
		avatarOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.head_boy_circle)
				.showImageForEmptyUri(R.drawable.head_boy_circle)
				.showImageOnFail(R.drawable.head_boy_circle).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(radius))
				.build();
		// A single player is shared by all rows, so starting a clip in one row goes through the
		// same instance that stopback and row touches stop.
		audioPlayer = new HomeworkAudioPlayer(context, null,
				AudioManager.STREAM_MUSIC, false);
		imageOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.add_format_down)
				.showImageForEmptyUri(R.drawable.add_format_down)
				.showImageOnFail(R.drawable.add_format_down).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// Video covers use RGB_565 and power-of-two sampling to keep decoded bitmaps small.
		videoCoverOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnLoading(R.drawable.defult_bg_img)
				.showImageForEmptyUri(R.drawable.defult_bg_img)
				.showImageOnFail(R.drawable.defult_bg_img)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	/**
	 * Type 1 shows the server status, or "非隐患" when it is empty; types 2 and 3 get fixed labels
	 * and every other type shows "待处理". The second pass recolours by the final text, so a type 1
	 * report with status "处理中" turns green. Type 1 needs a non-null status, since length() is
	 * called on it.
	 */
	private void bindState(ItemViewHolder holder, final DangerBean bean) {
		if (bean.getSuretype() == 1) {
			if (bean.getStatus().length() != 0) {
				holder.state.setText(bean.getStatus());
			} else {
				holder.state.setText("非隐患");
				holder.state
						.setTextColor(context.getResources().getColor(
								R.color.color_message));
			}
		} else if (bean.getSuretype() == 2) {
			holder.state.setText("非隐患");
			holder.state.setTextColor(context.getResources().getColor(
					R.color.color_message));
		} else if (bean.getSuretype() == 3) {
			holder.state.setText("重复上报");
			holder.state.setTextColor(context.getResources().getColor(
					R.color.color_message));
		} else{
			holder.state.setText("待处理");
			holder.state.setTextColor(Color.parseColor("#fff98a14"));
		}
		String status = holder.state.getText().toString();

		if ("非隐患".equals(status)) {
			holder.state.setTextColor(context.getResources().getColor(
					R.color.color_message));
		} else if ("重复上报".equals(status)) {
			holder.state.setTextColor(context.getResources().getColor(
					R.color.color_message));
		} else if ("待处理".equals(status)) {
			holder.state.setTextColor(Color.parseColor("#fff98a14"));
		} else if ("已处理".equals(status)) {
			holder.state.setTextColor(Color.parseColor("#A4A4A4"));
		} else if ("处理中".equals(status)) {
			holder.state.setTextColor(context.getResources().getColor(
					R.color.color_green));
		}

		String level = bean.getLevel();
		// The badge is shown only for the three listed levels and hidden otherwise, which also
		// resets recycled rows.
		holder.level.setVisibility(View.VISIBLE);
		if ("重大隐患".equals(level)) {
			holder.level.setImageResource(R.drawable.ic_emergency_great);
		} else if ("延期处理".equals(level)) {
			holder.level.setImageResource(R.drawable.ic_emergency_late);
		} else if ("下级上报".equals(level)) {
			holder.level.setImageResource(R.drawable.ic_emergency_upload);
		} else {
			holder.level.setVisibility(View.GONE);
		}
	}
	//视频播放
	private void startVideoPlayer(String path) {
		// The player receives the file path under the key "videoPath".
		Intent i = new Intent(context, VideoPlayerActivity.class);
		Bundle b = new Bundle();
		b.putString("videoPath", path);
		i.putExtras(b);
		context.startActivity(i);
	}
	
	// 列表中视频加载
	private void bindVideo(ItemViewHolder holder, final DangerBean bean) {
		// The cover is requested with a "_700x" suffix on its URL; an empty cover URL starts no
		// load.
		if (!StringUtils.isNullOrEmpty(bean.getVideoimgurl())) {
			ImageLoader.getInstance().displayImage(
					bean.getVideoimgurl() + "_700x", holder.videoPicture,
					videoCoverOptions);
		}
		holder.videoPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null cache path is taken to mean the video is not stored yet; the download
				// then runs asynchronously and downVideoEvent opens the player when it succeeds.
				String videopath = bean.getVideopath();
				String path = DiskCacheUtils.getDiskCacheFilePath(context,
						DiskCacheUtils.CACHE_FILE_TYPE_VIDEO, videopath);
				if (path != null) {
					startVideoPlayer(path);
				} else {
					DiskCacheUtils.asynCacheFile2Local(context,
							DiskCacheUtils.CACHE_FILE_TYPE_VIDEO, videopath,
							downVideoEvent);
				}
			}
		});
	}

	private void bindPictures(ItemViewHolder holder, final DangerBean bean) {
		// picUrl holds comma-separated URLs; "a.jpg,b.jpg" yields two entries and a grid with
		// HotPicTool.getNumColumns(2) columns. A new DangerPicAdapter is built on every bind, so
		// the grid always reflects the current bean.
		String picUrl = bean.getPicurl();
		ArrayList<String> pictures = new ArrayList<String>();
		if (TextUtils.isEmpty(picUrl)) {
			holder.pictureGrid.setVisibility(View.GONE);
		} else {
			String[] paths = picUrl.split(",");
			for (int i = 0; i < paths.length; i++) {
				pictures.add(paths[i]);
			}
			if (holder.pictureGrid != null) {
				if (pictures.size() > 0) {
					holder.pictureGrid.setVisibility(View.VISIBLE);
					holder.pictureGrid.setNumColumns(HotPicTool
							.getNumColumns(pictures.size()));
					DangerPicAdapter adapter = new DangerPicAdapter(context,pictures,"");
					holder.pictureGrid.setAdapter(adapter);
				} else {
					holder.pictureGrid.setVisibility(View.GONE);
				}
			} else {
				holder.pictureGrid.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 设置隐患列表中具体一项数据的展示
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = null;
		// New rows are inflated and their views looked up once; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.danger_list_items,
					null);
			holder = new ItemViewHolder();
			holder.divider = (TextView) convertView
					.findViewById(R.id.tv_divider);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.discussNum = (TextView) convertView
					.findViewById(R.id.tv_discuss_num);
			holder.lookMore = (TextView) convertView
					.findViewById(R.id.btn_look_more);
			holder.voiceTime = (TextView) convertView
					.findViewById(R.id.leave_voicetime);
			holder.level = (ImageView) convertView
					.findViewById(R.id.iv_danger_level);
			holder.pictureGrid = (MyGridView) convertView
					.findViewById(R.id.gv_img);
			holder.voiceLayout = (LinearLayout) convertView
					.findViewById(R.id.leave_play_voice);
			holder.fromLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_from);
			holder.from = (TextView) convertView.findViewById(R.id.tv_from);
			holder.audioBackground = (ImageView) convertView
					.findViewById(R.id.leave_audio_bg_imge);
			holder.videoLayout = (RelativeLayout) convertView
					.findViewById(R.id.layout_video);
			holder.videoPicture = (ImageView) convertView
					.findViewById(R.id.iv_video_pic);
			holder.videoPlay = (ImageView) convertView
					.findViewById(R.id.iv_video_play);
			// The video cover size is set once per inflated row, not on every bind.
			HotPicTool.setPicSize(context, holder.videoPicture, 1, "");
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		if ("30".equals(PreferencesUtils.getSharePreStr(context, "usertype")))
		{
		}
		final DangerBean bean = beans.get(position);
		// The first row hides its divider so the list does not start with a line.
		if (position == 0) {// 去除分割线
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}

		holder.name.setText(bean.getUsername());
		holder.content.setText(bean.getRemark());

		bindState(holder, bean);

		// The elapsed-time text is shown in the discussNum view, not in time; when it ends in ".0"
		// its last five characters are dropped.
		String time = Utils.formatDateSS(bean.getCreatetimelong());
		String stringForTime = Utils.getInterval(time);
		// The tag is refreshed on every bind so a recycled row carries the clip URL of its current
		// bean.
		holder.audioBackground.setTag(bean.getFileurl());

		String end = null;
		if (stringForTime.endsWith(".0")) {
			end = stringForTime.substring(0, stringForTime.length() - 5);
		} else {
			end = stringForTime;
		}
		holder.discussNum.setText(end);// 整个数据的时间
		// The voice row is shown only when both the file URL and the data length are non-empty.
		if (!TextUtils.isEmpty(bean.getFileurl())
				&& !TextUtils.isEmpty(bean.getDatalength())
				&& !TextUtils.isEmpty(bean.getDatalength())) {
			holder.voiceTime.setText(bean.getDatalength() + "秒 点击播放");
			holder.voiceLayout.setVisibility(View.VISIBLE);
		} else {
			holder.voiceLayout.setVisibility(View.GONE);
		}

		// 来源
		if (bean.getFromtype() == null || "".equals(bean.getFromtype())
				|| "null".equals(bean.getFromtype())) {
			holder.fromLayout.setVisibility(View.VISIBLE);
			holder.from.setText("来源不明");
		} else {
			if ("隐患上报".equals(bean.getFromtype())) {
				holder.fromLayout.setVisibility(View.GONE);
			} else {
				holder.fromLayout.setVisibility(View.VISIBLE);
			}
			holder.from.setText(bean.getFromtype());
		}
		ImageLoader.getInstance().displayImage(bean.getHeadphoto(),
				holder.avatar, avatarOptions);
		// 点击事件
		convertView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionevent) {
				switch (motionevent.getAction()) {
				case 1: {// ACTION_UP
					// Stops any clip first so audio does not keep playing behind the detail page.
					audioPlayer.stopPlayer();
					Intent intent = new Intent();
					intent.setClass(context, WebviewActivity.class);
					intent.putExtra("title", context.getResources().getString(
							R.string.info));
					intent.putExtra("url", bean.getContenturl());
					context.startActivity(intent);
				}
				}
				return true;
			}
		});
		final ImageView audioBackground = holder.audioBackground;
		// Each bind resets the voice icon to its static image, clearing whatever a recycled row
		// last showed.
		holder.audioBackground
				.setBackgroundResource(R.drawable.ic_taskdetail_voice_3);
		holder.voiceLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				audioPlayer.startPlayTaskAduio(bean.getFileurl(),
						audioBackground, "danger");
			}
		});
		// A video cover takes precedence: the picture grid is hidden and only the video block is
		// bound.
		if (bean.getVideoimgurl() != null && bean.getVideoimgurl().length() > 0) {
			holder.videoLayout.setVisibility(View.VISIBLE);
			holder.pictureGrid.setVisibility(View.GONE);
			bindVideo(holder, bean);
		} else {
			holder.videoLayout.setVisibility(View.GONE);
			bindPictures(holder, bean);
		}
		return convertView;
	}

	public VideoViewListener getmVideoViewListener() {
		return videoViewListener;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setListViewWidth(int width) {
		// Three thumbnails fit across the list after 35dp of spacing; width 1080 at density 3
		// gives (1080 - 105) / 3 = 325.
		imageSize = (width - PreferencesUtils.dip2px(context, 35)) / 3;
	}

	public void setmVideoViewListener(VideoViewListener videoViewListener) {
		this.videoViewListener = videoViewListener;
	}

	public void stopback(){
		// Lets the owner stop the shared player, for example when the list goes away.
		if(audioPlayer!= null){
			audioPlayer.stopPlayer();
		}
	}

}
