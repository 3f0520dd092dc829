/*
 * Wraps the shared ImageLoader singleton with one set of DisplayImageOptions, so callers pass only
 * a URL and a target view to showImage. Every constructor initialises the singleton with the
 * default configuration for the given context.
 */
package com.mx.garrano.group;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageAsy {
	private DisplayImageOptions options;
	
	public ImageAsy(Context context,int defaultResId,int round){
		// round is in dp and is converted to pixels for the corner radius, e.g. 10 becomes 20 px
		// at density 2.
		int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, round, context.getResources().getDisplayMetrics());
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(defaultResId)
		.showImageForEmptyUri(defaultResId)
		.showImageOnFail(defaultResId)
		.cacheInMemory(true).cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(px)).build();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}
	
	public ImageAsy(Context context,int defaultResId){
		// Same placeholders and caching as above, but corners use a fixed 8 px radius whatever the
		// screen density.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(defaultResId)
		.showImageForEmptyUri(defaultResId)
		.showImageOnFail(defaultResId)
		.cacheInMemory(true).cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(8)).build();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}
	
	public ImageAsy(Context context,DisplayImageOptions options, int defaultResId){
		this.options = options;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}
	
	public void showImage(String url ,ImageView imageView){
		ImageLoader.getInstance().displayImage(url,imageView, options);
	}
}
