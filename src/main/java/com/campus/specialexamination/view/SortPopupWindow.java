/*
 * Shows a drop-down list of up to three actions and reports the chosen one to a caller-supplied
 * Handler. The constructor fills two parallel lists, labels and integer codes, and then builds the
 * list view, whose adapter reads the labels. A tap sends the matching code as an empty message and
 * dismisses the window. Every dismissal, whether after a tap or a touch outside, then sends
 * message 99, so a tap yields the item code followed by 99.
 */
package com.campus.specialexamination.view;

import android.annotation.SuppressLint;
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

import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class SortPopupWindow extends PopupWindow {
    /**
     * Parallel to itemLabels: the code at index i is what a tap on row i sends, so both lists must
     * always be appended together.
     */
    private ArrayList<Integer> itemCodes = new ArrayList<>();
    private Context context;
    private Handler handler;
    private View rootView;
    private LayoutInflater inflater;
    private ListView listView;
    private ArrayList<String> itemLabels = new ArrayList<>();
    private boolean showCopy;

    /**
     * showCopy decides whether the third row, with code 3, exists; it is read only while building
     * the lists, so changing it later needs a new window.
     */
    public SortPopupWindow(Context context, Handler handler, boolean showCopy) {
        this.context = context;
        this.handler = handler;
        this.showCopy = showCopy;
        initItems();
        initView();
    }

    private void initItems() {
        // Clearing first keeps the two lists the same length and free of duplicates if this runs
        // more than once.
        itemLabels.clear();
        itemCodes.clear();
        itemLabels.add("筛选分类");
        itemCodes.add(1);
        itemLabels.add("检查备注");
        itemCodes.add(2);
        if (showCopy) {
            itemLabels.add("复制分类");
            itemCodes.add(3);
        }
    }

    private void onItemSelected(int position) {

        try {
            // Position indexes itemCodes directly, so tapping the second row sends code 2. An
            // out-of-range index is caught and printed, and the window is still dismissed.
            handler.sendEmptyMessage(itemCodes.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismiss();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.train_top_popupwindow, null);
        listView = (ListView) rootView.findViewById(R.id.lv_select);
        listView.setVerticalScrollBarEnabled(false);
        SortAdapter sortAdapter = new SortAdapter();

        listView.setAdapter(sortAdapter);
        setContentView(rootView);


        // With a zero alpha byte, 0xffffff is fully transparent, so only the inflated layout's own
        // styling is visible.
        setBackgroundDrawable(new ColorDrawable(0xffffff));

        // Focusable plus outside-touchable lets a touch outside the list close the window, which
        // fires the dismiss listener below.
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(PreferencesUtils.dip2px(context, 137.0F));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                onItemSelected(position);
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Sent on every dismissal, so the handler sees 99 after any item code already
                // queued by onItemSelected.
                Message message = new Message();
                message.what = 99;
                handler.sendMessage(message);
            }
        });
    }

    class SortAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return itemLabels.size();
        }

        @Override
        public Object getItem(int position) {
            return itemLabels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused, so no row state
            // carries over between positions.
            View view = View.inflate(context, R.layout.attendance_arrayadapter, null);
            TextView viewById = (TextView) view.findViewById(R.id.arrayadapter_text);
            viewById.setText(itemLabels.get(position));
            // The divider is hidden only on the first row, so dividers appear between rows and not
            // above the list.
            if (position == 0)
                view.findViewById(R.id.tv_divider).setVisibility(View.GONE);
            else
                view.findViewById(R.id.tv_divider).setVisibility(View.VISIBLE);
            return view;
        }
    }
}
