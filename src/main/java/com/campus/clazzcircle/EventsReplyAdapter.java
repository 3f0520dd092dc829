/*
 * Binds a list of reply models to list rows, showing the author, the time and then text, one
 * image, an image grid or a video preview, depending on the reply's resource type. getView reuses
 * row views through a view holder. It wires taps that open the detail screen, the image pager or
 * the video player. Praise and delete requests go through EventsAsyc with the praiseEvent and
 * deleteEvent callbacks, which change the shared replies list in place and post the outcome on the
 * default EventBus; the adapter itself never calls notifyDataSetChanged. setListViewWidth should
 * run before rows are first inflated, because column and name widths are applied only when a row
 * is created.
 */
package com.campus.clazzcircle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.mx.garrano.asynctask.friends.EventsAsyc;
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

import org.jivesoftware.smack.util.StringUtils;

@SuppressLint("NewApi")
public class EventsReplyAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Backing list; setList swaps in the caller's list by reference, so the praise and delete
	 * callbacks change that same list.
	 */
	private List<EventsReplyModel> replies = new ArrayList<EventsReplyModel>();
	/**
	 * Stays 0 until setListViewWidth runs, and rows inflated before then get a zero-sized video
	 * preview.
	 */
	private int columnWidth = 0;//图片宽度
	/**
	 * Width minus 130dp, used as the name TextView's maximum width.
	 */
	private int maxNameWidth = 0;
	/**
	 * Callback for the download started from the play button; each stage is posted on the EventBus
	 * as a FriendCircleNotice status.
	 */
	protected AsyEvent downVideoEvent = new AsyEvent() {

		@Override
		public void onFailure(Object content) {
			// A "-1" payload is reported as a no-network failure and returns without starting
			// playback.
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
			// The success payload is passed as the same key bindVideo uses for its lookup, so this
			// resolves to the local cached file that is handed to the player.
			String videoPath = DiskCacheUtils.getDiskCacheFilePath(context, DiskCacheUtils.CACHE_FILE_TYPE_VIDEO, content.toString());
			playVideo(videoPath);
		}
	};
	/**
	 * Avatar options: 24dp rounded corners, one placeholder for loading, empty URL and failure,
	 * cached in memory and on disc.
	 */
	public DisplayImageOptions options;
	/**
	 * Result of a praise request; on failure the error text goes out in an OperateEventType marked
	 * unsuccessful.
	 */
	private AsyEvent praiseEvent = new AsyEvent() {

		@Override
		public void onFailure(Object content) {
			String error = content.toString();
			OperateEventType evt = new OperateEventType(OperateEventType.OperateType.activity_list_praise);
			evt.mFailureMsg = error;
			evt.mFlagSuccess = false;
			EventBus.getDefault().post(evt);
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(Object content) {
			// On success the payload is the praised reply's id; that model's count rises by one
			// and its status becomes 1, which makes getView draw the praised background and makes
			// the button refuse another request.
			String id = content.toString();//返回的ID
			//模型列表中点赞ID=返回点赞ID,点赞数+1
			int size = replies.size();//模型列表数量
			int index = 0;
			for (int i = 0; i < size; i++) {
				if (id.equals(replies.get(i).getId())) {
					index = i;//获取点赞模型的角标
					break;
				}
			}
			long praiseNum = replies.get(index).getPraise_num();//获取该条动态下的点赞数
			praiseNum += 1; //点赞数 +1
			replies.get(index).setPraise_num(praiseNum);//重新设置数值
			replies.get(index).setPraise_status(1);
			// The event carries the new count narrowed to int, e.g. a count of 4 becomes 5 and the
			// event holds 5.
			OperateEventType evt = new OperateEventType((int) praiseNum, OperateEventType.OperateType.activity_list_praise);
			EventBus.getDefault().post(evt);
		}
	};
	/**
	 * Lets confirmDelete open only one dialog at a time; the dialog's dismiss listener clears it.
	 */
	private boolean dialogShowing = false;
	/**
	 * Content image options: fixed placeholder, RGB_565 decoding at two bytes per pixel, and
	 * memory and disc caching.
	 */
	public DisplayImageOptions optionsImg;
	/**
	 * Result of a delete request; failures are posted the same way as praise failures.
	 */
	private AsyEvent deleteEvent = new AsyEvent() {

		@Override
		public void onFailure(Object content) {
			OperateEventType evt = new OperateEventType(OperateEventType.OperateType.activity_list_del);
			evt.mFailureMsg = content.toString();
			evt.mFlagSuccess = false;
			EventBus.getDefault().post(evt);
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(Object content) {
			// The success payload is the deleted reply's id; the first model with that id is
			// removed and a plain activity_list_del event is posted for listeners to refresh.
			String id = content.toString();//返回的ID
			//模型列表中id相同则删除
			int size = replies.size();//模型列表数量
			int index = 0;
			for (int i = 0; i < size; i++) {
				if (id.equals(replies.get(i).getId())) {
					index = i;//获取要删除模型的角标
					break;
				}
			}
			replies.remove(index);//直接删除
			OperateEventType evt = new OperateEventType(OperateEventType.OperateType.activity_list_del);
			EventBus.getDefault().post(evt);
		}
	};

	/**
	 * Builds both option sets once, so every row shares them.
	 */
	public EventsReplyAdapter(Context mContext) {
		context = mContext;
		inflater = LayoutInflater.from(context);
		// 24dp converted to pixels, e.g. 48px at a density of 2.0.
		int cornerRadiusPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, mContext.getResources().getDisplayMetrics());
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnLoading(R.drawable.head_boy_circle)
				.showImageForEmptyUri(R.drawable.head_boy_circle)
				.showImageOnFail(R.drawable.head_boy_circle)
				.displayer(new RoundedBitmapDisplayer(cornerRadiusPixels))
				.cacheInMemory(true)//设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)//设置图片在ＳＤＣＡＲＤ缓存　第二次就不用从网络中加载
				.build();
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
	 * Loads the preview frame and sets the play button to play a cached copy when the cache lookup
	 * returns a path, or otherwise to download the video through downVideoEvent, which then plays
	 * it.
	 */
	private void bindVideo(ImageView videoPic, ImageView videoPlay, final EventsReplyModel model) {
		if (!StringUtils.isNullOrEmpty(model.getVideoimgurl())) {
			ImageLoader.getInstance().displayImage(model.getVideoimgurl() + "_700x", videoPic, optionsImg);
		} else {
			// An empty preview URL shows a toast instead of loading an image.
			Toast.makeText(context, "网络不给力，视频截图加载失败！", Toast.LENGTH_SHORT).show();
		}
		videoPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String videoUrl = model.getVideocontent();
				String videoPath = DiskCacheUtils.getDiskCacheFilePath(context, DiskCacheUtils.CACHE_FILE_TYPE_VIDEO, videoUrl);
				if (videoPath != null) {
					playVideo(videoPath);
					return;
				}
				DiskCacheUtils.asynCacheFile2Local(context, DiskCacheUtils.CACHE_FILE_TYPE_VIDEO, videoUrl, downVideoEvent);
			}
		});
	}

	/**
	 * Hides every content area first, since a recycled row may still show another reply's content,
	 * then shows only those the resource type uses; any type outside 1 to 5 leaves the row with no
	 * content area.
	 */
	private void bindContent(ViewHolder2 holder, final EventsReplyModel model) {
		holder.contentText.setVisibility(View.GONE);
		holder.imageGrid.setVisibility(View.GONE);
		holder.oneImage.setVisibility(View.GONE);
		holder.videoLayout.setVisibility(View.GONE);
		switch (model.getResourcetype()) {
			case 1: // 纯文字
				holder.contentText.setVisibility(View.VISIBLE);
				holder.contentText.setText(model.getReply_content());
				break;
			case 2: // 纯图片
				bindImages(holder, model);
				break;
			case 3: // 纯视频
				holder.videoLayout.setVisibility(View.VISIBLE);
				bindVideo(holder.videoPic, holder.videoPlay, model);
				break;
			case 4: // 图片及文字
				holder.contentText.setVisibility(View.VISIBLE);
				holder.contentText.setText(model.getReply_content());
				bindImages(holder, model);
				break;
			case 5: // 视频及文字
				holder.contentText.setVisibility(View.VISIBLE);
				holder.videoLayout.setVisibility(View.VISIBLE);
				holder.contentText.setText(model.getReply_content());
				bindVideo(holder.videoPic, holder.videoPlay, model);
				break;
			default:
				break;
		}
	}

	public int getCount() {
		return replies.size();
	}
	public Object getItem(int position) {
		return replies.get(position);
	}
	/**
	 * The position serves as the id; the adapter has no stable ids.
	 */
	public long getItemId(int position) {
		return position;
	}
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder = null;
		// New rows are inflated without a parent and sized only here, so recycled rows keep the
		// widths from when they were created, and later setListViewWidth calls affect new rows
		// only.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.circle_list_item, null);
			holder = new ViewHolder2();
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
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.videoPic.getLayoutParams();
			// The video preview is a square two columns wide, e.g. a 268px column gives 536 by
			// 536.
			layoutParams.width = columnWidth * 2;
			layoutParams.height = columnWidth * 2;
			holder.videoPic.setLayoutParams(layoutParams);
			holder.nameText.setMaxWidth(maxNameWidth);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}
		// Every listener below is set again on each bind, so it captures this position's model and
		// not the one the recycled row showed before.
		final EventsReplyModel model = replies.get(position);
		final View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DetailsInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("themeVideo", model);
				bundle.putString("from", "VideoShowInfoActivity");
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		};
		holder.rootLayout.setOnClickListener(clickListener);
		// A null or empty user name falls back to the anonymous label.
		if (model.getUser_name() != null && model.getUser_name().length() != 0) {
			holder.nameText.setText(model.getUser_name());
		} else {
			holder.nameText.setText("匿名");
		}
		String avaterUrl = model.getHeadphoto();
		ImageLoader.getInstance().displayImage(avaterUrl, holder.headImage, options);

		holder.timeText.setText(Utils.getInterval(model.getReply_time()));
		holder.contentText.setText(model.getReply_content());
		bindContent(holder, model);
		holder.praiseNumText.setText(model.getPraise_num() + "赞");
		holder.discussNumText.setText(model.getReply_num() + "评论");
		// Only isdel == 1 shows the delete control; any other value hides it.
		if (1 != model.getIsdel()) {
			holder.deleteText.setVisibility(View.GONE);
		} else {
			holder.deleteText.setVisibility(View.VISIBLE);
			// Made clickable again on bind because a confirmed delete disables it while the
			// request runs.
			holder.deleteText.setClickable(true);
			final TextView deleteView = holder.deleteText;
			holder.deleteText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDelete(model.getId(), deleteView);
				}
			});
		}

		if (1 == model.getPraise_status()) {
			holder.praiseButton.setBackgroundResource(R.drawable.btn_praise_has);
		} else {
			holder.praiseButton.setBackgroundResource(R.drawable.btn_praise);
		}
		// Clickability is restored on every bind because a sent praise request turns it off.
		holder.praiseButton.setClickable(true);
		final Button praiseButton = holder.praiseButton;
		holder.praiseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Status 1 means already praised, so only a toast is shown and no request is sent.
				if (1 == model.getPraise_status()) {
					Toast.makeText(context, "您已赞，不可重复点赞", Toast.LENGTH_SHORT).show();
					return;
				}
				// Turned off so further taps send no duplicate request until the row is bound
				// again.
				praiseButton.setClickable(false);
				new EventsAsyc(context, praiseEvent).eventReplyPraise(model.getId());
			}
		});
		// Opens the same detail screen as a row tap, with replayType "1" added.
		holder.discussButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DetailsInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("themeVideo", model);
				bundle.putString("replayType", "1");
				bundle.putString("from", "VideoShowInfoActivity");
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		// One FriendModel per bind, shared by the three long-press handlers; each fills in only
		// the fields it passes to the menu.
		final FriendModel friendModel = new FriendModel();//长按弹出菜单

		holder.contentText.setOnClickListener(clickListener);
		holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				friendModel.setContent(model.getReply_content());
				if (friendModel != null) {
					OnLongDiloag.onLongDiloag(context, 1, 0, friendModel);
				}
				// Returning true consumes the long press, so the click listener on the same view
				// does not fire as well.
				return true;
			}
		});

		holder.videoLayout.setOnClickListener(clickListener);

		holder.videoLayout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				friendModel.setVideoimgurl(model.getVideoimgurl());
				friendModel.setVideocontent(model.getVideocontent());
				if (friendModel != null) {
					OnLongDiloag.onLongDiloag(context, 6, 0, friendModel);
				}
				return true;
			}
		});

		holder.videoPlay.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				friendModel.setVideoimgurl(model.getVideoimgurl());
				friendModel.setVideocontent(model.getVideocontent());
				if (friendModel != null) {
					OnLongDiloag.onLongDiloag(context, 6, 0, friendModel);
				}
				return true;
			}
		});

		return convertView;
	}

	/**
	 * Starts the player with a local file path under the "videoPath" key.
	 */
	private void playVideo(String videoPath) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("videoPath", videoPath);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Shows the custom confirm/cancel layout; OK disables the delete view, sends the delete
	 * request with deleteEvent and dismisses; cancel only dismisses.
	 */
	private void confirmDelete(final String eventId, final TextView deleteView) {
		if (dialogShowing) {
			return;
		}
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		View confirmer = View.inflate(context,R.layout.dialog_confirm_cancel,null);// 获取布局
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
				deleteView.setClickable(false);
				new EventsAsyc(context, deleteEvent).delReplyOrReplyDiscuss(eventId, null);
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogShowing = false;
			}
		});
		dialog.setView(confirmer, 0, 0, 0, 0);// 设置Dialog的根布局
		dialog.show();
		// Set after show(); the dismiss listener clears it, so delete taps made while the dialog
		// is open are ignored.
		dialogShowing = true;
	}

	/**
	 * Exactly one image goes into the single ImageView, sized from imgSize2First as width x
	 * height, e.g. "480x320" gives 480 by 320. Two or more go into the grid, set up from
	 * gridImgsBean, e.g. "3_600" gives 3 columns 600 wide. An empty list shows neither;
	 * convert2Int is given 0 as the fallback.
	 */
	private void bindImages(ViewHolder2 holder, final EventsReplyModel model) {
		// Returns before any view is touched if the row has no grid.
		if (holder.imageGrid == null) {
			return;
		}
		if (model.getImgcontentList().size() == 1) {
			holder.oneImage.setVisibility(View.VISIBLE);
			String imgSize2First = model.getImgSize2First();
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.oneImage.getLayoutParams();
			layoutParams.width = com.mx.garrano.utils.StringUtils.convert2Int(imgSize2First.split("x")[0], 0);
			layoutParams.height = com.mx.garrano.utils.StringUtils.convert2Int(imgSize2First.split("x")[1], 0);
			holder.oneImage.setLayoutParams(layoutParams);
			holder.oneImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openImagePreview(model, 0);
				}
			});
			ImageLoader.getInstance().displayImage(model.getImgcontentList().get(0) + "_700x", holder.oneImage, optionsImg);
		} else if (model.getImgcontentList().size() > 1) {
			holder.imageGrid.setVisibility(View.VISIBLE);
			String gridStyle = model.getGridImgsBean();//形如 列数_宽度
			String num = gridStyle.split("_")[0];//列数
			int number = com.mx.garrano.utils.StringUtils.convert2Int(num, 0);
			holder.imageGrid.setNumColumns(number);//设置网格列数
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.imageGrid.getLayoutParams();
			layoutParams.width = com.mx.garrano.utils.StringUtils.convert2Int(gridStyle.split("_")[1], 0);
			holder.imageGrid.setLayoutParams(layoutParams);
			// A new ImgShowAdapter is made on each bind from this reply's URLs and the current
			// column width.
			ImgShowAdapter adapter = new ImgShowAdapter(context, model.getImgcontentList(), columnWidth);
			holder.imageGrid.setAdapter(adapter);
			holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The grid position is the tapped image's index in the URL list.
					openImagePreview(model, position);
				}
			});
		}
	}

	/**
	 * The cast needs getImgcontentList to be an ArrayList; the pager gets the tapped index, every
	 * URL and the whole model.
	 */
	private void openImagePreview(EventsReplyModel model, int position) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("img_position", position);
		bundle.putStringArrayList("imgs", (ArrayList<String>) model.getImgcontentList());
		bundle.putInt("type", 0);
		bundle.putSerializable("replyModel", model);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Does not notify the list view; the caller must trigger a redraw.
	 */
	public void setList(List<EventsReplyModel> list) {
		replies = list;
	}

	/**
	 * Example: a width of 1080px at density 3 gives a column of (1080 - 276) / 3 = 268 and a
	 * maximum name width of 1080 - 390 = 690.
	 */
	public void setListViewWidth(int width) {
		columnWidth = (width - Utils.dip2px(context, 92)) / 3;
		//最大名字长度
		maxNameWidth = width - Utils.dip2px(context, 130);
	}
	/**
	 * Stored as the row's tag, so recycled rows skip the findViewById calls.
	 */
	private class ViewHolder2 {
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
