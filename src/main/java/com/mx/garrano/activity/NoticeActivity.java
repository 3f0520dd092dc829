/*
 * Lets the user switch five notification options on or off: message voice, vibration, voice
 * auto-play, alarm voice and alarm vibration. onCreate loads a StudySetting from the local
 * settings database and copies its values into the state fields, and refreshSwitchImages turns
 * those fields into open or closed switch images. Each tap reads the current value from that
 * StudySetting object, swaps the image and calls updateNotice. updateNotice sets the new value on
 * the object and writes the whole object back to the database. The alarm rows are hidden when
 * Utils.isHavePower reports no "alarm" power.
 */
package com.mx.garrano.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.conmon.PreferencesUtils;
import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudySetting;
import com.mx.garrano.utils.Utils;

public class NoticeActivity extends BaseActivity implements View.OnClickListener
{
    private RelativeLayout voiceLayout, shakeLayout,voiceAutoPlayLayout, alarmVoiceLayout, alarmShakeLayout;

    private ImageView voiceImage, shakeImage,voiceAutoPlayImage, alarmVoiceImage, alarmShakeImage;

    /**
     * Each flag is 0 for off and any other value for on, matching refreshSwitchImages, which tests
     * only for 0. These starting values are replaced from settings in onCreate before any image is
     * drawn.
     */
    private int voiceState = 1, shakeState = 1, alarmVoiceState = 1,alarmVibrateState = 1,voiceAutoPlayState = 0;//0:关闭，1:打开

    /**
     * Loaded once in onCreate and changed in place by updateNotice. The click handlers toggle from
     * this object rather than from the int fields.
     */
    StudySetting settings;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notice);
        TextView text = ((TextView) findViewById(R.id.content_info));
        text.setText("消息提醒");
        // The result must be non-null, because its getters are called on it straight away.
        settings = DBManager.Instance(this).getMySettingDb().
                queryIsLocalDb();
        voiceState = settings.getVoice();
        shakeState = settings.getShake();
        alarmVoiceState = settings.getAlarmVoice();
        alarmVibrateState = settings.getAlarmVibrate();
        voiceAutoPlayState = settings.getVoiceAutoPlay();

        // Must come after the state fields are filled, because initViews calls
        // refreshSwitchImages, which draws from them.
        initViews();

    }

    private void initViews()
    {
        voiceLayout = (RelativeLayout) findViewById(R.id.voice);
        shakeLayout = (RelativeLayout) findViewById(R.id.shake);
        voiceAutoPlayLayout       =(RelativeLayout) findView(R.id.rl_voiceplay);
        alarmVoiceLayout = (RelativeLayout) findViewById(R.id.alarm_voice);
        alarmShakeLayout = (RelativeLayout) findViewById(R.id.alarm_shake);

        voiceImage = (ImageView) findViewById(R.id.voice_image);
        shakeImage = (ImageView) findViewById(R.id.shake_image);
        voiceAutoPlayImage        =(ImageView) findView(R.id.iv_voiceplay);
        alarmVoiceImage = (ImageView) findViewById(R.id.alarm_voice_image);
        alarmShakeImage = (ImageView) findViewById(R.id.alarm_shake_image);

        PreferencesUtils.getSharePreStr(NoticeActivity.this, "account_username").trim();
        // Without the "alarm" power the whole alarm container is removed from view, so its two
        // rows cannot be tapped even though their listeners are still set below.
        boolean isAlarm = Utils.isHavePower(NoticeActivity.this, "alarm");
        if (!isAlarm) {
            findViewById(R.id.ll_alarm_container).setVisibility(View.GONE);
        }

        // Drawn before the listeners are attached, so every switch shows the stored state on first
        // display.
        refreshSwitchImages();

        voiceLayout.setOnClickListener(this);
        shakeLayout.setOnClickListener(this);
        voiceAutoPlayLayout.setOnClickListener(this);
        alarmVoiceLayout.setOnClickListener(this);
        alarmShakeLayout.setOnClickListener(this);
        findViewById(R.id.left_back_layout).setOnClickListener(this);
    }

    /**
     * Maps each flag to an image: exactly 0 gives the closed image, and any other value, such as 1
     * or 2, gives the open image.
     */
    private void refreshSwitchImages()
    {
        if (voiceState == 0)
        {
            voiceImage.setImageResource(R.drawable.campus_closeed_sel);
        }
        else
        {
            voiceImage.setImageResource(R.drawable.campus_open_sel);
        }

        if (shakeState == 0)
        {
            shakeImage.setImageResource(R.drawable.campus_closeed_sel);
        }
        else
        {
            shakeImage.setImageResource(R.drawable.campus_open_sel);
        }
        if (voiceAutoPlayState == 0)
        {
            voiceAutoPlayImage.setImageResource(R.drawable.campus_closeed_sel);
        }
        else
        {
            voiceAutoPlayImage.setImageResource(R.drawable.campus_open_sel);
        }
        if (alarmVoiceState == 0)
        {
            alarmVoiceImage.setImageResource(R.drawable.campus_closeed_sel);
        }
        else
        {
            alarmVoiceImage.setImageResource(R.drawable.campus_open_sel);
        }

        if (alarmVibrateState == 0)
        {
            alarmShakeImage.setImageResource(R.drawable.campus_closeed_sel);
        }
        else
        {
            alarmShakeImage.setImageResource(R.drawable.campus_open_sel);
        }

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.left_back_layout:
                finish();
                break;
            case R.id.voice:
                // The value comes from settings, which updateNotice has already changed on any
                // earlier tap. For example, voice stored as 1 shows open; a tap reads 1, shows
                // closed and saves 0; the next tap reads 0 and saves 1.
                voiceState = settings.getVoice();
                // Only 0 counts as off, so any other stored value is switched to 0 here.
                if (voiceState == 0)
                {
                    voiceImage.setImageResource(R.drawable.campus_open_sel);
                    updateNotice(0, 1);
                }
                else
                {
                    voiceImage.setImageResource(R.drawable.campus_closeed_sel);
                    updateNotice(0, 0);
                }
                break;
            case R.id.shake:
                // Same toggle as voice, saved through index 1.
                shakeState =  settings.getShake();
                if (shakeState == 0)
                {
                    shakeImage.setImageResource(R.drawable.campus_open_sel);
                    updateNotice(1, 1);
                }
                else
                {
                    shakeImage.setImageResource(R.drawable.campus_closeed_sel);
                    updateNotice(1, 0);
                }
                break;
            case R.id.rl_voiceplay:
                // Same toggle, saved through index 4.
                voiceAutoPlayState = settings.getVoiceAutoPlay();
                if (voiceAutoPlayState == 0)
                {
                    voiceAutoPlayImage.setImageResource(R.drawable.campus_open_sel);
                    updateNotice(4, 1);
                }
                else
                {
                    voiceAutoPlayImage.setImageResource(R.drawable.campus_closeed_sel);
                    updateNotice(4, 0);
                }
                break;
            case R.id.alarm_voice:
                // Same toggle, saved through index 2.
                alarmVoiceState = settings.getAlarmVoice();
                if (alarmVoiceState == 0)
                {
                    alarmVoiceImage.setImageResource(R.drawable.campus_open_sel);
                    updateNotice(2, 1);
                }
                else
                {
                    alarmVoiceImage.setImageResource(R.drawable.campus_closeed_sel);
                    updateNotice(2, 0);
                }

                break;
            case R.id.alarm_shake:
                // Same toggle, saved through index 3.
                alarmVibrateState = settings.getAlarmVibrate();
                if (alarmVibrateState == 0)
                {
                    alarmShakeImage.setImageResource(R.drawable.campus_open_sel);
                    updateNotice(3, 1);
                }
                else
                {
                    alarmShakeImage.setImageResource(R.drawable.campus_closeed_sel);
                    updateNotice(3, 0);
                }
                break;
        }
    }

    /**
     * The index selects the field: 0 voice, 1 shake, 2 alarm voice, 3 alarm vibrate, 4 voice
     * auto-play. Any other index changes no field but still writes the object. The flag is stored
     * as given, and onClick passes only 0 or 1.
     */
    public void updateNotice(int index,int flag){
        if(index==0){
            settings.setVoice(flag);
        }else if(index==1){
            settings.setShake(flag);
        }else if(index==2){
            settings.setAlarmVoice(flag);
        }else if(index==3){
            settings.setAlarmVibrate(flag);
        }else if(index==4){
            settings.setVoiceAutoPlay(flag);
        }
        // The whole StudySetting is written on every call, so all five values are saved together
        // each time.
        DBManager.Instance(NoticeActivity.this).getMySettingDb().
                updateMySetting(settings);
    }
}
