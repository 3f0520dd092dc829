/*
 * Backs a list of selectable channels. Each TaskSelData row shows its name and a selected or
 * unselected icon taken from its check flag. The adapter reads the list it was given on every call
 * and keeps no copy, so changes to that list appear on the next redraw.
 */
package com.campus.safetrain.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.conmon.TaskSelData;
import com.mx.garrano.R;

import java.util.ArrayList;

public class ChannelSelectAdapter extends BaseAdapter {

    /**
     * Held by reference. Count, item lookup and binding all read this same list, so positions are
     * indices into it.
     */
    private ArrayList<TaskSelData> items;
    private Context context;

    /**
     * Caches the two child views of a row so that recycled rows skip findViewById.
     */
    class ChannelSelectViewHolder{
        TextView channelName;
        ImageView channelSelectIcon;
    }

    public ChannelSelectAdapter(Context context,ArrayList<TaskSelData> items){
        this.context = context;
        this.items = items;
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
        ChannelSelectViewHolder holder = null;
        if(convertView == null){
            convertView = View.inflate(context, R.layout.list_safetrain_channelselect_item,null);
            holder = new ChannelSelectViewHolder();
            holder.channelName = (TextView)convertView.findViewById(R.id.tv_channel_name);
            holder.channelSelectIcon = (ImageView)convertView.findViewById(R.id.iv_channel_select);
            convertView.setTag(holder);
        }else{
            holder = (ChannelSelectViewHolder)convertView.getTag();
        }

        TaskSelData item = items.get(position);

        holder.channelName.setText(item.getName());
        // Both branches set an image because a recycled row still carries the icon of the item it
        // showed before.
        if(item.getCheck()){
            holder.channelSelectIcon.setImageResource(R.drawable.icon_selected);
        }else{
            holder.channelSelectIcon.setImageResource(R.drawable.icon_unselect);

        }

        return convertView;
    }
}
