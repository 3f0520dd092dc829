/*
 * Shows the statistics detail list in a custom-styled dialog. The constructor sets the layout,
 * limits the list's height, attaches a CountDetailAdapter over the given items and makes the
 * confirm button close the dialog.
 */
package com.campus.count;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.view.MaxListView;

import java.util.ArrayList;

public class CountDialog extends Dialog {

    private TextView     sureButton;
    private MaxListView listView;
    private CountDetailAdapter adapter;

    public CountDialog(Context context, ArrayList<CountDetailBean> items) {
        super(context,R.style.dialog_custom);
        setContentView(R.layout.dialog_count);

        listView = (MaxListView) findViewById(R.id.mlv_data);
        sureButton = (TextView) findViewById(R.id.tv_sure);

        // Multiplication happens before division, so a 1920-pixel screen gives 11520 / 11 = 1047
        // pixels.
        int listViewHeight = DeviceUtils.getScreenHeight(context) * 6 / 11;
        listView.setListViewHeight(listViewHeight);

        adapter = new CountDetailAdapter(context, items);
        listView.setAdapter(adapter);

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

}
