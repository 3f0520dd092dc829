/*
 * Binds FriendDiscussModel entries to recycled list rows. Each row shows a name, a rounded avatar
 * loaded through the shared ImageLoader, a time label from Utils.getInterval and content passed
 * through ExpressionUtil. Data comes in through setList and is read by getCount and getView. Only
 * the first row shows the discussion icon and top padding.
 */
package com.campus.clazzcircle;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.utils.ExpressionUtil;
import com.mx.garrano.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class FriendDiscussAdapter extends BaseAdapter{
    private List<FriendDiscussModel> items = new ArrayList<FriendDiscussModel>();
    private Context context;
    public DisplayImageOptions options;

    public FriendDiscussAdapter(Context context) {
    	this.context=context;
    	
    	// Converts 24 dp to pixels for the current screen and truncates to int; at density 2.0
    	// this gives a 48 px corner radius for the avatar.
    	int roundPixels=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
    	
		// One set of options is shared by every row; the same drawable stands in while loading,
		// for an empty URI and on failure.
		options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.showImageOnLoading(R.drawable.head_boy_circle) //设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.head_boy_circle)//设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.head_boy_circle)  //设置图片加载/解码过程中错误时候显示的图片
		.displayer(new RoundedBitmapDisplayer(roundPixels)) //设置成圆角图片
		.cacheInMemory(true)//设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
		.build();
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
		// Ids are just positions, so they do not stay stable when the list changes.
		return position;
	}
	@Override
	public View getView(int position, View _convertView, ViewGroup arg2) {
		ViewHolder2 holder = null;
		
		// Rows are recycled: the holder and its lookups are built only when a row is first
		// inflated, then fetched back from the tag.
		if (_convertView == null) {
			holder = new ViewHolder2();
			_convertView = View.inflate(context, R.layout.friend_discuss_list_item, null);
			holder.topPadding=(LinearLayout)_convertView.findViewById(R.id.iv_top_padding);
			holder.discussIcon=(ImageView)_convertView.findViewById(R.id.iv_discuss_icon);
			holder.name=(TextView) _convertView.findViewById(R.id.tv_name);
			holder.avatar = (ImageView) _convertView.findViewById(R.id.iv_avatar);
			holder.time = (TextView) _convertView.findViewById(R.id.tv_time);
			holder.content = (TextView) _convertView.findViewById(R.id.tv_content);
			_convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) _convertView.getTag();
		}
		
		FriendDiscussModel comment = items.get(position);
		
		// Both branches set visibility because a recycled view may come from either kind of row.
		// INVISIBLE keeps the icon's space so rows stay aligned, while GONE removes the padding
		// entirely.
		if(position ==0){
			holder.discussIcon.setVisibility(View.VISIBLE);
			holder.topPadding.setVisibility(View.VISIBLE);			
		}else{
			holder.discussIcon.setVisibility(View.INVISIBLE);
			holder.topPadding.setVisibility(View.GONE);
		}
		
		// An empty user name is shown as the anonymous label rather than a blank line.
		if(comment.getUser_name().length()==0){
			holder.name.setText("匿名");	
		}else{
			holder.name.setText(comment.getUser_name());
		}
		ImageLoader.getInstance().displayImage(comment.getHead_imgurl(), holder.avatar,options);
		holder.time.setText(Utils.getInterval(comment.getReply_time()));
		holder.content.setText(ExpressionUtil.getExpressionString(context, comment.getReply_content(), 0));
		return _convertView;
	}
	
	/**
	 * Keeps the caller's list itself, not a copy, and does not refresh; call notifyDataSetChanged
	 * afterwards so new rows appear.
	 */
	public void setList(List<FriendDiscussModel> items) {
		this.items = items;
    }
	/**
	 * Caches a row's child views so findViewById runs once per inflated row.
	 */
	private class ViewHolder2 {
		public ImageView discussIcon;
		public LinearLayout topPadding;
		public ImageView avatar;
		public TextView name;
		public TextView time;
		public TextView content;
	}
}
