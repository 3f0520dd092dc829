/*
 * A full-screen popup that lists roster members with role "2" as checkable rows and shares a
 * resource with the checked members. The adapter binds DataItems and flips each item's selected
 * flag on tap. The send click joins the checked jids, builds a play URL from the resource URL and
 * school code, and calls recommendRes. When the share request reports success, the checked names
 * and jids are collected again and passed to saveShareHistory. Both requests go through the
 * network interface of the hosting Activity's MyApplication, so the Context given to the
 * constructor must be an Activity.
 */
package com.mx.garrano.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.campus.conmon.Constants;
import com.campus.conmon.HttpGetNetData;
import com.mx.garrano.R;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 资源选择发送到popuowindow
 */
public class ResSharePopUpWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Row views cached in each row's tag, so a recycled row skips findViewById.
     */
    public final class ViewHolderItem {
        public TextView class_name;
        public ImageView select_image;
        public RelativeLayout select;
    }

    /**
     * One roster member; selected holds 1 when checked and 0 otherwise, and only those two values
     * are ever written.
     */
    public class DataItem {
        String jid = "";
        int selected = 0;
        String nickName= "";
    }

    private class RosterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh holder is built on each call but replaced by the cached one when convertView
            // is reused.
            ViewHolderItem holder = new ViewHolderItem();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_class_item, null);
                holder.class_name = (TextView) convertView.findViewById(R.id.class_name);
                holder.select_image = (ImageView) convertView.findViewById(R.id.select_image);
                holder.select = (RelativeLayout) convertView.findViewById(R.id.select);
                convertView.setBackgroundColor(Color.parseColor("#EFEFEF"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderItem) convertView.getTag();
            }
            final DataItem item = items.get(position);
            holder.select_image.setVisibility(View.VISIBLE);
            // Every bind draws the icon from item.selected, so a recycled row matches its data.
            holder.select_image.setImageDrawable(context.getResources().getDrawable(
                    item.selected == 1 ? R.drawable.campus_check_checked : R.drawable.campus_check_normal));
            holder.class_name.setText(item.nickName);
            final ImageView select_image = holder.select_image;
            // The listener captures this item and this row's image, so a recycled row gets a new
            // listener bound to its new item.
            holder.select.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Toggles the data and redraws only the tapped icon; the next getView for this
                    // row reads the same flag.
                    if (item.selected == 0) {
                        select_image.setImageDrawable(context.getResources().getDrawable(R.drawable.campus_check_checked));
                        item.selected = 1;
                    } else {
                        select_image.setImageDrawable(context.getResources().getDrawable(R.drawable.campus_check_normal));
                        item.selected = 0;
                    }

                }
            });

            return convertView;
        }

    }

    private RosterAdapter adapter = new RosterAdapter();
    private Context context;
    private LayoutInflater inflater;
    View rootView;
    private ListView listView;
    /**
     * Filled once in the constructor, in the order of the given roster; the adapter and both send
     * paths read it.
     */
    private List<DataItem> items = new ArrayList<DataItem>();
    private String userCode = "";
    private String resCode = "";
    private String resUrl = "";
    private String schoolCode = "";
    private String rmsCode = "";
    private String remark = "";
    private String ownerCode = "";

    public ResSharePopUpWindow(Context mContext, List<StudyRouster> data, String userCode, String resCode, String resUrl,
            String mSchoolCode, String mRmsCode, String owner_code) {
        context = mContext;
        this.userCode = userCode;
        this.resCode = resCode;
        this.resUrl = resUrl;
        this.schoolCode = mSchoolCode;
        this.rmsCode = mRmsCode;
        ownerCode = owner_code;
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.activity_res_share_popuowindow, null);
        listView = (ListView) rootView.findViewById(R.id.sel_on_list);
        // The adapter is attached before items is filled; it reads items only when the list lays
        // out.
        listView.setAdapter(adapter);
        List<StudyRouster> temp = new ArrayList<StudyRouster>();
        // 只列出角色为 "2" 的成员
        for (int i = 0; i < data.size(); i++) {
            // Members are matched by the exact string "2"; a null role is simply skipped.
            if ("2".equals(data.get(i).getROLE())) {
                DataItem item = new DataItem();
                item.jid = data.get(i).getJid();
                item.nickName = data.get(i).getNickName();
                items.add(item);
            }
        }
        initView();
    }

    private void initView() {
        rootView.findViewById(R.id.send).setOnClickListener(this);
        rootView.findViewById(R.id.cancle).setOnClickListener(this);
        this.setContentView(rootView);
        // 设置PopuWindow的背景
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // 设置PopuWindow是否能响应外部点击事件
        this.setFocusable(true);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setAnimationStyle(R.style.AnimTop2);
        rootView.setOnClickListener(this);
    }

    private void recommendRes(String userStr, String generalUrl) {

        // Casts the Context to Activity, so a non-Activity context fails here with a
        // ClassCastException.
        MyApplication application = (MyApplication) ((Activity) context).getApplication();
        // Sends the comma-joined jids, the resource code and the built URL; success is judged only
        // from the JSON field ret.
        application.getNetInterFace().getShareRes(userCode, userStr, resCode, generalUrl, ownerCode, schoolCode, 4,
                new HttpGetNetData.HttpGetInterFace() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResult(String result) {
                        try {
                            if (result != null && result.length() > 0) {
                                // An exception while parsing lands in the empty catch, so the user
                                // then sees neither toast.
                                JSONObject jsonObject = new JSONObject(result);
                                String success =
                                        PreferencesUtils.isNull(jsonObject, "ret");
                                // Only the exact string "true" counts as success; any other value,
                                // a null result or an empty body shows the failure toast.
                                if (success != null && "true".equals(success)) {
                                    Toast.makeText(context, R.string.recommend_succeed,
                                            Toast.LENGTH_SHORT).show();
                                    // Names and jids are rebuilt from the selection at response
                                    // time, joined with commas in list order; for example, checked
                                    // A then C gives "A,C".
                                    StringBuilder strData = new StringBuilder();
                                    StringBuilder sendData = new StringBuilder();
                                    for (int i = 0; i < items.size(); i++) {
                                        if (items.get(i).selected == 1) {
                                            if (strData.toString().length() > 0) {
                                                strData.append(",").append(items.get(i).nickName);
                                            } else {
                                                strData.append(items.get(i).nickName);
                                            }
                                            if (sendData.toString().length() > 0) {
                                                sendData.append(",").append(items.get(i).jid);
                                            } else {
                                                sendData.append(items.get(i).jid);
                                            }

                                        }

                                    }
                                    String recommend_contact = sendData.toString();
                                    String human_names = strData.toString();
                                    // History is saved only after a successful share, and its
                                    // result is not read.
                                    saveShareHistory(recommend_contact, human_names);
                                } else {
                                    Toast.makeText(context, R.string.recommend_failed,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, R.string.recommend_failed,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    private void saveShareHistory(String sendData, String human_names) {
        MyApplication application = (MyApplication) ((Activity) context).getApplication();

        // Uses the rmsCode field given to the constructor, not the value parsed from the URL in
        // onClick.
        application.getNetInterFace().getResShareHistory(rmsCode, userCode, ownerCode, sendData, human_names,
                new HttpGetNetData.HttpGetInterFace() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onResult(String result) {
                    }
                });
    }

    private String getUrlParam(String url, String key) {
        // Finds the first occurrence of key anywhere in url; for example,
        // "p?bookCode=B1&rmsCode=R2" with "bookCode=" gives "B1", and with "rmsCode=" it runs to
        // the end and gives "R2".
        int start = url.indexOf(key);
        if (start < 0) {
            return "";
        }
        start += key.length();
        int end = url.indexOf("&", start);
        return end < 0 ? url.substring(start) : url.substring(start, end);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.send:
            StringBuilder content = new StringBuilder();
            // Joins the checked jids in list order with no trailing comma; for example, two
            // checked members give "j1,j2".
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).selected == 1) {
                    if (content.toString().length() > 0) {
                        content.append(",").append(items.get(i).jid);
                    } else {
                        content.append(items.get(i).jid);
                    }
                }
            }

            // With nothing checked, a toast is shown instead of sending.
            if (content.toString().length() > 0) {
                String token = PreferencesUtils.getSharePreStr(context, "TOKEN");
                String userName = PreferencesUtils.getSharePreStr(context, "account_username");
                // Values are cut out between the key and the next "&" or the end of the URL; a
                // missing key gives an empty string.
                String bookCode = getUrlParam(resUrl, "bookCode=");
                // This local shadows the rmsCode field, for the URL only.
                String rmsCode = getUrlParam(resUrl, "rmsCode=");
                // The school code fills the schoolCode parameter and the account name fills
                // userCode.
                String generalUrl = "phoneres/rmsPlay.do?bookCode=" + bookCode + "&rmsCode=" + rmsCode + "&schoolCode=" + schoolCode + "&userCode="
                        + userName + "&web_title=web_title&messagefrom=rms";
                // The request prefix comes from Constants.RES_HOST; the window is dismissed right
                // away, before the response arrives, while the callback still uses items and
                // context.
                recommendRes(content.toString(), Constants.RES_HOST + generalUrl);
                dismiss();
            } else {
                Toast.makeText(context, R.string.select_notify_number, Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.cancel:
            dismiss();
            break;
        }
        // Runs after every click, so any registered view, the background included, closes the
        // popup, even after the no-selection toast.
        dismiss();
    }
}
