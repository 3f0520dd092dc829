/*
 * A dialog with a looping wheel of scores from 0 to fullMarks, optionally preceded by one extra
 * label. Save reports the selected score and Clear reports -2, and both then dismiss. addFirst
 * must be called before setFirstScoreAndFullMarks, because that method reads hasFirstItem both to
 * build the labels and to offset wheel positions. An exception during setup is caught and silently
 * ends that block.
 */
package com.campus.specialexamination.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.view.MyDialog;

import java.util.ArrayList;

/**
 * 打分时使用的数字选择器
 */
public class SelectScoreDialog extends MyDialog {

    private CycleWheelView wheelView;
    /**
     * This holds a score, not a wheel position. When a first item is present, selecting that item
     * maps to -1.
     */
    private int selectedScore = 0;
    private OnSelectListener selectListener;

    private boolean hasFirstItem = false;
    private String firstLabel = "";

    public SelectScoreDialog(Context context) {
        super(context);
        try {
            setContentView(R.layout.exam_score_dialog);
            wheelView = (CycleWheelView) findViewById(R.id.cwv_score);
            TextView tvSave = (TextView) findViewById(R.id.tv_save);
            tvSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectListener != null)
                        selectListener.onEnter(selectedScore);
                    dismiss();
                }
            });
            TextView tvClear = (TextView) findViewById(R.id.tv_clear);
            tvClear.setVisibility(View.VISIBLE);
            tvClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectListener != null)
                        selectListener.onEnter(-2);
                    dismiss();
                }
            });
        } catch (Exception e) {
        }
    }

    public SelectScoreDialog addFirst(String label) {
        hasFirstItem = true;
        firstLabel = label;
        return this;
    }

    public SelectScoreDialog setFirstScoreAndFullMarks(int firstScore, int fullMarks) {
        try {
            this.selectedScore = firstScore;
            // 标签
            ArrayList<String> labels = new ArrayList<String>();

            if (hasFirstItem)
                labels.add(firstLabel);

            // fullMarks 10 yields the labels "0" through "10", eleven entries, or twelve when a
            // first label sits in front.
            for (int i = 0; i < fullMarks + 1; i++)
                labels.add(i + "");
            wheelView.setLabels(labels);
            try {
                // The wheel shows five rows. If setting that size fails, the error is printed and
                // setup continues.
                wheelView.setWheelSize(5);
            } catch (CycleWheelView.CycleWheelViewException e) {
                e.printStackTrace();
            }
            // 是否循环
            wheelView.setCycleEnable(true);
            // 默认选中position
            if (hasFirstItem)
                wheelView.setSelection(selectedScore + 1);
            else
                wheelView.setSelection(selectedScore);
            // 透明度依次递减
            wheelView.setAlphaGradual(0.6f);
            // 分割线
            wheelView.setDivider(Color.parseColor("#dedede"), 2);
            wheelView.setSolid(Color.parseColor("#efeff4"), Color.parseColor("#efeff4"));
            // 标签字体颜色
            wheelView.setLabelColor(Color.parseColor("#999999"));
            wheelView.setLabelSelectColor(Color.parseColor("#333333"));
            // 监听Item是否被选中
            wheelView.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
                @Override
                public void onItemSelected(int position, String label) {
                    // Wheel positions are shifted by one when a first item exists. Position 0
                    // gives -1 and position 5 gives score 4. Until the wheel reports a selection,
                    // the firstScore passed in is kept.
                    if (hasFirstItem)
                        selectedScore = position - 1;
                    else
                        selectedScore = position;
                }
            });
        } catch (Exception e) {
        }
        return this;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    public interface OnSelectListener {
        void onEnter(int score);
    }


}
