/*
 * Shows deduction records, each with its content and deducted score; records without a uuid are
 * treated as just-recorded entries with a delete icon, while those with one get a check icon. A
 * tips block marks where a run of uuid-less records begins, and only the last row shows the add
 * control. Taps are handed to the OnChecItem and AddClickListener set by the caller, and the
 * adapter never changes a record itself.
 */
package com.campus.specialexamination.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.specialexamination.AdapterHelp;
import com.campus.specialexamination.Constant;
import com.campus.specialexamination.bean.RecordBean;
import com.mx.garrano.R;
import com.mx.garrano.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ExamDeductAdapter extends BaseAdapter {

    private List<RecordBean> records = new ArrayList<>();
    private Context context;

    /**
     * Both listeners are optional; taps are ignored while they are null.
     */
    private AdapterHelp.AddClickListener addListener;
    private OnChecItem checkListener;


    public ExamDeductAdapter(Context context, List<RecordBean> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public RecordBean getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ExamDeductViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_exam_deduct, null);
            holder = new ExamDeductViewHolder();
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.sortScore = (TextView) convertView.findViewById(R.id.tv_sort_score);
            holder.recordTime = (TextView) convertView.findViewById(R.id.tv_record_time);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
            holder.scoreLayout = (LinearLayout) convertView.findViewById(R.id.ll_score);
            holder.sortContentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_sort_content);
            holder.tipsLayout = (LinearLayout) convertView.findViewById(R.id.ll_tips);
            holder.recorder = (TextView) convertView.findViewById(R.id.tv_recorder);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete);
            holder.recordDesLayout = (LinearLayout) convertView.findViewById(R.id.ll_record_des);
            holder.addLayout = (LinearLayout) convertView.findViewById(R.id.ll_add);
            convertView.setTag(holder);
        } else {
            holder = (ExamDeductViewHolder) convertView.getTag();
        }

        // The record is final so the listeners below capture this row's record; they are
        // reattached on each bind because rows are recycled.
        final RecordBean record = records.get(position);
        // The content line formats the score through Constant.doubleTrans, while the sort score
        // view gets the raw value as text.
        holder.content.setText(record.getContent() + "（扣" + Constant.doubleTrans(record.getScore()) + "分）");
        holder.sortScore.setText(record.getScore() + "");
        if(TextUtils.isEmpty(record.getUsername())) {
            holder.recorder.setVisibility(View.GONE);
        }else{
            holder.recorder.setText(record.getUsername());
            holder.recorder.setVisibility(View.VISIBLE);
        }
        // Selection is set in both cases because a recycled row keeps the previous record's state.
        if (record.isSelected())
            holder.checkIcon.setSelected(true);
        else
            holder.checkIcon.setSelected(false);

        // Tips appear at the start of each run of uuid-less records: for uuids [a, "", ""] only
        // row 1 shows them, and for ["", b] row 0 does.
        if(TextUtils.isEmpty(record.getUuid()) && position==0){
            holder.tipsLayout.setVisibility(View.VISIBLE);
        }else if(position>0 && TextUtils.isEmpty(record.getUuid()) && !TextUtils.isEmpty(records.get(position-1).getUuid())){
            holder.tipsLayout.setVisibility(View.VISIBLE);
        }else{
            holder.tipsLayout.setVisibility(View.GONE);
        }

        // A createtime of 0 counts as no time and hides the time line; otherwise it is formatted
        // with Utils.formatDate.
        if(TextUtils.isEmpty(record.getUuid())){//即时记录状态
            holder.checkIcon.setVisibility(View.GONE);
            holder.deleteIcon.setVisibility(View.VISIBLE);
            if(record.getCreatetime()==0L){
                holder.recordDesLayout.setVisibility(View.GONE);
            }else{
                holder.recordTime.setText(Utils.formatDate(record.getCreatetime()));
                holder.recordDesLayout.setVisibility(View.VISIBLE);
            }
            holder.recorder.setText(record.getUsername());
        }else{
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.deleteIcon.setVisibility(View.GONE);
            holder.recordDesLayout.setVisibility(View.GONE);
        }

        holder.checkIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkListener != null) {
                    // Passes the current selected flag, not the toggled one; the listener must
                    // update the record and refresh the list.
                    checkListener.onCheck(record, record.isSelected());
                }
            }
        });
        holder.deleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkListener != null){
                    checkListener.onDelete(record);
                }
            }
        });
        holder.addLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addListener != null) {
                    addListener.add();
                }
            }
        });
        // The add control sits only under the last row, so an empty list shows none.
        if (position == records.size() - 1) {
            holder.addLayout.setVisibility(View.VISIBLE);
        } else {
            holder.addLayout.setVisibility(View.GONE);
        }
        return convertView;
    }


    class ExamDeductViewHolder {
        TextView content;
        TextView sortScore;
        TextView recordTime;
        TextView recorder;
        ImageView checkIcon;
        ImageView deleteIcon;
        LinearLayout scoreLayout;
        LinearLayout recordDesLayout;
        LinearLayout tipsLayout;
        RelativeLayout sortContentLayout;
        LinearLayout addLayout;
    }

    public void setAddClickListener(AdapterHelp.AddClickListener addListener) {
        this.addListener = addListener;
    }

    public void setOnCheckClickListener(OnChecItem checkListener) {
        this.checkListener = checkListener;
    }

    /**
     * Row tap callbacks: onCheck for the check icon on records with a uuid, onDelete for the
     * delete icon on records without one.
     */
    public interface OnChecItem {
        void onCheck(RecordBean bean, boolean isChecked);

        void onDelete(RecordBean bean);
    }
}
