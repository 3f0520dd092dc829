/*
 * Turns a list of FriendModel themes into class-circle rows. Each row is bound from a recycled
 * ViewHolder and shows text, one image, an image grid or a video, chosen by resource type. Row
 * taps open the detail or image-pager screens. Praise and delete go through ClazzCircle requests
 * whose AsyEvent callbacks change the shared list and post OperateEventType results on EventBus.
 * Video is played from the disk cache, or downloaded first through DiskCacheUtils with each stage
 * posted as a FriendCircleNotice. setListViewWidth must run before rows are first inflated,
 * because column and name widths are fixed when a holder is created.
 */
package com.campus.clazzcircle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.ImagePagerActivity;
import com.campus.view.OnLongDiloag;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.FriendCircleNotice;
import com.mx.garrano.Interceptor.OperateEventType;
import com.mx.garrano.R;
import com.mx.garrano.asynctask.friends.ClazzCircle;
import com.mx.garrano.utils.DiskCacheUtils;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级圈主题列表：发布人、时间、文字/图片/视频内容、点赞数和评论数；可点赞、评论、删除（isdel 为 "1" 时）。
 * 点赞和删除的结果以 OperateEventType（circle_list_praise / circle_list_del）投递，列表界面据此刷新。
 */
@SuppressLint("NewApi")
public class CircleAdapter extends BaseAdapter {
	/**
	 * Used for every inflation, toast, ClazzCircle request and startActivity made from a row.
	 */
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Empty at first, so getCount is 0 before setList; after setList this is the caller's own
	 * list, which praiseEvent and deleteEvent change in place.
	 */
	private List<FriendModel> circles = new ArrayList<FriendModel>();
	/**
	 * Zero until setListViewWidth runs; it is read when a holder is created, to size the video
	 * picture, and handed to each ImgShowAdapter.
	 */
	private int columnWidth = 0;//图片宽度
	private int maxNameWidth = 0;
	/**
	 * Guards confirmDelete so a second tap cannot open another dialog; it is true from show()
	 * until the dialog's dismiss listener clears it.
	 */
	private boolean dialogShowing = false;
	public DisplayImageOptions options;
	public DisplayImageOptions optionsImg;

	/** 视频先缓存到本地再播放，各阶段以 FriendCircleNotice 通知界面 */
	protected AsyEvent downVideoEvent = new AsyEvent() {

		@Override
		public void onFailure(Object content) {
			// A content of "-1" means the download failed for lack of network; only that notice is
			// posted and the method returns.
			if ("-1".equals(content.toString())) {
				EventBus.getDefault().post(new FriendCircleNotice(FriendCircleNotice.eFriendCircleStatus.downFailureWithNoNet));
				return;
			}
			EventBus.getDefault().post(new FriendCircleNotice(FriendCircleNotice.eFriendCircleStatus.downFailure));
			playVideo(content.toString());
		}

		@Override
		public void onStart() {
			EventBus.getDefault().post(new FriendCircleNotice(FriendCircleNotice.eFriendCircleStatus.downStart));
		}

		@Override
		public void onSuccess(Object content) {
			EventBus.getDefault().post(new FriendCircleNotice(FriendCircleNotice.eFriendCircleStatus.downSuccess));
			// The callback hands back the key it cached under, and the local file is looked up
			// again through the same cache path that bindVideo checks before downloading.
			String videoPath = DiskCacheUtils.getDiskCacheFilePath(context, DiskCacheUtils.CACHE_FILE_TYPE_VIDEO, content.toString());
			playVideo(videoPath);
		}
	};

	/**
	 * Result of a praise request: on success the matching theme gets one more praise and is marked
	 * praised, so its button shows the praised drawable on the next bind.
	 */
	private AsyEvent praiseEvent = new AsyEvent() {

		@Override
		public void onFailure(Object content) {
			// A failure carries the server's message with mFlagSuccess false, so the listening
			// screen can tell it apart from a success of the same type.
			OperateEventType evt = new OperateEventType(OperateEventType.OperateType.circle_list_praise);
			evt.mFailureMsg = content.toString();
			evt.mFlagSuccess = false;
			EventBus.getDefault().post(evt);
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(Object content) {
			String id = content.toString();//返回的主题ID
			// Only the first theme with the returned id is changed and announced; if the id is no
			// longer in the list, for example after setList replaced it, nothing is posted.
			for (int i = 0; i < circles.size(); i++) {
				FriendModel model = circles.get(i);
				if (id.equals(model.getCircleId())) {
					//点赞数+1，标记为已赞
					model.setPariseCount(model.getPariseCount() + 1);
					model.setPraiseStatus("1");
					// The event carries the new count, e.g. 4 for a theme that had 3 praises.
					OperateEventType evt = new OperateEventType(model.getPariseCount(), OperateEventType.OperateType.circle_list_praise);
					EventBus.getDefault().post(evt);
					return;
				}
			}
		}
	};

	/**
	 * Result of a delete request: success removes the theme by id and posts that id, and failure
	 * posts the message the same way praiseEvent does.
	 */
	private AsyEvent deleteEvent = new AsyEvent() {

		@Override
		public void onFailure(Object content) {
			OperateEventType evt = new OperateEventType(OperateEventType.OperateType.circle_list_del);
			evt.mFailureMsg = content.toString();
			evt.mFlagSuccess = false;
			EventBus.getDefault().post(evt);
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(Object content) {
			final String id = content.toString();//返回的主题ID
			// the list is the ListView's: it changes on the UI thread, right before the screens are told
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Only the first theme with that id is removed, and the loop stops there.
					for (int i = 0; i < circles.size(); i++) {
						if (id.equals(circles.get(i).getCircleId())) {
							circles.remove(i);
							break;
						}
					}
					OperateEventType evt = new OperateEventType(id, OperateEventType.OperateType.circle_list_del);
					EventBus.getDefault().post(evt);
				}
			});
		}
	};

	public CircleAdapter(Context mContext) {
		context = mContext;
		inflater = LayoutInflater.from(context);
		// 24dp converted to pixels for this display (e.g. 72 px at density 3), used as the avatar
		// corner radius.
		int cornerRadiusPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, mContext.getResources().getDisplayMetrics());
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnLoading(R.drawable.head_boy_circle)
				.showImageForEmptyUri(R.drawable.head_boy_circle)
				.showImageOnFail(R.drawable.head_boy_circle)
				.displayer(new RoundedBitmapDisplayer(cornerRadiusPixels))
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		// Content pictures decode as RGB_565, two bytes per pixel instead of four, and use a
		// content placeholder instead of the avatar one.
		optionsImg = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnLoading(R.drawable.defult_bg_img)
				.showImageForEmptyUri(R.drawable.defult_bg_img)
				.showImageOnFail(R.drawable.defult_bg_img)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
	}

	/**
	 * 列表数据，保持调用方列表的引用
	 */
	public void setList(List<FriendModel> list) {
		// No copy is made and notifyDataSetChanged is not called here, so the caller must notify
		// after setting or changing the list.
		circles = list;
	}

	/**
	 * 三列图片平分去掉 92dp 边距后的宽度；名字最大宽度为总宽减 130dp
	 */
	public void setListViewWidth(int width) {
		// Example: with width 1080, and dip2px giving 276 for 92 and 390 for 130, each column is
		// (1080-276)/3 = 268 and names get 690.
		columnWidth = (width - Utils.dip2px(context, 92)) / 3;
		maxNameWidth = width - Utils.dip2px(context, 130);
	}

	@Override
	public int getCount() {
		return circles.size();
	}

	@Override
	public Object getItem(int position) {
		return circles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when deleteEvent removes a row.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Sizes are applied only in this branch, so calling setListViewWidth later does not
			// resize rows already inflated.
			convertView = inflater.inflate(R.layout.circle_list_item, null);
			holder = new ViewHolder();
			holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item_root);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.headImage = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
			holder.oneImage = (ImageView) convertView.findViewById(R.id.iv_oneimg);
			holder.imageGrid = (MyGridView) convertView.findViewById(R.id.gv_img);
			holder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.layout_video);
			holder.videoPic = (ImageView) convertView.findViewById(R.id.iv_video_pic);
			holder.videoPlay = (ImageView) convertView.findViewById(R.id.iv_video_play);
			holder.praiseNumText = (TextView) convertView.findViewById(R.id.tv_praise_num);
			holder.discussNumText = (TextView) convertView.findViewById(R.id.tv_discuss_num);
			holder.deleteText = (TextView) convertView.findViewById(R.id.tv_delete);
			holder.discussButton = (Button) convertView.findViewById(R.id.btn_discuss);
			holder.praiseButton = (Button) convertView.findViewById(R.id.btn_Praise);
			ViewGroup.LayoutParams layoutParams = holder.videoPic.getLayoutParams();
			// 视频截图为两列宽的正方形
			layoutParams.width = columnWidth * 2;
			layoutParams.height = columnWidth * 2;
			holder.videoPic.setLayoutParams(layoutParams);
			holder.nameText.setMaxWidth(maxNameWidth);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every listener below is set on each bind, not only on inflation, because a recycled row
		// would otherwise still act on the theme it showed before.
		final FriendModel model = circles.get(position);
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDetail(model, false);
			}
		};
		holder.rootLayout.setOnClickListener(clickListener);
		if (model.getCreateUserName() != null && model.getCreateUserName().length() != 0) {
			holder.nameText.setText(model.getCreateUserName());
		} else {
			holder.nameText.setText("匿名");
		}
		ImageLoader.getInstance().displayImage(model.getHeadphotoUrl(), holder.headImage, options);
		holder.timeText.setText(Utils.getInterval(model.getCreateTime()));
		bindContent(holder, model);
		holder.praiseNumText.setText(model.getPariseCount() + "赞");
		holder.discussNumText.setText(model.getReplyCount() + "评论");

		// Only an isdel of exactly "1" shows the delete link; null or any other value hides it.
		if (!"1".equals(model.getIsdel())) {
			holder.deleteText.setVisibility(View.GONE);
		} else {
			holder.deleteText.setVisibility(View.VISIBLE);
			holder.deleteText.setClickable(true);
			// Captured so the confirm dialog can disable this same link while the request runs.
			final TextView deleteView = holder.deleteText;
			holder.deleteText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDelete(model.getCircleId(), deleteView);
				}
			});
		}

		if ("1".equals(model.getPraiseStatus())) {
			holder.praiseButton.setBackgroundResource(R.drawable.btn_praise_has);
		} else {
			holder.praiseButton.setBackgroundResource(R.drawable.btn_praise);
		}
		// Re-enabled on each bind, so a button disabled by an earlier praise tap can be tapped
		// again once the row is redrawn.
		holder.praiseButton.setClickable(true);
		final Button praiseButton = holder.praiseButton;
		holder.praiseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The status is read at tap time, so a praise that succeeded after the last bind
				// already blocks a repeat.
				if ("1".equals(model.getPraiseStatus())) {
					Toast.makeText(context, "您已赞，不可重复点赞", Toast.LENGTH_SHORT).show();
					return;
				}
				// Disabled before the request, so a double tap sends only one praise.
				praiseButton.setClickable(false);
				new ClazzCircle(context, praiseEvent).asyExcuePraise(model.getCircleId());
			}
		});
		holder.discussButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDetail(model, true);
			}
		});

		// Text, the video area and the root all open the detail; long presses on text and video go
		// to OnLongDiloag with different arguments.
		holder.contentText.setOnClickListener(clickListener);
		holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				OnLongDiloag.onLongDiloag(context, 1, 0, model);
				return true;
			}
		});
		holder.videoLayout.setOnClickListener(clickListener);
		View.OnLongClickListener videoLongClick = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				OnLongDiloag.onLongDiloag(context, 6, 0, model);
				return true;
			}
		};
		holder.videoLayout.setOnLongClickListener(videoLongClick);
		holder.videoPlay.setOnLongClickListener(videoLongClick);
		return convertView;
	}

	/** 打开主题详情；discuss 为 true 时进入后直接评论 */
	private void openDetail(FriendModel model, boolean discuss) {
		Intent intent = new Intent(context, DetailsInfoActivity.class);
		Bundle bundle = new Bundle();
		// The whole model travels as a Serializable extra, so FriendModel has to stay
		// Serializable.
		bundle.putSerializable("themeVideo", model);
		if (discuss) {
			// replayType is added only for the comment button; a plain tap leaves it out.
			bundle.putString("replayType", "1");
		}
		bundle.putString("from", "ClazzCircle");
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	private void bindContent(ViewHolder holder, final FriendModel model) {
		// Every content view is hidden first, so a recycled row keeps nothing from its last theme
		// and an unknown type shows no content at all.
		holder.contentText.setVisibility(View.GONE);
		holder.imageGrid.setVisibility(View.GONE);
		holder.oneImage.setVisibility(View.GONE);
		holder.videoLayout.setVisibility(View.GONE);
		// 1 文字，2 图片，3 视频，4 图片及文字，5 视频及文字
		switch (model.getResourceType()) {
			case 1:
				holder.contentText.setVisibility(View.VISIBLE);
				holder.contentText.setText(model.getContent());
				break;
			case 2:
				bindImages(holder, model);
				break;
			case 3:
				holder.videoLayout.setVisibility(View.VISIBLE);
				bindVideo(holder.videoPic, holder.videoPlay, model);
				break;
			case 4:
				holder.contentText.setVisibility(View.VISIBLE);
				holder.contentText.setText(model.getContent());
				bindImages(holder, model);
				break;
			case 5:
				holder.contentText.setVisibility(View.VISIBLE);
				holder.contentText.setText(model.getContent());
				holder.videoLayout.setVisibility(View.VISIBLE);
				bindVideo(holder.videoPic, holder.videoPlay, model);
				break;
			default:
				break;
		}
	}

	private void bindVideo(ImageView videoPic, ImageView videoPlay, final FriendModel model) {
		// No frame request is made when the frame URL is null or empty.
		if (model.getVideoimgurl() != null && model.getVideoimgurl().length() > 0) {
			ImageLoader.getInstance().displayImage(model.getVideoimgurl() + "_700x", videoPic, optionsImg);
		}
		videoPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL is read at tap time from the model bound to this row.
				String videoUrl = model.getVideocontent();
				String videoPath = DiskCacheUtils.getDiskCacheFilePath(context, DiskCacheUtils.CACHE_FILE_TYPE_VIDEO, videoUrl);
				// A cached file plays at once; only a null path starts a download, and
				// downVideoEvent's onSuccess then plays it.
				if (videoPath != null) {
					playVideo(videoPath);
					return;
				}
				DiskCacheUtils.asynCacheFile2Local(context, DiskCacheUtils.CACHE_FILE_TYPE_VIDEO, videoUrl, downVideoEvent);
			}
		});
	}

	private void bindImages(ViewHolder holder, final FriendModel model) {
		List<String> imgs = model.getImgcontentList();
		// With no images, every image view stays hidden, as bindContent already hid them.
		if (imgs == null || imgs.size() == 0) {
			return;
		}
		if (imgs.size() == 1) {
			holder.oneImage.setVisibility(View.VISIBLE);
			// 单张图的尺寸为 "宽x高"
			String imgSize2First = model.getImgSize2First();
			// For example, "300x200" gives a 300 by 200 view, and a part that does not parse
			// becomes 0; without an x the view keeps its current size.
			if (imgSize2First != null && imgSize2First.contains("x")) {
				ViewGroup.LayoutParams layoutParams = holder.oneImage.getLayoutParams();
				layoutParams.width = com.mx.garrano.utils.StringUtils.convert2Int(imgSize2First.split("x")[0], 0);
				layoutParams.height = com.mx.garrano.utils.StringUtils.convert2Int(imgSize2First.split("x")[1], 0);
				holder.oneImage.setLayoutParams(layoutParams);
			}
			holder.oneImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openImagePreview(model, 0);
				}
			});
			ImageLoader.getInstance().displayImage(imgs.get(0) + "_700x", holder.oneImage, optionsImg);
		} else {
			holder.imageGrid.setVisibility(View.VISIBLE);
			// 形如 列数_宽度
			String gridStyle = model.getGridImgsBean();
			// For example, "3_600" gives three columns and a grid 600 wide, and a part that is not
			// a number becomes 0.
			if (gridStyle != null && gridStyle.contains("_")) {
				holder.imageGrid.setNumColumns(com.mx.garrano.utils.StringUtils.convert2Int(gridStyle.split("_")[0], 0));
				ViewGroup.LayoutParams layoutParams = holder.imageGrid.getLayoutParams();
				layoutParams.width = com.mx.garrano.utils.StringUtils.convert2Int(gridStyle.split("_")[1], 0);
				holder.imageGrid.setLayoutParams(layoutParams);
			}
			// A new ImgShowAdapter is made on each bind and given the shared columnWidth for its
			// cells.
			holder.imageGrid.setAdapter(new ImgShowAdapter(context, imgs, columnWidth));
			holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openImagePreview(model, position);
				}
			});
		}
	}

	private void openImagePreview(FriendModel model, int position) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("img_position", position);
		// Copied into an ArrayList because Bundle.putStringArrayList accepts only ArrayList; the
		// position is the tapped picture's index, which is 0 for a single image.
		bundle.putStringArrayList("imgs", new ArrayList<String>(model.getImgcontentList()));
		bundle.putInt("type", 0);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	private void playVideo(String videoPath) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("videoPath", videoPath);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/** 删除前确认，确定后删除该主题 */
	private void confirmDelete(final String circleId, final TextView deleteView) {
		// Ignored while a dialog from this adapter is still showing.
		if (dialogShowing) {
			return;
		}
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		View confirmer = View.inflate(context, R.layout.dialog_confirm_cancel, null);
		Button okButton = (Button) confirmer.findViewById(R.id.btn_ok);
		Button cancelButton = (Button) confirmer.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link stays disabled until the row is bound again or removed by deleteEvent.
				deleteView.setClickable(false);
				new ClazzCircle(context, deleteEvent).asyExcueDel(circleId);
				dialog.dismiss();
			}
		});
		// The listener runs for both buttons and for a back-key cancel, so the guard is released
		// however the dialog closes.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogShowing = false;
			}
		});
		dialog.setView(confirmer, 0, 0, 0, 0);
		dialog.show();
		dialogShowing = true;
	}

	/**
	 * Its views are found once per inflated row and stored as the row's tag, so binding a recycled
	 * row skips findViewById.
	 */
	private class ViewHolder {
		public RelativeLayout rootLayout;
		public TextView nameText;
		public ImageView headImage;
		public TextView timeText;
		public TextView contentText;
		public ImageView oneImage;
		public MyGridView imageGrid;
		public RelativeLayout videoLayout;
		public ImageView videoPic;
		public ImageView videoPlay;
		public TextView praiseNumText;
		public TextView discussNumText;
		public TextView deleteText;
		public Button discussButton;
		public Button praiseButton;
	}
}
