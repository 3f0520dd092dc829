/*
 * Shows training tasks as a vertical timeline. Each row has a coloured dot from the task flag, a
 * receipt state icon, a title, a receipt count, an optional description and connector lines set by
 * the row's position. Tapping the state icon may post an ISafeTrainTaskEvent on the default
 * EventBus, and tapping the row opens the task's receipt URL in WebviewActivity. The stopped flag
 * set through setTranStoped hides every state icon on the next bind.
 */
package com.campus.safetrain.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.activity.WebviewActivity;
import com.campus.conmon.SafeTrainTaskStruct;
import com.mx.garrano.Interceptor.ISafeTrainTaskEvent;
import com.mx.garrano.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MyTaskAdapter extends BaseAdapter {
    private ArrayList<SafeTrainTaskStruct> tasks = new ArrayList<SafeTrainTaskStruct>();
    private Context context;
    /**
     * Read only in getView, so setting it changes rows as they are next bound.
     */
    private boolean stopped;

    class TaskViewHolder {
        ImageView dot;
        ImageView state;
        ImageView type;
        TextView title;
        TextView info;
        TextView description;
        View lineUp;
        View lineDown;
    }

    public MyTaskAdapter(Context context, ArrayList<SafeTrainTaskStruct> list) {
        this.stopped = false;
        this.context = context;
        this.tasks = list;
    }

    /**
     * Picks the state icon from receipt type and status. Type 0 sets the sure icon but keeps it
     * invisible. Type 1 shows unsure for status 0 and sure otherwise. Any other type shows reply
     * for status 0 and sure otherwise.
     */
    private void updateReceiptIcon(SafeTrainTaskStruct task, TaskViewHolder holder){
        int receiptType = task.getYagcReceiptType();
        int receiptStatus = task.getYaGcReceiptStatus();

        if (receiptType == 0) {
            holder.state.setImageResource(R.drawable.train_task_sure);
            holder.state.setVisibility(View.INVISIBLE);
        } else if(receiptType == 1){
            if(receiptStatus == 0){
                holder.state.setImageResource(R.drawable.train_task_unsure);
            }else{
                holder.state.setImageResource(R.drawable.train_task_sure);
            }
            holder.state.setVisibility(View.VISIBLE);
        }else{
            if(receiptStatus == 0){
                holder.state.setImageResource(R.drawable.train_task_reply);
            }else{
                holder.state.setImageResource(R.drawable.train_task_sure);
            }
            holder.state.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TaskViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_traintask_item, null);
            holder = new TaskViewHolder();
            holder.dot = (ImageView) convertView.findViewById(R.id.iv_dot);
            holder.state = (ImageView) convertView.findViewById(R.id.iv_taskstate);
            holder.type = (ImageView) convertView.findViewById(R.id.iv_tasktype);
            holder.title = (TextView) convertView.findViewById(R.id.tv_tasktitle);
            holder.info = (TextView) convertView.findViewById(R.id.tv_taskinfo);
            holder.description = (TextView)convertView.findViewById(R.id.tv_taskdes);
            holder.lineUp = convertView.findViewById(R.id.v_line_up);
            holder.lineDown = convertView.findViewById(R.id.v_line_down);
            convertView.setTag(holder);
        } else {
            holder = (TaskViewHolder) convertView.getTag();
        }




        final SafeTrainTaskStruct task = tasks.get(position);
        final String flag = task.getYagcFlag();
        // Flags "2" and "4" get orange and green dots and run updateReceiptIcon. Any other flag
        // gets a gray dot with the state icon hidden, so only these two flags can show receipt
        // state.
        if ("2".equals(flag)) {
            holder.dot.setImageResource(R.drawable.emergency_ic_dot_orange);
            updateReceiptIcon(task, holder);
        } else if ("4".equals(flag)) {
            holder.dot.setImageResource(R.drawable.emergency_ic_dot_green);
            updateReceiptIcon(task, holder);
        } else {
            holder.dot.setImageResource(R.drawable.emergency_ic_dot_gray);
            holder.state.setImageResource(R.drawable.train_task_unsure);
            holder.state.setVisibility(View.INVISIBLE);
        }

        // Applied after the flag branches so that it overrides any visibility they set.
        if(stopped)
            holder.state.setVisibility(View.GONE);

        String title = task.getYagcTitle();
        holder.title.setText(title);

        String info = task.getYagcReceiptCount();
        // The literal string "null" is treated as absent, like null and empty.
        if (info == null || "".equals(info) || "null".equals(info)) {
            holder.info.setVisibility(View.GONE);
        } else {
            holder.info.setText(info);
            holder.info.setVisibility(View.VISIBLE);
        }

        // The type icon is hidden on every row.
        holder.type.setVisibility(View.GONE);

        holder.state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, type 1 with status 0 gives isChild false, so with flag "2" the
                // event is posted. Type 0 or status 1 never posts.
                boolean isChild = task.getYagcReceiptType() == 0 || task.getYaGcReceiptStatus() == 1;
                if (!isChild && ("2".equals(flag) || "4".equals(flag))) {
                    EventBus.getDefault().post(new ISafeTrainTaskEvent(task, ISafeTrainTaskEvent.Status.mytaskcontrol));
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String receiptUrl = task.getYagcReceiptUrl();
                // A null or empty receipt URL makes the row tap do nothing.
                if (receiptUrl == null || receiptUrl.length() == 0)
                    return;
                Intent intent = new Intent(context, WebviewActivity.class);
                intent.putExtra("title", task.getYagcTitle());
                intent.putExtra("url", task.getYagcReceiptUrl());
                context.startActivity(intent);
            }
        });

        // Position 0 is tested first, so in a one-item list the only row hides the upper line but
        // keeps the lower one.
        if (position == 0) {
            holder.lineUp.setVisibility(View.GONE);
            holder.lineDown.setVisibility(View.VISIBLE);
        } else if (position == tasks.size() - 1) {
            holder.lineUp.setVisibility(View.VISIBLE);
            holder.lineDown.setVisibility(View.GONE);
        } else {
            holder.lineUp.setVisibility(View.VISIBLE);
            holder.lineDown.setVisibility(View.VISIBLE);
        }
        // Hidden when the description is null or empty.
        if (TextUtils.isEmpty(task.getYagcDesc())) {
            holder.description.setVisibility(View.GONE);
        } else {
            holder.description.setText(task.getYagcDesc());
            holder.description.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    public void setTranStoped(boolean indexStoped){
        this.stopped = indexStoped;
    }
}
