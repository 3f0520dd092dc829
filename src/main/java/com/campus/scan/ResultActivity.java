/*
 * Screen that shows scanned QR code text read-only. startActivity puts the text into an Intent
 * extra under the key "qrcode". onCreate hides the window title, sets the layout and calls
 * initViews, which reads that extra back and fills the screen. Tapping the back layout finishes
 * the activity.
 */
package com.campus.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.mx.garrano.R;
import com.mx.garrano.utils.PlatFormUtils;

/**
 * 二维码扫描结果
 */
public class ResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts empty but is overwritten in initViews by the extra, which is null if the Intent does
     * not carry it.
     */
    private String qrCode = "";
    private EditText contentEditText;
    private TextView desText;

    private void initViews() {
        // The key must match the one written in startActivity, or the field becomes null.
        qrCode = getIntent().getStringExtra("qrcode");
        findView(R.id.left_back_layout).setOnClickListener(this);
        findView(R.id.tv_titledivider).setVisibility(View.GONE);
        ((TextView) findView(R.id.content_info)).setText("扫描结果");


        desText = (TextView) findView(R.id.tv_des);
        PlatFormUtils.setPhoneClient(desText);


        contentEditText = (EditText) findView(R.id.et_content);
        contentEditText.setText(qrCode);
        // Removing the key listener blocks typing, so the shown code stays as scanned.
        contentEditText.setKeyListener(null);
    }

    /**
     * Static helper so callers need not know the extra key; it builds the explicit Intent and
     * starts the screen from the given context.
     */
    public static void startActivity(Context context, String qrcode) {
        Intent mIntent = new Intent(context, ResultActivity.class);
        mIntent.putExtra("qrcode", qrcode);
        context.startActivity(mIntent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_back_layout:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.scan_activity_result);

        // Runs after setContentView so the views it looks up exist in the inflated layout.
        initViews();
    }
}
