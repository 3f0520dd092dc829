/*
 * Second step of adding a phone number: shows the phone passed in through startActivity, verifies
 * a 5-character SMS code and lets the user request another SMS. getInitData fills phone and icode
 * from the intent extras, and initView depends on them. The resend label runs a two-minute
 * countdown, restarted after each successful send. The isSending and isVerifying flags block a
 * second request while one is pending, and both network callbacks clear them on success or
 * failure. A passed check stores the phone in preferences, starts a service and closes the screen.
 */
package com.campus.myinfo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.ABaseEditActivity;
import com.campus.conmon.CampusApplication;
import com.campus.http.okgo.EventListener;
import com.campus.http.okgo.OKGoEvent;
import com.campus.view.TitleBar;
import com.mx.garrano.R;
import com.mx.garrano.control.LoginHelp;
import com.mx.garrano.service.MayNeedIntentService;
import com.mx.garrano.utils.AppUtils;
import com.mx.garrano.utils.CountDownTimerUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

/**
 * 输入验证码界面
 */
public class InputCodeActivity extends ABaseEditActivity {
    private TitleBar titleBar;
    private TextView phoneText;
    private EditText codeEdit;
    private TextView sendCodeText;
    private CountDownTimerUtils countDownTimer;
    private Button nextButton;
    private String phone;
    private String icode;

    /**
     * Each flag is set just before its request and cleared in both callbacks of the matching
     * event; without clearing on fail, the user could never retry.
     */
    private boolean isSending = false;
    private boolean isVerifying = false;

    /**
     * On success, closes the phone dialog that LoginHelp manages and stores "1" under
     * CampusApplication.SMSTYPE and the phone under "MOBILE_NUM". Only then does it start
     * MayNeedIntentService and finish this screen.
     */
    private OKGoEvent verifyEvent = generateEventNoEmpty("验证中...",
            "验证码错误", new EventListener() {
        @Override
        public void fail(int ero, Object object) {
            isVerifying = false;
        }

        @Override
        public void success(Object object) {
            isVerifying = false;
            Toast.makeText(InputCodeActivity.this, "验证通过", Toast.LENGTH_SHORT).show();
            LoginHelp.closePhoneDialog();
            PreferencesUtils.putSharePre(InputCodeActivity.this, CampusApplication.SMSTYPE, "1");
            PreferencesUtils.putSharePre(InputCodeActivity.this, "MOBILE_NUM", phone);
            InputCodeActivity.this.startService(new Intent(InputCodeActivity.this, MayNeedIntentService.class));
            InputCodeActivity.this.finish();
        }
    });

    /**
     * A successful resend restarts the countdown and tells the user to check for the SMS; a
     * failure only re-enables requests.
     */
    private OKGoEvent sendCodeEvent = generateEventNoEmpty("获取中...",
            "获取短信验证码失败", new EventListener() {
        @Override
        public void fail(int ero, Object object) {
            isSending = false;
        }

        @Override
        public void success(Object object) {
            isSending = false;
            bindPicClickListeners();
            Tools.toast(InputCodeActivity.this, "短信验证码已发送，请注意查收", "", Toast.LENGTH_SHORT);
        }
    });

    /**
     * The extra keys "phone" and "icode" must match those read in getInitData, or initView finds
     * an empty phone and closes the screen.
     */
    public static void startActivity(Context context, String phone, String icode){
        Intent intent = new Intent(context, InputCodeActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("icode", icode);
        context.startActivity(intent);
    }

    private void bindPicClickListeners() {
        // 2 * 60 * 1000 = 120000 ms with a 1000 ms tick gives 120 one-second updates on
        // sendCodeText before it shows the resend text.
        countDownTimer = new CountDownTimerUtils(sendCodeText, 2 * 60 * 1000, 1000);
        countDownTimer.setDownBg(R.drawable.bg_button_small_unnormal);
        countDownTimer.setTxtDownColor(getResources().getColor(R.color.color_white));
        countDownTimer.setReBg(R.drawable.bg_button_small_transparent);
        countDownTimer.setReTxtColor(getResources().getColor(R.color.color_blue));
        countDownTimer.setReTxt("重新发送");
        countDownTimer.setOnlyShowTime(true);
        countDownTimer.start();
    }


    private void showPicSourceDialog() {
        if(isVerifying){
            Tools.toast(InputCodeActivity.this,
                    "正在验证，请稍等", "", Toast.LENGTH_SHORT);
        } else {
            String code = codeEdit.getText().toString();
            if (TextUtils.isEmpty(code)) {
                Tools.toast(this, "请输入验证码", "", Toast.LENGTH_SHORT);
            } else if (code.length() != 5) {
                Tools.toast(this, "验证码格式不正确", "", Toast.LENGTH_SHORT);
            } else {
                isVerifying = true;
                LoginHelp loginHelp = new LoginHelp(this, 1);
                loginHelp.checkVerifyCode(phone, code, verifyEvent);
            }
        }
    }

    private void requestCode(){
        if(isSending){
            Tools.toast(InputCodeActivity.this,
                    "正在获取验证码，请稍等", "", Toast.LENGTH_SHORT);
        } else {
            isSending = true;
            LoginHelp loginHelp = new LoginHelp(this, 1);
            // Requesting a new SMS repeats the image-code check with the phone and code carried
            // over from AddPhoneActivity.
            loginHelp.checkImgVerifyCode(phone, icode, sendCodeEvent);
        }
    }

    @Override
    protected void getInitData() {
        phone = getIntent().getStringExtra("phone");
        icode = getIntent().getStringExtra("icode");
    }

    @Override
    public void initView() {
        // Without a phone there is nothing to verify, so the screen closes before any view or
        // timer is created.
        if(TextUtils.isEmpty(phone)){
            finish();
            return;
        }
        titleBar = (TitleBar) findView(R.id.title_bar);
        findView(R.id.tv_bigdivider).setVisibility(View.GONE);
        titleBar.setLeftImageResource(R.drawable.btn_title_back_black);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputCodeActivity.this.finish();
            }
        });
        titleBar.setTitle("填写验证码");

        phoneText = (TextView) findView(R.id.tv_phone);
        phoneText.setText(phone);
        codeEdit = (EditText) findView(R.id.et_code);
        sendCodeText = (TextView) findView(R.id.tv_code_send);

        // Starts the countdown as soon as the screen opens, since arriving here means the first
        // SMS request has already succeeded.
        bindPicClickListeners();
        sendCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                requestCode();
            }
        });

        nextButton = (Button) findView(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicSourceDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If initView returned early for an empty phone, countDownTimer was never created and
        // cancel throws; the catch prints the error so destruction still completes.
        try {
            AppUtils.hideInputMethod(codeEdit);
            countDownTimer.cancel();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int setLayoutId() {
        return R.layout.myinfo_activity_input_code;
    }

}
