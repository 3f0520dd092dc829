/*
 * Shows danger reports in a map patrol list, each row having an avatar, name, time, text, an
 * optional voice clip and zero, one or several images. Images open in ImagePagerActivity. One
 * HomeworkAudioPlayer serves all rows, so playback from any row goes through the same player that
 * stopback halts. Image cell size comes from itemWidth, which stays 0 until setListViewWidth is
 * called, so that call belongs before rows are drawn.
 */
package com.campus.safetrain.adapter;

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
import com.campus.safetrain.model.MapPatrolModel.DangerInfo;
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

public class MapDangerAdapter extends BaseAdapter {
    private Context context;
    private List<DangerInfo> dangers = new ArrayList<DangerInfo>();
    /**
     * Avatar load options. The rounded displayer uses avatarSize as its corner radius, and the boy
     * head drawable covers the loading, empty and failed cases.
     */
    private DisplayImageOptions avatarOptions;
    /**
     * 23dp converted to pixels with the screen's display metrics. At a density of 2.0 that is 46
     * px.
     */
    private int avatarSize;
    private HomeworkAudioPlayer audioPlayer;
    private DisplayImageOptions imageOptions;
    /**
     * Width in pixels of one image cell, used both by the single image and by the grid cells.
     */
    private int itemWidth = 0;

    class DangerViewHolder {
        ImageView avatar;
        TextView userName;
        TextView time;
        TextView content;
        TextView voiceTime;
        ImageView oneImage;
        MyGridView imageGrid;
        LinearLayout voiceLayout;
        ImageView voiceBg;
    }

    public MapDangerAdapter(Context context, List<DangerInfo> list) {
        this.context = context;
        this.dangers = list;
        avatarSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,23,context.getResources().getDisplayMetrics());
        avatarOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .showImageOnLoading(R.drawable.head_boy_circle)
                .showImageForEmptyUri(R.drawable.head_boy_circle)
                .showImageOnFail(R.drawable.head_boy_circle)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(avatarSize))
                .build();
        audioPlayer = new HomeworkAudioPlayer(context, null, 0, true);

        imageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .showImageOnLoading(R.drawable.add_format_down)
                .showImageForEmptyUri(R.drawable.add_format_down)
                .showImageOnFail(R.drawable.add_format_down)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    /**
     * Splits the comma separated picpath and picks a layout. An empty string hides both views. One
     * path shows the single ImageView as an itemWidth square. Two or more paths fill a three
     * column grid through MyGridViewAdapter. Both click paths pass the same list and a start index
     * to openImageViewer.
     */
    private void bindImages(DangerViewHolder holder, final DangerInfo item) {
        String imgs = item.picpath;
        if ("".equals(imgs)) {
            holder.oneImage.setVisibility(View.GONE);
            holder.imageGrid.setVisibility(View.GONE);
        } else {
            // For "a,b,c" this yields three entries, which leads to the grid branch.
            String[] data = imgs.split(",");
            final ArrayList<String> imageList = new ArrayList<String>();
            for (int i = 0; i < data.length; i++) {
                imageList.add(data[i]);
            }

            if (holder.imageGrid != null) {
                if (imageList.size() == 1) {
                    holder.oneImage.setVisibility(View.VISIBLE);
                    holder.oneImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            openImageViewer(imageList, 0);
                        }
                    });
                    holder.imageGrid.setVisibility(View.GONE);

                    // Setting width and height both to itemWidth makes the single image square.
                    // With itemWidth still 0 it would have no size.
                    ViewGroup.LayoutParams params = holder.oneImage.getLayoutParams();
                    params.width = itemWidth;
                    params.height = itemWidth;
                    holder.oneImage.setLayoutParams(params);

                    ImageLoader.getInstance().displayImage(imageList.get(0),
                            holder.oneImage, imageOptions);
                } else if (imageList.size() > 1) {
                    holder.oneImage.setVisibility(View.GONE);
                    holder.imageGrid.setVisibility(View.VISIBLE);

                    MyGridViewAdapter adapter = new MyGridViewAdapter(context,
                            imageList, itemWidth);
                    holder.imageGrid.setAdapter(adapter);

                    holder.imageGrid
                            .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent,
                                                        View view, int position, long id) {
                                    openImageViewer(imageList, position);
                                }
                            });

                    // Resizes the grid to hold three columns of itemWidth cells.
                    Utils.updateGridViewLayoutParams(holder.imageGrid, 3,
                            itemWidth, "1");
                }
            } else {
                holder.oneImage.setVisibility(View.GONE);
                holder.imageGrid.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 打开图片
     */
    private void openImageViewer(ArrayList<String> images, int position) {
        Intent intent = new Intent(context, ImagePagerActivity.class);

        // Builds a copy in which any trailing "_120" is cut off (4 characters), so "x_120" becomes
        // "x" and other paths pass unchanged. The caller's list is left as it was.
        ArrayList<String> imgs = new ArrayList<String>();
        for (int i = 0; i < images.size(); i++) {
            String img = images.get(i);
            if (img.endsWith("_120")) {
                img = img.substring(0, img.length() - 4);
            }
            imgs.add(img);
        }

        // The viewer gets the start index under "img_position" and the paths under "imgs".
        // startActivity runs on the adapter's context.
        Bundle data = new Bundle();
        data.putInt("img_position", position);
        data.putStringArrayList("imgs", imgs);
        intent.putExtras(data);
        context.startActivity(intent);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DangerViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.map_danger_list_item, null);
            holder = new DangerViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.voiceTime = (TextView) convertView.findViewById(R.id.leave_voicetime);
            holder.oneImage = (ImageView) convertView.findViewById(R.id.iv_oneimg);
            holder.imageGrid = (MyGridView) convertView.findViewById(R.id.gv_img);
            holder.voiceLayout = (LinearLayout) convertView.findViewById(R.id.leave_play_voice);
            holder.voiceBg = (ImageView) convertView.findViewById(R.id.leave_audio_bg_imge);
            convertView.setTag(holder);
        } else {
            holder = (DangerViewHolder) convertView.getTag();
        }

        final DangerInfo info = dangers.get(position);
        // Loaded through the shared ImageLoader with the rounded avatar options, so an empty or
        // failing URL shows the default head drawable.
        ImageLoader.getInstance().displayImage(info.headphoto, holder.avatar, avatarOptions);
        holder.userName.setText(info.username);
        holder.time.setText(info.createtime);
        holder.content.setText(info.content);
        // The clip path is stored as a tag on the voice image. The image background is reset on
        // each bind so that a recycled row does not keep another row's background.
        holder.voiceBg.setTag(info.filepath);
        // The voice bar shows only when there is a path and a length that is neither empty nor
        // "0". Its label is the length followed by the seconds unit and a play prompt.
        if(!"".equals(info.filepath) && !"".equals(info.datalength) && !"0".equals(info.datalength)){
            holder.voiceTime.setText(
                    info.datalength + "秒" + " " + "点击播放");
            holder.voiceLayout.setVisibility(View.VISIBLE);
        }else{
            holder.voiceLayout.setVisibility(View.GONE);
        }
        // Copied to a final local so the click listener below can reach it.
        final ImageView voiceBg = holder.voiceBg;
        holder.voiceBg
                .setBackgroundResource(R.drawable.sf_task_audio_strength3);
        // The listener captures this row's info, so a recycled view gets a new listener on each
        // bind that points at its current item.
        holder.voiceLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                audioPlayer.startPlayTaskAduio(info.filepath, voiceBg,
                        info.filepath);
            }
        });

        bindImages(holder, info);
        return convertView;
    }

    public void setListViewWidth(int width) {
        // Subtracts 92dp of fixed space, then splits the rest into three cells using integer
        // division. For example, with a width of 1080 and dip2px returning 276, the result is
        // (1080 - 276) / 3 = 268.
        this.itemWidth = (width - PreferencesUtils.dip2px(context, 85+7)) / 3;
    }

    /**
     * Halts playback on the single player shared by every row.
     */
    public void stopback() {
        if (audioPlayer != null) {
            audioPlayer.stopPlayer();
        }
    }

}
