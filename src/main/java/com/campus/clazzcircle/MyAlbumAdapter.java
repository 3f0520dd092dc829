/*
 * Binds a list of FriendModel posts to album rows, where each row has a date header, up to four
 * image thumbnails, an optional share card, an optional video cover and the text content. getView
 * reuses recycled rows through an AlbumItemHolder stored in the view tag. Because rows are reused,
 * every bind sets the visibility of each optional block explicitly, so nothing left over from an
 * earlier item shows. Image loading goes through the shared ImageLoader with one of three
 * DisplayImageOptions, chosen by what is being shown. Callers own the list through getList and
 * setList.
 */
package com.campus.clazzcircle;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.activity.WebviewActivity;
import com.campus.myinfo.ShareOperator;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class MyAlbumAdapter extends BaseAdapter {

	/**
	 * Kept so the share click handler can build and start the WebviewActivity intent.
	 */
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Backing list for every adapter method; getList hands out this same instance, and setList
	 * swaps it for another.
	 */
	private List<FriendModel> items = new ArrayList<FriendModel>();
	public DisplayImageOptions optionsOne;
	public DisplayImageOptions optionsVideo;
	public DisplayImageOptions optionShare;
	/**
	 * Edge length in pixels of a large tile, from 86dp; also the full height of a tall tile in the
	 * two- and three-image layouts.
	 */
	private int singlePicSize;
	/**
	 * Edge length in pixels of a small tile, from 42dp, used for the half-width columns and the
	 * 2x2 grid.
	 */
	private int multiPicSize;
	
	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	private class AlbumItemHolder{
		public TextView paddingTopText;
		public RelativeLayout dateContainer;
		public TextView dayText;
		public TextView monthText;
		public TextView yearText;
		public LinearLayout picsContainer;
		public LinearLayout secondColPics;
		public ImageView firstPic;
		public ImageView secondPic;
		public ImageView thirdPic;
		public ImageView forthPic;
		public RelativeLayout videoLayout;
		public ImageView videoPic;
		public TextView contentText;
		public TextView picNumText;
		public LinearLayout contentContainer;
		public TextView shareContentText;
		public ImageView shareImage;
		public LinearLayout shareContainer;
	}
	
	public MyAlbumAdapter(Context context){
		singlePicSize = PreferencesUtils.dip2px(context, 86);
		multiPicSize = PreferencesUtils.dip2px(context, 42);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// The three option sets differ only in the placeholder drawable shown while loading, for
		// an empty URI and on failure. All three stretch to the view's exact size and cache in
		// both memory and disk.
		optionsOne = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 缩放
		.showImageOnLoading(R.drawable.add_format_down)
		.showImageForEmptyUri(R.drawable.add_format_down)
		.showImageOnFail(R.drawable.add_format_down)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		
		optionsVideo = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 缩放
		.showImageOnLoading(R.drawable.cir_cover1)
		.showImageForEmptyUri(R.drawable.cir_cover1)
		.showImageOnFail(R.drawable.cir_cover1)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		
		optionShare = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 缩放
		.showImageOnLoading(R.drawable.cir_share_default)
		.showImageForEmptyUri(R.drawable.cir_share_default)
		.showImageOnFail(R.drawable.cir_share_default)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	}
	
	/**
	 * Writes a width and height in pixels into the view's existing params. The cast means the
	 * view's parent must be a LinearLayout, or a ClassCastException is thrown.
	 */
	private void setViewSize(View view, int sizeW, int sizeH){
		LinearLayout.LayoutParams Params = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		Params.height = sizeH;
		Params.width = sizeW;
		view.setLayoutParams(Params);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id changes whenever items are inserted or removed
		// ahead of it.
		return position;
	}
	
	/**
	 * Returns the live backing list; changes the caller makes to it show up in the adapter only
	 * after notifyDataSetChanged.
	 */
	public List<FriendModel> getList(){
		return items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumItemHolder holder;
		if (convertView == null){
			// Inflated with a null parent, so the row's own root layout params from the XML are
			// not applied.
			convertView = inflater.inflate(R.layout.friend_album_item, null);
			holder = new AlbumItemHolder();
			holder.paddingTopText = (TextView) convertView.findViewById(R.id.tv_paddingtop);
			holder.dateContainer = (RelativeLayout) convertView.findViewById(R.id.rl_date_container);
			holder.dayText = (TextView) convertView.findViewById(R.id.tv_day);
			holder.monthText = (TextView) convertView.findViewById(R.id.tv_month);
			holder.yearText = (TextView) convertView.findViewById(R.id.tv_year);
			holder.picsContainer = (LinearLayout) convertView.findViewById(R.id.ll_pics_container);
			holder.secondColPics = (LinearLayout) convertView.findViewById(R.id.ll_secondcol_pics);
			holder.firstPic = (ImageView) convertView.findViewById(R.id.iv_first_pic);
			holder.secondPic = (ImageView) convertView.findViewById(R.id.iv_second_pic);
			holder.thirdPic = (ImageView) convertView.findViewById(R.id.iv_third_pic);
			holder.forthPic = (ImageView) convertView.findViewById(R.id.iv_forth_pic);
			holder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.layout_video);
			holder.videoPic = (ImageView) convertView.findViewById(R.id.iv_video_pic);
			holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
			holder.picNumText = (TextView) convertView.findViewById(R.id.tv_pic_num);
			holder.contentContainer = (LinearLayout) convertView.findViewById(R.id.ll_content_container);
			holder.shareContentText = (TextView) convertView.findViewById(R.id.tv_share_content);
			holder.shareImage = (ImageView) convertView.findViewById(R.id.iv_share_imgurl);
			holder.shareContainer = (LinearLayout) convertView.findViewById(R.id.ll_share_content);
			convertView.setTag(holder);
		}else{
			holder = (AlbumItemHolder) convertView.getTag();
		}
		
		final FriendModel item = items.get(position);
		// Header rule: the first row always shows the date block and top padding. Each later row
		// hides them when Utils.compare2Day returns true for the previous item's and this item's
		// create times. INVISIBLE keeps the date column's width, so content stays aligned under
		// earlier rows, while the padding text is removed with GONE.
		if (position > 0){
			FriendModel beforeItem = items.get(position - 1);
			if (Utils.compare2Day(beforeItem.getCreateTime(), item.getCreateTime())){
				holder.dateContainer.setVisibility(View.INVISIBLE);
				holder.paddingTopText.setVisibility(View.GONE);
			}else{
				holder.dateContainer.setVisibility(View.VISIBLE);
				holder.paddingTopText.setVisibility(View.VISIBLE);
			}
		}else{
			holder.paddingTopText.setVisibility(View.VISIBLE);
			holder.dateContainer.setVisibility(View.VISIBLE);
		}
		
		String formatedDate = Utils.getFormatDate(item.getCreateTime());//yyyy-MM-dd
		// Reset to hidden on every bind, because a recycled row may still show a year from an
		// earlier item.
		holder.yearText.setVisibility(View.GONE);
		// A two-character result from Utils.getFormatDate goes straight into the day field with no
		// month or year. Any other result is sliced by fixed positions: characters 0 to 3 are the
		// year, 5 to 6 the month and 8 to 9 the day. So it must be at least ten characters long,
		// or substring throws.
		if (formatedDate.length() == 2){
			holder.monthText.setVisibility(View.GONE);
			holder.dayText.setText(formatedDate);
			holder.dayText.setTextSize(30.0f);
			
		}else{
			holder.monthText.setVisibility(View.VISIBLE);
			String year = formatedDate.substring(0, 4);
			String month = formatedDate.substring(5, 7);
			String day = formatedDate.substring(8, 10);
			holder.dayText.setText(day);
			holder.dayText.setTextSize(30.0f);
			holder.monthText.setText(Utils.formatMonth(month));
			boolean compare2Year = Utils.compare2CurrentYear(year);
			// The year label appears only when Utils.compare2CurrentYear returns false for the
			// parsed year.
			if (!compare2Year){
				holder.yearText.setVisibility(View.VISIBLE);
				holder.yearText.setText(year + "年");
			}
		}
		
		// Only resource type 6 shows the share card; every other type hides it. A click listener
		// left on a recycled row therefore sits on a hidden view.
		if (item.getResourceType() == 6){
			holder.shareContainer.setVisibility(View.VISIBLE);
			holder.shareContentText.setText(item.getShareContent());
			ImageLoader.getInstance().displayImage(item.getShareImgurl(),
					holder.shareImage, optionShare);
			// A new listener is attached on each bind, replacing the one from the row's earlier
			// item. It captures the final item, so it opens that item's share URL and JSON.
			holder.shareContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, WebviewActivity.class);
					intent.putExtra("title", "分享");
					intent.putExtra("FromFlag", "circle");
				    intent.putExtra("url", item.getShareContenturl());
					intent.putExtra("dataJson", ShareOperator.friend2ShareJson(item));
					intent.putExtra("canComplaint", true);

					context.startActivity(intent);
				}
			});
		}else{
			holder.shareContainer.setVisibility(View.GONE);
		}
		
		// Layout by image count: one image fills a single large square and hides the second
		// column. Two images become two tall half-width tiles side by side. Three give one tall
		// tile on the left and two small stacked tiles on the right. Four or more make a 2x2 grid
		// of small tiles; for example, seven images show the first four, and the count label reads
		// 7.
		if (item.getImgcontentList() == null || item.getImgcontentList().size() == 0){
			holder.picsContainer.setVisibility(View.GONE);
			holder.picNumText.setVisibility(View.GONE);
		}else{
			holder.picsContainer.setVisibility(View.VISIBLE);
			if (item.getImgcontentList().size() == 1){
				holder.picNumText.setVisibility(View.GONE);
				// The one-image branch leaves forthPic alone, because hiding secondColPics already
				// hides the third and fourth tiles with it.
				holder.secondPic.setVisibility(View.GONE);
				holder.secondColPics.setVisibility(View.GONE);
				setViewSize(holder.firstPic, singlePicSize, singlePicSize);
				ImageLoader.getInstance().displayImage(item.getImgcontentList().get(0),
						holder.firstPic,
						optionsOne);
			}else if (item.getImgcontentList().size() == 2){
				holder.picNumText.setVisibility(View.VISIBLE);
				holder.picNumText.setText("共2张");
				holder.secondPic.setVisibility(View.GONE);
				holder.secondColPics.setVisibility(View.VISIBLE);
				holder.forthPic.setVisibility(View.GONE);
				setViewSize(holder.firstPic, multiPicSize, singlePicSize);
				setViewSize(holder.thirdPic, multiPicSize, singlePicSize);
				ImageLoader.getInstance().displayImage(item.getImgcontentList().get(0),
						holder.firstPic,
						optionsOne);
				ImageLoader.getInstance().displayImage(item.getImgcontentList().get(1),
						holder.thirdPic,
						optionsOne);
			}else if (item.getImgcontentList().size() == 3){
				holder.picNumText.setVisibility(View.VISIBLE);
				holder.picNumText.setText("共3张");
				holder.secondPic.setVisibility(View.GONE);
				holder.secondColPics.setVisibility(View.VISIBLE);
				holder.forthPic.setVisibility(View.VISIBLE);
				setViewSize(holder.firstPic, multiPicSize, singlePicSize);
				setViewSize(holder.thirdPic, multiPicSize, multiPicSize);
				setViewSize(holder.forthPic, multiPicSize, multiPicSize);
				ImageLoader.getInstance().displayImage(item.getImgcontentList().get(0),
						holder.firstPic,
						optionsOne);
				ImageLoader.getInstance().displayImage(item.getImgcontentList().get(1),
						holder.thirdPic,
						optionsOne);
				ImageLoader.getInstance().displayImage(item.getImgcontentList().get(2),
						holder.forthPic,
						optionsOne);
			}else if (item.getImgcontentList().size() >= 4){
				holder.picNumText.setVisibility(View.VISIBLE);
				holder.picNumText.setText("共" + item.getImgcontentList().size() + "张");
				holder.secondPic.setVisibility(View.VISIBLE);
				holder.secondColPics.setVisibility(View.VISIBLE);
				holder.forthPic.setVisibility(View.VISIBLE);
				setViewSize(holder.firstPic, multiPicSize, multiPicSize);
				setViewSize(holder.secondPic, multiPicSize, multiPicSize);
				setViewSize(holder.thirdPic, multiPicSize, multiPicSize);
				setViewSize(holder.forthPic, multiPicSize, multiPicSize);
				ImageLoader.getInstance().displayImage(item.getImgcontentList().get(0),
						holder.firstPic,
						optionsOne);
				ImageLoader.getInstance().displayImage(item.getImgcontentList().get(1),
						holder.secondPic,
						optionsOne);
				ImageLoader.getInstance().displayImage(item.getImgcontentList().get(2),
						holder.thirdPic,
						optionsOne);
				ImageLoader.getInstance().displayImage(item.getImgcontentList().get(3),
						holder.forthPic,
						optionsOne);
			}
		}
		
		// The video cover shows only when videocontent is neither null nor empty. The thumbnail
		// comes from videoimgurl, not from videocontent itself.
		if (item.getVideocontent() == null || "".equals(item.getVideocontent())){
			holder.videoLayout.setVisibility(View.GONE);
		}else{
			holder.videoLayout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.getVideoimgurl(),
					holder.videoPic,
					optionsVideo);
		}
		
		holder.contentText.setText(item.getContent());
		
		// Resource types 1 and 6 get the lightgary background; every other type is set to color 0,
		// which is fully transparent, so a recycled row drops the old tint.
		if (item.getResourceType() == 1 || item.getResourceType() == 6){
			holder.contentContainer.setBackgroundResource(R.color.lightgary);
		}else{
			holder.contentContainer.setBackgroundColor(0);
		}
		
		return convertView;
	}
	
	/**
	 * Replaces the backing list by reference without copying it; callers still need
	 * notifyDataSetChanged to redraw.
	 */
	public void setList(List<FriendModel> list){
		this.items = list;
	}

}
