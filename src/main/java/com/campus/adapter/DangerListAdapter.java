/*
 * Renders a flat list of Danger reports. Each row shows the reporter's avatar, name, time, a
 * status label, the remark, a comment count, an optional voice clip, and either a video thumbnail
 * or one or more images. setListViewWidth should be called before any row is bound, because
 * imageWidth starts at 0 and sizes the single image, the grid cells and the video thumbnail. A
 * touch-up on a row stops audio and opens WebviewActivity at the report's contenturl. Images open
 * in ImagePagerActivity. The video button plays a cached file, or downloads it first while posting
 * FriendCircleNotice events on EventBus. One HomeworkAudioPlayer is shared by all rows and is
 * stopped through stopback.
 */
package com.campus.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.activity.ImagePagerActivity;
import com.campus.activity.WebviewActivity;
import com.campus.clazzcircle.VideoPlayerActivity;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.FriendCircleNotice;
import com.mx.garrano.R;
import com.mx.garrano.audiorecoder.HomeworkAudioPlayer;
import com.mx.garrano.model.Danger;
import com.mx.garrano.utils.DiskCacheUtils;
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

    private List<Danger> dangers = new ArrayList<Danger>();
    private Context context;
    /**
     * Equals a third of the list width after 92dp is taken off, as set by setListViewWidth; it
     * stays 0 until that call.
     */
    private int imageWidth = 0;
    private DisplayImageOptions avatarOptions;
    private DisplayImageOptions videoOptions;

    /**
     * Used as the corner radius for RoundedBitmapDisplayer, so avatars are rounded by 23dp.
     */
    private int avatarSize;

    private HomeworkAudioPlayer audioPlayer;

    private DisplayImageOptions imageOptions;

    public DangerListAdapter(Context context, List<Danger> dangers) {
        this.context = context;
        this.dangers = dangers;
        // Converts 23dp to pixels for this screen; at a density of 2.0 that gives 46 px.
        avatarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23,
                context.getResources().getDisplayMetrics());

        avatarOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .showImageOnLoading(R.drawable.head_boy_circle).showImageForEmptyUri(R.drawable.head_boy_circle)
                .showImageOnFail(R.drawable.head_boy_circle).cacheInMemory(true).cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(avatarSize)).build();

        // A single player shared by every row. Starting a clip on one row and leaving the screen
        // both go through this instance.
        audioPlayer = new HomeworkAudioPlayer(context, null, 0, true);

        // For report images, the same placeholder is shown while loading, for an empty URI and on
        // failure.
        imageOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .showImageOnLoading(R.drawable.add_format_down).showImageForEmptyUri(R.drawable.add_format_down)
                .showImageOnFail(R.drawable.add_format_down).cacheInMemory(true).cacheOnDisc(true).build();

        // Video thumbnails use power-of-two downsampling and RGB_565, which stores 2 bytes per
        // pixel instead of 4 for ARGB_8888, to keep memory low.
        videoOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageOnLoading(R.drawable.defult_bg_img).showImageForEmptyUri(R.drawable.defult_bg_img)
                .showImageOnFail(R.drawable.defult_bg_img).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisc(true).build();

    }

    class DangerViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView timeView;
        TextView stateView;
        TextView contentView;
        TextView discussView;
        TextView lookMoreView;
        TextView voiceTimeView;
        ImageView[] imageViews = new ImageView[4];

        ImageView audioBgView;
        LinearLayout voiceLayout;
        ImageView oneImageView;
        MyGridView gridView;

        TextView fromView;
        // 视频
        RelativeLayout videoLayout;
        ImageView videoPicView;
        ImageView videoPlayView;
    }

    /**
     * Only addType 1 reads suretype. Value 1 shows the server's status text, or "非隐患" when that
     * text is empty. Value 2 shows "非隐患", value 3 shows "重复上报", and any other value shows "待处理".
     * Any addType other than 1 shows "登记隐患". item.status must not be null when suretype is 1.
     */
    private void bindStatus(DangerViewHolder holder, Danger item) {
        if (item.addType == 1) {
            if (item.suretype == 1) {
                if (item.status.length() != 0) {
                    holder.stateView.setText(item.status);
                } else {
                    holder.stateView.setText("非隐患");
                }
            } else if (item.suretype == 2) {
                holder.stateView.setText("非隐患");
            } else if (item.suretype == 3) {
                holder.stateView.setText("重复上报");
            } else {
                holder.stateView.setText("待处理");
            }
        } else {
            holder.stateView.setText("登记隐患");
        }
    }

    private void playVideo(String videoPath) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        // VideoPlayerActivity receives the local file path under "videoPath".
        bundle.putString("videoPath", videoPath);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Removes a trailing "_120" from each URL before paging, so "p/x_120" becomes "p/x"; the
     * substring drops exactly those 4 characters. position sets the page shown first.
     */
    private void showImages(ArrayList<String> imgs, int position) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        ArrayList<String> image = new ArrayList<String>();
        for (int i = 0; i < imgs.size(); i++) {
            String imageStr = imgs.get(i);
            if (imageStr.endsWith("_120")) {
                imageStr = imageStr.substring(0, imageStr.length() - 4);
            }
            image.add(imageStr);

        }
        Bundle bundle = new Bundle();
        bundle.putInt("img_position", position);
        bundle.putStringArrayList("imgs", image);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void bindVideo(DangerViewHolder holder, final Danger danger) {
        // A thumbnail is requested only when videoImgUrl is non-empty, and "_700x" is appended to
        // its URL.
        if (!StringUtils.isNullOrEmpty(danger.videoImgUrl)) {
            ImageLoader.getInstance().displayImage(danger.videoImgUrl + "_700x", holder.videoPicView, videoOptions);
        }

        holder.videoPlayView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String videoUrl = danger.videoUrl;
                // If a cached copy exists, its path plays at once. Otherwise the file is fetched
                // asynchronously, and downVideoEvent handles the result.
                String diskFile = DiskCacheUtils
                        .getDiskCacheFilePath(context, 2, videoUrl);
                if (diskFile != null) {
                    playVideo(diskFile);
                } else {
                    DiskCacheUtils.asynCacheFile2Local(context, DiskCacheUtils.CACHE_FILE_TYPE_VIDEO, videoUrl,
                            downVideoEvent);
                }
            }
        });
    }

    /**
     * Reports the download as FriendCircleNotice events. A failure whose data is "-1" posts
     * downFailureWithNoNet. Any other failure posts downFailure and still passes data to playVideo
     * as a path. On success, the cache path is looked up again from data before playing.
     */
    protected AsyEvent downVideoEvent = new AsyEvent() {
        @Override
        public void onFailure(Object data) {
            if ("-1".equals(data.toString())) {
                EventBus.getDefault().post(
                        new FriendCircleNotice(FriendCircleNotice.eFriendCircleStatus.downFailureWithNoNet));
            } else {
                EventBus.getDefault().post(
                        new FriendCircleNotice(FriendCircleNotice.eFriendCircleStatus.downFailure));
                playVideo(data.toString());
            }
        }

        @Override
        public void onStart() {
            EventBus.getDefault().post(new FriendCircleNotice(FriendCircleNotice.eFriendCircleStatus.downStart));
        }

        @Override
        public void onSuccess(Object data) {
            EventBus.getDefault().post(new FriendCircleNotice(FriendCircleNotice.eFriendCircleStatus.downSuccess));
            String playUrl = DiskCacheUtils.getDiskCacheFilePath(context, DiskCacheUtils.CACHE_FILE_TYPE_VIDEO,
                    data.toString());
            playVideo(playUrl);
        }
    };

    /**
     * Limits the longer side of a loaded bitmap to 2 × imageWidth. For example, with imageWidth
     * 100, a 400×300 bitmap is wider than tall and 400 ≥ 200, so the factor 200/400 = 0.5 is
     * passed to Utils.scalePic. Bitmaps below the limit are set unchanged.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            int width = loadedImage.getWidth();
            int height = loadedImage.getHeight();
            Bitmap imageBit = loadedImage;
            if (width >= height && width >= imageWidth * 2) {
                // Multiplying by 1f forces float division; integer division would give 0 for any
                // image larger than the limit.
                float wBi = imageWidth * 2 / (width * 1f);
                imageBit = Utils.scalePic(loadedImage, wBi);
            } else if (width < height && height >= imageWidth * 2) {
                float hBi = imageWidth * 2 / (height * 1f);
                imageBit = Utils.scalePic(loadedImage, hBi);
            }
            ((ImageView) view).setImageBitmap(imageBit);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    /**
     * imageUrl holds comma-separated URLs. "u1" gives one square image of imageWidth, and
     * "u1,u2,u3" gives a grid of three. Both views are hidden only when the string is exactly "".
     */
    private void bindImages(DangerViewHolder holder, Danger item) {
        String imageUrlString = item.imageUrl;
        if ("".equals(imageUrlString)) {
            holder.oneImageView.setVisibility(View.GONE);
            holder.gridView.setVisibility(View.GONE);
        } else {
            String[] imageArr = imageUrlString.split(",");
            final ArrayList<String> imageList = new ArrayList<String>();
            for (int i = 0; i < imageArr.length; i++) {
                String imageUrl = imageArr[i];
                imageList.add(imageUrl);
            }

            // With no grid view in the row layout, both image views are hidden even when URLs
            // exist.
            if (holder.gridView != null) {
                if (imageList.size() == 1) {
                    holder.oneImageView.setVisibility(View.VISIBLE);
                    holder.oneImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            showImages(imageList, 0);
                        }
                    });
                    holder.gridView.setVisibility(View.GONE);

                    // A single image is sized to an imageWidth square on each bind, because
                    // recycled rows may have been laid out for a different case.
                    ViewGroup.LayoutParams lp = holder.oneImageView.getLayoutParams();
                    lp.width = imageWidth;
                    lp.height = imageWidth;
                    holder.oneImageView.setLayoutParams(lp);
                    String imageUrl = imageList.get(0);
                    ImageLoader.getInstance().displayImage(imageUrl, holder.oneImageView, imageOptions);
                } else if (imageList.size() > 1) {
                    holder.oneImageView.setVisibility(View.GONE);
                    holder.gridView.setVisibility(View.VISIBLE);
                    // A new grid adapter is built on every bind for the current image list. The
                    // click listener shows the images starting from the tapped cell.
                    MyGridViewAdapter adapter = new MyGridViewAdapter(context, imageList, imageWidth);
                    holder.gridView.setAdapter(adapter);

                    holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                            showImages(imageList, position);
                        }
                    });
                    Utils.updateGridViewLayoutParams(holder.gridView, 3, imageWidth, "1");
                }
            } else {
                holder.oneImageView.setVisibility(View.GONE);
                holder.gridView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getCount() {
        return dangers.size();
    }

    @Override
    public Object getItem(int position) {
        return dangers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow list order rather than report identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DangerViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.danger_list_item, null);
            holder = new DangerViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);

            holder.discussView = (TextView) convertView.findViewById(R.id.tv_discuss_num);

            holder.lookMoreView = (TextView) convertView.findViewById(R.id.btn_look_more);
            holder.voiceTimeView = (TextView) convertView.findViewById(R.id.leave_voicetime);
            holder.oneImageView = (ImageView) convertView.findViewById(R.id.iv_oneimg);
            holder.gridView = (MyGridView) convertView.findViewById(R.id.gv_img);
            holder.voiceLayout = (LinearLayout) convertView.findViewById(R.id.leave_play_voice);

            holder.fromView = (TextView) convertView.findViewById(R.id.tv_from);
            holder.audioBgView = (ImageView) convertView.findViewById(R.id.leave_audio_bg_imge);

            holder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.layout_video);
            holder.videoPicView = (ImageView) convertView.findViewById(R.id.iv_video_pic);
            holder.videoPlayView = (ImageView) convertView.findViewById(R.id.iv_video_play);
            // The video thumbnail is sized to a square of 2 × imageWidth only when a row is
            // inflated. Rows created before setListViewWidth keep a zero size even after they are
            // recycled.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.videoPicView.getLayoutParams();
            lp.width = imageWidth * 2;
            lp.height = imageWidth * 2;
            holder.videoPicView.setLayoutParams(lp);

            convertView.setTag(holder);
        } else {
            holder = (DangerViewHolder) convertView.getTag();
        }

        // 是否显示"来自"
        String usertype = PreferencesUtils.getSharePreStr(context, "usertype");
        // The "来自" line is shown only when the stored usertype is exactly "30".
        if ("30".equals(usertype)) {
            holder.fromView.setVisibility(View.VISIBLE);
        } else {
            holder.fromView.setVisibility(View.GONE);
        }

        final Danger danger = dangers.get(position);
        holder.nameView.setText(danger.username);
        holder.contentView.setText(danger.remark);

        // 状态
        bindStatus(holder, danger);

        String time = danger.createtime;
        holder.fromView.setText("来自\t" + danger.from);
        ImageView audioBackground = holder.audioBgView;
        // The current report's audio URL is stored as the view's tag, refreshed on every bind of a
        // recycled row.
        holder.audioBgView.setTag(danger.fileurl);

        // Drops the last 5 characters when the time ends in ".0", so "10:15:30.0" becomes "10:15"
        // and the seconds go with the fraction.
        if (time.endsWith(".0")) {
            time = time.substring(0, time.length() - 5);
        }

        holder.timeView.setText(time);

        // The voice bar appears only when there is a file URL and datalength is neither "" nor
        // "0"; its label is the seconds followed by "点击播放".
        if (!"".equals(danger.fileurl) && !"".equals(danger.datalength) && !"0".equals(danger.datalength)) {
            holder.voiceTimeView.setText(danger.datalength + "秒 " + "点击播放");
            holder.voiceLayout.setVisibility(View.VISIBLE);
        } else {
            holder.voiceLayout.setVisibility(View.GONE);
        }

        // Appending "" passes a string, because setText with an int would be read as a string
        // resource id.
        holder.discussView.setText(danger.counter + "");

        ImageLoader.getInstance().displayImage(danger.headUrl, holder.avatarView, avatarOptions);

        // Returning true for every event keeps this listener in the gesture up to ACTION_UP.
        // Playback is stopped before the web page opens.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        audioPlayer.stopPlayer();
                        Intent intent = new Intent();
                        intent.setClass(context, WebviewActivity.class);
                        intent.putExtra("title", context.getResources().getString(R.string.info));
                        intent.putExtra("url", danger.contenturl);
                        context.startActivity(intent);
                        break;

                    default:
                        break;
                }
                return true;
            }
        });

        // The background is reset on every bind, so a recycled row starts from this drawable.
        audioBackground.setBackgroundResource(R.drawable.sf_task_audio_strength3);

        holder.voiceLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                audioPlayer.startPlayTaskAduio(danger.fileurl, audioBackground, danger.fileurl);
            }
        });

        // A video takes precedence: when videoUrl is set, both image views are hidden and any
        // image URLs are ignored.
        if (danger.videoUrl != null && danger.videoUrl.length() > 0) {
            holder.videoLayout.setVisibility(View.VISIBLE);
            holder.oneImageView.setVisibility(View.GONE);
            holder.gridView.setVisibility(View.GONE);
            bindVideo(holder, danger);
        } else {
            holder.videoLayout.setVisibility(View.GONE);
            bindImages(holder, danger);
        }

        return convertView;
    }

    public void setListViewWidth(int width) {
        // For example, with a width of 1080 and dip2px(context, 92) giving 276, imageWidth becomes
        // (1080 − 276) / 3 = 268 px. This is integer division, so any remainder is dropped.
        imageWidth = (width - PreferencesUtils.dip2px(context, 92)) / 3;
    }

    /**
     * Stops the shared player, for example when the screen holding this list goes away.
     */
    public void stopback() {
        if (audioPlayer != null) {

            audioPlayer.stopPlayer();
        }

    }
}
