/*
 * Binds a list of CountBean items to grid cells that show a name and a square icon, and opens the
 * item's URL in WebviewActivity on tap. Icons are read from a local countpic cache folder. When
 * the cached file is missing, getView records the URL in pendingUrls and starts a CountTopIconTask
 * on the shared executor. When the task finishes, it drops the URL from pendingUrls and, if a file
 * was saved, calls notifyDataSetChanged so getView runs again and decodes the cached file. setData
 * only swaps the list, so callers call notifyDataSetChanged afterwards.
 */
package com.campus.count;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.activity.WebviewActivity;
import com.campus.conmon.AsyncTask;
import com.campus.conmon.Constants;
import com.lidroid.xutils.bitmap.core.BitmapDecoder;
import com.mx.garrano.R;
import com.mx.garrano.asynctask.file.DownloadFile;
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

/**
 * 安全项目顶部提示adapter
 *
 */
public class CountTopAdapter extends BaseAdapter {

    private Context context;
    /**
     * Rows shown by the grid; the constructor and setData store the caller's list reference rather
     * than a copy.
     */
    private ArrayList<CountBean> beans = new ArrayList<CountBean>();
    /**
     * URLs whose download task is still running, so repeated getView calls before the first
     * download finishes do not start a second task for the same icon.
     */
    private List<String> pendingUrls = new ArrayList<>();
    /**
     * Static and shared by all instances of this class; each constructor assigns a fresh
     * two-thread pool, which later icon tasks then use.
     */
    private static ScheduledExecutorService sharedExecutor = null;

    public CountTopAdapter(Context context, ArrayList<CountBean> beans) {
        this.context = context;
        this.beans = beans;
        sharedExecutor = new ScheduledThreadPoolExecutor(2);
    }

    /**
     * Linear search by equals: it returns the stored URL when present and an empty string
     * otherwise, so callers test length() rather than null; url must not be null.
     */
    private String findPendingUrl(String url){
        for(int i = 0; i< pendingUrls.size(); i++){
            if(url.equals(pendingUrls.get(i))){
                return pendingUrls.get(i);
            }
        }
        return "";
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountTopViewHolder holder;
        int width_scale_height[] = {1, 5};
        int width;

        // Cell width is a third of the stored screen width after subtracting 20dp of margins, e.g.
        // 1080 px with dip2px giving 60 px yields (1080 - 60) / 3.0 = 340.
        width = (int) ((PreferencesUtils.getSharePreInt(context, "SCREEN_WIDTH") - PreferencesUtils.dip2px(context, 20)) / 3.0);
        // Only new cells are inflated and have their child views looked up; recycled cells reuse
        // the holder kept in their tag.
        if (convertView == null) {
            holder = new CountTopViewHolder();
            convertView = View.inflate(context, R.layout.home_count_top_grid_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_business);
            holder.label = (TextView) convertView.findViewById(R.id.tv_business);
            convertView.setTag(holder);
        } else {
            holder = (CountTopViewHolder) convertView.getTag();
        }
        final CountBean bean = beans.get(position);
        // Reset to the default icon first because a recycled cell still shows the previous row's
        // bitmap; a row whose icon is still downloading would otherwise display another row's
        // image.
        PlatFormUtils.setBussinessIcon(holder.icon, R.drawable.campus_default);
        holder.label.setText(bean.getName());
        String imageUrl = bean.getIcon();
        if (StringUtils.isNullOrEmpty(imageUrl)) {
            PlatFormUtils.setBussinessIcon(holder.icon, R.drawable.campus_default);
        } else {
            // Relative icon paths are resolved against Constants.BUSINESS_URL, while absolute http
            // or https URLs are used unchanged.
            if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
                imageUrl = Constants.BUSINESS_URL + imageUrl;
            }
            holder.icon.setTag(imageUrl);
            try {
                // The cache file name is the resolved URL encoded twice, which yields a name
                // without path separators. CountTopIconTask builds the same name when saving, so
                // both expressions must stay identical. A null bitmap means no usable cached file.
                Bitmap bitmap = BitmapDecoder.decodeFile(Utils.getDownloadPath(context) + "/study/countpic/" + URLEncoder.encode(URLEncoder.encode(imageUrl, "UTF-8"), "UTF-8"));
                if (bitmap == null) {
                    // A download starts only if none is pending for this URL; later binds of the
                    // same icon wait for the task's notifyDataSetChanged.
                    if(findPendingUrl(imageUrl).length() == 0) {
                        pendingUrls.add(imageUrl);
                        new CountTopIconTask(imageUrl).executeOnExecutor(sharedExecutor, imageUrl);
                    }
                } else {
                    // Cached bitmaps are rounded on every bind, not once per file.
                    bitmap = ImageTools.toRoundCorner(bitmap, 8, 1);
                    holder.icon.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                // Encoding or decoding failures are logged and the cell keeps the default icon.
                e.printStackTrace();
            }
        }
        // The listener is re-attached on every bind because it captures this position's bean;
        // otherwise a recycled cell would open the previous row's page.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebviewActivity.class);
                intent.putExtra("title", bean.getName());
                intent.putExtra("url", bean.getUrl());
                context.startActivity(intent);
            }
        });

        // The icon is made square at one fifth of the cell width, e.g. 340 * 1 / 5 = 68 px. The
        // cast requires the icon's parent in home_count_top_grid_item to be a RelativeLayout.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.icon
                .getLayoutParams();
        // 取图标当前的布局参数
        int iconSize = width * width_scale_height[0] / width_scale_height[1];
        param.height = iconSize;
        param.width = iconSize;
        holder.icon.setLayoutParams(param);
        return convertView;
    }

    /**
     * Replaces only the list reference; the caller triggers the redraw.
     */
    public void setData(ArrayList<CountBean> beans) {
        this.beans = beans;
    }


    /**
     * 图标下启异步任务
     *
     */
    class CountTopIconTask extends AsyncTask<String, Integer, String> {
        private String url;
        /**
         * Directory and double-encoded file name are computed once in the constructor and match
         * the path getView decodes.
         */
        private String saveDirName;
        private String fileName;


        /**
         * Runs on the calling thread: it creates the cache directory if needed, adds a no-media
         * marker through Tools, then builds the file name. An exception is logged and leaves any
         * later fields null.
         */
        public CountTopIconTask(String url) {
            try {
                this.url = url;
                saveDirName = Utils.getDownloadPath(context) + "/study/countpic";
                File file = new File(saveDirName);
                if (!file.exists()) {
                    file.mkdirs();
                }
                Tools.addNoMediaFile2Path(file);
                fileName = URLEncoder.encode(URLEncoder.encode(url, "UTF-8"), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... fileRequests) {
            // Stays empty if the download throws, which onPostExecute treats as no file saved.
            String saveFileName = "";
            try {
                DownloadFile downloadFile = new DownloadFile();
                saveFileName = downloadFile.downFile2Local(fileRequests[0], saveDirName, fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return saveFileName;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onPostExecute(String result) {
            // The pending entry is cleared whether or not a file was saved, so a failed download
            // is tried again on the next bind of that icon.
            if(findPendingUrl(url).length() > 0){
                pendingUrls.remove(url);
            }
            // Only a non-empty saved path triggers a redraw, in which getView finds the cached
            // file.
            if (result != null && result.length() > 0) {
                CountTopAdapter.this.notifyDataSetChanged();
            }
        }

    }

    class CountTopViewHolder {
        ImageView icon;
        TextView label;
    }
}
