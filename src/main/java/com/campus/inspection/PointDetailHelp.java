/*
 * Drives a patrol point's detail screen: it builds per-item action sheets, opens related screens,
 * shows the top popup and place picker, and runs location through a DetailLocationHelp. The
 * activity hands in the point, item list, adapter, root view and start listener through setters;
 * the sheet listeners and uiHandler then read those fields. The popup built in showTopPop gets
 * uiHandler and drives it with message codes 0, 1, 2 and 99. deepCopy takes a snapshot of the
 * items that finish compares against to decide whether to ask before closing.
 */
package com.campus.inspection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.activity.WebviewActivity;
import com.campus.conmon.Constants;
import com.campus.inspection.activity.DistanceMapActivity;
import com.campus.inspection.activity.PointHistoryActivity;
import com.campus.inspection.activity.QuestionInfoActivity;
import com.campus.inspection.adapter.PointContentAdapter;
import com.campus.inspection.bean.LocationBean;
import com.campus.inspection.bean.PointContentBean;
import com.campus.inspection.bean.PointDetailBean;
import com.campus.inspection.view.InspectionPopupWindow;
import com.campus.inspection.view.PatrolPlaceWindow;
import com.campus.nfc.NFCUtil;
import com.campus.scan.ScanActivity;
import com.campus.view.dialog.ActionSheetDialog;
import com.campus.view.dialog.AlertDialog;
import com.campus.view.dialog.OnSheetItemClickListener;
import com.campus.view.dialog.SheetItem;
import com.mx.garrano.R;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;

import java.util.ArrayList;

public class PointDetailHelp {
    private Context context;
    /**
     * code is only forwarded to PatrolPlaceWindow; userCode comes from the "USER_CODE" preference
     * and decides which items the current user may check.
     */
    private String code = "", userCode = "";
    /**
     * Both values are forwarded to PatrolPlaceWindow; intype also decides whether message 2 opens
     * the scanner (0) or the place window (anything else).
     */
    private int type = 1, intype = 0;

    private PatrolPlaceWindow placeWindow;//地点选择框
    private ActionSheetDialog sheetDialog;
    private AlertDialog discardDialog;

    private LinearLayout rootView;
    private DetailLocationHelp locationHelper;
    /**
     * The item whose action sheet was last opened; the sheet listeners and intent2Map act on it.
     */
    private PointContentBean currentContent;
    private LinearLayout locationView;
    private TextView saveText;
    private PointDetailBean pointDetail;
    /**
     * Replaced by the caller's list in setDataAndAdapter, so flag changes made here reach the
     * adapter's data.
     */
    private ArrayList<PointContentBean> contents = new ArrayList<PointContentBean>();
    private PointContentAdapter contentAdapter;

    /**
     * Created with the default constructor, so messages run on the looper of the thread that built
     * this helper; the whole body is wrapped so a missing pointDetail or a context that is not an
     * Activity only logs.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Opens the point's schedule page in the web view, titled with the point name.
                    case 0:
                        Intent newIntent = new Intent(context, WebviewActivity.class);
                        String title = pointDetail.getPointname() + "的排班详情";
                        String url = InspectionConstant.getInspectionWebUrl(InspectionConstant.ARRANGE_POINT, pointDetail.getPointid());
                        newIntent.putExtra("title", title);
                        newIntent.putExtra("url", url);
                        newIntent.putExtra("useWebTitle", true);
                        context.startActivity(newIntent);
                        break;
                    case 1:
                        // Point-wide history: blank norm id and date, unlike the per-item history
                        // in historyListener.
                        PointHistoryActivity.startActivity(context, pointDetail.getPointid(), "", "");
                        break;
                    case 2:
                        if (intype == 0) {
                            Intent mIntent = new Intent(context, ScanActivity.class);
                            // Extra from=4 and request code 1 let the host activity identify the
                            // scan result in onActivityResult.
                            mIntent.putExtra("from", 4);
                            ((Activity) context).startActivityForResult(mIntent, 1);
                        } else {
                            showPlaceWindow();
                        }
                        break;
                    case 99:
                        // Undoes the 0.5 dimming applied by showTopPop once the popup reports that
                        // it has closed.
                        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
                        lp.alpha = 1f;
                        ((Activity) context).getWindow().setAttributes(lp);
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Supplied by the host through setStartListener; used for both the check-now and check-again
     * sheet entries.
     */
    private OnSheetItemClickListener startListener;
    private OnSheetItemClickListener standardListener = new OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            //检查标准
            if (currentContent != null) {
                Intent intent = new Intent(context, WebviewActivity.class);
                intent.putExtra("title", "检查标准");
                // The standard page is chosen only by the current item's norm id.
                intent.putExtra("url", Constants.BUSINESS_URL + "getSafetyPatrolNormStandard.action?uuid=" + currentContent.getNormid());
                context.startActivity(intent);
            }
        }
    };

    private OnSheetItemClickListener historyListener = new OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            if (pointDetail != null && currentContent != null) {
                // The last check time is reduced to a yyyy-MM-dd date, so the history screen opens
                // on that day for this point and norm.
                String date = Utils.formatDate(currentContent.getLastchecktime(), "yyyy-MM-dd");
                PointHistoryActivity.startActivity(context, pointDetail.getPointid(), currentContent.getNormid(), date);
            }
        }
    };

    private OnSheetItemClickListener questionListener = new OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            QuestionInfoActivity.startActivity(context, currentContent.getLastquestionid());
        }
    };

    private OnSheetItemClickListener mapListener = new OnSheetItemClickListener() {

        @Override
        public void onClick(int which) {
            intent2Map();
        }
    };
    /**
     * Snapshot made by deepCopy; finish compares it with contents to spot unsaved edits.
     */
    private ArrayList<PointContentBean> contentsCopy = new ArrayList<PointContentBean>();

    public PointDetailHelp(Context context) {
        super();
        this.context = context;
        // Read once here; a later change to the preference is not seen by this helper.
        userCode = PreferencesUtils.getSharePreStr(context, "USER_CODE");
    }

    private void showDiscardDialog() {
        try {
            // Skips building a second dialog while one is already on screen; confirming closes the
            // activity without saving.
            if (discardDialog == null || !discardDialog.isShowing()) {
                discardDialog = new AlertDialog(context).builder().setMsg("当前有操作未保存，确定要放弃吗？").setNegativeButton("取消", null).setPositiveButton("确定放弃", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Activity) context).finish();
                    }
                });
                discardDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when userCode appears in the item's assigned-user value, going by that value's contains
     * check.
     */
    private boolean isResponsibleUser(PointContentBean bean) {
        return bean.getShouldusercode().contains(userCode);
    }

    /**
     * Builds the entries in a fixed order: start, standard, history, question, location offset.
     * Only the assigned user gets a start entry, and only for status 2 (check again) or 1 (check
     * now); e.g. an item with status 1, standard 1 and no prior check gives two entries.
     */
    private ArrayList<SheetItem> buildSheetItems(PointContentBean bean) {
        ArrayList<SheetItem> items = new ArrayList<SheetItem>();
        if (isResponsibleUser(bean)) {
            if (bean.getCompletestatus() == 2) {
                items.add(new SheetItem("再次检查", startListener));
            } else if (bean.getCompletestatus() == 1) {
                items.add(new SheetItem("立即检查", startListener));
            }
        }
        // Each remaining entry depends only on data the item carries: a standard flag of 1, a
        // positive last check time, a question id, and an out-of-range flag of 2.
        if (bean.getStandard() == 1) {
            items.add(new SheetItem("检查标准", standardListener));
        }
        if (bean.getLastchecktime() > 0) {
            items.add(new SheetItem("检查历史", historyListener));
        }
        if (!TextUtils.isEmpty(bean.getLastquestionid())) {
            items.add(new SheetItem("问题详情", questionListener));
        }
        if (bean.getLastcheckisout() == 2) {
            items.add(new SheetItem("定位偏移详情", mapListener));
        }
        return items;
    }

    /**
     * Turns on the switch for every item the user may check (status 1 or 2);
     * SaveRecordHelp.initParam later sends only items whose switch is on. Nothing happens before
     * setView has supplied a root view.
     */
    public void changeSwitch() {
        if (rootView != null) {
            for (PointContentBean bean : contents) {
                if (bean.getShouldusercode().contains(userCode) && (bean.getCompletestatus() == 1 || bean.getCompletestatus() == 2)) {
                    bean.setShowSwitch(true);
                }
            }
            if (contentAdapter != null) {
                contentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Should run after the items are loaded, since finish judges unsaved changes against this
     * copy; a failed copy keeps the previous snapshot.
     */
    public void deepCopy() {
        try {
            contentsCopy = (ArrayList<PointContentBean>) ListUtils.deepCopy(contents);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroyLocation() {
        try {
            locationHelper.destroyLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the items differ from the snapshot the user is asked before leaving; otherwise the
     * activity closes at once.
     */
    public void finish(int typeId) {
        if (!ListUtils.compare(contentsCopy, contents)) {
            showDiscardDialog();
        } else {
            try {
                ((Activity) context).finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // typeId 2 marks an entry from NFC, so NFCUtil's back handling also runs.
            if (typeId == 2) {
                new NFCUtil(context).back();
            }
        }
    }

    /**
     * Before startLocation has run locationHelper is null; the catch then returns a new empty
     * LocationBean instead of throwing.
     */
    public LocationBean getLocation() {
        LocationBean location;
        try {
            location = locationHelper.getLocation();
        } catch (Exception e) {
            e.printStackTrace();
            location = new LocationBean();
        }
        return location;
    }

    /**
     * Shows the bottom bar with the start label when at least one item is assignable to the user
     * with status 1 or 2, using the same test as changeSwitch; otherwise hides it.
     */
    public void initBottomView() {
        if (rootView != null) {
            boolean isExist = false;
            for (PointContentBean bean : contents) {
                if (bean.getShouldusercode().contains(userCode) && (bean.getCompletestatus() == 1 || bean.getCompletestatus() == 2)) {
                    isExist = true;
                    break;
                }
            }
            if (isExist) {
                rootView.findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE);
                saveText.setText("开始检查");
            } else {
                rootView.findViewById(R.id.rl_bottom).setVisibility(View.GONE);
            }
        }
    }

    public void intent2Map() {
        // Needs both the point and a selected item; without them the tap does nothing.
        if (pointDetail != null && currentContent != null) {
            DistanceMapActivity.startActivity(context, pointDetail, currentContent);
        }
    }

    /**
     * Drops popup messages still queued, so none runs after the screen has gone.
     */
    public void removeMessage() {
        try {
            uiHandler.removeMessages(0);
            uiHandler.removeMessages(1);
            uiHandler.removeMessages(2);
            uiHandler.removeMessages(99);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setContent(PointContentBean currentContent) {
        this.currentContent = currentContent;
    }

    /**
     * Keeps the caller's list and adapter references rather than copies.
     */
    public void setDataAndAdapter(ArrayList<PointContentBean> contents, PointContentAdapter contentAdapter) {
        this.contents = contents;
        this.contentAdapter = contentAdapter;
    }

    public void setIntype(int intype) {
        this.intype = intype;
    }

    public void setPoint(PointDetailBean pointDetail) {
        this.pointDetail = pointDetail;
    }

    public void setStartListener(OnSheetItemClickListener startListener) {
        this.startListener = startListener;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Must run before showPlaceWindow and showTopPop, which need rootView; tapping the location
     * row starts a new location request.
     */
    public void setView(LinearLayout rootView) {
        this.rootView = rootView;
        locationView = (LinearLayout) this.rootView.findViewById(R.id.ll_location);
        saveText = (TextView) this.rootView.findViewById(R.id.tv_save);
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startLocation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Null input is ignored; any open sheet is closed first so only one shows at a time.
     */
    public void showBottomDialog(PointContentBean bean) {
        if (bean != null) {
            if (sheetDialog != null && sheetDialog.isShowing()) {
                sheetDialog.dismiss();
            }
            ArrayList<SheetItem> items = buildSheetItems(bean);
            // With no entries the user gets a toast and currentContent is left as it was.
            if (ListUtils.isEmpty(items)) {
                Tools.toast(context, "暂无更多选项", "", 0);
            } else {
                // Set before showing, so every listener in the sheet acts on this item.
                currentContent = bean;
                sheetDialog = new ActionSheetDialog(context, 1).builder().setCancelable(true).setCanceledOnTouchOutside(true).setTitle(bean.getShowName()).setSheetItems(items, null);
                sheetDialog.show();
            }
        }
    }

    public void showPlaceWindow() {
        // With no point set, the window gets empty type and point ids.
        String typeId = "", pointid = "";
        if (pointDetail != null) {
            typeId = pointDetail.getPointtypeid();
            pointid = pointDetail.getPointid();
        }
        placeWindow = new PatrolPlaceWindow(context, code, type, typeId, pointid, userCode, intype);
        placeWindow.showAtLocation((View) rootView.findViewById(R.id.root), Gravity.LEFT | Gravity.TOP, 0, 0);
    }

    /**
     * contentDate is 1 without delete and 2 with it, telling InspectionPopupWindow which entries
     * to show.
     */
    public void showTopPop(boolean showDelete, View anchorView) {
        try {
            int contentDate = 0;
            if (!showDelete) {
                contentDate = 1;
            } else {
                contentDate = 2;
            }
            InspectionPopupWindow popupWindow = new InspectionPopupWindow(context, uiHandler, contentDate);
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            anchorView.measure(0, 0);
            int distance = 13;
            int xoff = 2;
            // The popup top sits 13dp above the anchor's bottom edge; e.g. anchor at y=100px,
            // height 120px, density 2: 100 + 120 - 26 = 194. xoff becomes 2dp, 4px at that
            // density.
            int yoff = location[1] + anchorView.getHeight() - PreferencesUtils.dip2px(context, distance);
            xoff = PreferencesUtils.dip2px(context, xoff);
            popupWindow.showAtLocation(rootView, Gravity.TOP | Gravity.RIGHT, xoff, yoff);
            // Dims the whole window while the popup is open; message 99 restores it.
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = 0.5f;
            ((Activity) context).getWindow().setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call replaces locationHelper with a new one tied to the location row, first offering
     * the GPS settings prompt, then starting the request.
     */
    public void startLocation() {
        locationHelper = new DetailLocationHelp(context, locationView);
        locationHelper.openGPSSet();
        locationHelper.startLocation();
    }

    /**
     * Stopping before any start hits a null helper, which the catch only logs.
     */
    public void stopLocation() {
        try {
            locationHelper.stopLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
