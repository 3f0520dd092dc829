/*
 * Binds business entries into grid cells, each showing a title and an icon, with icons cached as
 * files under the download path in study/busipic. getView first tries to decode the cached file.
 * When the file is missing, it adds the url to pendingIcons and runs an IconDownloadTask on the
 * two-thread pool. When that task finishes, it drops the url from pendingIcons and, if the
 * download returned a non-empty result, calls notifyDataSetChanged so getView runs again and finds
 * the file. pendingIcons is touched only from getView and onPostExecute, both on the main thread,
 * so a url has at most one download pending at a time.
 */
package com.mx.garrano.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.conmon.Constants;
import com.lidroid.xutils.bitmap.core.BitmapDecoder;
import com.mx.garrano.R;
import com.mx.garrano.asynctask.file.DownloadFile;
import com.mx.garrano.menupower.BusinessItem;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PlatFormUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.util.StringUtils;

public class BusinessGridViewAdapter extends BaseAdapter {
    
    private LayoutInflater inflater;
    
    private List<BusinessItem> items;

    Context context;
	
	private int type = 0; // 0: item clicks are handled here

	/**
	 * The usable screen width is divided by this value to size icons in getView; the default is
	 * four.
	 */
	private int columns = 4;
	
	/**
	 * Static, so all instances share it, and each constructor call replaces it with a new
	 * two-thread pool.
	 */
	private static ExecutorService threadPool = null;
	private List<String> pendingIcons = new ArrayList<String>();
	
	public BusinessGridViewAdapter(Context context, List<BusinessItem> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;

		threadPool = Executors.newFixedThreadPool(2);
	}
	
	public void setList(List<BusinessItem> items){
		this.items = items;
	}
	
	public void setTypeAndColumn(int type, int columns){
		this.type = type;
		this.columns = columns;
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
        BusinessViewHolder viewHolder = null;
        if (convertView == null) {
        	viewHolder = new BusinessViewHolder();
            convertView = inflater.inflate(R.layout.homepage_business_grid_item, null);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_business);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_business);
            viewHolder.badgeView = (ImageView) convertView.findViewById(R.id.iv_tip);//添加红点
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (BusinessViewHolder) convertView.getTag();
        }
        
        BusinessItem item = items.get(position);
        
        viewHolder.titleView.setText(item.name);
        
        String url = item.icon;
        // Resets the icon first, so a recycled cell never keeps another item's icon while its own
        // icon loads or downloads.
        PlatFormUtils.setBussinessIcon(viewHolder.iconView, R.drawable.campus_default);
        
        if(StringUtils.isNullOrEmpty(url)){
        	// An entry with no icon url and code "all" gets the "more" icon.
        	if("all".equals(item.code)){
        		viewHolder.iconView.setImageResource(R.drawable.ic_more);
        	}else{
        		PlatFormUtils.setBussinessIcon(viewHolder.iconView, R.drawable.campus_default);
        	}
        }else{
        	// Relative icon paths are joined to Constants.BUSINESS_URL before the url is used as
        	// the cache key and the download url.
        	if(!url.startsWith("http://") && !url.startsWith("https://")){
        		url = Constants.BUSINESS_URL + url;
            }
            viewHolder.iconView.setTag(url);  
            try {
				// The cache file name is the url URL-encoded twice in UTF-8. IconDownloadTask
				// builds encodedName the same way, and the two must stay in step or downloaded
				// icons are never found.
				Bitmap bitmap = BitmapDecoder.decodeFile(Utils.getDownloadPath(context) + "/study/busipic/" + URLEncoder.encode(URLEncoder.encode(url, "UTF-8"), "UTF-8"));
				if(bitmap == null){
					// Skips starting a second download for a url that is still pending. A finished
					// download, even a failed one, leaves the list, so the next bind of that cell
					// retries it.
					if(findPendingIcon(url).length() == 0){
						pendingIcons.add(url);
						new IconDownloadTask(url).executeOnExecutor(threadPool, url);
					}
					
				}else{
					viewHolder.iconView.setImageBitmap(ImageTools.toRoundCorner(bitmap, 8, 1));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        if(type == 0){
        	convertView.setOnClickListener(new BusinessItemClickListener(this, item));
        }
        
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.iconView.getLayoutParams();
    	
    	// Each icon side is two fifths of a column. With a 1080 px screen, 54 dp at 162 px and
    	// four columns, (1080 - 162) / 4 = 229, and 229 * 2/5 gives 91 px.
    	int tempWidth = (int) ((PreferencesUtils.getSharePreInt(context, "SCREEN_WIDTH") - PreferencesUtils.dip2px(context, 54.0F)) * 1.0 / columns);
    	layoutParams.height = (int) (tempWidth * 2/5.0);
    	layoutParams.width = (int) (tempWidth * 2/5.0);
    	viewHolder.iconView.setLayoutParams(layoutParams);
            
        return convertView;
    }
    
    class BusinessViewHolder {
    	ImageView iconView;
    	TextView titleView;
    	ImageView badgeView;
    }
	
	/**
	 * Returns the matching url, or "" when none is pending; callers test only the length.
	 */
	private String findPendingIcon(String url){
		for(int i = 0; i < pendingIcons.size(); i++){
			if(url.equals(pendingIcons.get(i))){
				return pendingIcons.get(i);
			}
		}
		return "";
	}
	
	class IconDownloadTask extends AsyncTask<String, Integer, String> {

		private String url;
		private String savePath;
		private String encodedName;
		
		public IconDownloadTask(String url) {
			try {
				this.url = url;

				// Saves into the same directory getView decodes from. An exception here leaves
				// encodedName null.
				savePath = Utils.getDownloadPath(context) + "/study/busipic";
				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdirs();           
				}
				
				Tools.addNoMediaFile2Path(file);
				
				encodedName = URLEncoder.encode(URLEncoder.encode(url, "UTF-8"), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
		}
		
		@Override
        protected void onCancelled() {
            super.onCancelled();
        }

		@Override
		protected String doInBackground(String... params) {
			return downloadIcon(params);
		}

		/**
		 * Returns whatever downFile2Local reports, or "" when it throws.
		 */
		protected String downloadIcon(String... params) {
			String errDescription = "";
			try {
				errDescription = new DownloadFile().downFile2Local(params[0], savePath, encodedName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return errDescription;
		}

		@Override
		protected void onPostExecute(String filePath) {
			removePendingAndNotify(filePath);
		}
		
		/**
		 * Runs on the main thread. The url is cleared from pendingIcons whatever the result, but
		 * the grid is refreshed only for a non-empty result.
		 */
		protected void removePendingAndNotify(String filePath){
			if(findPendingIcon(url).length() > 0){
				pendingIcons.remove(url);
			} 
			if(filePath != null && filePath.length() > 0){
				notifyDataSetChanged();
			} 
		}
	}

}
