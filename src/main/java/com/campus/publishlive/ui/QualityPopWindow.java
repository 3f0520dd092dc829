/*
 * Shows a 100dp-wide dropdown of three text labels and highlights the one whose index equals the
 * current quality value. The constructor inflates the layout, colours the labels and wires their
 * clicks. A click on a different label stores its index, recolours the labels, tells the listener
 * and closes the popup. setQuality lets the owner move the highlight later without a callback.
 */
package com.campus.publishlive.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;

public class QualityPopWindow extends PopupWindow {

    /**
     * Index 0, 1 and 2 hold the low, medium and high labels, so quality also serves as the array
     * index.
     */
    private TextView[] labels = new TextView[3];
    private Context context;
    private SelectQualityListener qualityListener;
    private int quality = 0;//当前清晰度

    public QualityPopWindow(Context context, int mode) {
        this.context = context;
        this.quality = mode;
        initViews();
    }

    private void initViews() {

        View contentView = View.inflate(context, R.layout.publishlive_pop_quality, null);
        setContentView(contentView);

        labels[0] = (TextView) contentView.findViewById(R.id.tv_low);
        labels[1] = (TextView) contentView.findViewById(R.id.tv_medium);
        labels[2] = (TextView) contentView.findViewById(R.id.tv_height);

        updateLabelColors();
        bindClickListeners();

        setOutsideTouchable(true);
        setFocusable(true);
        // On older platform versions outside touches only dismiss a popup that has a background,
        // so a transparent one is set.
        setBackgroundDrawable(new ColorDrawable());
        setWidth(PreferencesUtils.dip2px(context, 100f));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    //label被选中的颜色
    private void updateLabelColors() {

        // A quality outside 0 to 2 makes the highlight line throw; the catch then leaves every
        // label white with none highlighted.
        try {
            // Every label is reset to white first, so at most one label is blue after the update.
            for (int i = 0; i < labels.length; i++) {
                labels[i].setTextColor(context.getResources().getColor(R.color.color_white));
            }

            labels[quality].setTextColor(context.getResources().getColor(R.color.color_blue));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //label点击事件
    private void bindClickListeners() {

        for (int i = 0; i < labels.length; i++) {

            final int index = i;
            labels[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the label that is already selected only closes the popup, so the
                    // listener fires only on an actual change.
                    if (quality == index) {
                        dismiss();
                        return;
                    }

                    quality = index;
                    updateLabelColors();
                    if (qualityListener != null) {
                        qualityListener.selectQuality(quality);
                    }

                    dismiss();
                }
            });
        }
    }

    /**
     * Moves the highlight without notifying the listener.
     */
    public void setQuality(int quality) {
        this.quality = quality;
        updateLabelColors();
    }

    public void setQualityListener(SelectQualityListener qualityListener) {
        this.qualityListener = qualityListener;
    }

    /**
     * Receives the index, 0 to 2, of the newly picked label.
     */
    public interface SelectQualityListener {

        void selectQuality(int index);
    }
}
