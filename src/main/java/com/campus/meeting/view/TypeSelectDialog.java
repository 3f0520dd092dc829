/*
 * Shows a list of string choices in a dialog, puts a check mark on the selected row, and reports
 * taps by row position to an OnSelectListener. One constructor gives a full-width white window
 * sized to its content. The other places a transparent window below an anchor view, stretches it
 * to the bottom of the screen, and closes it when the root layout is tapped. Rows only report taps
 * after setData has run, because that call installs the item click listener. The listener field is
 * read at tap time, so setOnSelectListener may be called before or after setData.
 */
package com.campus.meeting.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class TypeSelectDialog extends Dialog {
    private ListView listView;
    private ListAdapter adapter;
    private OnSelectListener selectListener;

    /**
     * Builds the plain variant: configureWindow makes it full width and white, and tapping the
     * root layout does not dismiss it.
     */
    public TypeSelectDialog(Context context) {
        super(context, R.style.MyDialogStyleTop);
        try {
            setContentView(R.layout.meet_sort_dialog);
            configureWindow(context);
            listView = (ListView) findViewById(R.id.lv_type);
            adapter = new ListAdapter();
            listView.setAdapter(adapter);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the variant anchored to a view: setBlow positions and sizes the window from the
     * anchor's current screen location, so the anchor must already be laid out when this runs.
     */
    public TypeSelectDialog(Context context, View view) {
        super(context, R.style.MyDialogStyleTop);
        try {
            setContentView(R.layout.meet_sort_dialog);
            setBlow(view);
            listView = (ListView) findViewById(R.id.lv_type);
            adapter = new ListAdapter();
            listView.setAdapter(adapter);

            // The anchored window covers everything from below the anchor to the screen bottom on
            // a transparent background, so a tap on the root that the list does not consume closes
            // the dialog.
            findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TypeSelectDialog.this.dismiss();
                }
            });

        } catch (Exception e) {
        }
    }


    /**
     * 全宽、高度自适应的白色窗口
     */
    private void configureWindow(Context context) {
        ScreenUtils.getScreenHeight(context);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(android.R.color.white);
        //设置属性
        WindowManager.LayoutParams wl = window.getAttributes();

        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Passes the edited attribute object back to the dialog so the new width and height take
        // effect.
        this.onWindowAttributesChanged(wl);
    }

    /**
     * 使dialog展示在VIEW的下方
     */
    public void setBlow(View view) {
        int SH = ScreenUtils.getScreenHeight(getContext());

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        Rect Test = new Rect();
        view.getWindowVisibleDisplayFrame(Test);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setBackgroundResource(R.color.transparent);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // With TOP gravity, wl.y is read as a pixel offset from the top of the window area, not as
        // a centred position.
        window.setGravity(Gravity.TOP);

        // 设置属性
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = location[0];
        // Converts the anchor's on-screen y into a y measured from the top of the visible display
        // frame, then adds 50 px; for example, anchor y 300 and frame top 60 give wl.y = 290.
        wl.y = location[1] - Test.top + 50;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Fills the window from that offset down to the screen bottom; with a screen height of
        // 1920 and wl.y 290, the height is 1630.
        wl.height = SH - wl.y;
        this.onWindowAttributesChanged(wl);
    }

    /**
     * Replaces the rows and toggles the selection in one call, then returns the dialog so calls
     * can be chained, for example with show().
     */
    public TypeSelectDialog setData(List<String> d, int id) {
        try {
            List<String> data = new ArrayList<>();
            adapter.setData(d);
            adapter.setSelect(id);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    if (selectListener != null) {
                        // position indexes the list given to setData, so callers can look the
                        // chosen string up in their own list.
                        selectListener.onEnter(position);
                    }
                }
            });
        } catch (Exception e) {
        }
        return this;
    }

    public void setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * 链表适配器
     **/
    public class ListAdapter extends BaseAdapter {
        private List<String> items = new ArrayList<>();
        /**
         * -1 means no row is checked; any index that matches no row also leaves every row
         * unchecked.
         */
        private int select = -1;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so both branches below set the check icon and the selected
            // state; otherwise a reused row could keep a stale check mark.
            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(
                        R.layout.meet_sort_item, null);
            }
            TextView text = (TextView) v.findViewById(R.id.tv_type_name);
            text.setText(items.get(position));
            if (select == position) {
                v.findViewById(R.id.iv_check).setVisibility(View.VISIBLE);
                text.setSelected(true);
            } else {
                v.findViewById(R.id.iv_check).setVisibility(View.GONE);
                text.setSelected(false);
            }
            return v;
        }

        /**
         * Copies the strings into the adapter's own list, so a later change to the caller's list
         * does not alter the rows shown.
         */
        public void setData(List<String> date) {
            items.clear();
            items.addAll(date);
        }

        /**
         * Works as a toggle: if select is 2, setSelect(2) clears it to -1 and setSelect(3) moves
         * it to 3. Negative arguments change nothing, so -1 can be passed to keep the current
         * selection.
         */
        public void setSelect(int select) {
            if (select >= 0) {
                if (select == this.select) {
                    this.select = -1;
                } else {
                    this.select = select;
                }
            }
        }
    }


    /**
     * 自定义响应
     **/
    public interface OnSelectListener {
        void onEnter(int j);
    }

}
