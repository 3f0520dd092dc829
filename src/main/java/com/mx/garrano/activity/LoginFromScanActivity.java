/*
 * Confirms a PC login from a scanned QR code. The "code" extra read in initViews is passed to
 * PCLoginOperator.pcLogin when the sure button is pressed, and pcLoginCallback drives the Loading
 * dialog and the isLogining flag. onCreate creates the dialog before initViews, and the callback
 * checks for null before using it.
 */
package com.mx.garrano.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.asynctask.PCLoginOperator;
import com.mx.garrano.utils.PlatFormUtils;
import com.mx.garrano.view.Loading;

/**
 * 扫描二维码登录PC
 */
public class LoginFromScanActivity extends BaseActivity implements View.OnClickListener {

    private Button sureButton;
    private Button cancelButton;

    /**
     * True from the callback's onStart until success or failure; while true, the sure button shows
     * a wait message instead of sending again.
     */
    private boolean isLogining = false;
    // 二维码返回的内容
    private String code = "";

    private ImageView pcLoginIcon;
    private TextView pcLoginTitle;

    private Loading loadingDialog;

    private void initViews() {
        ((TextView) findViewById(R.id.content_info)).setText("扫码登录");
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        sureButton = (Button) findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.btn_cancle);
        cancelButton.setOnClickListener(this);
        // Replaces the empty default; getStringExtra returns null when the intent has no "code"
        // extra.
        code = getIntent().getStringExtra("code");
        pcLoginIcon = (ImageView) findViewById(R.id.iv_pc_login);
        pcLoginTitle = (TextView) findViewById(R.id.tv_pc_login);
        PlatFormUtils.setPhoneClient(pcLoginTitle);
    }

    /**
     * 扫码登录平台回调
     */
    private AsyEvent pcLoginCallback = new AsyEvent() {
        @Override
        public void onSuccess(Object response) {
            // On success, the dialog closes, the flag clears, a confirmation is shown and the
            // screen closes.
            if (null != loadingDialog) {
                loadingDialog.close(null);
            }
            isLogining = false;
            Toast.makeText(LoginFromScanActivity.this, "平台登录成功", Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onFailure(Object error) {
            isLogining = false;
            if (null != loadingDialog) {
                loadingDialog.close(null);
            }

            // A String error is shown as is; any other type fails the cast, and the network hint
            // is shown instead.
            try {
                String err = (String) error;
                Toast.makeText(LoginFromScanActivity.this, err, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(LoginFromScanActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onStart() {

            // The dialog is shown only if it is not already visible, so a repeated start does not
            // stack dialogs.
            if (null != loadingDialog && !loadingDialog.isShowing()) {
                loadingDialog.showTitle("平台登录中...");
            }

            isLogining = true;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
                finish();
                break;
            case R.id.btn_sure:
                // Blocks a second request while one is running.
                if (isLogining) {
                    Toast.makeText(this, "正在登录平台，请稍等", Toast.LENGTH_SHORT).show();
                    return;
                }
                PCLoginOperator pUtil = new PCLoginOperator(this, pcLoginCallback);
                pUtil.pcLogin(code, 2);
                break;
            case R.id.btn_cancle:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_loginfromscan);
        // Created before initViews, so it exists for the callback.
        loadingDialog = new Loading(this, R.style.alertdialog_theme);
        initViews();
    }
}
