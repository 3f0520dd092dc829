/*
 * Edits the one patrol upload setting kept in the local settings database. The checkbox is loaded
 * from it on start and written back only when the user leaves by the back button or the back key,
 * and only if it changed. A checked box stands for stored value 0 and an unchecked box for 1.
 */
package com.campus.inspection.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudySetting;

/**
 * description: 巡检离线数据设置
 */
public class OfflineSettingActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox uploadCheck;
    private StudySetting setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.inspection_activity_setting);
        initViews();
    }

    private void initViews() {
        TextView titleTv = (TextView) findViewById(R.id.content_info);
        titleTv.setText("设置");
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        uploadCheck = (CheckBox) findViewById(R.id.cb_result);
        // The listener does nothing; the checkbox state is read only in saveSetting.
        uploadCheck
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                    }
                });
        loadSetting();
    }

    private void loadSetting() {
        setting = DBManager.Instance(this).getMySettingDb().queryIsLocalDb();
        // Stored 0 shows as checked; any other value shows as unchecked.
        if (setting.getPatrolUploadSet() == 0) {
            uploadCheck.setChecked(true);
        } else {
            uploadCheck.setChecked(false);
        }
    }

    private void saveSetting() {
        int param = 0;
        if (uploadCheck.isChecked()) {
            param = 0;
        } else {
            param = 1;
        }
        // Writes to the database only when the value differs from the loaded one, so leaving
        // without a change makes no update.
        if (setting.getPatrolUploadSet() != param) {
            setting.setPatrolUploadSet(param);
            DBManager.Instance(this).getMySettingDb()
                    .updateMySetting(setting);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
                saveSetting();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event, with repeat count 0, saves and closes. Other keys return
        // false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            saveSetting();
            finish();
            return true;
        }
        return false;
    }

}
