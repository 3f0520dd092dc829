/*
 * Builds a small dropdown of up to three options, picked from the grouping state and two
 * constructor flags, and reports the chosen option to the caller's Handler. populateOptions fills
 * two parallel lists, one of labels and one of message codes, before initView builds the list, so
 * the adapter reads the final options. A tap sends that row's code (1, 2 or 3) as an empty message
 * and then dismisses. Every dismissal, including a tap outside, then sends message 99, so a tap
 * produces the option code followed by 99.
 */
package com.campus.specialexamination.view;

import android.content.Context;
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

import com.campus.specialexamination.Constant;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.ArrayList;

/**
 * 功能：控制台的顶部栏
 */
public class ExamPopupWindow extends PopupWindow {

    private Context context;
    private LayoutInflater inflater;
    private Handler handler;
    private View popupView;
    private boolean showAddTarget; // 是否显示 追加检查对象
    private boolean showStatistics; // 是否显示 查看统计结果

    private ListView listView;
    /**
     * The two lists are parallel: the label at index i belongs to the code at index i, and a list
     * position maps to a code only through optionIds.
     */
    private ArrayList<String> optionLabels = new ArrayList<String>();
    private ArrayList<Integer> optionIds = new ArrayList<Integer>();

    public ExamPopupWindow(Context context, boolean showAddTarget, boolean showStatistics, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.showAddTarget = showAddTarget;
        this.showStatistics = showStatistics;
        populateOptions();
        initView();
    }

    /**
     * 根据分组和构造参数，生成相应的选项数据
     */
    private void populateOptions() {
        // Clearing first keeps the lists from doubling up if the method is called again.
        optionLabels.clear();
        optionIds.clear();

        // The codes are fixed per option, not per position. If grouped is true, showAddTarget is
        // false and showStatistics is true, labels are [选择分组, 查看统计结果] and codes are [1, 3], so row
        // 1 sends 3.
        if (Constant.isGrouped(context)) {
            optionLabels.add("选择分组");
            optionIds.add(1);
        }

        if (showAddTarget) {
            optionLabels.add("追加检查对象");
            optionIds.add(2);
        }

        if (showStatistics) {
            optionLabels.add("查看统计结果");
            optionIds.add(3);
        }
    }

    private void sendOptionMessage(int position) {
        try {
            // An exception here, such as a null handler, is only printed, and the popup is still
            // dismissed below.
            handler.sendEmptyMessage(optionIds.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismiss();
    }

    private void initView() {
        inflater = LayoutInflater.from(context);
        popupView = inflater.inflate(R.layout.train_top_popupwindow, null);
        listView = (ListView) popupView.findViewById(R.id.lv_select);
        listView.setVerticalScrollBarEnabled(false);
        OptionAdapter optionAdapter = new OptionAdapter();
        listView.setAdapter(optionAdapter);

        setContentView(popupView);
        // The fully transparent background, together with setOutsideTouchable, lets touches
        // outside the popup close it.
        setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        setFocusable(true);
        setOutsideTouchable(true);

        // The width is fixed at 137 dp converted to pixels, and the height follows the number of
        // rows.
        setWidth(PreferencesUtils.dip2px(context, 137.0F));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sendOptionMessage(position);
            }
        });
        
        //监听弹框关闭事件
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // This runs on every close, whether it comes from a selection or an outside touch,
                // so the handler must expect 99 after each option code.
                Message message = new Message();
                message.what = 99;
                handler.sendMessage(message);
            }
        });
    }

    class OptionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return optionLabels.size();
        }

        @Override
        public Object getItem(int position) {
            return optionLabels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on each call and convertView is not reused. The divider is
            // hidden on row 0 so that no line shows above the top item.
            View view = View.inflate(context, R.layout.attendance_arrayadapter, null);
            TextView tv = (TextView) view.findViewById(R.id.arrayadapter_text);
            tv.setText(optionLabels.get(position));
            if (position == 0) {
                view.findViewById(R.id.tv_divider).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.tv_divider).setVisibility(View.VISIBLE);
            }
            return view;
        }
    }
}
