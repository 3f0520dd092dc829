/*
 * Shows a popup list of actions for a sorted item and reports the chosen one to the caller's
 * Handler as a message code. The constructor builds the actions once from the SortBean permissions
 * and keeps them as two parallel lists, labels and codes. The adapter shows the labels, and a
 * row's position selects the code at the same index. Every dismissal, including the one that
 * follows a choice, sends code 99 to the same handler.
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

import com.campus.specialexamination.bean.SortBean;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.ArrayList;

public class ContentPopupWindow extends PopupWindow {

    private ListView listView;
    private ArrayList<String> actionLabels = new ArrayList<String>();
    /**
     * Parallel to actionLabels, index for index: 1 is rename, 2 is delete, and 3 is the note
     * check, which is always present.
     */
    private ArrayList<Integer> actionIds = new ArrayList<Integer>();
    private Context context;
    private LayoutInflater inflater;
    private View contentView;
    private Handler resultHandler;
    private SortBean sortBean;

    public ContentPopupWindow(Context context,Handler handler, SortBean sortBean) {
        this.context = context;
        resultHandler = handler;
        this.sortBean=sortBean;
        buildActions();
        initView();
    }

    /**
     * 根据sortbean构造具体操作
     */
    private void buildActions() {
        // Both lists are cleared first so they stay aligned. For example, editpower 0 and delpower
        // 1 give labels [delete, check note] and codes [2, 3].
        actionLabels.clear();
        actionIds.clear();
        if (1 == sortBean.getEditpower()) {
            actionLabels.add("重命名");
            actionIds.add(1);
        }
        if (1 == sortBean.getDelpower()) {
            actionLabels.add("删除");
            actionIds.add(2);
        }
        actionLabels.add("检查备注");
        actionIds.add(3);

    }

    private void performAction(int pos) {
        try {
            // The code becomes msg.what. After a choice the handler gets the code first, then 99
            // from the dismiss that follows.
            resultHandler.sendEmptyMessage(actionIds.get(pos));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Dismisses even when sending the message failed.
        dismiss();
    }


    private void initView() {
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.train_top_popupwindow,
                null);
        listView = (ListView) contentView.findViewById(R.id.lv_select);
        listView.setVerticalScrollBarEnabled(false);
        PopupActionAdapter adapter = new PopupActionAdapter();
        listView.setAdapter(adapter);
        setContentView(contentView);
        this.setBackgroundDrawable(new ColorDrawable(0xffffff));
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // The width is fixed at 137 dp converted to pixels, and the height follows the number of
        // rows.
        this.setWidth(PreferencesUtils.dip2px(context, 137));
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                performAction(position);
            }
        });

        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                Message msg = new Message();
                // 99 is sent on every dismissal, whether or not an action was chosen.
                msg.what = 99;
                resultHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 适配器
     */
    class PopupActionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return actionLabels.size();
        }

        @Override
        public Object getItem(int position) {
            return actionLabels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on each call, and convertView is not reused.
            View view = View.inflate(context,
                    R.layout.attendance_arrayadapter, null);

            TextView view1 = (TextView) view
                    .findViewById(R.id.arrayadapter_text);

            view1.setText(actionLabels.get(position));
            // The first row hides its divider and every later row shows one, so a divider appears
            // only between items.
            if (position == 0) {
                view.findViewById(R.id.tv_divider).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.tv_divider).setVisibility(View.VISIBLE);
            }
            return view;
        }

    }
}
