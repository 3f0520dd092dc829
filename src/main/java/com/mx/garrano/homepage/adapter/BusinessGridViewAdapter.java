/*
 * Binds a grid of business entries, each shown as a name and a square icon sized to the column
 * count, and sends taps to the full menu screen or to the menu item handler. Icons are looked up
 * in a download directory under a twice URL-encoded file name. A missing file starts a background
 * download on a shared two-thread executor, and loadingUrls lets only one download per URL run at
 * a time. When a download reports a non-empty path, the adapter refreshes, so getView finds the
 * file and shows it with rounded corners.
 */
package com.mx.garrano.homepage.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.conmon.AsyncTask;
import com.campus.conmon.Constants;
import com.lidroid.xutils.bitmap.core.BitmapDecoder;
import com.mx.garrano.R;
import com.mx.garrano.asynctask.file.DownloadFile;
import com.mx.garrano.menupower.BusinessItem;
import com.mx.garrano.menupower.MenuItemControl;
import com.mx.garrano.menupower.MenuPowerActivity;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PlatFormUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.jivesoftware.smack.util.StringUtils;

public class BusinessGridViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<BusinessItem> items;
	/**
	 * Static, so all adapter instances share the pool; each constructor call replaces it with a
	 * new two-thread pool.
	 */
	private static ScheduledExecutorService executor = null;
	/**
	 * URLs whose download has started and not yet finished; getView adds entries and handleResult
	 * removes them.
	 */
	private List<String> loadingUrls = new ArrayList<String>();

	private int type = 0;  //0 带点击事件， 其他 没有点击事件

	/**
	 * Type 0 keeps taps; column divides the available width when icons are sized. Both take effect
	 * on rows bound afterwards.
	 */
	public void setTypeAndColumn(int type , int column) {
		this.type = type;
		this.column = column;
	}

	private int column = 4;
	public BusinessGridViewAdapter(Context context, List<BusinessItem> items) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		executor = new ScheduledThreadPoolExecutor(2);
	}

	/**
	 * 检测正在下载url列表，看该url是否正在下载
	 */
	private String findLoadingUrl(String url) {
		// Returns the matching entry or an empty string, so callers test the length rather than
		// null.
		for(int i=0; i<loadingUrls.size(); ++i) {
			if(url.equals(loadingUrls.get(i))) {
				return loadingUrls.get(i);
			}
		}
		return "";
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public BusinessItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder = null;
		if(convertView == null){
			holder = new ViewHolder2();
			convertView = inflater.inflate(R.layout.homepage_business_grid_item, null);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_business);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_business);
			holder.tipView = (ImageView) convertView.findViewById(R.id.iv_tip);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}
		final BusinessItem item = items.get(position);
		holder.nameView.setText(item.name);
		
		String icon = item.icon;
		
		// Resets the icon first, so a recycled row does not keep the previous item's picture while
		// its own is found or downloaded.
		PlatFormUtils.setBussinessIcon(holder.iconView, R.drawable.campus_default);
		
		if(StringUtils.isNullOrEmpty(icon)){
			// The entry coded "all" has no icon URL and shows the built-in more icon.
			if("all".equals(item.code)) {
				holder.iconView.setImageResource(R.drawable.ic_more);
			} else {
				PlatFormUtils.setBussinessIcon(holder.iconView, R.drawable.campus_default);
			}
		}
		else{
			// Relative icon paths are resolved against Constants.BUSINESS_URL; the full URL then
			// serves as both the view tag and the cache key.
			if(!(icon.startsWith("http://") || icon.startsWith("https://"))) {
				icon = Constants.BUSINESS_URL+icon;
			}
			 
			 holder.iconView.setTag(icon);
			 
			try {
				String iconPath=Utils.getDownloadPath(context)+"/study/busipic/"+ URLEncoder.encode(URLEncoder.encode(icon, "UTF-8"),"UTF-8");
				Bitmap bitmap = BitmapDecoder.decodeFile(iconPath);
				if(bitmap != null) {
					holder.iconView.setImageBitmap(ImageTools.toRoundCorner(bitmap, 8, 1));
				} else{
					//download
					if(findLoadingUrl(icon).length() == 0) {
						loadingUrls.add(icon);
						new ImageDownloadTask(icon).executeOnExecutor(executor , icon);
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// Only type 0 rows get a click listener.
		if(type == 0) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if("all".equals(item.code)) {
						Intent intent = new Intent(context, MenuPowerActivity.class);
						context.startActivity(intent);
					} else {
						MenuItemControl control = new MenuItemControl(context);
						control.menuItemOnClick(item);
					}
				}
			});
		}


		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.iconView.getLayoutParams();
		// The icon side is two fifths of one column's share of the screen width minus a 54dp
		// margin. With a 1080px screen, a 162px margin and 4 columns: (1080-162)/4 = 229, then
		// 229*2/5 = 91px.
		int width = (int)((PreferencesUtils.getSharePreInt(context, "SCREEN_WIDTH") - PreferencesUtils.dip2px(context, 54)) * 1.0 / column);
		params.height = (int) (width * 2 / 5.0);
		params.width = (int) (width * 2 / 5.0);
		holder.iconView.setLayoutParams(params);
		return convertView;
	}
	
	class ViewHolder2{
		ImageView iconView;
		TextView  nameView;
		ImageView tipView;
	}
	
	/**
	 * Replaces the list without notifying; nothing is redrawn until notifyDataSetChanged is
	 * called.
	 */
	public void setList(List<BusinessItem> items){
		this.items =items;
	}
	
	/**
	 * Downloads one icon into the busipic directory under the same twice-encoded name that getView
	 * looks for.
	 */
	class ImageDownloadTask extends AsyncTask {
		private String savePath,encodedName;
		private String url;
		public ImageDownloadTask(String url) {
			try {
				this.url = url;
				savePath=Utils.getDownloadPath(context)+"/study/busipic";
				File saveDir = new File(savePath);
				if(!saveDir.exists()){
					saveDir.mkdirs();
				}
				Tools.addNoMediaFile2Path(saveDir);
				encodedName=URLEncoder.encode(URLEncoder.encode(url, "UTF-8"),"UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected String downloadImage(String... params) {
			String completePath;
			try {
				// A thrown exception becomes an empty path, which handleResult treats as failure.
				completePath = new DownloadFile().downFile2Local(params[0], savePath, encodedName);
			} catch (Exception e) {
				completePath = "";
				e.printStackTrace();
			}
			return completePath;
		}

		@Override
		protected Object doInBackground(Object... params) {
			String url = (String)params[0];
			return downloadImage(url);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Object value) {
			handleResult((String)value);
		}

		@Override
		protected void onPreExecute() {
		}

		protected void handleResult(String completePath) {
			// The URL is removed on success and on failure, so a later getView can retry a failed
			// icon; a refresh happens only when a path came back.
			if(findLoadingUrl(url).length() > 0) {
				loadingUrls.remove(url);
			}
			if(completePath != null && completePath.length() > 0) {
				notifyDataSetChanged();
			}
		}
	}
}
