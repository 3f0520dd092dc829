/*
 * Shows a list of play counts read from an integer array resource and reports the one tapped. The
 * constructor loads `times` before attaching the adapter, because the adapter reads `times` for
 * its count and its rows. A tap hands the chosen number as text to the registered
 * `OnSelectListener` and then closes the dialog.
 */
package com.campus.broadcast.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.view.MyDialog;

/**
 * 播放次数选择框
 */
public class PlayTimesDialog extends MyDialog {

    /**
     * Kept for the adapter, which inflates each new row with it; it is set before `setContentView`
     * and before the adapter is attached.
     */
    private Context context;
    private OnSelectListener selectListener;

    private int[] times;

    private ListView listView;

    /**
     * Rows are recycled: a new row stores its `TextView` in its tag, and a reused row takes it
     * back from the tag instead of searching the layout again.
     */
    BaseAdapter adapter=new BaseAdapter() {
        @Override
        public int getCount() {
            return times.length;
        }

        @Override
        public Object getItem(int i) {
            return times[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TextView holder;
            if(view==null){
                view = LayoutInflater.from(context).inflate(R.layout.text_center,null);
                holder = (TextView) view.findViewById(R.id.times_textview);
                view.setTag(holder);
            }else{
                holder = (TextView) view.getTag();
            }
            holder.setText(""+times[i]);
            return view;
        }
    };

    public PlayTimesDialog(Context context) {
        super(context);

        // Any exception while building the layout or reading the array is printed and not
        // rethrown, so the constructor still returns.
        try {
            this.context = context;
            setContentView(R.layout.layout_play_times);
            times = this.context.getResources().getIntArray(R.array.times);
            listView = (ListView)findViewById(R.id.listview);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The listener is read at tap time, so `setOnSelectListener` may run any time
                    // before a row is tapped; the number is passed as text, e.g. 5 becomes "5".
                    selectListener.onEnter(""+times[i]);
                    dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface OnSelectListener {
        public void onEnter(String playTimes);
    }

}
