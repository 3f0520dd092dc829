/*
 * A full-screen popup with a transparent background that shows the loading layout with an optional
 * title; callers create it, set the title and show it themselves.
 */
package com.campus.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.garrano.R;

public class ProgressWindow extends PopupWindow {
    private Context context;
    private View contentView;
    private LayoutInflater inflater;
    private TextView titleView;

    public ProgressWindow(Context context) {
        super(context);
        this.context = context;
        initPopuWindow();
    }

    /**
     * Any exception from the framework dismiss is swallowed, so callers can call this without
     * checking whether the popup is showing.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception localException) {
        }
    }

    public void initPopuWindow() {
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.loading, null);
        titleView = (TextView) contentView.findViewById(R.id.tv_loading_title);
        // The title stays empty until setTitle is called.
        titleView.setText("");
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns true for Back while the content is visible, which consumes that key
                // event at the content view.
                return KeyEvent.KEYCODE_BACK == keyCode && contentView.isShown();
            }
        });

        setContentView(contentView);

        setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);

        setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);

        setBackgroundDrawable(new ColorDrawable(0)); //background

        // Uses the platform dialog animation for showing and hiding.
        setAnimationStyle(android.R.style.Animation_Dialog); //animation

        update();
        setTouchable(true);
    }

    /**
     * Any exception from setting the title text is swallowed.
     */
    public void setTitle(String title) {
        try {
            titleView.setText(title);
        } catch (Exception localException) {
        }
    }
}
