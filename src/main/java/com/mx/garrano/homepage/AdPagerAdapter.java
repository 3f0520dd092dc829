/*
 * Shows a looping banner of news images in a ViewPager. getCount pads a list of two or more items
 * with one extra page at each end, and instantiateItem maps each page position back to a list
 * index so the end pages repeat the opposite items. Each page is a new ImageView that loads a
 * local file or a remote image, sets the pager height from the first item, and gets a click
 * listener carrying the item and whether its content link is a modelplayer link. Pages are not
 * kept across data changes, since getItemPosition reports every page as gone.
 */
package com.mx.garrano.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mx.garrano.R;
import com.mx.garrano.model.StudyNews;
import com.mx.garrano.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AdPagerAdapter extends PagerAdapter {

	Context context;
	private List<StudyNews> newsList = new ArrayList<StudyNews>();
	private ImageView[] indicators;
	private ViewPager viewPager;

	private DisplayImageOptions displayOptions;

	private int bannerHeight = 0;
	
	private int screenWidth = 0;
	private int screenHeight = 0;
	
	// 微活动
	String activityId;
	private ActivityHolder activityHolder;

	
	public AdPagerAdapter(List<StudyNews> newsList, Context context, ViewPager viewPager,
			ImageView[] indicators) {
		this.newsList = newsList;
		this.context = context;
		this.viewPager = viewPager;
		this.indicators = indicators;

		// Every image shows the same placeholder while loading, for an empty uri and on failure.
		// RGB_565 uses two bytes per pixel instead of four, and decoding is downsampled by powers
		// of two.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.andr_newsdef_big)
				.showImageForEmptyUri(R.drawable.andr_newsdef_big)
				.showImageOnFail(R.drawable.andr_newsdef_big)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		screenWidth = PreferencesUtils.getSharePreInt(context, "SCREEN_WIDTH");
		screenHeight = PreferencesUtils.getSharePreInt(context, "SCREEN_HEIGHT");
	}

	@Override
	public int getCount() {
		
		// With three items the count is 5: position 0 shows the last item and position 4 the
		// first, so the pager has a copy to land on at each end. A single item gets one page and
		// no padding.
		int i = newsList.size();
		if (i > 1)
		{
			return i + 2;
		}
		else if(i == 1)
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0.equals(arg1);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public int getItemPosition(Object object) {
		// Makes the ViewPager discard and re-instantiate every page on notifyDataSetChanged.
		return POSITION_NONE;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	@SuppressLint("NewApi")
	public Object instantiateItem(ViewGroup container, int position) {

		// Example with three items: position 0 maps to index 2, position 4 to index 0, and
		// position 2 to index 1. With one item, position 0 gives size - 1 = 0.
		int i = 0;
		if (position == 0) {
			i = newsList.size() - 1;
		} else if (position == newsList.size() + 1) {
			i = 0;
		} else {
			i = position - 1;
		}
		// When there is exactly one item, the indicators array must hold at least six entries.
		if(newsList.size() == 1){
			for (int k = 0; k < 6; k++) {
				indicators[k].setVisibility(View.GONE);
			}
		}
		
		
		ImageView imageView = new ImageView(context);
		imageView.setAdjustViewBounds(true);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);	
		
		imageView.setMaxWidth(screenWidth);
		// The banner keeps a 9:4 aspect ratio: a 1080 px screen width gives a height of 480 px.
		int height = (int) (imageView.getMaxWidth() * 4.0 / 9.0);
		imageView.setMaxHeight(height);
		
		StudyNews news = newsList.get(i);
		
		if(!StringUtils.isNullOrEmpty(news.getImageBmp()) && !news.getImageBmp().startsWith("http://") && !news.getImageBmp().startsWith("https://")){
			ImageLoader.getInstance().displayImage("file://" + news.getImageBmp(), imageView, displayOptions);
		}else{
			ImageLoader.getInstance().displayImage(news.getImgUrl(), imageView,
					displayOptions);
		}
		
		// Runs for the page at index 0, whether it is instantiated at position 1 or at the
		// trailing pad. The height is computed once and then reused to size the pager.
		if (i == 0) {
			imageView.measure(0, 0);
			if(this.bannerHeight == 0)
			{
				this.bannerHeight = (int) (imageView.getMaxWidth() * 4.0 / 9.0);
			}
			viewPager.getLayoutParams().height = this.bannerHeight;
		}
		
		String url = news.getContentUrl();
		// For "modelplayer" links the JSON that follows "&data=" is parsed and must hold a "data"
		// object. For a url without "&data=" no activity id is read.
		boolean activityFlag = url.contains("filetype=modelplayer");
		// activityId holds the id from the most recently instantiated modelplayer page; other
		// pages leave it unchanged.
		if(activityFlag)
		{
			// Only the text between the first "&data=" and any second one is parsed.
			try {
				// 取出data段
				String data = url.split("&data=")[1];
				
				// 进行Json对象解析
				JSONObject array = new JSONObject(data);
				JSONObject dataJdo = array.getJSONObject("data");
				activityHolder = new ActivityHolder();
				activityHolder.setActivityId(PreferencesUtils.isNull(dataJdo, "activity_id"));
				activityId = activityHolder.getActivityId();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		
		// The listener gets this adapter, the bound item and the modelplayer flag, so a click on a
		// padding page acts on the same item as its real page.
		imageView.setOnClickListener(new AdItemClickListener(this, news, activityFlag));

		// Pairs with destroyItem, which removes the same view. The view itself is the page key
		// checked by isViewFromObject.
		container.addView(imageView, 0);
		return imageView;
	}
	class ActivityHolder {
		private String activityId;
		
		public String getActivityId()
		{
			return activityId;
		}
		public void setActivityId(String activityId) {
			this.activityId = activityId;
		}
		
	}

}
