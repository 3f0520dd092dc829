/*
 * Adapter for a list of BusinessItem shortcuts that always shows the name and, in mode 1, an icon.
 * getView looks for the icon in a cache file under external storage "/study/busipic", named by the
 * twice URL-encoded icon URL. On a miss it queues an IconLoadTask on a two-thread executor to
 * download that same file name. When a download returns a non-empty result, notifyDataSetChanged
 * reruns getView, which then finds the cached file. loadingIcons holds URLs whose download is in
 * flight, so each is queued once.
 */
package com.mx.garrano.shortcut;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.conmon.AsyncTask;
import com.campus.conmon.Constants;
import com.lidroid.xutils.bitmap.core.BitmapDecoder;
import com.mx.garrano.R;
import com.mx.garrano.asynctask.file.DownloadFile;
import com.mx.garrano.menupower.BusinessItem;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.jivesoftware.smack.util.StringUtils;

public class ShortcutAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<BusinessItem> items = new ArrayList<BusinessItem>();
    /**
     * Value 1 shows icons; any other value hides the icon view.
     */
    private int mode=0;//1代表图标呈现，其他只显示名称
    /**
     * URLs whose download is queued or running; getView adds them and onIconLoaded removes them.
     */
    private List<String> loadingIcons = new ArrayList<String>()
        ;
    /**
     * Static yet reassigned by every constructor, so tasks go to the pool created by the most
     * recently built adapter.
     */
    private static ScheduledExecutorService executor = null;

    public ShortcutAdapter(Context context, ArrayList<BusinessItem> items,int mode) {
        this.context = context;
        this.items = items;
        this.mode=mode;
        // 启动2条线程做任务处理
        executor = new ScheduledThreadPoolExecutor(2);
    }

    /**
     * Returns the URL itself when a download for it is pending, otherwise an empty string; callers
     * only test the length.
     */
    private String findLoadingIcon(String url) {
        for (int i = 0; i < loadingIcons.size(); i++) {
            if (url.equals(loadingIcons.get(i))) {
                return loadingIcons.get(i);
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
        ViewHolder2 holder;
        // Inflated rows keep their views in a ViewHolder2 tag, so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder2();
            convertView = View.inflate(this.context,
                    R.layout.list_shortcut_item, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        BusinessItem businessItem = this.getItem(position);
        holder.nameView.setText(businessItem.name);
        String iconUrl=businessItem.icon;
        if(mode==1){
            //使用图标显示
            if(StringUtils.isNullOrEmpty(iconUrl)){
                holder.iconView.setImageResource(R.drawable.ic_launcher);
            }else{
                // Absolute http or https URLs are used unchanged; others are relative and get
                // Constants.BUSINESS_URL prefixed, for example "img/a.png" becomes BUSINESS_URL +
                // "img/a.png".
                if(iconUrl.startsWith("http://")||iconUrl.startsWith("https://")){

                }else{
                    iconUrl=Constants.BUSINESS_URL+iconUrl;
                }
                holder.iconView.setTag(iconUrl);
                try{
                    Bitmap iconBitmap=BitmapDecoder.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/study/busipic/"+ URLEncoder.encode(URLEncoder.encode(iconUrl, "UTF-8"), "UTF-8"));
                    if(iconBitmap!=null){
                        holder.iconView.setImageBitmap(iconBitmap);
                    }else{
                        // A download is started only if none is pending for this URL, so rows
                        // redrawn while it runs do not queue duplicates.
                        if (findLoadingIcon(iconUrl).length() == 0) {
                            loadingIcons.add(iconUrl);
                            new IconLoadTask(iconUrl).executeOnExecutor(executor,
                                    new String[]{iconUrl});
                        }
                    }
                }catch(Exception e){
                    // This also catches an UnsupportedEncodingException from URLEncoder, leaving
                    // the row without a new bitmap.
                    e.printStackTrace();
                }
            }
            holder.iconView.setVisibility(View.VISIBLE);
        }else{
            holder.iconView.setVisibility(View.GONE);
        }
        return convertView;
    }

    class IconLoadTask extends AsyncTask {
        private String url;
        private String localDir;
        private String fileName;

        /**
         * The constructor creates the cache directory if needed and computes the file name once;
         * if an exception occurs, the fields set so far are kept and the error is only printed.
         */
        public IconLoadTask(String url) {
            try {
                this.url = url;
                localDir = Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + "/study/busipic";
                File file =new File(localDir);
                if(!file.exists()){
                    file.mkdirs();
                }
                fileName=URLEncoder.encode(URLEncoder.encode(url, "UTF-8"), "UTF-8");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {

        }

        protected String downloadIcon(String... params) {
            String result = "";
            try {
                // Returns whatever DownloadFile reports, or an empty string when the download
                // throws.
                result =  new DownloadFile().downFile2Local(params[0], localDir, fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * The URL leaves the pending list whatever the outcome, so a failed download is tried
         * again on a later getView; the list is refreshed only for a non-empty result.
         */
        protected void onIconLoaded(String bitmap) {
            if (findLoadingIcon(url).length() > 0) {
                loadingIcons.remove(url);
            }
            if (bitmap != null && bitmap.length()>0) {
                notifyDataSetChanged();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The task is started with a single String URL, so params is cast back to String[] and
            // its first element is used.
            return downloadIcon((String[]) params);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object result) {
            onIconLoaded((String) result);
        }

    }

    /**
     * 描述：缓存类.
     */
    class ViewHolder2 {
        ImageView iconView;
        TextView nameView;
    }

}
