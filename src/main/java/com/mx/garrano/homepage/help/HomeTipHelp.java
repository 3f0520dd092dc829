/*
 * Shows up to two reminder messages from the local database in a tip area, which is hidden for
 * role 0. Tapping the area opens TipListActivity. initView binds the two text and icon pairs and
 * the click handler. resume, for nonzero roles, calls refreshView, which reads the messages and
 * lays out the rows for none, one, or two or more results.
 */
package com.mx.garrano.homepage.help;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.homepage.TipListActivity;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeTipHelp extends CommonHelp{

    /**
     * Shown in the first row when the database returns no messages.
     */
    private final String emptyText = "暂无相关数据";
    private int type = 0;
    private TextView tipText1;
    private ImageView tipIcon1;
    private TextView tipText2;
    private ImageView tipIcon2;
    public HomeTipHelp(Context context, View rootView) {
        super(context, rootView);
    }

    public void initView(int type){
        this.type = type;
        rootView.setVisibility(View.VISIBLE);
        // Row 1 and row 2 each pair a text with an icon, filled from the first and second message.
        tipText1 = (TextView) findView(R.id.tv_tip1);
        tipIcon1 = (ImageView) findView(R.id.iv_tip1);

        tipText2 = (TextView) findView(R.id.tv_tip2);
        tipIcon2 = (ImageView) findView(R.id.iv_tip2);
        if (type == 0) {
            rootView.setVisibility(View.GONE);
        }
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TipListActivity.startActivity(context);
            }
        });
    }

    /**
     * 加载数据库中的提醒消息
     */
    public void refreshView(){
        List<StudyMessage> messageList = new ArrayList<>();
        DBManager.Instance(context).getNotifyMessageDb().queryTipMessageList(messageList,0,2);
        // No messages: row 2 is hidden, and row 1 shows emptyText in the message colour with no
        // icon.
        if (ListUtils.isEmpty(messageList)){
            tipText2.setVisibility(View.GONE);
            tipIcon2.setVisibility(View.GONE);

            tipText1.setText(emptyText);
            tipText1.setTextColor(context.getResources().getColor(R.color.color_message));
            tipText1.setVisibility(View.VISIBLE);
            tipIcon1.setVisibility(View.GONE);
        } else if (messageList.size()==1){
            tipText2.setVisibility(View.GONE);
            tipIcon2.setVisibility(View.GONE);

            tipText1.setText(getMessageText(messageList.get(0)));
            tipText1.setTextColor(context.getResources().getColor(R.color.color_title));
            tipText1.setVisibility(View.VISIBLE);

            setIconVisibility(tipIcon1,messageList.get(0).getSatus());
        }  else {
            tipText1.setText(getMessageText(messageList.get(0)));
            tipText1.setTextColor(context.getResources().getColor(R.color.color_title));
            tipText1.setVisibility(View.VISIBLE);

            setIconVisibility(tipIcon1,messageList.get(0).getSatus());

            tipText2.setText(getMessageText(messageList.get(1)));
            tipText2.setVisibility(View.VISIBLE);

            setIconVisibility(tipIcon2,messageList.get(1).getSatus());
        }
    }


    /**
     * Fallback order is text content, then title, then a generic new-message text; a null message
     * goes straight to the generic text. For example, empty content and title "A" give "A".
     */
    private String getMessageText(StudyMessage message){
        String tipText = "";
        if (message==null) {
            tipText = "您有一条新消息";
        }else{
            tipText = message.getTextContent();
            if (TextUtils.isEmpty(tipText)) {
                tipText = message.getMessageTitle();
            }
            if (TextUtils.isEmpty(tipText)) {
                tipText = "您有一条新消息";
            }
        }

        return tipText;
    }

    /**
     * Status 0 shows the icon. Any other status uses INVISIBLE rather than GONE, so the icon keeps
     * its space and the row's layout does not shift.
     */
    private void setIconVisibility(ImageView icon,int status){
        if (status == 0){
            icon.setVisibility(View.VISIBLE);
        }else{
            icon.setVisibility(View.INVISIBLE);
        }
    }

    public void setType(int type){
        this.type = type;
    }

    public void resume(){
        // Unlike initView, this rereads the database each time the tip area is shown.
        if (type == 0) {
            rootView.setVisibility(View.GONE);
        } else {
            refreshView();
            rootView.setVisibility(View.VISIBLE);
        }
    }
}
