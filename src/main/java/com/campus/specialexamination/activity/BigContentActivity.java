/*
 * Shows a title and a description from the intent in a full-screen scroll view, hiding whichever
 * is empty. A tap anywhere closes the screen. Touches inside the scroll view go through a
 * GestureDetector that finishes only on a confirmed single tap, so dragging scrolls the text
 * instead of closing it.
 */
package com.campus.specialexamination.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.mx.garrano.R;

public class BigContentActivity extends BaseActivity {

    private String title = "";
    private String des = "";
    private ScrollView scrollView;
    private GestureDetector gestureDetector;
    private TextView titleText;
    private TextView desText;

    public static void startActivity(Context context, String title, String des) {
        Intent intent = new Intent(context, BigContentActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("des", des);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the no-title flag is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exam_activity_bigcontent);
        title = getIntent().getStringExtra("title");
        des = getIntent().getStringExtra("des");
        scrollView = (ScrollView) findView(R.id.sv);
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                finish();
                return true;
            }
        });
        titleText = (TextView) findView(R.id.tv_title);
        desText = (TextView) findView(R.id.tv_des);

        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(des)) {
            desText.setVisibility(View.GONE);
        } else {
            desText.setText(des);
            desText.setVisibility(View.VISIBLE);
        }

        // Covers taps on the root outside the scroll view.
        findView(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only onSingleTapConfirmed is overridden, so the detector returns false for drags
                // and the ScrollView still scrolls.
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });
    }
}
