/*
 * Lists live channels, showing each name with a phone or camera icon according to its live type.
 * getItem returns LiveChannel directly, and getView uses it to fetch the row data.
 */
package com.campus.safetrain.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.safetrain.model.LiveChannel;
import com.mx.garrano.R;

import java.util.ArrayList;

public class LiveAdapter extends BaseAdapter {
    /**
     * The constructor replaces this initial empty list with its argument, so the adapter reads the
     * caller's list.
     */
    private ArrayList<LiveChannel> channels = new ArrayList<LiveChannel>();
    private Context context;

    class LiveViewHolder {
        TextView name;
        ImageView typeIcon;
    }

    public LiveAdapter(Context context, ArrayList<LiveChannel> list) {
        this.context = context;
        this.channels = list;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public LiveChannel getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveViewHolder holder;
        if (convertView == null) {
            holder = new LiveViewHolder();
            convertView = View.inflate(context, R.layout.list_trainlive_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_type);
            convertView.setTag(holder);
        } else {
            holder = (LiveViewHolder) convertView.getTag();
        }

        LiveChannel channel = getItem(position);
        holder.name.setText(channel.getName());
        // Only the exact string "iphone" picks the phone icon. Any other type, null included, gets
        // the camera icon. Both branches set an image so that recycled rows are reset.
        if("iphone".equals(channel.getLiveType())){
            holder.typeIcon.setImageResource(R.drawable.ic_yuan_live_phone);
        }else{
            holder.typeIcon.setImageResource(R.drawable.ic_yuan_live_cam);
        }

        return convertView;
    }

}
