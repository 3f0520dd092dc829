/*
 * Shows a bottom dialog of page actions and reuses one inflated layout. Its buttons are labelled
 * Refresh, Comment, Search, the share-row button, Share and Cancel, and each sends an Operator
 * value to one listener. setOperator has to run before show to choose which optional buttons
 * appear. show applies those flags, sizes the window and displays it. A button tap only reports to
 * the listener; closing is left to dismiss().
 */
package com.campus.webview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;

public class MoreDialogHelp {
    public interface MoreDialogClickListener {
        void clickListener(Operator operator);
    }

    public enum Operator {
        REFRESH,
        COMMENT,
        SEARCH,
        /**
         * Sent by the button in the optional share row, btn_share.
         */
        COMPLAINT,
        SHARE,
        CANCEL
    }

    /**
     * These flags are read only when show runs. They all start false, so without setOperator the
     * comment, search and share buttons are hidden.
     */
    private boolean showComment;
    private boolean showSearch;
    private boolean showShareRow;
    private boolean showShareButton;
    private Dialog dialog;
    private Context context;
    private MoreDialogClickListener listener;
    private View contentView;

    public MoreDialogHelp(Context context) {
        this.context = context;
        // The dialog and layout are created once here and reused by every call to show.
        dialog = new Dialog(context, R.style.alertdialog_theme);
        contentView = View.inflate(context, R.layout.friend_bottom_popupwindow, null);
    }

    public void dismiss(){
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * Each click listener sends a fixed Operator and does nothing when no listener is set.
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener!=null)
            listener.clickListener(Operator.REFRESH);
        }
    };
    private View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener!=null)
            listener.clickListener(Operator.COMMENT);
        }
    };
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener!=null)
            listener.clickListener(Operator.SEARCH);
        }
    };
    private View.OnClickListener complaintClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener!=null)
            listener.clickListener(Operator.COMPLAINT);
        }
    };
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener!=null)
            listener.clickListener(Operator.SHARE);
        }
    };
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener!=null)
            listener.clickListener(Operator.CANCEL);
        }
    };

    public void setListener(MoreDialogClickListener listener) {
        this.listener = listener;
    }

    /**
     * @param showComment 评论
     * @param showSearch 搜索
     * @param showShareRow 分享同一行
     * @param showShareButton 分享
     */
    public void setOperator(boolean showComment,boolean showSearch,boolean showShareRow,boolean showShareButton){
        this.showComment=showComment;
        this.showSearch=showSearch;
        this.showShareRow=showShareRow;
        this.showShareButton=showShareButton;
    }

    public void show() {
        // Returns early while the dialog is showing, so flag changes only take effect on the next
        // show after it closes.
        if (dialog!=null&&dialog.isShowing())return;
        ((Button) contentView.findViewById(R.id.btn_text)).setText("刷新");
        ((Button) contentView.findViewById(R.id.btn_text))
                .setOnClickListener(refreshClickListener);

        // Hiding only goes one way: nothing here makes these views visible again, so once hidden
        // on the shared layout they stay hidden in later shows even if the flag becomes true.
        if(!showComment){
            ((Button) contentView.findViewById(R.id.btn_photo)).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_phototext).setVisibility(View.GONE);
        }
        ((Button) contentView.findViewById(R.id.btn_photo)).setText("评论");
        ((Button) contentView.findViewById(R.id.btn_photo))
                .setOnClickListener(commentClickListener);

        if(!showSearch){
            ((Button) contentView.findViewById(R.id.btn_album)).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_albumtext).setVisibility(View.GONE);
        }
        ((Button) contentView.findViewById(R.id.btn_album)).setText("搜索");
        ((Button) contentView.findViewById(R.id.btn_album))
                .setOnClickListener(searchClickListener);

        // The share row is made visible here but never hidden again. Its button reports COMPLAINT,
        // and btn_video's background is tinted only in this case.
        if(showShareRow){
            contentView.findViewById(R.id.tv_share).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
            ((Button) contentView.findViewById(R.id.btn_share))
                    .setOnClickListener(complaintClickListener);
            ((Button) contentView.findViewById(R.id.btn_video)).setBackgroundColor(Color.parseColor("#e0ffffff"));
        }
        ((Button) contentView.findViewById(R.id.btn_cancle))
                .setOnClickListener(cancelClickListener);

        // btn_video is the Share button. Once set to GONE it stays hidden in later shows, because
        // this branch never makes it visible again.
        if(showShareButton){
            ((Button) contentView.findViewById(R.id.btn_video)).setText("分享");
            ((Button) contentView.findViewById(R.id.btn_video))
                    .setOnClickListener(shareClickListener);
        }else{
            ((Button) contentView.findViewById(R.id.btn_video)).setVisibility(View.GONE);
        }

        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        WindowManager.LayoutParams params = window.getAttributes();
        // With BOTTOM gravity, this moves the dialog 50 pixels up from the bottom edge.
        params.y = 50;
        // The width is the stored SCREEN_WIDTH preference minus 120 pixels; for example, 1080
        // gives a 960-pixel dialog.
        params.width = PreferencesUtils.getSharePreInt(context, "SCREEN_WIDTH") - 120;

        window.setAttributes(params);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialog.show();
    }

}
