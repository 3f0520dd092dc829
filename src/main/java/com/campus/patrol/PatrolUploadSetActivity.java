/*
 * Standalone settings screen for the patrol auto-upload flag: it reads the settings row from the
 * local database, shows the icon that matches, and on each tap flips the flag between 0 and 1 and
 * writes the whole row back. Unlike the same toggle in PatrolUploadActivity, it starts no upload.
 */
package com.campus.patrol;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudySetting;

/**
 * 巡检上报设置
 */
public class PatrolUploadSetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read once in onCreate; each tap changes it in place and saves it.
     */
    private com.mx.garrano.model.StudySetting setting;

    // 上报设置
    private RelativeLayout uploadSetLayout;
    private ImageView uploadSetIcon;
    private int patrolUploadSet = 0;

    private int pendingChange = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_patroluploadset);
        ((TextView) findViewById(R.id.content_info)).setText("巡检设置");

        setting = DBManager.Instance(this).getMySettingDb()
                .queryIsLocalDb();
        // Read before initViews because the first icon depends on it.
        patrolUploadSet = setting.getPatrolUploadSet();

        initViews();
    }

    private void initViews() {

        uploadSetLayout = (RelativeLayout) findViewById(R.id.layout_uploadset);
        uploadSetIcon = (ImageView) findViewById(R.id.iv_uploadset);
        if (patrolUploadSet == 0) {
            uploadSetIcon.setImageResource(R.drawable.campus_closeed_sel);
        } else {
            uploadSetIcon.setImageResource(R.drawable.campus_open_sel);
        }
        uploadSetLayout.setOnClickListener(this);
        findViewById(R.id.left_back_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
                finish();
                break;
            case R.id.layout_uploadset:
                // Reads from the settings object rather than trusting the cached field, so
                // consecutive taps alternate.
                patrolUploadSet = setting.getPatrolUploadSet();
                if (patrolUploadSet == 0) {
                    uploadSetIcon.setImageResource(R.drawable.campus_open_sel);
                    setting.setPatrolUploadSet(1);
                } else {
                    uploadSetIcon.setImageResource(R.drawable.campus_closeed_sel);
                    setting.setPatrolUploadSet(0);
                }
                if(pendingChange == 0) {
                }
                // Saves the row on every tap, not when the screen closes.
                DBManager.Instance(this).getMySettingDb()
                        .updateMySetting(setting);
                break;
        }
    }
}
