/*
 * Lets the user choose between the default volume and a custom level on a seek bar, and reports
 * the choice to a listener when confirm is tapped. Radio clicks set the mode code to 0 or 1 and
 * hide or show the seek bar layout. setVolume preloads an earlier choice, and confirm passes the
 * mode and stored volume to the listener before dismissing.
 */
package com.campus.broadcast.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.view.MyDialog;

public class BroadVolumeDialog extends MyDialog implements View.OnClickListener{

    private Button sureButton;
    private SeekBar volumeSeekBar;
    private TextView volumeText;
    private RadioButton defaultRadio;
    private RadioButton setRadio;
    private RelativeLayout volumeLayout;

    // 0-默认音量，1-自定义音量
    private int volumeMode = 0;
    /**
     * Starts at 60 and is kept when setVolume gets mode 0, so switching to custom later still
     * reports 60 unless the user drags the seek bar.
     */
    private int volume = 60;

    private Context context;
    private VolumeListener volumeListener;

    public BroadVolumeDialog(Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.layout_broad_volume);
        initViews();
    }

    private void initViews(){
        sureButton = (Button) findViewById(R.id.btn_sure);
        volumeSeekBar = (SeekBar) findViewById(R.id.seekbar);
        volumeText = (TextView) findViewById(R.id.tv_volume);
        defaultRadio = (RadioButton) findViewById(R.id.rb_default);
        setRadio = (RadioButton) findViewById(R.id.rb_set);
        volumeLayout = (RelativeLayout) findViewById(R.id.rl_volume);

        sureButton.setOnClickListener(this);
        setRadio.setOnClickListener(this);
        defaultRadio.setOnClickListener(this);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 停止拖动的时候
                volume = seekBar.getProgress();
                // The stored volume changes only here, when a drag ends; onProgressChanged below
                // only updates the label.
                volumeText.setText(volume + "");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 开始拖动的时候

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int position, boolean arg2) {
                // 拖动中的变化
                volumeText.setText(position + "");

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_sure:
                // With no listener set the choice is dropped, but the dialog is still dismissed.
                if(volumeListener != null){
                    volumeListener.setVolume(volumeMode, volume);
                }
                dismiss();
                break;
            case R.id.rb_default:
                volumeLayout.setVisibility(View.GONE);
                defaultRadio.setChecked(true);
                volumeMode = 0;
                break;
            case R.id.rb_set:
                volumeLayout.setVisibility(View.VISIBLE);
                setRadio.setChecked(true);
                volumeMode = 1;
                break;
        }
    }

    /**
     * Mode 0 leaves the stored volume and seek bar unchanged. Any other value is treated as
     * custom: it stores the volume, moves the seek bar and shows the layout.
     */
    public void setVolume(int mode, int volume){
        volumeMode = mode;
        if(volumeMode == 0) {
            volumeLayout.setVisibility(View.GONE);
            defaultRadio.setChecked(true);
        }else {
            this.volume = volume;
            volumeSeekBar.setProgress(volume);
            volumeText.setText(volume + "");

            volumeLayout.setVisibility(View.VISIBLE);
            setRadio.setChecked(true);
        }
    }

    public void setVolumeListener(VolumeListener volumeListener) {
        this.volumeListener = volumeListener;
    }

    public interface VolumeListener{
        public void setVolume(int mode, int volume);
    }
}
