/*
 * Renders a list of StudyMessage notices and picks, by message type, one of two ways to read each
 * row's data. Type 400 messages carry a JSON note that parseStruct reads for an execution time.
 * Other types are parsed by EarlyWarnOperator for an alarm time. getView recycles rows through a
 * holder and gives the last row a rounded bottom, then hands off to bindItem.
 */
package com.campus.safetrain.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.conmon.SafeTrainStruct;
import com.mx.garrano.R;
import com.mx.garrano.asynctask.EarlyWarnOperator;
import com.mx.garrano.menupower.MenuHelp;
import com.mx.garrano.model.EarlyWarnInfo;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;

import java.util.List;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;

public class ImportantNotifyAdapter extends BaseAdapter{

    class NotifyViewHolder{
        ImageView icon;
        TextView title;
        TextView time;
        TextView endTag;
    }

    private List<StudyMessage> messages;
    private Context context;

    public ImportantNotifyAdapter(Context context,List<StudyMessage> messages){
        this.messages = messages;
        this.context = context;
    }

    /**
     * Reads the JSON in the note into a SafeTrainStruct. If the note fails to parse, the exception
     * is printed and an empty or partly filled struct is returned, so this method never returns
     * null.
     */
    private SafeTrainStruct parseStruct(StudyMessage message){
        SafeTrainStruct struct = new SafeTrainStruct();
        String text = message.getNote();
        try {
            JSONObject object = new JSONObject(text);
            struct.setYaCode(PreferencesUtils.isNull(object, "yaCode"));
            struct.setYaTitle(PreferencesUtils.isNull(object, "yaTitle"));
            struct.setYazxCode(PreferencesUtils.isNull(object, "yaExeCode"));
            struct.setExecuteBGdate(PreferencesUtils.isLong(object, "yaExeTime"));
        }catch (Exception e){
            e.printStackTrace();
        }
        return struct;
    }

    /**
     * Sets the title, time text, end tag and icon for one row. Type 400 takes its time from the
     * note's yaExeTime. Every other type prefers the parsed alarm time and falls back to the
     * message date.
     */
    private void bindItem(NotifyViewHolder holder,StudyMessage message){
        int type = message.getMessageType();

        if(type == 400){
            SafeTrainStruct struct = parseStruct(message);
            holder.title.setText(message.getTextContent());
            holder.time.setText(Utils.formatDate(struct.getExecuteBGdate(),"yyyy-MM-dd a hh:mm:ss"));
            // Only an exact empty signature hides the end tag. Any other value, null included,
            // shows it.
            if("".equals(message.getSignature())){
                holder.endTag.setVisibility(View.GONE);
            }else{
                holder.endTag.setVisibility(View.VISIBLE);
            }
        }else{
            holder.endTag.setVisibility(View.GONE);
            EarlyWarnInfo info = EarlyWarnOperator.parserWarnData(message.getTextContent());
            holder.title.setText(message.getMessageTitle());

            // Handles three cases. With no alarm time string, the row uses the message date. A
            // nonzero alarm value in milliseconds is formatted. Otherwise the raw alarm string is
            // shown unchanged.
            if(StringUtils.isNullOrEmpty(info.getAlarmtime())){
                holder.time.setText(Utils.formatDate(message.getDate(), "yyyy-MM-dd a hh:mm:ss"));
            }else{
                if(info.getAlarmtimelong() != 0){
                    holder.time.setText(Utils.formatDate(info.getAlarmtimelong(),"yyyy-MM-dd a hh:mm:ss"));
                }else{
                    String start = info.getAlarmtime();
                    holder.time.setText(start);
                }
            }
        }
        // The icon is picked from the message type, with campus_default as the fallback drawable.
        // A new MenuHelp is built on each bind.
        MenuHelp help = new MenuHelp(context);
        help.setBusinessIconByMessageType(holder.icon, type, R.drawable.campus_default);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotifyViewHolder holder = null;
        if(convertView == null){
            convertView = View.inflate(context, R.layout.important_notify_item_layout,null);
            holder = new NotifyViewHolder();
            holder.icon = (ImageView)convertView.findViewById(R.id.iv_notify_icon);
            holder.title = (TextView)convertView.findViewById(R.id.tv_notify_name);
            holder.time = (TextView)convertView.findViewById(R.id.tv_notify_time);
            holder.endTag = (TextView)convertView.findViewById(R.id.tv_notify_end);
            convertView.setTag(holder);
        }else{
            holder = (NotifyViewHolder)convertView.getTag();
        }

        // Every row sets a background, since a recycled view that was once the last row would
        // otherwise keep its rounded shape.
        if(position == messages.size()-1){
            convertView.setBackgroundResource(R.drawable.shape_bottom_corner_white);
        }else{
            convertView.setBackgroundResource(R.color.white);
        }

        bindItem(holder,messages.get(position));

        return convertView;
    }
}
