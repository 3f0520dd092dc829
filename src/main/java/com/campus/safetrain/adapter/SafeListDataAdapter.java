/*
 * Lists safety training items, each with a title and, depending on the type mode, either a running
 * status text or a control icon. Tapping the icon posts an ISafeTrainEvent with the row's item on
 * the default EventBus. setData and setType only change fields that getView reads, so rows change
 * when they are next bound.
 */
package com.campus.safetrain.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.conmon.SafeTrainStruct;
import com.mx.garrano.Interceptor.ISafeTrainEvent;
import com.mx.garrano.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SafeListDataAdapter extends BaseAdapter {

    private ArrayList<SafeTrainStruct> items;
    private Context context;
    /**
     * Display mode, 0 by default. A value of 1 shows the control icon and hides the status text.
     * Any other value hides the icon.
     */
    private int type = 0;

    class SafeListViewHolder {
        TextView description;
        TextView statusText;
        ImageView statusIcon;
    }

    public SafeListDataAdapter(Context context, ArrayList<SafeTrainStruct> list) {
        this.context = context;
        this.items = list;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SafeListViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_safetrain_item, null);
            holder = new SafeListViewHolder();
            holder.description = (TextView) convertView.findViewById(R.id.tv_traindes);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_trainstatus);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_trainstatus);
            convertView.setTag(holder);
        } else {
            holder = (SafeListViewHolder) convertView.getTag();
        }

        final SafeTrainStruct item = items.get(position);
        holder.description.setText(item.getYaTitle());

        // Run type "2" picks the in-progress label and the stop icon. Anything else makes the
        // label invisible while keeping its space, and uses the start again icon.
        if (item.getYaRunType() != null && "2".equals(item.getYaRunType())) { //正在进行的任务
            holder.statusText.setText("正在进行");
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusIcon.setImageResource(R.drawable.train_task_stop);
        } else {
            holder.statusText.setVisibility(View.INVISIBLE);
            holder.statusIcon.setImageResource(R.drawable.train_task_startagain);
        }

        // Runs after the run type branch and overrides its visibility. In mode 1 the label is
        // always gone; in any other mode the icon is gone. So the label shows only outside mode 1,
        // and only for run type "2".
        if (type == 1) {
            holder.statusText.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
        } else {
            holder.statusIcon.setVisibility(View.GONE);
        }

        holder.statusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ISafeTrainEvent(item, ISafeTrainEvent.mStatus.traincontrol));
            }
        });
        return convertView;
    }

    /**
     * Replaces the list reference. Count and binding read the new list from their next call on.
     */
    public void setData(ArrayList<SafeTrainStruct> list) {
        this.items = list;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
