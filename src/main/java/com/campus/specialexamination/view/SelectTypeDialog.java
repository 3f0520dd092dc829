/*
 * Reuses the score dialog's layout, retitled "选择分类", to choose one entry from a caller-supplied
 * list on a non-looping wheel. Save reports the selected index and dismisses. setFirstAndData must
 * be called after construction to fill the wheel, and the reported index equals the wheel position
 * with no offset. setCancelBtn optionally recolours both buttons and makes the second button close
 * the dialog without a callback.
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
 * 自定义 "选择分类" 弹框
 */
public class SelectTypeDialog extends MyDialog {

    private CycleWheelView wheelView;
    /**
     * This is the position in the labels list and stays 0 until setFirstAndData sets it.
     */
    private int selectedIndex = 0;
    private OnSelectListener selectListener;

    public SelectTypeDialog(Context context) {
        super(context);
        try {
            setContentView(R.layout.exam_score_dialog);
            TextView tvTitle = (TextView) findViewById(R.id.tv_title);
            tvTitle.setText("选择分类");
            wheelView = (CycleWheelView) findViewById(R.id.cwv_score);
            TextView tvSave = (TextView) findViewById(R.id.tv_save);
            tvSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectListener != null)
                        selectListener.onEnter(selectedIndex);
                    dismiss();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 修改为取消和 确定
     */
    public void setCancelBtn(){
        TextView tvSave = (TextView) findViewById(R.id.tv_save);
        TextView tvclear = (TextView) findViewById(R.id.tv_clear);
        tvSave.setTextColor(getContext().getResources().getColor(R.color.color_blue));
        tvclear.setTextColor(getContext().getResources().getColor(R.color.color_blue));
        // Tapping this button only closes the dialog, and selectListener is not called.
        tvclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectTypeDialog.this.dismiss();
            }
        });
    }

    public SelectTypeDialog setFirstAndData(int firstIndex, ArrayList<String> labels) {
        try {
            // firstIndex is both the initial wheel position and the value Save reports if the
            // wheel is never moved. With labels [A, B, C] and firstIndex 1, the wheel opens on B
            // and Save reports 1.
            this.selectedIndex = firstIndex;
            wheelView.setLabels(labels);
            try {
                wheelView.setWheelSize(5);
            } catch (CycleWheelView.CycleWheelViewException e) {
                e.printStackTrace();
            }
            // 是否循环
            wheelView.setCycleEnable(false);
            // item的布局
            wheelView.setWheelItemLayout(R.layout.exam_type_cyclewheel_item, R.id.tv_type_label);
            // 默认选中position
            wheelView.setSelection(firstIndex);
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
                    selectedIndex = position;
                }
            });
        } catch (Exception e) {
        }
        return this;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    public void setTitle(String title) {
        // Because the argument is a String, this overload writes into the layout's title view and
        // replaces the default "选择分类".
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(title);
    }

    public interface OnSelectListener {
        void onEnter(int index);
    }


}
