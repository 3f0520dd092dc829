/*
 * Builds the list adapter for notification member rows, binding each UserData to a row with its
 * name, a circular avatar and an online or offline status label. The signed-in user's code is read
 * from preferences once, when AdapterHelp is constructed. Each row's code is compared with it, so
 * a helper built before that preference is stored will not recognise the current user.
 */
package com.campus.notify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.campus.baseadapter.CommonAdapter;
import com.campus.baseadapter.ViewHolder;
import com.campus.notify.bean.UserData;
import com.mx.garrano.R;
import com.mx.garrano.utils.GlidLoadUtils;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.List;

public class AdapterHelp {
    private Context context;
    private String userCode = "";

    public AdapterHelp(Context context) {
        this.context = context;
        this.userCode = PreferencesUtils.getSharePreStr(context, "USER_CODE");
    }

    public CommonAdapter getMemberAdapter(List<UserData> list) {
        return new CommonAdapter<UserData>(context, R.layout.notify_list_member_item, list) {

            @Override
            protected void convert(ViewHolder holder, UserData item, int position) {
                // Each row is filled by bind, which sets every view it touches on both branches,
                // so nothing from a previous item is left behind.
                bind(holder, item, position);
            }

            @SuppressLint("ResourceType")
            protected void bind(ViewHolder convertView, UserData userData, int position) {
                convertView.setText(R.id.tv_user_name, userData.getName());
                GlidLoadUtils.loadCircleIcon(context, userData.getHeadphoto(), (ImageView)convertView.getView(R.id.iv_user_icon), R.drawable.head_boy_circle);
                // the current user is always shown as online
                if (userData.isOnline() || userData.getCode().equals(userCode)) {
                    convertView.setText(R.id.tv_user_status, "在线");
                    convertView.setTextColor(R.id.tv_user_status, R.color.color_green);
                    convertView.setBackgroundRes(R.id.tv_user_status, R.drawable.notify_shape_online);
                } else {
                    convertView.setText(R.id.tv_user_status, "离线");
                    convertView.setTextColor(R.id.tv_user_status, R.color.color_message);
                    convertView.setBackgroundRes(R.id.tv_user_status, R.drawable.notify_shape_offline);
                }
                // A user with a null or empty code gets an invisible status label, although its
                // text and colours were already set above. The else branch restores visibility so
                // a holder hidden for an earlier item, if reused, shows the label again.
                if (TextUtils.isEmpty(userData.getCode())) {
                    convertView.setInvisible(R.id.tv_user_status);
                } else {
                    convertView.setVisible(R.id.tv_user_status, true);
                }
            }
        };
    }

}
