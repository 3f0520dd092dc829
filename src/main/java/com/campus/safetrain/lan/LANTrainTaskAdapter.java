/*
 * Draws each task of a LAN training plan as a timeline row. Each row has a dot and action icon
 * chosen from the task's exec status, the task name, optional content and an icon for its resource
 * type. The list is the same instance the activity edits, so notifyDataSetChanged is enough to
 * show changes. Tapping a row's state icon posts a traintaskcontrol event carrying that task, and
 * setTranStoped hides every state icon once the plan has stopped.
 */
package com.campus.safetrain.lan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.conmon.TaskItem;
import com.mx.garrano.Interceptor.ISafeTrainTaskEvent;
import com.mx.garrano.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 局域网 演练任务列表适配器
 */
public class LANTrainTaskAdapter extends BaseAdapter {

    private Context context;
    /**
     * Replaced by the constructor's list, which is shared with the caller, not copied.
     */
    private ArrayList<TaskItem> tasks = new ArrayList<TaskItem>();
    /**
     * When true, getView hides every row's state icon.
     */
    private boolean stopped = false;

    public LANTrainTaskAdapter(Context context, ArrayList<TaskItem> tasks2) {
        this.context = context;
        this.tasks = tasks2;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder = null;
        // Rows are inflated once and then reused; the holder caches the child views so a rebind
        // skips the lookups.
        if (convertView == null)
        {
            convertView = View.inflate(context, R.layout.list_traintask_item, null);
            holder = new ViewHolder2();
            holder.dotView = (ImageView) convertView.findViewById(R.id.iv_dot);
            holder.typeView = (ImageView) convertView.findViewById(R.id.iv_tasktype);
            holder.stateView = (ImageView) convertView.findViewById(R.id.iv_taskstate);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_tasktitle);
            holder.infoView = (TextView) convertView.findViewById(R.id.tv_taskinfo);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_taskdes);
            holder.lineUpView = convertView.findViewById(R.id.v_line_up);
            holder.lineDownView = convertView.findViewById(R.id.v_line_down);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder2) convertView.getTag();
        }
        final TaskItem train_solutiontask = tasks.get(position);
        String taskStatus = train_solutiontask.mExecstatus;
        // Status 20 gets an orange dot and pause icon, 1 gets a green dot and reply icon, and any
        // other value gets a green dot and play icon.
        if ("20".equals(taskStatus))
        {
            holder.dotView.setImageResource(R.drawable.emergency_ic_dot_orange);
            holder.stateView.setImageResource(R.drawable.emergency_ic_pause);
            holder.stateView.setVisibility(View.VISIBLE);
        }
        else if ("1".equals(taskStatus))
        {
            holder.dotView.setImageResource(R.drawable.emergency_ic_dot_green);
            holder.stateView.setImageResource(R.drawable.emergency_ic_reply);
            holder.stateView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.dotView.setImageResource(R.drawable.emergency_ic_dot_green);
            holder.stateView.setImageResource(R.drawable.emergency_ic_play);
            holder.stateView.setVisibility(View.VISIBLE);
        }
        // Applied after the icon is set above, so a stopped plan shows no control on any row.
        if (stopped)
        {
            holder.stateView.setVisibility(View.GONE);
        }
        holder.titleView.setText(train_solutiontask.mTaskname);
        String taskContent = train_solutiontask.mTaskcontent;
        // The literal string null counts as empty, as do null and an empty string.
        if (taskContent == null || "".equals(taskContent) || "null".equals(taskContent))
        {
            holder.infoView.setVisibility(View.GONE);
        }
        else
        {
            holder.infoView.setText(taskContent);
            holder.infoView.setVisibility(View.VISIBLE);
        }
        // mRestype 0 gets the conversation icon and any other value gets the speaker icon.
        if ("0".equals(train_solutiontask.mRestype))
        {
            holder.typeView.setImageResource(R.drawable.conversation);
        }
        else
        {
            holder.typeView.setImageResource(R.drawable.speaker);
        }
        // A new listener is set on each bind, because a reused row would otherwise post the task
        // it showed last.
        holder.stateView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EventBus.getDefault().post(new ISafeTrainTaskEvent(train_solutiontask, ISafeTrainTaskEvent.Status.traintaskcontrol));
            }
        });

        // The first row hides the upper connector line and the last row hides the lower one. A
        // single row matches position 0 first, so it shows only the lower line.
        if (position == 0)
        {
            holder.lineUpView.setVisibility(View.GONE);
            holder.lineDownView.setVisibility(View.VISIBLE);
        }
        else if (position == (tasks.size() - 1))
        {
            holder.lineUpView.setVisibility(View.VISIBLE);
            holder.lineDownView.setVisibility(View.GONE);
        }
        else
        {
            holder.lineUpView.setVisibility(View.VISIBLE);
            holder.lineDownView.setVisibility(View.VISIBLE);
        }
        // The description view is hidden on every row.
        holder.descView.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * The activity's stopTrain calls this with true.
     */
    public void setTranStoped(boolean pause)
    {
        this.stopped = pause;
    }

    class ViewHolder2
    {
        ImageView dotView;
        ImageView typeView;
        ImageView stateView;
        TextView titleView;
        TextView infoView;
        TextView descView;
        View lineUpView;
        View lineDownView;
    }
}
