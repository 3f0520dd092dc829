/*
 * Shows a small popup menu of actions for one emergency plan, with its rows chosen from the mode
 * and state given to the constructor. initItems fills the row labels first, and initView then
 * binds them through ItemAdapter and wires the click and dismiss listeners. Row 0 always opens the
 * plan content page. Other rows open the execution history in mode 0, or the route, contacts or
 * monitor screens in any other mode, picked by row position. Every click ends in dismiss, and
 * every dismiss sends message 99 to the caller's handler.
 */
package com.campus.safetrain;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.campus.activity.ContactsActivity;
import com.campus.activity.SafePwdActivtiy;
import com.campus.activity.WebviewActivity;
import com.campus.conmon.Constants;
import com.campus.conmon.SafeTrainStruct;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/*
 * 功能：预案跳转菜单
 */
public class TrainPopupWindow extends PopupWindow {

    private LayoutInflater inflater;
    private Context context;
    private View contentView;
    private ListView listView;
    private SafeTrainStruct struct;
    private Handler handler;
    private ArrayList<String> items = new ArrayList<String>();
    /**
     * Checks are written as mode == 0, so any nonzero value gives the function menu, not only 1.
     */
    private int mode = 0;//=0,历史  =1 功能菜单（预案内容，疏散路线、现场监控，应急通讯）

    public TrainPopupWindow(Context context, SafeTrainStruct struct, Handler handler, int mode) {
        // With an empty state, the monitor row in function mode depends only on the permission
        // check in initItems.
        this(context, struct, handler, mode, "");
    }
    public TrainPopupWindow(Context context, SafeTrainStruct struct, Handler handler, int mode, String state) {
        super();
        this.context = context;
        this.struct = struct;
        this.handler = handler;
        this.mode = mode;
        // Fields are assigned first because initItems reads mode and context. Items are filled
        // before initView attaches the adapter that reads them.
        initItems(state);
        initView();
    }

    private void initView() {
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.train_top_popupwindow, null);
        listView = (ListView) contentView.findViewById(R.id.lv_select);
        listView.setVerticalScrollBarEnabled(false);

        ItemAdapter adapter = new ItemAdapter();
        listView.setAdapter(adapter);

        setContentView(contentView);
        // ColorDrawable takes an ARGB value, so 0xffffff has alpha 0 and the popup background is
        // fully transparent.
        setBackgroundDrawable(new ColorDrawable(0xffffff));
        setFocusable(true);
        setOutsideTouchable(true);
        // The width is fixed at 100dp converted to pixels, and the height follows the number of
        // rows.
        setWidth(PreferencesUtils.dip2px(context, 100));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                handleItemClick(position);
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // This also runs after each row click, because handleItemClick always calls
                // dismiss.
                Message msg = new Message();
                msg.what = 99;
                handler.sendMessage(msg);
            }
        });

    }

    private void handleItemClick(int position) {
        // Position 0 is the content row in both menus. Any exception from openPlanWeb is dropped,
        // and the popup still dismisses.
        if (position == 0) {
            try {
                openPlanWeb();
            } catch (Exception e) {
            }
        } else if (mode == 0) {
            // In mode 0 the only other row is the history row at position 1.
            openHistory();
        } else {
            // The position doubles as the function type because initItems adds rows in the order
            // content, route, contacts, monitor.
            openFunction(position);
        }
        dismiss();
    }

    private void initItems(String state) {
        items.clear();
        if (mode == 0) {
            items.add("预案内容");
            items.add("执行历史");
        } else {
            items.add("预案内容");
            items.add("疏散路线");
            items.add("应急通讯");
            // State "1" always adds the monitor row. Otherwise it appears only when isHavePower
            // grants "monitor", so that menu has either three or four rows.
            if ("1".equals(state)) {
                items.add("现场监控");
            } else {
                String usercode = PreferencesUtils.getSharePreStr(context, "USER_CODE");
                if (com.mx.garrano.utils.Utils.isHavePower(context, "monitor")) {
                    items.add("现场监控");
                }
            }
        }
    }


    // 执行历史
    private void openHistory() {
        Intent intent = new Intent();
        intent.setClass(context, TrainHistoryActivity.class);
        intent.putExtra("yaCode", struct.getYaCode());
        context.startActivity(intent);
    }

    /**
     * 疏散路线（webview）、应急通讯、现场监控
     *
     * @param type
     */
    private void openFunction(int type) {
        Intent intent = new Intent();
        // Type 1 is the route page and 2 is contacts. Every other value, which in practice is
        // position 3, opens the monitor screen.
        if (type == 1) {
            //疏散路线
            intent.setClass(context, WebviewActivity.class);
            intent.putExtra("title", "疏散路线");

            String orgid = PreferencesUtils.getSharePreStr(context, "ORGID");
            String code = PreferencesUtils.getSharePreStr(context, "account_username");
            // The plan code, org id and account name are concatenated without URL encoding.
            String url = Constants.BUSINESS_URL + "mapmark/interface/mapView.action?yaCode=" + struct.getYaCode() +
                    "&orgCode=" + orgid + "&userCode=" + code + "&phoneType=android";
            intent.putExtra("url", url);
            context.startActivity(intent);
        } else if (type == 2) {
            //应急通讯
            intent.setClass(context, ContactsActivity.class);
            intent.putExtra("safetraincoderkey", struct);
            context.startActivity(intent);
        } else {
            //现场监控
            intent.setClass(context, SafePwdActivtiy.class);
            intent.putExtra("fromFlag", "safetrain");
            context.startActivity(intent);
        }
    }

    /**
     * 打开webview 预案内容
     */
    private void openPlanWeb() throws UnsupportedEncodingException {
        Intent intent = new Intent();
        intent.setClass(context, WebviewActivity.class);
        intent.putExtra("title", struct.getYaTitle());
        String url = Constants.SAFE_TRAIN_WEB+"/yaAllView.action?action=pcView&listvo.yaCode="+struct.getYaCode();
        // The %s placeholder is filled with the encoded user name by String.format below. The
        // other values are inserted here as plain text.
        url += "&userCode=" + com.campus.conmon.PreferencesUtils.getSharePreStr(context, "USER_CODE") + "&userName=%s&yaOrgCode="+com.campus.conmon.PreferencesUtils.getSharePreStr(context, "ORGID");

        // The name is URL-encoded twice, so a space becomes "+" and then "%2B". It is passed as a
        // format argument, so the '%' signs it gains are not parsed as format codes.
        String username = URLEncoder.encode(URLEncoder.encode(com.campus.conmon.PreferencesUtils.getSharePreStr(context, "USERNAME"),"UTF-8"),"UTF-8");
        url = String.format(url, username);
        intent.putExtra("url", url);

        context.startActivity(intent);
    }



    /**
     * Reads the outer items list directly, so it shows whatever initItems built.
     */
    class ItemAdapter extends BaseAdapter {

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
        public View getView(int position, View arg1, ViewGroup arg2) {
            // A new row view is inflated on every call and the recycled view is ignored.
            View view = View.inflate(context, R.layout.attendance_arrayadapter, null);
            TextView textview = (TextView) view.findViewById(R.id.arrayadapter_text);
            textview.setText(items.get(position));
            return view;
        }

    }

}
