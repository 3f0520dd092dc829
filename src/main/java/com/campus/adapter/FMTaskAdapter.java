/*
 * Lists FM tasks, showing each task's frequency, name and duration. Taps on a row's apply text are
 * handed to the subclass through onApplyClickListener, so a concrete subclass decides what
 * applying does. getView recycles rows through a ViewHolder2 kept in each row's tag and rebinds
 * the texts and the listener for the current item. The item list is held by reference and read on
 * every count, lookup and bind.
 */
package com.campus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.campus.conmon.FMTaskItem;
import com.mx.garrano.R;

import java.util.List;

public abstract class FMTaskAdapter extends BaseAdapter
{
    private List<FMTaskItem> items; // 用于定义任务
    
    private LayoutInflater inflater;
    
    public FMTaskAdapter(Context context, List<FMTaskItem> list)
    {
        this.items = list;
        this.inflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount()
    {
        return items.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    /**
     * Receives the tapped apply view and the FMTaskItem of its row.
     */
    public abstract void onApplyClickListener(View v, FMTaskItem item);
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder2 holder = null;
        if (convertView == null) {
            holder = new ViewHolder2();
            // Inflating against parent with attachToRoot false keeps the row layout's params
            // without adding the view to the list here.
            convertView = inflater.inflate(R.layout.fm_task_item_layout,
                                           parent,
                                           false);
            holder.turnText = (TextView)convertView.findViewById(R.id.tv_fmturn);
            holder.turnNameText = (TextView)convertView.findViewById(R.id.tv_fmturnname);
            holder.timeLongText = (TextView)convertView.findViewById(R.id.tv_timelong);
            holder.applyText = (TextView)convertView.findViewById(R.id.tv_apply);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder2)convertView.getTag();
        }
        // Declared final so that the anonymous listener below can capture this row's item.
        final FMTaskItem item = items.get(position);
        holder.turnText.setText("频点:" + item.getFmturn() + "MHZ");
        holder.turnNameText.setText(item.getFmturnname());
        // The stored length is divided by 60 before it is shown with the minutes label.
        holder.timeLongText.setText("时长:" + item.getTimelong() / 60L + "分钟");
        // The listener is replaced on every bind so that a recycled row reports the item it
        // currently shows.
        holder.applyText.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                onApplyClickListener(v, item);
            }
        });
        return convertView;
    }
    
    private class ViewHolder2
    {
        public TextView turnText;
        
        public TextView turnNameText;
        
        public TextView timeLongText;
        
        public TextView applyText;
    }
    
}
