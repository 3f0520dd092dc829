/*
 * Supplies the cells of a hot item's picture grid. Each cell loads one HotPicItem image and shows
 * its title underneath when the title is present. A click opens the item's forwardurl through
 * MenuItemControl.parse2Business. At most four pictures are shown, and each cell is sized by
 * HotPicTool from the picture count and the scale string passed in.
 */
package com.mx.garrano.homepage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.homepage.HotPicTool;
import com.mx.garrano.homepage.bean.HotPicItem;
import com.mx.garrano.menupower.MenuItemControl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class HotPicAdapter extends BaseAdapter {
	private String picScale = "";
	private List<HotPicItem> picItems= new ArrayList<HotPicItem>();
	private Context context;
	DisplayImageOptions imageOptions;
	
	public HotPicAdapter(Context context, List<HotPicItem> items, String picScale) {
		this.context = context;
		this.picItems = items;
		this.picScale = picScale;
		// Power-of-two sampling and RGB_565, at 2 bytes per pixel instead of 4, keep the grid's
		// bitmaps small. One default image covers loading, an empty URI and failure.
		imageOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnLoading(R.drawable.defult_bg_img)
				.showImageForEmptyUri(R.drawable.defult_bg_img)
				.showImageOnFail(R.drawable.defult_bg_img)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	
	@Override
	public int getCount() {
		// Caps the grid at four cells: six pictures give 4, three give 3.
		return picItems.size() < 4 ? picItems.size() : 4;
	}

	@Override
	public HotPicItem getItem(int position) {
		return picItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// The row tag holds the ImageView itself. Sizing runs only when a cell is inflated, and it
		// uses the full list size rather than the capped count.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.homepage_hotpic_grid_item, null);
			
			imageView = (ImageView)convertView.findViewById(R.id.iv_pic);
			HotPicTool.setPicSize(context, imageView, picItems.size(), picScale);
			
			convertView.setTag(imageView);
		} else {
			imageView = (ImageView)convertView.getTag();
		}
		
		final HotPicItem item = getItem(position);
		ImageLoader.getInstance().displayImage(item.url, imageView, imageOptions);
		
		// Looked up on every bind, because only the ImageView is kept in the tag.
		final TextView textView = (TextView)convertView.findViewById(R.id.tv_des);
		if (item.title == null || "".equals(item.title)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(item.title);
			textView.setVisibility(View.VISIBLE);
		}
		
		// A non-empty forwardurl makes the cell focusable and clickable. An empty one turns both
		// off.
		if (item.forwardurl.length() > 0) {
			convertView.setFocusable(true);
			convertView.setClickable(true);
		
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new MenuItemControl(context).parse2Business(item.forwardurl);
				}
			});
		} else {
			convertView.setFocusable(false);
			convertView.setClickable(false);
		}
		
		return convertView;
	}
}
