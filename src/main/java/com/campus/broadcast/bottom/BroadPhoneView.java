/*
 * Lets the user start a phone broadcast to a chosen area. A tap on the call button shows a
 * confirmation dialog; confirming sends a tempOutPutSet command for the current areaCode over
 * HTTP, and a reply whose resultFlag is "0" places a phone call to the number stored under
 * Simcard. setLinkStatus decides both where the request goes and which token it carries: the
 * device address and device token when linked, otherwise Constants.SERVICE_URL and the user TOKEN.
 * The hosting screen feeds the area through setArea and receives area and cancel taps through
 * setListener.
 */
package com.campus.broadcast.bottom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.DateUtil;
import com.campus.broadcast.interceptor.BroadViewListener;
import com.campus.conmon.Constants;
import com.campus.conmon.HttpTask;
import com.campus.conmon.HttpTaskInfo;
import com.campus.conmon.Utils;
import com.campus.http.NetParamHelp;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadPhoneView extends LinearLayout {
    private View contentView;
    //1-使用设备地址及设备令牌
    private int linkType = 0;

    //分区
    private String areaCode = "all";
    private String areaName = "全部分区";

    private LinearLayout areaLayout;

    private TextView areaTextView;//分区TextView
    private ImageView areaArrow;//分区文字前的图标

    private ImageView recordButton;

    private BroadViewListener listener;

    private AlertDialog dialog;

    public BroadPhoneView(Context context) {
        this(context, null);
    }

    public BroadPhoneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    public BroadPhoneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        contentView = View.inflate(getContext(), R.layout.layout_broad_phone, this);
        areaLayout = (LinearLayout) contentView.findViewById(R.id.ll_area);
        areaLayout.setOnClickListener(areaClickListener);
        areaTextView = (TextView) contentView.findViewById(R.id.area_click_textview);
        areaArrow = (ImageView) contentView.findViewById(R.id.iv_area);

        recordButton = (ImageView) contentView.findViewById(R.id.record_phone);
        recordButton.setOnClickListener(callClickListener);
        findViewById(R.id.cancle_textview).setOnClickListener(cancelClickListener);
    }

    private View.OnClickListener callClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onCallDevice();
        }
    };

    private boolean areaExpanded = false;

    private View.OnClickListener areaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.selectChannel();
            }

        }
    };



    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Resets only areaCode to the initial "all" before handing off to listener.cancel.
            areaCode = "all";
            if (listener != null) {
                listener.cancel();
            }
        }
    };

    private boolean linked = false;

    public boolean getLinkStatus() {
        return linked;
    }

    private View.OnClickListener confirmCallListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setTempOutput();
        }
    };

    public void onCallDevice() {
        // The dialog is built once and reused, and it is shown only when not already showing, so
        // repeated taps do not stack dialogs.
        if (dialog == null) {
            dialog = new AlertDialog(getContext()).builder().setMsg(DateUtil.getString(getContext(), R.string
                    .call_or_not_new)).setNegativeButton("取消", null)
                    .setPositiveButton(DateUtil.getString(getContext(), R.string.enter), confirmCallListener);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void setTempOutput() {
        // areaCode must not be null; an empty code only shows a toast and sends nothing.
        if (areaCode.length() == 0) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.sel_output), Toast
                    .LENGTH_SHORT).show();
        } else {
            // The command carries the stored DEVICECODE as sid, a timestamp, the token from
            // getBroadToken as encodeStr, and the area code as outputid inside the nested data
            // object.
            JSONObject job = new JSONObject();
            try {
                job.put("command", "tempOutPutSet");
                job.put("commDesc", "tempOutPutSet");
                job.put("sid", PreferencesUtils.getSharePreStr(getContext(), "DEVICECODE"));
                job.put("timeStamp", Utils.GetTimeStamp());
                job.put("encodeStr", getBroadToken());
                job.put("token", PreferencesUtils.getSharePreStr(getContext(), "TOKEN"));
                job.put("basetoken", Tools.getBasetoken());
                job.put("sim", "13000000000");
                JSONObject data = new JSONObject();
                data.put("mobilenum", "13000000000");
                data.put("outputid", areaCode);
                job.put("data", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The whole JSON travels as one form field named data; NetParamHelp.commonAdd is given
            // the same list before the task is created.
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
            nameValuePair.add(new BasicNameValuePair("data", job.toString()));
            NetParamHelp.commonAdd(nameValuePair);
            // Creating the task is enough: its constructor starts the request, and the instance
            // receives the reply through onResult.
            new TempOutPutSetTask(nameValuePair);
        }
    }

    public class TempOutPutSetTask implements HttpTask.HttpResult {
        public TempOutPutSetTask(List<NameValuePair> nameValuePair) {
            HttpTaskInfo taskInfo = new HttpTaskInfo();
            taskInfo.context = getContext();
            taskInfo.strTip = DateUtil.getString(getContext(), R.string.start_call);
            taskInfo.nameValuePair = nameValuePair;
            taskInfo.bShowBoolean = true;
            taskInfo.reult = this;
            String urlPath = Constants.SERVICE_URL;
            // When linked, the request goes to port 23021 on the stored device_udp_ip instead of
            // the service URL.
            if (linkType == 1) {
                urlPath=PreferencesUtils.getSharePreHttpStr(getContext(),"device_udp_ip") +":23021/HttpIServiceMgr";
            }
            new HttpTask(taskInfo).execute(new String[]{urlPath});
        }

        @Override
        public void onResult(String result) {
            try {
                // A reply that fails to parse or lacks a data object is ignored without feedback;
                // any resultFlag other than "0" shows the server's resultInfo as a toast.
                JSONObject json = new JSONObject(result);
                JSONObject data = json.getJSONObject("data");
                if ("0".equals(Utils.isNull(data, "resultFlag"))) {
                    callPhone();
                } else {
                    Toast.makeText(getContext(), Utils.isNull(data, "resultInfo"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

            }
        }
    }

    //拨打手机广播
    private void callPhone() {
        try {
            String phoneNumber = PreferencesUtils.getSharePreStr(getContext(), "Simcard");
            // A missing number or one shorter than 5 characters gets a toast instead of a call.
            // ACTION_CALL dials at once, and any exception from startActivity, such as a
            // SecurityException without the CALL_PHONE permission, is swallowed.
            if (phoneNumber == null) {
                Toast.makeText(getContext(), DateUtil.getString(getContext(), R.string.no_call_phone), Toast
                        .LENGTH_SHORT).show();
            } else {
                if (phoneNumber.length() < 5) {
                    Toast.makeText(getContext(), DateUtil.getString(getContext(), R.string.no_call_phone), Toast
                            .LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                    getContext().startActivity(intent);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the device token when linked and the user TOKEN otherwise, matching the endpoint
     * TempOutPutSetTask picks from the same linkType.
     */
    private String getBroadToken() {
        return linkType == 1 ? PreferencesUtils.getSharePreStr(getContext(), "device_udp_token") :
                PreferencesUtils.getSharePreStr(getContext(), "TOKEN");
    }

    //设置分区
    public void setArea(String areaCode, String areaName) {
        this.areaCode = areaCode;
        this.areaName = areaName;
        areaTextView.setText(areaName);
        areaArrow.setImageResource(R.drawable.arrow_up);
        areaExpanded = false;
    }

    /**
     * Toggles between expanded (arrow down) and collapsed (arrow up); setArea forces it back to
     * collapsed.
     */
    public void setAreaArrow() {
        if (!areaExpanded) {
            areaArrow.setImageResource(R.drawable.arrow_down);
            areaExpanded = true;
        } else {
            areaArrow.setImageResource(R.drawable.arrow_up);
            areaExpanded = false;
        }
    }

    /**
     * linkType is written only here: 1 when linked, 0 otherwise.
     */
    public void setLinkStatus(boolean linked) {
        this.linked = linked;
        if (linked) {
            linkType = 1;
        } else {
            linkType = 0;
        }
    }

    //为接口设置监听事件
    public void setListener(BroadViewListener listener) {
        this.listener = listener;
    }

}
