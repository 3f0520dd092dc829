/*
 * Shows a drop-down popup menu whose rows come from two index-aligned lists, a label and a type
 * code per row, built in the constructor before the view. Tapping a row maps its position through
 * the type list to one of three activity launches and then dismisses the popup. Every dismissal,
 * by a tap or by touching outside, sends message 99 to the caller's handler. The two public
 * setters only matter for the mode switch row, so they must be called before it is tapped.
 */
package com.campus.broadcast.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.campus.broadcast.activity.BroadcastTaskActivity;
import com.campus.broadcast.activity.DevicesContolActivity;
import com.campus.broadcast.activity.ModeSetActivity;
import com.campus.guangbo.model.Mode;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.ArrayList;

public class BroadPopupWindow extends PopupWindow {
    private View popupView;
    private LayoutInflater inflater;
    private Context context;
    private ListView listView;
    private Handler handler;

    /**
     * Type code for the row at the same index in itemLabels; onItemChosen reads this rather than
     * the raw position, so leaving out a row doesn't change which action the later rows trigger.
     */
    private ArrayList<Integer> itemTypes = new ArrayList<>();//0-全部任务，1-模式切换，2-设备信息
    private ArrayList<String> itemLabels = new ArrayList<>();

    private String lessonModeId;
    private String weatherModeId;

    private String currentDay;

    private ArrayList<Mode> lessonModes = new ArrayList<>();
    private ArrayList<Mode> weatherModes = new ArrayList<>();

    //是否显示全部任务、设备信息项
    private boolean showTaskItem;
    /**
     * Both flags are only ever set to true in the constructor, so the built list holds three rows,
     * with positions 0, 1 and 2 mapping to types 0, 1 and 2.
     */
    private boolean showDeviceItem;

    public BroadPopupWindow(Context context, Handler mHandler) {
        this.context = context;
        this.handler = mHandler;
        showTaskItem = true;
        showDeviceItem = true;

        initItems();
        initView();
    }

    private void initItems() {
        itemLabels.clear();
        itemTypes.clear();

        if(showTaskItem){
            itemLabels.add("全部任务");
            itemTypes.add(0);
        }
        itemLabels.add("模式切换");
        itemTypes.add(1);
        if(showDeviceItem) {
            itemLabels.add("设备信息");
            itemTypes.add(2);
        }
    }

    /**
     * Any exception from the lookup or from starting the activity is printed and swallowed. The
     * popup is dismissed either way, which in turn sends message 99.
     */
    private void onItemChosen(int position){
        try {
            if(itemTypes.get(position) == 0){
                startTaskActivity();
            }else if(itemTypes.get(position) == 1){
                startModeSetActivity();
            }else if(itemTypes.get(position) == 2){
                startDevicesActivity();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        dismiss();
    }

       
    // 下拉式 弹出 pop菜单，关闭时发送消息99
    private void initView() {
        inflater = LayoutInflater.from(context);
        popupView = inflater.inflate(R.layout.train_top_popupwindow, null);
        listView = (ListView) popupView.findViewById(R.id.lv_select);
        listView.setVerticalScrollBarEnabled(false);
        TaskAdapter2 adapter2 = new TaskAdapter2();
        listView.setAdapter(adapter2);
        // 设置弹出窗体的View

        this.setContentView(popupView);

        // 设置弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(0xffffff);
        // 0xffffff has a zero alpha byte, so this background is fully transparent.
        this.setBackgroundDrawable(dw);
        this.setFocusable(true);
        // 点击外面的消失
        this.setOutsideTouchable(true);
        // 设置弹出窗体的宽高
        this.setWidth(PreferencesUtils.dip2px(context, 108));
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                    long arg3) {
                onItemChosen(pos);
            }
        });

        // Runs on every dismissal, including the one at the end of onItemChosen, so the handler
        // gets 99 whether or not a row was chosen; a null handler throws here.
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                Message msg = new Message();
                msg.what = 99;
                handler.sendMessage(msg);
            }
        });
    }

    class TaskAdapter2 extends BaseAdapter {

        @Override
        public int getCount() {
            return itemLabels.size();
        }

        @Override
        public Object getItem(int arg0) {
            return itemLabels.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Inflates a new row view on each call and ignores convertView, so rows are never
         * recycled.
         */
        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            View v = View.inflate(context, R.layout.attendance_arrayadapter,
                    null);
            TextView tv = (TextView) v.findViewById(R.id.arrayadapter_text);
            tv.setText(itemLabels.get(position));
            return v;
        }

    }

    private void startTaskActivity(){
        Intent intent = new Intent(context, BroadcastTaskActivity.class);
        intent.putExtra(BroadcastTaskActivity.TASK_DESC, 1);
        context.startActivity(intent);
    }

    /**
     * If setModeList or setDayMode was never called, the extras carry the empty initial lists and
     * null strings.
     */
    private void startModeSetActivity(){
        Intent intent = new Intent(context, ModeSetActivity.class);
        intent.putExtra("lessonModes",lessonModes);
        intent.putExtra("weatherModes",weatherModes);
        intent.putExtra("lessonmodeid",lessonModeId);
        intent.putExtra("weathermodelid",weatherModeId);
        intent.putExtra("currentDay",currentDay);
        context. startActivity(intent);
    }

    private void startDevicesActivity(){
        Intent intent = new Intent(context, DevicesContolActivity.class);
        context.startActivity(intent);
    }

    public void setDayMode(String lessonModeId, String weatherModeId, String currentDay){
        this.lessonModeId = lessonModeId;
        this.weatherModeId = weatherModeId;
        this.currentDay = currentDay;
    }

    /**
     * Keeps the caller's list objects themselves, so changes the caller makes to them later show
     * up in the next launch.
     */
    public void setModeList(ArrayList<Mode> lessonModes, ArrayList<Mode> weatherModes){
        this.lessonModes = lessonModes;
        this.weatherModes = weatherModes;
    }

}
