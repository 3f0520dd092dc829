/*
 * Builds each row of a home-page list from a HotItem. A row has a header with a logo, a title and
 * a "more" link. Its body is either an "info" layout with one picture on the right, or a publisher
 * header with a picture grid. Its footer holds up to three link labels. getView inflates a row, or
 * reuses one through a HotViewHolder, then bindItem and bindFoot set what is visible and what text
 * it shows. bindLink makes a view clickable from the URL in its tag and passes that URL to
 * MenuItemControl.parse2Business. Rows are recycled, so the bind steps set visibility explicitly
 * in both directions.
 */
package com.mx.garrano.homepage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.conmon.Constants;
import com.mx.garrano.R;
import com.mx.garrano.homepage.HotPicTool;
import com.mx.garrano.homepage.bean.HotFootItem;
import com.mx.garrano.homepage.bean.HotItem;
import com.mx.garrano.homepage.bean.HotPicItem;
import com.mx.garrano.menupower.MenuItemControl;
import com.mx.garrano.view.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.jivesoftware.smack.util.StringUtils;

public class HotAdapter extends BaseAdapter {
	/**
	 * Rows are read from this list in position order. Both the constructor and setData assign the
	 * caller's list reference, so later changes the caller makes to that list are what the adapter
	 * reads.
	 */
	private ArrayList<HotItem> items = new ArrayList<HotItem>();
	private Context context;
	private DisplayImageOptions logoOptions;
	private DisplayImageOptions picOptions;
	private DisplayImageOptions avatarOptions;
	public HotAdapter(Context context, ArrayList<HotItem> items) {
		this.context = context;
		this.items = items;
		
		// Logos and post pictures use the same default image while loading, for an empty URI and
		// on failure. Both are cached in memory and on disk.
		logoOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.andr_newsdef_sma)
				.showImageForEmptyUri(R.drawable.andr_newsdef_sma)
				.showImageOnFail(R.drawable.andr_newsdef_sma)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		picOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.andr_newsdef_sma)
				.showImageForEmptyUri(R.drawable.andr_newsdef_sma)
				.showImageOnFail(R.drawable.andr_newsdef_sma)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		// Avatars show no placeholder while loading. They fall back to head_boy_circle only for an
		// empty URI or a failed load, and are drawn with 90 px rounded corners.
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.head_boy_circle)
				.showImageOnFail(R.drawable.head_boy_circle)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(90))
				.build();
	}
	
	/**
	 * Holds a row's child views. They are looked up once when the row is inflated and recovered
	 * from the row's tag when it is recycled.
	 */
	class HotViewHolder {
		LinearLayout headLayout;
		LinearLayout publishTopLayout;
		LinearLayout contentLayout;
		LinearLayout contentTextLayout;
		LinearLayout footLayout;

		ImageView headLogo;
		ImageView headMore;
		ImageView publishAvatar;
		ImageView rightPic;
		MyGridView picGrid;

		TextView headTitle;
		TextView headMoreText;
		TextView publishName;
		TextView publishTime;
		TextView title;
		TextView content;

		TextView footLeft;
		TextView footCenter;
		TextView footRight;
		RelativeLayout footLeftLayout;
		RelativeLayout footCenterLayout;
		RelativeLayout footRightLayout;
	}
	
	/**
	 * Reads the target URL from the view's own tag, so the caller must set the tag first. A null
	 * or empty tag makes the view non-focusable and non-clickable. Any other value gets a listener
	 * that passes the link to MenuItemControl.parse2Business.
	 */
	private void bindLink(View v) {
		// Captured as final, so the listener keeps the link from this bind even if the view's tag
		// changes later.
		final String link = (String) v.getTag();
		if (link == null || link.length() == 0) {
			v.setFocusable(false);
			v.setClickable(false);
		} else {
			v.setFocusable(true);
			v.setClickable(true);
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new MenuItemControl(context).parse2Business(link);
				}
			});
		}
	}
	
	/**
	 * Stores forwardurl in the tag, where bindLink later reads it.
	 */
	private void bindFootItem(TextView tv, HotFootItem footItem) {
		tv.setText(footItem.content);
		tv.setTag(footItem.forwardurl);
	}
	
	/**
	 * Null and "" are handled the same way: the view is set to GONE and takes no space. Any other
	 * text sets VISIBLE again, which undoes a hide left on a recycled view by an earlier row.
	 */
	private void setTextOrHide(TextView tv, String text) {
		if (text == null || "".equals(text)) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(text);
		}
	}
	
	/**
	 * Shows one foot slot, with its text and its RelativeLayout: 0 is left, 1 is center, 2 is
	 * right. Any other value hides the whole footer. bindFoot passes only 0, 1 or 2.
	 */
	private void updateFootLayout(HotViewHolder holder, int location) {
		if (location == 0) {
			holder.footLeft.setVisibility(View.VISIBLE);
			holder.footCenter.setVisibility(View.GONE);
			holder.footRight.setVisibility(View.GONE);
			
			holder.footLeftLayout.setVisibility(View.VISIBLE);
			holder.footCenterLayout.setVisibility(View.GONE);
			holder.footRightLayout.setVisibility(View.GONE);
		} else if (location == 1) {
			holder.footLeft.setVisibility(View.GONE);
			holder.footCenter.setVisibility(View.VISIBLE);
			holder.footRight.setVisibility(View.GONE);
			
			holder.footLeftLayout.setVisibility(View.GONE);
			holder.footCenterLayout.setVisibility(View.VISIBLE);
			holder.footRightLayout.setVisibility(View.GONE);
		} else if (location == 2) {
			holder.footLeft.setVisibility(View.GONE);
			holder.footCenter.setVisibility(View.GONE);
			holder.footRight.setVisibility(View.VISIBLE);
			
			holder.footLeftLayout.setVisibility(View.GONE);
			holder.footCenterLayout.setVisibility(View.GONE);
			holder.footRightLayout.setVisibility(View.VISIBLE);
		} else {
			holder.footLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills the body. For type "info", the publisher header and the grid are hidden, and the first
	 * picture, if there is one, goes into rightPic, sized through HotPicTool with 3 and picscale.
	 * Any other type hides rightPic, shows the publisher header when head is present, and puts
	 * every picture in the grid.
	 */
	private void bindItem(HotViewHolder holder, HotItem item) {
		String type = item.getType();
		
		ArrayList<HotPicItem> pics = item.content.picList;
		// A null or empty picList counts as zero pictures, so the branches below never read from a
		// null list.
		int picCount = 0;
		if (pics != null && pics.size() != 0) {
			picCount = pics.size();
		}
		
		setTextOrHide(holder.title, item.content.title);
		setTextOrHide(holder.content, item.content.textcontent);
		// Set back to visible first because a recycled row may have hidden it. Only the non-info
		// branch hides it again, and only when both title and textcontent are empty.
		holder.contentTextLayout.setVisibility(View.VISIBLE);
		
		if ("info".equals(type)) {
			holder.publishTopLayout.setVisibility(View.GONE);
			holder.picGrid.setVisibility(View.GONE);
			
			if (picCount == 0) {
				holder.rightPic.setVisibility(View.GONE);
			} else {
				holder.rightPic.setVisibility(View.VISIBLE);
				HotPicTool.setPicSize(context, holder.rightPic, 3, item.content.picscale);
				ImageLoader.getInstance().displayImage(pics.get(0).url, holder.rightPic, picOptions);
			}			
		} else {
			holder.rightPic.setVisibility(View.GONE);
			// A null head, or one whose isNull returns true, hides the publisher header.
			if (item.head == null || item.head.isNull()) {
				holder.publishTopLayout.setVisibility(View.GONE);
			} else {
				ImageLoader.getInstance().displayImage(item.head.pic, holder.publishAvatar, avatarOptions);
				holder.publishName.setText(item.head.name);
				holder.publishTime.setText(item.head.time);	
				holder.publishTopLayout.setVisibility(View.VISIBLE);
			}
			
			if (StringUtils.isEmpty(item.content.title) && StringUtils.isEmpty(item.content.textcontent)) {
				holder.contentTextLayout.setVisibility(View.GONE);
			}
			if (picCount == 0) {
				holder.picGrid.setVisibility(View.GONE);
			} else {
				holder.picGrid.setVisibility(View.VISIBLE);				
				// The column count comes from HotPicTool.getNumColumns for the picture count. A
				// new HotPicAdapter is set on each bind, so the grid shows this item's pictures
				// and not a recycled row's.
				holder.picGrid.setNumColumns(HotPicTool.getNumColumns(pics.size()));
				
				HotPicAdapter adapter = new HotPicAdapter(context, pics, item.content.picscale);
				holder.picGrid.setAdapter(adapter);
			}			
		}
	}
	
	/**
	 * Places foot labels by how many there are and by their location. With no items, the footer is
	 * hidden and no links are bound. A single item goes to the slot its location names: "left",
	 * "right", or center for anything else. Two items fill left and right. If the first item's
	 * location is "left", it goes left and the second goes right; otherwise they swap, so [right,
	 * left] puts index 1 on the left. Three or more items show all three slots, and bindFootList
	 * places each one.
	 */
	private void bindFoot(HotViewHolder holder, ArrayList<HotFootItem> footItems) {
		if (footItems == null || footItems.size() == 0) {
			holder.footLayout.setVisibility(View.GONE);
			return;
		} else {
			// Shown explicitly because a recycled row may still have its footer hidden.
			holder.footLayout.setVisibility(View.VISIBLE);
		}
		
		if (footItems.size() == 1) {
			HotFootItem footItem = footItems.get(0);
			if ("left".equals(footItem.location)) {
				updateFootLayout(holder, 0);
				bindFootItem(holder.footLeft, footItem);
			} else if ("right".equals(footItem.location)) {
				updateFootLayout(holder, 2);
				setTextOrHide(holder.footRight, footItem.content);
				bindFootItem(holder.footRight, footItem);
			} else {
				updateFootLayout(holder, 1);
				bindFootItem(holder.footCenter, footItem);
			}
		} else if (footItems.size() == 2) {
			holder.footLeft.setVisibility(View.VISIBLE);
			holder.footCenter.setVisibility(View.GONE);
			holder.footRight.setVisibility(View.VISIBLE);
			
			holder.footLeftLayout.setVisibility(View.VISIBLE);
			holder.footCenterLayout.setVisibility(View.GONE);
			holder.footRightLayout.setVisibility(View.VISIBLE);
			
			if ("left".equals(footItems.get(0).location)) {
				bindFootItem(holder.footLeft, footItems.get(0));
				bindFootItem(holder.footRight, footItems.get(1));
			} else {
				bindFootItem(holder.footLeft, footItems.get(1));
				bindFootItem(holder.footRight, footItems.get(0));
			}			
		} else {
			holder.footLeft.setVisibility(View.VISIBLE);
			holder.footCenter.setVisibility(View.VISIBLE);
			holder.footRight.setVisibility(View.VISIBLE);
			
			holder.footLeftLayout.setVisibility(View.VISIBLE);
			holder.footCenterLayout.setVisibility(View.VISIBLE);
			holder.footRightLayout.setVisibility(View.VISIBLE);
			
			bindFootList(holder, footItems);
		}
		
		// 绑定链接
		bindLink(holder.footLeft);
		// bindLink reads each slot's tag, so these calls must come after the bindFootItem calls
		// above.
		bindLink(holder.footCenter);
		bindLink(holder.footRight);
	}

	/**
	 * Each item goes to the slot its location names. If several items share a location, the last
	 * one in the list takes that slot.
	 */
	private void bindFootList(HotViewHolder holder, ArrayList<HotFootItem> footItems) {
		for (int i = 0; i < footItems.size(); i++) {
			HotFootItem footItem = footItems.get(i);
			if ("left".equals(footItem.location)) {
				holder.footLeft.setText(footItem.content);
				bindFootItem(holder.footLeft, footItem);
			} else if ("right".equals(footItem.location)) {
				bindFootItem(holder.footRight, footItem);
			} else {
				bindFootItem(holder.footCenter, footItem);
			}
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public HotItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The layout is inflated only when there is no view to recycle. The HotViewHolder is kept in
	 * the row's tag. headMore and contentLayout get their tags before bindLink reads them. Clicks
	 * on those two views go to their own links, and a click elsewhere on the row opens the item's
	 * detailurl.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HotViewHolder holder;
		if (convertView == null) {
			holder = new HotViewHolder();
			convertView = View.inflate(context, R.layout.homepage_hot_lv_item, null);
			
			holder.headLayout = (LinearLayout)convertView.findViewById(R.id.ll_head);
			holder.publishTopLayout = (LinearLayout)convertView.findViewById(R.id.ll_publish_top);
			holder.contentLayout = (LinearLayout)convertView.findViewById(R.id.ll_content);
			holder.contentTextLayout = (LinearLayout)convertView.findViewById(R.id.ll_content_text);
			holder.footLayout = (LinearLayout)convertView.findViewById(R.id.ll_foot);
			
			holder.headLogo = (ImageView)convertView.findViewById(R.id.iv_head_logo);
			holder.headMore = (ImageView)convertView.findViewById(R.id.iv_head_more);
			holder.publishAvatar = (ImageView)convertView.findViewById(R.id.iv_publish);
			holder.rightPic = (ImageView)convertView.findViewById(R.id.iv_pic_right);
			holder.picGrid = (MyGridView)convertView.findViewById(R.id.gv_pics);
			
			holder.headTitle = (TextView)convertView.findViewById(R.id.tv_head_title);
			holder.headMoreText = (TextView)convertView.findViewById(R.id.tv_head_more);
			holder.publishName = (TextView)convertView.findViewById(R.id.tv_publish_name);
			holder.publishTime = (TextView)convertView.findViewById(R.id.tv_publish_time);
			holder.title = (TextView)convertView.findViewById(R.id.tv_title);
			holder.content = (TextView)convertView.findViewById(R.id.tv_content);
			
			holder.footLeft = (TextView)convertView.findViewById(R.id.tv_foot_left);
			holder.footCenter = (TextView)convertView.findViewById(R.id.tv_foot_center);
			holder.footRight = (TextView)convertView.findViewById(R.id.tv_foot_right);
			holder.footLeftLayout = (RelativeLayout)convertView.findViewById(R.id.rl_foot_left);
			holder.footCenterLayout = (RelativeLayout)convertView.findViewById(R.id.rl_foot_center);
			holder.footRightLayout = (RelativeLayout)convertView.findViewById(R.id.rl_foot_right);
			
			convertView.setTag(holder);
		} else {
			holder = (HotViewHolder)convertView.getTag();
		}
		
		final HotItem item = getItem(position);
		
		// The item's logo path is appended to Constants.BUSINESS_URL to form the image URL.
		ImageLoader.getInstance().displayImage(Constants.BUSINESS_URL + item.getLogo(), holder.headLogo, logoOptions);
		holder.headTitle.setText(item.getTitle());
		holder.headMore.setTag(item.getMoreurl());
		bindLink(holder.headMore);
		
		bindItem(holder, item);
		bindFoot(holder, item.footItems);
		
		holder.contentLayout.setTag(item.content.contenturl);
		bindLink(holder.contentLayout);
		
		// A new listener is set on each bind, so a recycled row opens the detail URL of the item
		// it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new MenuItemControl(context).parse2Business(item.getDetailurl());
			}
		});
		
		return convertView;
	}
	
	/**
	 * Replaces the list reference only and does not refresh the view, so the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void setData(ArrayList<HotItem> items) {
		this.items = items;
	}
}
