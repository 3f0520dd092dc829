/*
 * Collects a phone number and an image verification code, then moves to InputCodeActivity.
 * initView wires the views and loads the first image code, and tapping the image loads a fresh
 * one. A background thread fetches each image and hands the bitmap to the UI thread. On submit the
 * fields are validated locally, and only then is LoginHelp asked to check the image code. phone
 * and icode are stored at submit time so the success callback can forward them. The screen closes
 * itself when a LoginEvent reporting phoneAdded arrives.
 */
package com.campus.myinfo;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.campus.activity.ABaseEditActivity;
import com.campus.conmon.Constants;
import com.campus.http.okgo.EventListener;
import com.campus.http.okgo.OKGoEvent;
import com.campus.view.TitleBar;
import com.mx.garrano.R;
import com.mx.garrano.control.LoginHelp;
import com.mx.garrano.utils.AppUtils;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.RegularTools;
import com.mx.garrano.utils.Tools;
import com.welvelix.mode.LoginEvent;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * 补充手机号
 */
public class AddPhoneActivity extends ABaseEditActivity {
    private TitleBar titleBar;
    private EditText phoneEdit;
    private EditText codeEdit;
    private ImageView codeImage;
    private Button nextButton;
    private String phone;
    private String icode;

    /**
     * On success, passes the phone and image code captured by the latest submit on to the SMS code
     * screen; fail adds no handling of its own.
     */
    private OKGoEvent imgVerifyEvent = generateEventNoEmpty("验证中...",
            "验证失败", new EventListener() {
        @Override
        public void fail(int ero, Object object) {
        }

        @Override
        public void success(Object object) {
            InputCodeActivity.startActivity(AddPhoneActivity.this, phone, icode);
        }
    });

    private void bindPicClickListeners() {
        // 后台加载图片验证码
        ScheduledExecutorService threadPool = new ScheduledThreadPoolExecutor(
                1);
        // Each call makes a new single-thread executor, so repeated taps on the image start
        // independent fetches.
        threadPool.execute(new Runnable() {
            public void run() {
                // The request carries the device's phone id, so the server can tie the image code
                // to this device when it is checked later.
                final StringBuffer url = new StringBuffer();
                url.append(Constants.BUSINESS_URL);
                url.append("/common/phonecode.jsp?user.extendid=");
                url.append(Tools.getPhoneId(AddPhoneActivity.this));
                final Bitmap bitmap = ImageTools.netPicToBmp(url.toString(), 0,
                        0);
                // Views may only be touched on the UI thread, so the bitmap is posted back before
                // it is displayed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed download (null bitmap) shows a retry image instead; tapping it
                        // runs this method again.
                        if(bitmap == null){
                            codeImage.setImageResource(R.drawable.img_idcode_retry);
                        } else {
                            codeImage.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
        // shutdown still lets the queued fetch finish, then ends the thread, so no executor
        // outlives the request.
        threadPool.shutdown();
    }


    private void showPicSourceDialog() {
        // Both values are saved to fields before validation because imgVerifyEvent's success
        // callback reads them later.
        phone = phoneEdit.getText().toString();
        icode = codeEdit.getText().toString();
        // Checks run in order (empty phone, bad mobile format, empty code), and the first failure
        // shows a toast and stops, so no request goes out until all three pass.
        if (TextUtils.isEmpty(phone)) {
            Tools.toast(this, "请输入合法的11位手机号", "", Toast.LENGTH_SHORT);
        } else if (!RegularTools.isMobile(phone)) {
            Tools.toast(this, "手机号格式不合法", "", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(icode)) {
            Tools.toast(this, "请输入验证码", "", Toast.LENGTH_SHORT);
        } else {
            LoginHelp loginHelp = new LoginHelp(this, 1);
            loginHelp.checkImgVerifyCode(phone, icode, imgVerifyEvent);
        }
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findView(R.id.title_bar);
        findView(R.id.tv_bigdivider).setVisibility(View.GONE);
        titleBar.setLeftImageResource(R.drawable.btn_title_back_black);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideInputMethod(phoneEdit);
                AddPhoneActivity.this.finish();
            }
        });
        titleBar.setTitle("补充手机号");

        phoneEdit = (EditText) findView(R.id.et_phone);
        codeEdit = (EditText) findView(R.id.et_code);
        codeImage = (ImageView) findView(R.id.iv_code);
        nextButton = (Button) findView(R.id.btn_next);

        codeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                bindPicClickListeners();
            }
        });
        // Loads an image code as soon as the views exist, so the user has one to type without
        // tapping first.
        bindPicClickListeners();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicSourceDialog();
            }
        });
    }

    @Override
    public int setLayoutId() {
        return R.layout.myinfo_activity_add_phone;
    }


    /**
     * Closes this screen once a LoginEvent with status phoneAdded arrives; null events and all
     * other statuses are ignored.
     */
    public void onEventMainThread(LoginEvent event) {
        if (event != null) {
            if (event.getStatus() == LoginEvent.eConnect.phoneAdded) {
                this.finish();
            }
        }
    }


}
