/*
 * Feeds a ViewPager with one full-width ImageView per news item, laid out as a wrap-around banner.
 * With two or more items the page count is padded by two: the first page repeats the last item and
 * the last page repeats the first. Each page loads its picture from a local file or a URL through
 * the shared ImageLoader, and the first item's page sets the pager's height to four ninths of the
 * screen width. Tapping a page opens an event screen for content URLs marked as a model player,
 * and a web view of the content URL otherwise.
 */
package com.mx.garrano.homepage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.campus.activity.WebviewActivity;
import com.campus.clazzcircle.EventsReplyActivity;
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

public class AdPagerAdapter extends PagerAdapter{
	/**
	 * Overwritten by each page built with a model-player URL; a click reads the activity id from
	 * the tapped page's view tag, not from this field.
	 */
	private ActivityInfo activityInfo;
	private List<StudyNews> newsList=new ArrayList<StudyNews>();
	private DisplayImageOptions imageOptions;
	private Context context;
	private ViewPager viewPager;
	/**
	 * Height applied to the pager; it is computed once from the first item's page and then reused.
	 */
	private int pagerHeight = 0;
	/**
	 * Read from preferences under SCREEN_WIDTH in the constructor and used as each page's maximum
	 * width.
	 */
	private int	screenWidth = 0;
	private int	screenHeight = 0;
	private ImageView[] indicators;
	
	public AdPagerAdapter(List<StudyNews> newsList,Context context,ViewPager viewPager, ImageView[] indicators){
		this.newsList=newsList;
		this.context = context;
		this.viewPager = viewPager;
		this.indicators = indicators;
		// Pages show the same default drawable while loading, for an empty URI and on failure;
		// RGB_565 stores two bytes per pixel instead of four.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.andr_newsdef_big)
		.showImageForEmptyUri(R.drawable.andr_newsdef_big)
		.showImageOnFail(R.drawable.andr_newsdef_big) //设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)//设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)//图片裁剪显示方式
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		screenWidth = PreferencesUtils.getSharePreInt(context, "SCREEN_WIDTH");
		screenHeight = PreferencesUtils.getSharePreInt(context, "SCREEN_HEIGHT");
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	@Override
	public int getCount() {
		// Example: 3 items give 5 pages (one padding page at each end), 1 item gives a single page
		// with no padding, and an empty list gives none.
		return newsList.size() > 1 ? newsList.size() + 2 : newsList.size() == 1 ? 1:0;
	}

	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
		// replaced news list is shown in full.
		return POSITION_NONE;
	}
	
	class ActivityInfo {
		private String activityId;

		public String getActivityId() {
			return activityId;
		}

		public void setActivityId(String activityId) {
			this.activityId = activityId;
		}
		
	}
	@SuppressLint("NewApi")
	public Object instantiateItem(ViewGroup container, int position) {
		int index;
		// Maps padded positions back to list indexes: with 3 items, positions 0 to 4 map to 2, 0,
		// 1, 2, 0. With one item, position 0 maps to index 0.
		if (position == 0) {
			index = newsList.size() - 1;
        }else if(position==newsList.size()+1){
        	index=0;
        }else{
        	index = position - 1; 
        }
		
		// A single item hides the first six indicator views, so the array must hold at least six
		// entries.
		if (newsList.size() == 1) {
			for (int i = 0; i < 6; i++)
				indicators[i].setVisibility(View.GONE);
		}
		ImageView view = new ImageView(context);
		view.setAdjustViewBounds(true);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		view.setLayoutParams(params);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		/*
		 * 意图: 显示本地图片,则显示, 显示网络图片, 则下载,  
		 * 并缓存, 下次直接显示缓存图片
		 */
		view.setMaxWidth(screenWidth);
		// Caps the height at 4/9 of the width; for example, a width of 1080 gives 480.
		view.setMaxHeight((int)(view.getMaxWidth()*4/9.0));
		final StudyNews studyNews = newsList.get(index);
		if(!StringUtils.isNullOrEmpty(studyNews.getImageBmp()) && !studyNews.getImageBmp().startsWith("http://") && !studyNews.getImageBmp().startsWith("https://")){
			ImageLoader.getInstance().displayImage("file://" + studyNews.getImageBmp(), view, imageOptions);
		}else{
			ImageLoader.getInstance().displayImage(studyNews.getImgUrl() , view, imageOptions);
		}
		// Only the first item's page touches the pager height, and pagerHeight is computed only
		// while it is still 0; the height is written into the pager's existing layout params
		// object.
		if(index == 0){
			view.measure(0, 0);
			if(pagerHeight == 0)
				pagerHeight = (int)(view.getMaxWidth()*4/9.0);
			
			ViewGroup.LayoutParams adParams = viewPager.getLayoutParams();
			adParams.height = pagerHeight;
		}
		
		final String url = studyNews.getContentUrl();
		// Captured by the click listener, so a tap follows the same decision that was made while
		// building the page.
		final boolean isModelPlayer = url.contains("filetype=modelplayer");
		try {
			if (isModelPlayer) {
				String cdata = null;
				// Everything after the first "&data=" is parsed as JSON. If that marker is
				// missing, the [1] index throws ArrayIndexOutOfBoundsException, which is caught
				// below.
				cdata = url.split("&data=")[1];
				JSONObject obj = new JSONObject(cdata);
				JSONObject dataObj = obj.getJSONObject("data");
				activityInfo = new ActivityInfo();
				// The activity id is read from the nested "data" object of that JSON.
				activityInfo.setActivityId(PreferencesUtils.isNull(dataObj,
						"activity_id"));
				// Each page keeps its own activity id in its view tag for the click.
				view.setTag(activityInfo.getActivityId());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A blank content URL makes the tap do nothing. For a model player, the activity
				// id comes from the tapped view's tag, which stays unset if parsing the URL
				// failed.
				if (studyNews.getContentUrl().trim().length() > 0
						&& isModelPlayer) {
					Intent modelIntent = new Intent(context,
							EventsReplyActivity.class);
					modelIntent.putExtra("activityId", (String) v.getTag());
					context.startActivity(modelIntent);
				} else if (studyNews.getContentUrl().trim().length() > 0
						&& !isModelPlayer) {
					Intent intent = new Intent(context, WebviewActivity.class);
					intent.putExtra("title", "详情");
					intent.putExtra("url", studyNews.getContentUrl());
					intent.putExtra("canComplaint", true);
					context.startActivity(intent);
				}
			}
		});
        
		/*
		 * 添加图片视图
		 */
		container.addView(view, 0);
		// The view itself is the page key, which isViewFromObject and destroyItem rely on.
		return view; 
	}

	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}
	
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}
	
	/**
	 * No pager state is kept, so there is nothing for restoreState to apply.
	 */
	public Parcelable saveState() {
		return null;
	}

}
