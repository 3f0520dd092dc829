/*
 * Shows a grid of StudyRouster entries, each cell holding an avatar loaded from getHeadUrl with
 * the nickname below it. Every getView inflates a new cell and makes the image square, sized to
 * itemWidth minus the value PreferencesUtils.dip2px returns for 10. The caller therefore supplies
 * the cell width in pixels. Avatars load asynchronously through Universal Image Loader using a
 * single options set built in the constructor. After each bind, the new cell's getHeight result is
 * stored in the static itemHeigh.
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
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class RousterGridViewAdapter extends BaseAdapter
{
    private Context context;
    
    private List<StudyRouster> rousters;
    
    private boolean flag = false;
    
    private int itemWidth;
    
    /**
     * Static, so it is shared by every instance of this adapter and overwritten by each getView
     * call.
     */
    public static int itemHeigh;
    
    // 头像的options
    DisplayImageOptions options;
    
    public RousterGridViewAdapter(Context context, List<StudyRouster> rousters, int itemWidth)
    {
        this.context = context;
        this.rousters = rousters;
        this.itemWidth = itemWidth;
        // Avatars are stretched to the exact size and drawn with rounded corners of radius 90.
        // head_boy_circle shows while loading, for an empty URL and on failure, and loaded images
        // are cached in memory and on disc.
        options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                                                   .showImageOnLoading(R.drawable.head_boy_circle)
                                                   .showImageForEmptyUri(R.drawable.head_boy_circle)
                                                   .showImageOnFail(R.drawable.head_boy_circle)
                                                   .cacheInMemory(true)
                                                   .cacheOnDisc(true)
                                                   .displayer(new RoundedBitmapDisplayer(90))
                                                   .build();
    }

	@Override
	public int getCount() {
		return rousters.size();
	}

	@Override
	public Object getItem(int position) {
		return rousters.get(position);
	}

	@Override
	public long getItemId(int position) {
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
        
         // The passed-in convertView is ignored and a new cell is inflated on each call.
         convertView = View.inflate(context, R.layout.notify_confirm_grid_item, null);
         ImageView imv = (ImageView)convertView.findViewById(R.id.iv_image);
         LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams)imv.getLayoutParams();
         // For example, an itemWidth of 200 with dip2px returning 20 gives a 180 by 180 avatar.
         ll.height = this.itemWidth - PreferencesUtils.dip2px(context, 10.0F);
         ll.width = this.itemWidth - PreferencesUtils.dip2px(context, 10.0F);
         imv.setLayoutParams(ll);
         // Reads the entry at this position, so rousters must not shrink while the grid is bound
         // to it.
         StudyRouster rouster =rousters.get(position);
         
        
         TextView txtName = (TextView)convertView.findViewById(R.id.tv_name);
         // Loading is asynchronous, so the placeholder stays until the image arrives.
         ImageLoader.getInstance().displayImage(rouster.getHeadUrl(), imv, options);
         txtName.setText(rouster.getNickName());
        
        // 获取高：
        itemHeigh = convertView.getHeight();
        return convertView;
    }
	
	

}
