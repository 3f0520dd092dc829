/*
 * Fills grid cells with images from a list of URLs, sizing each cell to imageSize by imageSize
 * pixels. Each image loads through the shared ImageLoader, with a default background as
 * placeholder.
 */
package com.campus.clazzcircle;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mx.garrano.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class ImgShowAdapter extends BaseAdapter {
	private Context context;
	private List<String> imageUrls;
	private int imageSize;
	DisplayImageOptions options;
	
	public ImgShowAdapter(Context context, List<String> imageUrls,int imageSize) {
		this.context = context;
		this.imageUrls = imageUrls;
		this.imageSize = imageSize;
		
		// RGB_565 uses 2 bytes per pixel instead of 4, and IN_SAMPLE_POWER_OF_2 decodes at 1/2,
		// 1/4 and so on of full size, so many thumbnails cost less memory.
		options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)		//缩放类型
		.showImageOnLoading(R.drawable.defult_bg_img) //设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.defult_bg_img)//设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.defult_bg_img)  //设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)//设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// The size is set only on inflation, and recycled cells keep it. The tag holds the
		// ImageView itself rather than a holder. The cast needs the image's parent in
		// friend_gridview_item to be a LinearLayout.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.friend_gridview_item, null);
			imageView = (ImageView) convertView.findViewById(R.id.iv_friend_pic);
			LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)imageView.getLayoutParams();
			params.height=imageSize;
			params.width=imageSize;
			imageView.setLayoutParams(params);
			convertView.setTag(imageView);
		} else {
			imageView = (ImageView) convertView.getTag();
		}
		// The suffix "_200" is appended to every URL, so the address fetched differs from the
		// stored one.
		ImageLoader.getInstance().displayImage(imageUrls.get(position) + "_200", imageView,options);
		
		return convertView;
	}

}
