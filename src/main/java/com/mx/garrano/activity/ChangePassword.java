/*
 * Provides a screen where a signed-in user changes their password by entering the old one once and
 * the new one twice. onCreate reads a "from" code from the launching intent and wires the views.
 * onClick validates the input against the encoded password saved in preferences, and only then
 * calls changePassword, which sends the request through the application's network interface. On
 * success, the callback updates preferences and the local account table, posts events on the
 * default EventBus and closes the screen.
 */
package com.mx.garrano.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.CampusApplication;
import com.campus.conmon.GetInterFace;
import com.campus.conmon.GetNetData;
import com.campus.progress.CashProgress;
import com.mx.garrano.Interceptor.IChangeAccountEvent;
import com.mx.garrano.R;
import com.mx.garrano.control.LoginHelp;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tool;
import com.mx.garrano.utils.Tools;
import com.welvelix.mode.LoginEvent;

import de.greenrobot.event.EventBus;

public class ChangePassword extends BaseActivity implements View.OnClickListener {

    private Button okButton;
    private EditText oldPasswordView;
    private EditText newPasswordView;
    private EditText confirmPasswordView;
    /**
     * Launch-source code taken from the intent extra "from" (0 when absent). It is read only after
     * a successful change, to decide whether to close the login helper's password dialog and post
     * an extra event.
     */
    private int from = 0;

    /**
     * Both the OK button and the back layout use this activity as their listener, so onClick tells
     * them apart by view id.
     */
    private void initViews() {

        oldPasswordView = (EditText) findViewById(R.id.old_password);
        newPasswordView = (EditText) findViewById(R.id.new_first);
        confirmPasswordView = (EditText) findViewById(R.id.new_second);
        okButton = (Button) findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        findViewById(R.id.left_back_layout).setOnClickListener(this);
    }

    /**
     * Starts the change request and returns at once; the outcome arrives later through the
     * HttpInterface callback. Any exception thrown while starting the request is only printed.
     */
    private void changePassword(String username, String oldPassword, final String newPassword) {

        try {
            ((MyApplication) getApplication()).getNetInterFace().changePwd(username, oldPassword, newPassword,
                    new GetInterFace.HttpInterface() {

                        // Shared by onStart and onResult: onStart creates and shows the dialog,
                        // and onResult dismisses it and clears the field.
                        CashProgress progressDialog;

                        @Override
                        public void onResult(GetNetData.GETDATA_STATE state, String strMsg, String responseBody) {

                            try {
                                if (state == GetNetData.GETDATA_STATE.OK) {
                                    PreferencesUtils.showMsg(ChangePassword.this,
                                            ChangePassword.this.getResources().getString(R.string.modify_successful));
                                    // Stores the new password in the same encoded, upper-cased
                                    // form that onClick compares the old password against, so a
                                    // later change on this screen will accept it.
                                    String newPwd = Tool.julongPasswordEncoding(newPasswordView.getText().toString())
                                            .toUpperCase();
                                    String username = PreferencesUtils.getSharePreStr(ChangePassword.this,
                                            "account_username");
                                    PreferencesUtils.putSharePre(ChangePassword.this, "account_password", newPwd);
                                    InputMethodManager imm = (InputMethodManager) ChangePassword.this
                                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if (imm.isActive()) {
                                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                                                InputMethodManager.HIDE_NOT_ALWAYS);
                                    }
                                    // Written only on success, next to the new stored password.
                                    PreferencesUtils.putSharePre(ChangePassword.this, CampusApplication.PASSWORDTYPE,
                                            "1");

                                    // The encoded new password is written into the note of the
                                    // account row for the stored username, together with the saved
                                    // nickname and phone number.
                                    StudyRouster st = new StudyRouster();
                                    st.setJid(username);
                                    st.setNote(Tool.julongPasswordEncoding(newPassword).toUpperCase());
                                    st.setNickName(PreferencesUtils.getSharePreStr(ChangePassword.this, "USERNAME"));
                                    st.setPhone(PreferencesUtils.getSharePreStr(ChangePassword.this, "MOBILE_NUM"));
                                    DBManager.Instance(ChangePassword.this).getAccountTable().updateAccount(st);

                                    // The restart_login event carries the username and the encoded
                                    // new password.
                                    EventBus.getDefault()
                                            .post(new LoginEvent(LoginEvent.eConnect.restart_login, username, newPwd));
                                    ChangePassword.this.finish();
                                    // A "from" of 0 only finishes the screen. Any other value also
                                    // closes the login helper's password dialog, and a value of 2
                                    // also posts IChangeAccountEvent.pwdok.
                                    if (from != 0) {
                                        LoginHelp.closePWDDialog();
                                        if (from == 2) {
                                            EventBus.getDefault().post(
                                                    new IChangeAccountEvent(IChangeAccountEvent.mStatus.pwdok));
                                        }
                                    }
                                } else {
                                    Toast.makeText(ChangePassword.this, strMsg, Toast.LENGTH_SHORT).show();
                                }
                                // Runs after both the success and the error branch, so the
                                // progress shown in onStart is dismissed in either case, unless an
                                // exception is thrown earlier in the try block.
                                if (progressDialog != null) {
                                    progressDialog.chanelProgress();
                                    progressDialog = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onStart() {

                            // Shows a progress dialog with the "commit" text while the request is
                            // in flight.
                            progressDialog = new CashProgress(ChangePassword.this);
                            progressDialog.showProgress(ChangePassword.this.getResources().getString(R.string.commit));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        // All three fields are read on every click, including the back button, although only the
        // OK case uses them.
        String oldPassword = oldPasswordView.getText().toString();
        String newPassword = newPasswordView.getText().toString();
        String confirmPassword = confirmPasswordView.getText().toString();
        switch (viewId) {
        case R.id.ok:
            // The checks run in order and only the first failure shows a message. For example, a
            // correct old password with an empty new password stops at the "enter new password"
            // check, before the format rule is applied. The old password must equal the stored
            // value after the same encoding and upper-casing that is used on success.
            if ("".equals(oldPassword)) {
                Toast.makeText(this, "请输入原始密码", 0).show();
            } else if (!Tool.julongPasswordEncoding(oldPassword).toUpperCase()
                    .equals(PreferencesUtils.getSharePreStr(this, "account_password"))) {
                Toast.makeText(this, "原始密码输入错误", 0).show();
            } else if ("".equals(newPassword)) {
                Toast.makeText(this, "请输入新密码", 0).show();
            } else if (!Tools.isPwdFormatRight(newPassword)) {
                Toast.makeText(this, "新密码不符合规则，请重新填写", 0).show();
            } else if (newPassword.equals(oldPassword)) {
                Toast.makeText(this, "新密码与原始密码相同，请重新输入", 0).show();
            } else if ("".equals(confirmPassword)) {
                Toast.makeText(this, "请再次输入新密码", 0).show();
            } else {
                String username = PreferencesUtils.getSharePreStr(this, "account_username");
                // The confirmation is compared only after every other check has passed; a mismatch
                // shows modify_password_two and sends nothing.
                if (newPassword.equals(confirmPassword)) {
                    changePassword(username, oldPasswordView.getText().toString(),
                            newPasswordView.getText().toString());
                    return;
                }
                Toast.makeText(this, getResources().getString(R.string.modify_password_two), 0).show();
                return;
            }
            break;
        case R.id.left_back_layout:
            finish();
            break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        // Read before the layout is set; later only the success callback uses it.
        from = getIntent().getIntExtra("from", 0);
        setContentView(R.layout.activity_changepassword);
        ((TextView) findViewById(R.id.content_info)).setText("修改密码");
        initViews();
    }
}
