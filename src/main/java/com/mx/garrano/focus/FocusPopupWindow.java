/*
 * Shows a dialog listing the names of the given search models and reports the tapped row to a
 * Handler. The constructor builds the dialog and its list, but nothing appears until setLocation
 * places and shows it. A tap sends a Message carrying the row position and dismisses the dialog.
 * ModelAdapter reads the same models list the caller passed, so the position indexes into that
 * list.
 */
package com.mx.garrano.focus;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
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
import com.mx.garrano.utils.PreferencesUtils;

import java.util.ArrayList;

public class FocusPopupWindow {
    private Context context;
    private View view;
    private Dialog dialog;
    private Handler handler;
    private ListView listView;
    private ArrayList<FocusSearchModel> models = new ArrayList<FocusSearchModel>();

    public FocusPopupWindow(Context context, ArrayList<FocusSearchModel> models, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.models = models;
        initViews();
    }

    private LayoutInflater inflater;

    private void initViews() {
        dialog = new Dialog(context, R.style.alertdialog_theme);
        inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.train_top_popupwindow, null);
        view.setBackgroundResource(R.drawable.home_popupbg);
        listView = (ListView) view.findViewById(R.id.lv_select);
        listView.setVerticalScrollBarEnabled(false);
        // Touching outside the dialog dismisses it without sending any message to the handler.
        dialog.setCanceledOnTouchOutside(true);

        ModelAdapter adapter = new ModelAdapter();
        listView.setAdapter(adapter);
        dialog.setContentView(view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The selection is sent with what set to 99 and the clicked position boxed in obj;
                // the handler must match that code and map the position back to its models list.
                Message message = new Message();
                message.what = 99;
                message.obj = position;
                handler.sendMessage(message);
                dialog.dismiss();
            }
        });
    }

    /**
     * Sets the gravity and the x and y offsets, fixes the width at 150 dp converted to pixels,
     * then shows the dialog; it does nothing if no dialog exists.
     */
    public void setLocation(int gravity, int x, int y) {
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setGravity(gravity);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.y = y;
            lp.x = x;
            lp.width = PreferencesUtils.dip2px(context, 150);
            window.setAttributes(lp);
            dialog.show();
        }
    }

    class ModelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public Object getItem(int position) {
            return models.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so each row shows
            // only the model's name.
            convertView = View.inflate(context, R.layout.attendance_arrayadapter, null);
            TextView textView = (TextView) convertView.findViewById(R.id.arrayadapter_text);
            textView.setText(models.get(position).getName());
            return convertView;
        }
    }
}
