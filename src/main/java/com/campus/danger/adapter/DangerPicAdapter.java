/*
 * Feeds a grid of hazard pictures and shows at most the first four URLs as thumbnails through
 * Universal Image Loader, with one placeholder image. The constructor builds the display options
 * once, and every cell reuses them. getView sizes each cell from the full picture count and the
 * type, then loads the small-image URL. A tap opens ImagePagerActivity with the whole list, each
 * URL without its "_120" suffix, and the tapped position.
 */
package com.campus.danger.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.activity.ImagePagerActivity;
import com.mx.garrano.R;
import com.mx.garrano.homepage.HotPicTool;
import com.mx.garrano.utils.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 隐患图片的 adapter
 *
 */
public class DangerPicAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> pictureUrls = new ArrayList<String>();
    private String picType = "";
    DisplayImageOptions displayOptions;

    /**
     * The list is kept by reference, so later changes the caller makes to it show up here.
     */
    public DangerPicAdapter(Context context,  ArrayList<String> pics,String type) {
        this.context = context;
        this.pictureUrls = pics;
        this.picType = type;

        int resid = R.drawable.defult_bg_img;
        // Power-of-two subsampling and RGB_565 (2 bytes per pixel) keep decoded thumbnails small.
        // The same drawable stands in while loading, for an empty URI and on failure.
        displayOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageOnLoading(resid).showImageForEmptyUri(resid)
                .showImageOnFail(resid).cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Caps the grid at four cells: 6 URLs give 4 cells and 3 URLs give 3 cells.
     */
    @Override
    public int getCount() {
        // 最多显示4张
        if (pictureUrls.size() < 4) {
            return pictureUrls.size();
        }
        return 4;
    }

    @Override
    public String getItem(int position) {
        return pictureUrls.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        if (v == null) {
            v = View.inflate(context, R.layout.danger_pic_grid_item, null);
            ImageView iv = (ImageView) v.findViewById(R.id.iv_pic);
            // The size is set only when a cell is first inflated, and it uses the full list size
            // rather than the capped count.
            HotPicTool.setPicSize(context, iv, pictureUrls.size(), picType);
            v.setTag(iv);
        }
        ImageView iv = (ImageView) v.getTag();
        ImageLoader.getInstance().displayImage(
                Tools.getSmallImageUrl(getItem(position)), iv, displayOptions);
        TextView tv_des = (TextView)v.findViewById(R.id.tv_des);
        tv_des.setVisibility(View.GONE);//模块风格的 隐患图片展示时，没有文字段落说明
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the full list, not just the four shown, so the pager can move past the
                // visible thumbnails.
                openImagePager(pictureUrls, position);
            }
        });

        return v;
    }
    private void openImagePager(ArrayList<String> picUrls,int position) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        ArrayList<String> picurls = new ArrayList<String>();
        for (int i = 0; i < picUrls.size(); i++) {
            String img = picUrls.get(i);
            // 去掉缩略图后缀，显示原图
            if (img.endsWith("_120")) {
                img = img.substring(0, img.length() - 4);
            }
            picurls.add(img);
        }
        Bundle data = new Bundle();
        // The position stays valid for "imgs" because every URL is added in its original order.
        data.putInt("img_position", position);
        data.putStringArrayList("imgs", picurls);
        intent.putExtras(data);
        context.startActivity(intent);
    }
}
