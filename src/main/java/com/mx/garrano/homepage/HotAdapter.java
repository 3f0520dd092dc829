/*
 * Binds feed cards made of a header with a logo, a title and a "more" icon, then a content block,
 * then a footer with up to three slots. Content is laid out by type: "info" cards show at most one
 * picture at the right, while other types show an optional publisher row and a picture grid. Click
 * targets carry their forward url in the view tag. The tag is set first, then bindForwardClick
 * reads it and attaches a HotForwardClickListener only for a non-empty url, so the two calls must
 * stay in that order. The whole card also gets a HotItemClickListener.
 */
package com.mx.garrano.homepage;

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
import com.mx.garrano.view.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.jivesoftware.smack.util.StringUtils;

public class HotAdapter extends BaseAdapter {

	Context context;
	private ArrayList<HotItem> items = new ArrayList<HotItem>();
	
	private DisplayImageOptions stubOptions;
	private DisplayImageOptions picOptions;
	private DisplayImageOptions avatarOptions;
	
	public HotAdapter(Context context, ArrayList<HotItem> items) {
		super();
		this.context = context;
		this.items = items;
		
		// stubOptions and picOptions are built identically: a small placeholder while loading, for
		// an empty uri and on failure, with caching in memory and on disk.
		stubOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.andr_newsdef_sma)
		.showImageForEmptyUri(R.drawable.andr_newsdef_sma)
		.showImageOnFail(R.drawable.andr_newsdef_sma)
		.cacheInMemory().cacheOnDisc()
		.build();
		
		picOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.andr_newsdef_sma)
		.showImageForEmptyUri(R.drawable.andr_newsdef_sma)
		.showImageOnFail(R.drawable.andr_newsdef_sma)
		.cacheInMemory().cacheOnDisc()
		.build();
		
		// Avatars have no loading placeholder and are drawn with 90 px rounded corners.
		avatarOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.head_boy_circle)
		.showImageOnFail(R.drawable.head_boy_circle)
		.cacheInMemory().cacheOnDisc()
		.displayer(new RoundedBitmapDisplayer(90))
		.build();
	}
	
	public void setData(ArrayList<HotItem> items){
		this.items = items;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotViewHolder holder = null;
		if(convertView == null){
			holder = new HotViewHolder();
			convertView = View.inflate(context, R.layout.homepage_hot_lv_item, null);
			holder.headLayout = (LinearLayout) convertView.findViewById(R.id.ll_head);
			holder.publishTopLayout = (LinearLayout) convertView.findViewById(R.id.ll_publish_top);
			holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
			holder.contentTextLayout = (LinearLayout) convertView.findViewById(R.id.ll_content_text);
			holder.footLayout = (LinearLayout) convertView.findViewById(R.id.ll_foot);
			holder.headLogo = (ImageView) convertView.findViewById(R.id.iv_head_logo);
			holder.headMoreIcon = (ImageView) convertView.findViewById(R.id.iv_head_more);
			holder.publishIcon = (ImageView) convertView.findViewById(R.id.iv_publish);
			holder.rightPicIcon = (ImageView) convertView.findViewById(R.id.iv_pic_right);
			holder.picGrid = (MyGridView) convertView.findViewById(R.id.gv_pics);
			holder.headTitle = (TextView) convertView.findViewById(R.id.tv_head_title);
			holder.headMoreText = (TextView) convertView.findViewById(R.id.tv_head_more);
			holder.publishName = (TextView) convertView.findViewById(R.id.tv_publish_name);
			holder.publishTime = (TextView) convertView.findViewById(R.id.tv_publish_time);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
			holder.footLeftText = (TextView) convertView.findViewById(R.id.tv_foot_left);
			holder.footCenterText = (TextView) convertView.findViewById(R.id.tv_foot_center);
			holder.footRightText = (TextView) convertView.findViewById(R.id.tv_foot_right);
			holder.footLeftLayout = (RelativeLayout) convertView.findViewById(R.id.rl_foot_left);
			holder.footCenterLayout = (RelativeLayout) convertView.findViewById(R.id.rl_foot_center);
			holder.footRightLayout = (RelativeLayout) convertView.findViewById(R.id.rl_foot_right);
			
			convertView.setTag(holder);
		}else{
			holder = (HotViewHolder) convertView.getTag();
		}
		
		HotItem item = getItem(position);
		
		// The logo is always joined to Constants.BUSINESS_URL, with no check for an absolute url.
		ImageLoader.getInstance().displayImage(Constants.BUSINESS_URL + item.getLogo(), holder.headLogo, stubOptions);
		holder.headTitle.setText(item.getTitle());
		holder.headMoreIcon.setTag(item.getMoreurl());
		bindForwardClick(holder.headMoreIcon);
		bindContent(holder, item);
		bindFoot(holder, item.footItems);
		
		// The content block forwards to the content url; an empty url leaves the block
		// unclickable.
		holder.contentLayout.setTag(item.content.contenturl);
		bindForwardClick(holder.contentLayout);
		
		convertView.setOnClickListener(new HotItemClickListener(this, item));
		return convertView;
	}
	
	private void bindContent(HotViewHolder holder, HotItem item){
		String type = item.getType();
		ArrayList<HotPicItem> picList = item.content.picList;
		// picCount stays 0 for a null or empty list, so the branches below never read picList in
		// that case.
		int picCount = 0;
		if(picList != null && picList.size() != 0){
			picCount = picList.size();
		}
		setTextOrHide(holder.titleView, item.content.title);
		setTextOrHide(holder.contentView, item.content.textcontent);
		// Reset to visible before the type branch, since a recycled view may have been hidden by a
		// non-info card.
		holder.contentTextLayout.setVisibility(View.VISIBLE);
		
		// For "info" cards only the first picture of the list is shown.
		if("info".equals(type)){
			holder.publishTopLayout.setVisibility(View.GONE);
			holder.picGrid.setVisibility(View.GONE);
			if(picCount == 0){
				holder.rightPicIcon.setVisibility(View.GONE);
			}else{
				holder.rightPicIcon.setVisibility(View.VISIBLE);
				HotPicTool.setPicSize(context, holder.rightPicIcon, 3, item.content.picscale);
				ImageLoader.getInstance().displayImage(picList.get(0).url, holder.rightPicIcon, picOptions);
			}
		}else{
			holder.rightPicIcon.setVisibility(View.GONE);
			// The publisher row needs a non-null head whose isNull() returns false.
			if(item.head != null && !item.head.isNull()){
				ImageLoader.getInstance().displayImage(item.head.pic, holder.publishIcon, avatarOptions);
				holder.publishName.setText(item.head.name);
				holder.publishTime.setText(item.head.time);
				holder.publishTopLayout.setVisibility(View.VISIBLE);
			}else{
				holder.publishTopLayout.setVisibility(View.GONE);
			}
			// Hides the whole text block only when both the title and the text are empty;
			// setTextOrHide above has already hidden each empty field on its own.
			if(StringUtils.isEmpty(item.content.title) && StringUtils.isEmpty(item.content.textcontent)){
				holder.contentTextLayout.setVisibility(View.GONE);
			}
			if(picCount == 0){
				holder.picGrid.setVisibility(View.GONE);
			}else{
				holder.picGrid.setVisibility(View.VISIBLE);
				// A new HotPicAdapter is built on every bind, with the column count chosen by
				// HotPicTool from the number of pictures.
				holder.picGrid.setNumColumns(HotPicTool.getNumColumns(picList.size()));
				HotPicAdapter picAdapter = new HotPicAdapter(context, picList, item.content.picscale);
				holder.picGrid.setAdapter(picAdapter);
			}
		}
		
	}
	
	private void setTextOrHide(TextView view, String text){
		// Null and "" hide the view; any other text, even whitespace, is shown.
		if(text == null || "".equals(text)){
			view.setVisibility(View.GONE);
		}else{
			view.setVisibility(View.VISIBLE);
			view.setText(text);
		}
	}
	
	/**
	 * A null or empty footItems hides the footer and binds nothing.
	 */
	private void bindFoot(HotViewHolder holder, ArrayList<HotFootItem> footItems){
		if(footItems == null || footItems.size() == 0){
			holder.footLayout.setVisibility(View.GONE);
			return;
		}else{
			holder.footLayout.setVisibility(View.VISIBLE);
		}
		
		// 如果有一个数据
		if(footItems.size() == 1){
			HotFootItem foot = footItems.get(0);
			// With one item, the location picks a single slot: "left" uses flag 0, "right" uses
			// flag 2, and anything else, including "", goes to the center with flag 1.
			if("left".equals(foot.location)){
				setFootLayout(holder, 0);
				bindFootText(holder.footLeftText, foot);
			}else if("right".equals(foot.location)){
				setFootLayout(holder, 2);
				// setFootLayout has just made the right text visible, so this hides it again when
				// the content is empty; bindFootText then sets the same text plus the url tag.
				setTextOrHide(holder.footRightText, foot.content);
				bindFootText(holder.footRightText, foot);
			}else{
				setFootLayout(holder, 1);
				bindFootText(holder.footCenterText, foot);
			}
		}else if(footItems.size() == 2){
			// With two items the center slot is hidden. When the first item is not "left" the pair
			// is swapped, so a first item at "right" with a second at "left" still lands left and
			// right.
			holder.footLeftText.setVisibility(View.VISIBLE);
			holder.footCenterText.setVisibility(View.GONE);
			holder.footRightText.setVisibility(View.VISIBLE);
			holder.footLeftLayout.setVisibility(View.VISIBLE);
			holder.footCenterLayout.setVisibility(View.GONE);
			holder.footRightLayout.setVisibility(View.VISIBLE);
			
			if("left".equals(footItems.get(0).location)){
				bindFootText(holder.footLeftText, footItems.get(0));
				bindFootText(holder.footRightText, footItems.get(1));
			}else{
				bindFootText(holder.footLeftText, footItems.get(1));
				bindFootText(holder.footRightText, footItems.get(0));
			}
			
		}else{
			holder.footLeftText.setVisibility(View.VISIBLE);
			holder.footCenterText.setVisibility(View.VISIBLE);
			holder.footRightText.setVisibility(View.VISIBLE);
			holder.footLeftLayout.setVisibility(View.VISIBLE);
			holder.footCenterLayout.setVisibility(View.VISIBLE);
			holder.footRightLayout.setVisibility(View.VISIBLE);

			// Three or more items show all three slots and place each item by its location. When
			// several items share a slot, the last one's text and url stay, and an unknown
			// location goes to the center.
			bindFootItems(holder, footItems);
		}
		
		// Runs after all slots are bound, so each text view picks up its new tag; hidden slots are
		// bound too.
		bindForwardClick(holder.footLeftText);
		bindForwardClick(holder.footCenterText);
		bindForwardClick(holder.footRightText);
	}
	
	private void bindFootItems(HotViewHolder holder, ArrayList<HotFootItem> footItems){
		for(int i=0; i<footItems.size(); i++){
			HotFootItem foot = footItems.get(i);
			if("left".equals(foot.location)){
				holder.footLeftText.setText(foot.content);
				bindFootText(holder.footLeftText, foot);
			}else if("right".equals(foot.location)){
				bindFootText(holder.footRightText, foot);
			}else{
				bindFootText(holder.footCenterText, foot);
			}
		}
	}
	
	/**
	 * Flags 0, 1 and 2 show only the left, center or right slot; any other value hides the whole
	 * footer.
	 */
	private void setFootLayout(HotViewHolder holder, int flag){
		if(flag == 0){
			holder.footLeftText.setVisibility(View.VISIBLE);
			holder.footCenterText.setVisibility(View.GONE);
			holder.footRightText.setVisibility(View.GONE);
			holder.footLeftLayout.setVisibility(View.VISIBLE);
			holder.footCenterLayout.setVisibility(View.GONE);
			holder.footRightLayout.setVisibility(View.GONE);
		}else if(flag == 1){
			holder.footLeftText.setVisibility(View.GONE);
			holder.footCenterText.setVisibility(View.VISIBLE);
			holder.footRightText.setVisibility(View.GONE);
			holder.footLeftLayout.setVisibility(View.GONE);
			holder.footCenterLayout.setVisibility(View.VISIBLE);
			holder.footRightLayout.setVisibility(View.GONE);
		}else if(flag == 2){
			holder.footLeftText.setVisibility(View.GONE);
			holder.footCenterText.setVisibility(View.GONE);
			holder.footRightText.setVisibility(View.VISIBLE);
			holder.footLeftLayout.setVisibility(View.GONE);
			holder.footCenterLayout.setVisibility(View.GONE);
			holder.footRightLayout.setVisibility(View.VISIBLE);
		}else{
			holder.footLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The url tag stored here is what bindForwardClick reads afterwards.
	 */
	private void bindFootText(TextView view, HotFootItem foot){
		view.setText(foot.content);
		view.setTag(foot.forwardurl);
	}
	
	/**
	 * Reads the url from the view tag, so the tag must already be set. A null or empty url makes
	 * the view neither focusable nor clickable.
	 */
	private void bindForwardClick(final View view){
		final String forwardUrl = (String) view.getTag();
		if(forwardUrl == null || forwardUrl.length() == 0){
			view.setFocusable(false);
			view.setClickable(false);
		}else{
			view.setFocusable(true);
			view.setClickable(true);
			view.setOnClickListener(new HotForwardClickListener(this, forwardUrl));
		}		
	}
	
	class HotViewHolder{
		LinearLayout headLayout;
		LinearLayout publishTopLayout;
		LinearLayout contentLayout;
		LinearLayout contentTextLayout;
		LinearLayout footLayout;
		
		ImageView headLogo;
		ImageView headMoreIcon;
		ImageView publishIcon;
		ImageView rightPicIcon;
		
		TextView headTitle;
		TextView headMoreText;
		TextView publishName;
		TextView publishTime;
		TextView titleView;
		TextView contentView;
		
		MyGridView picGrid;
		
		TextView footLeftText;
		TextView footCenterText;
		TextView footRightText;
		
		RelativeLayout footLeftLayout;
		RelativeLayout footCenterLayout;
		RelativeLayout footRightLayout;
	}

}
