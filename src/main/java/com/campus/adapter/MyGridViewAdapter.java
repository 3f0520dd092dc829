/*
 * Fills a grid from a list of path strings, with the layout and image source chosen by type. Types
 * 0, 3 and 4 show pictures only, and an "addpic" entry becomes an add button. Type 1 shows an
 * image with a name, treating paths that start with "0" as avatars. Type 2 shows an image with a
 * name. For types 1 and 2 each position reads both paths and names, so names must be at least as
 * long as paths. Images load asynchronously through Universal Image Loader's shared instance, and
 * for the handled types a fresh cell is inflated on every call.
 */
package com.campus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class MyGridViewAdapter extends BaseAdapter
{
    private Context context;
    
    private List<String> paths;
    
    private List<String> names;
    
    private boolean flag = false;
    
    private int itemWidth;
    
    /**
     * Static, so it is shared by every instance of this adapter and holds whatever the most recent
     * getView call stored.
     */
    public static int itemHeigh;
    
    /**
     * Types 3 and 4 are also handled: type 3 shrinks the image inside the cell, and type 4 loads
     * the path exactly as given.
     */
    private int type = 0;// type=1,2分别为作业信息和通知信息
    
    /**
     * Display options for every image except type 1 avatars; set by whichever constructor was
     * used.
     */
    DisplayImageOptions options;
    
    // 如果头像错误显示这个
    private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                                                                                  .showImageOnLoading(R.drawable.head_boy)
                                                                                  .showImageForEmptyUri(R.drawable.head_boy)
                                                                                  .showImageOnFail(R.drawable.head_boy)
                                                                                  .cacheInMemory(true)
                                                                                  .cacheOnDisc(true)
                                                                                  .displayer(new RoundedBitmapDisplayer(90))
                                                                                  .build();
    
    /**
     * Uses type 0 and builds options that show defult_bg_img while loading, for an empty URI and
     * on failure, downsampling by powers of two. names stays null here, so this instance cannot
     * bind types 1 or 2.
     */
    public MyGridViewAdapter(Context context, List<String> paths, int itemWidth)
    {
        this.context = context;
        this.paths = paths;
        this.itemWidth = itemWidth;
        options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                                                   .showImageOnLoading(R.drawable.defult_bg_img)
                                                   .showImageForEmptyUri(R.drawable.defult_bg_img)
                                                   .showImageOnFail(R.drawable.defult_bg_img)
                                                   .cacheInMemory(true)
                                                   .cacheOnDisc(true)
                                                   .build();
    }
    
    /**
     * Same as the first constructor but with caller-supplied options. names is still left null.
     */
    public MyGridViewAdapter(Context context, List<String> paths, int itemWidth, DisplayImageOptions options)
    {
        this.context = context;
        this.paths = paths;
        this.itemWidth = itemWidth;
        this.options = options;
    }
    
    /**
     * The only constructor that sets names, which types 1 and 2 need.
     */
    public MyGridViewAdapter(Context context, List<String> paths, List<String> names, int itemWidth,
        int type, DisplayImageOptions options)
    {
        this.context = context;
        this.paths = paths;
        this.names = names;
        this.itemWidth = itemWidth;
        this.type = type;
        this.options = options;
    }
    
    @Override
    public int getCount()
    {
        return paths.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return paths.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    /**
     * [获取每个项的视图以及设置控件相关数据] <br/>
     * 
     * @param position
     *            位置下标
     * @param convertView
     *            缓存项
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // itemWidth is taken as pixels and applied directly to the image's LinearLayout params.
        if (type == 0 || type == 3 || type == 4) {
            convertView = View.inflate(context, R.layout.danger_gridview_item, null);
            ImageView imv = (ImageView)convertView.findViewById(R.id.iv_friend_pic);
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams)imv.getLayoutParams();
            // 设置图片的宽高：
            if (type == 0 || type == 4) {
                ll.height = this.itemWidth;
                ll.width = this.itemWidth;
            }
            else if (type == 3) {
                // Subtracts PreferencesUtils.dip2px(context, 10) from both sides. For example, an
                // itemWidth of 200 with dip2px returning 20 gives a 180 by 180 image.
                ll.height = this.itemWidth - PreferencesUtils.dip2px(context, 10.0F);
                ll.width = this.itemWidth - PreferencesUtils.dip2px(context, 10.0F);
            }
            
            imv.setLayoutParams(ll);
            // "addpic" is a placeholder entry, not a URL. It shows the add_pics drawable instead
            // of loading anything.
            if (!"addpic".equals(paths.get(position))) {
                // Types 0 and 3 load the URL that Tools.getDisplaySmallImageUrl derives from the
                // path, while type 4 loads the raw path.
                if (type == 0 || type == 3) {
                    ImageLoader.getInstance().displayImage(Tools.getDisplaySmallImageUrl(paths.get(position)),
                                                           imv,
                                                           options);
                }
                else {
                    ImageLoader.getInstance().displayImage(paths.get(position), imv, options);
                }
            }
            else // 显示添加按钮
            {
                imv.setImageResource(R.drawable.add_pics);
            }
        }
        else if (type == 1) // 作业
        {
            convertView = View.inflate(context, R.layout.homework_good_grid_item, null);
            ImageView imv = (ImageView)convertView.findViewById(R.id.iv_image);
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams)imv.getLayoutParams();
            ll.height = this.itemWidth - PreferencesUtils.dip2px(context, 10.0F);
            ll.width = this.itemWidth - PreferencesUtils.dip2px(context, 10.0F);
            imv.setLayoutParams(ll);
            TextView txtName = (TextView)convertView.findViewById(R.id.tv_name);
            // A leading "0" marks an avatar. The prefix is stripped, so "0a.jpg" loads "a.jpg"
            // with the rounded defaultOptions.
            if (paths.get(position).startsWith("0")) // 以0打头的是用户头像
            {
                ImageLoader.getInstance().displayImage(paths.get(position).substring(1),
                                                       imv,
                                                       defaultOptions);
            }
            else {
                ImageLoader.getInstance().displayImage(Tools.getDisplaySmallImageUrl(paths.get(position)),
                                                       imv,
                                                       options);
            }
            // names is indexed by the same position, so both lists must line up entry for entry.
            txtName.setText(names.get(position));
        }
        else if (type == 2) // 通知
        {
            convertView = View.inflate(context, R.layout.notify_confirm_grid_item, null);
            ImageView imv = (ImageView)convertView.findViewById(R.id.iv_image);
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams)imv.getLayoutParams();
            ll.height = this.itemWidth - PreferencesUtils.dip2px(context, 10.0F);
            ll.width = this.itemWidth - PreferencesUtils.dip2px(context, 10.0F);
            imv.setLayoutParams(ll);
            TextView txtName = (TextView)convertView.findViewById(R.id.tv_name);
            // Type 2 loads the path as given, without the small-image conversion.
            ImageLoader.getInstance().displayImage(paths.get(position), imv, options);
            txtName.setText(names.get(position));
        }
        // 获取高：
        itemHeigh = convertView.getHeight();
        return convertView;
    }
    
    /**
     * Only cells bound after this call use the new type, so rows already on screen change once the
     * grid rebinds them.
     */
    public void setType(int type)
    {
        this.type = type;
    }
}
