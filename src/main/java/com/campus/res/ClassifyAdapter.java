/*
 * Grid adapter for classification entries. Each cell shows the entry's name and an icon, which
 * Glide loads from the entry's poster URL; a default drawable is used when there is no URL or the
 * load fails. Views are recycled through a GridItemHolder kept in the view's tag. Tapping a cell
 * posts the bound ClassifyBean on the default EventBus so any subscriber can react. Icon size
 * comes from the screen width stored in preferences, divided over three columns.
 */
package com.campus.res;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.campus.res.bean.ClassifyBean;
import com.mx.garrano.R;
import com.mx.garrano.utils.PlatFormUtils;
import com.mx.garrano.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class ClassifyAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty, so getCount is 0 until setData is called.
     */
    private List<ClassifyBean> items = new ArrayList<>();

    /**
     * Used only to divide the usable width when sizing icons.
     */
    private int columnCount = 3;

    public ClassifyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ClassifyBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convertView handed back by the grid is reused, which skips inflation and the view
        // lookups.
        GridItemHolder holder;
        if (convertView == null) {
            holder = new GridItemHolder();
            convertView = View.inflate(context, R.layout.homepage_business_grid_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_business);
            holder.title = (TextView) convertView.findViewById(R.id.tv_business);
            holder.tip = (ImageView) convertView.findViewById(R.id.iv_tip);
            convertView.setTag(holder);
        } else {
            holder = (GridItemHolder) convertView.getTag();
        }

        final ClassifyBean classify = items.get(position);

        holder.title.setText(classify.getSubName());
        String haibao = classify.getHaibao();
        PlatFormUtils.setBussinessIcon(holder.icon, R.drawable.campus_default);

        if (StringUtils.isNullOrEmpty(haibao)) {
            PlatFormUtils.setBussinessIcon(holder.icon, R.drawable.campus_default);
        } else {

            Glide.with(context).load(haibao)
                    .error(R.drawable.campus_default).placeholder(R.drawable.campus_default).into(holder.icon);
        }

        // A new listener is attached on each bind and captures this row's bean, so a recycled view
        // posts the item it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EventBus.getDefault().post(classify);
            }
        });

        RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
        // The column width is the saved screen width minus 36dp, divided by three. For example,
        // 1080px with 36dp as 108px gives 972 / 3 = 324, and the icon becomes 3 * 324 / 5 = 194px
        // square.
        int width = (int) ((PreferencesUtils.getSharePreInt(context, "SCREEN_WIDTH") - PreferencesUtils.dip2px(context, 36)) * 1.0 / columnCount);
        rllp.height = (int) (3 * width / 5.0);
        rllp.width = (int) (3 * width / 5.0);
        holder.icon.setLayoutParams(rllp);
        holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
        return convertView;
    }

    /**
     * Keeps the given list by reference and does not refresh the grid itself.
     */
    public void setData(List<ClassifyBean> data) {
        items = data;
    }

    /**
     * Caches a cell's child views so findViewById runs only when the cell is inflated.
     */
    class GridItemHolder {
        ImageView icon;
        TextView title;
        ImageView tip;
    }
}
