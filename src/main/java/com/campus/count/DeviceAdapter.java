/*
 * Binds CountBean items to device grid cells that show a name in a per-item text color and a
 * square icon; tapping a cell opens the item's URL in WebviewActivity. On a cache miss, getView
 * adds the URL to pendingUrls and runs a DeviceIconTask on the shared executor. That task's
 * onPostExecute clears the entry and, after a successful save, calls notifyDataSetChanged so the
 * next bind decodes the saved file. The cache folder and double-encoded file naming are the same
 * as in CountTopAdapter, so an icon saved by either adapter is found by the other.
 */
package com.campus.count;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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

public class DeviceAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the caller's list reference, which setData swaps without copying.
     */
    private ArrayList<CountBean> beans = new ArrayList<CountBean>();
    /**
     * Icon URLs with a download still running, checked before starting another task for the same
     * URL.
     */
    private List<String> pendingUrls = new ArrayList<>();
    /**
     * Shared by every DeviceAdapter; each constructor replaces it with a new two-thread pool used
     * by the icon tasks started afterwards.
     */
    private static ScheduledExecutorService sharedExecutor = null;

    public DeviceAdapter(Context context, ArrayList<CountBean> beans) {
        this.context = context;
        this.beans = beans;
        sharedExecutor = new ScheduledThreadPoolExecutor(2);
    }
    /**
     * Returns the matching entry, or an empty string when the URL is not pending; a null url would
     * throw on equals.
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
        DeviceViewHolder holder;
        int width_scale_height[] = {1, 5};
        int width;

        // Cell width is a quarter of the screen after 30dp of margins, the same width
        // HomeCountActivity uses per column. For example, 1080 px with dip2px giving 90 px yields
        // (1080 - 90) / 4.0 = 247.5, truncated to 247.
        width = (int) ((PreferencesUtils.getSharePreInt(context, "SCREEN_WIDTH") - PreferencesUtils.dip2px(context, 30)) / 4.0);
        if (convertView == null) {
            holder = new DeviceViewHolder();
            convertView = View.inflate(context, R.layout.home_count_device_grid_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_business);
            holder.tipIcon = (ImageView) convertView.findViewById(R.id.iv_tip);
            holder.label = (TextView) convertView.findViewById(R.id.tv_business);
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }
        final CountBean bean = beans.get(position);
        // Clears whatever icon the recycled cell last showed before this row's icon is known.
        PlatFormUtils.setBussinessIcon(holder.icon, R.drawable.campus_default);
        holder.label.setText(bean.getName());
        // The bean's color is a hex string without '#'. A null or malformed value makes parseColor
        // throw, and the label falls back to color_message, so a recycled cell never keeps the
        // previous row's color.
        try {
            holder.label.setTextColor(Color.parseColor("#" + bean.getColor()));
        } catch (Exception e) {
            holder.label.setTextColor(context.getResources().getColor(R.color.color_message));
        }
        String imageUrl = bean.getIcon();
        if (StringUtils.isNullOrEmpty(imageUrl)) {
            PlatFormUtils.setBussinessIcon(holder.icon, R.drawable.campus_default);
        } else {
            if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
                imageUrl = Constants.BUSINESS_URL + imageUrl;
            }
            holder.icon.setTag(imageUrl);
            try {
                // Reads the same double-encoded file name that DeviceIconTask writes; a null
                // result means the icon is not cached yet.
                Bitmap bitmap = BitmapDecoder.decodeFile(Utils.getDownloadPath(context) + "/study/countpic/" + URLEncoder.encode(URLEncoder.encode(imageUrl, "UTF-8"), "UTF-8"));
                if (bitmap == null) {
                    // The pending check stops repeated binds from queueing several downloads of
                    // one URL.
                    if(findPendingUrl(imageUrl).length() == 0) {
                        pendingUrls.add(imageUrl);
                        new DeviceIconTask(imageUrl).executeOnExecutor(sharedExecutor, imageUrl);
                    }
                } else {
                    // Rounded corners are applied to the decoded bitmap each time the cell is
                    // bound.
                    bitmap = ImageTools.toRoundCorner(bitmap, 8, 1);
                    holder.icon.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                // On any exception the cell keeps the default icon and nothing is queued for retry
                // until the next bind.
                e.printStackTrace();
            }
        }
        // A new listener per bind keeps the click bound to this position's bean after recycling.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebviewActivity.class);
                intent.putExtra("title", bean.getName());
                intent.putExtra("url", bean.getUrl());
                context.startActivity(intent);
            }
        });

        // The icon is square at one fifth of the cell width, e.g. 247 * 1 / 5 = 49 px with integer
        // division; the layout must give the icon a RelativeLayout parent for this cast.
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
     * Only the reference changes; HomeCountActivity calls notifyDataSetChanged right after.
     */
    public void setData(ArrayList<CountBean> beans) {
        this.beans = beans;
    }

    /**
     * 图标下启异步任务
     *
     */
    class DeviceIconTask extends AsyncTask<String, Integer, String> {
        private String url;
        private String saveDirName;
        private String fileName;


        /**
         * Prepares the countpic directory and its no-media marker, then derives the file name from
         * the URL; errors are only logged.
         */
        public DeviceIconTask(String url) {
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
            // An empty return marks a failed download for onPostExecute.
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
            // Removing the URL whatever the outcome lets a later bind retry a failed download.
            if(findPendingUrl(url).length() > 0){
                pendingUrls.remove(url);
            }
            // A redraw happens only when a file path came back.
            if (result != null && result.length() > 0) {
                DeviceAdapter.this.notifyDataSetChanged();
            }
        }

    }

    class DeviceViewHolder {
        ImageView icon;
        ImageView tipIcon;
        TextView label;
    }
}
