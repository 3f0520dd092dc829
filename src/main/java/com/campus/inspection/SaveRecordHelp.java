/*
 * Saves the results of a point's patrol check: initParam turns the switched-on items into a JSON
 * record array, and saveRecords posts the shared params to saveSafetyRecords.action, uploading any
 * images first. Upload and request callbacks arrive through requestEvent, which passes them to
 * uiHandler, so the Loading dialog, failure toasts and the closing ISubmitEvent are handled on the
 * handler's thread. The point and location must be set before initParam; the type is added to
 * params when saveRecords runs.
 */
package com.campus.inspection;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.campus.conmon.Constants;
import com.campus.http.okgo.CommonParse;
import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoUtil;
import com.campus.inspection.bean.LocationBean;
import com.campus.inspection.bean.PointContentBean;
import com.campus.inspection.bean.PointDetailBean;
import com.mx.garrano.Interceptor.ISubmitEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaveRecordHelp {
    private String userCode = "";
    /**
     * One map reused for the helper's lifetime: usercode is set in the constructor, and later
     * calls add or overwrite entries without clearing the map.
     */
    private Map<String, String> params = new HashMap<String, String>();

    /**
     * Private message codes linking requestEvent callbacks to uiHandler cases; removeMsg clears
     * exactly these four.
     */
    private final int msgStart = 10;
    private final int msgFailure = 11;
    private final int msgNetError = 12;
    private final int msgSuccess = 13;

    private Context context;
    private Loading loading;
    private LocationBean location;
    private PointDetailBean pointDetail;
    private int type = 0;

    /**
     * Bound to the looper of the constructing thread, so dialog and toast work happens there
     * whatever thread the callbacks use.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgStart:
                    showUploadProgress(msg.obj);
                    break;
                case msgFailure:
                case msgNetError:
                    showSubmitFailure(msg.what, msg.obj);
                    break;
                case msgSuccess:
                    finishSubmit(msg.obj);
                    break;
            }
        }
    };

    /**
     * Each callback only reposts its payload under the matching code; the handling lives in
     * uiHandler.
     */
    private OKGoEvent requestEvent = new OKGoEvent() {
        @Override
        public void onFailure(Object msg) {
            postStatus(msgFailure, msg);
        }

        @Override
        public void onNetError(Object msg) {
            postStatus(msgNetError, msg);
        }

        @Override
        public void onStart(Object msg) {
            postStatus(msgStart, msg);
        }

        @Override
        public void onSuccess(Object msg) {
            postStatus(msgSuccess, msg);
        }
    };

    public SaveRecordHelp(Context context) {
        super();
        this.context = context;
        loading = new Loading(context, R.style.alertdialog_theme);
        // The user code comes from the "account_username" preference and goes into both params and
        // every JSON record.
        userCode = PreferencesUtils.getSharePreStr(context, "account_username");
        params.put("usercode", userCode);
    }

    private void postStatus(int type, Object msg) {
        // obtainMessage reuses a pooled Message instead of allocating a new one for each callback.
        Message rmsg = uiHandler.obtainMessage();
        rmsg.what = type;
        rmsg.obj = msg;
        uiHandler.sendMessage(rmsg);
    }

    /**
     * Closes the loading dialog and posts ISubmitEvent("dialog", 3) so subscribers can react to
     * the finished save; the server reply itself is not examined.
     */
    private void finishSubmit(Object msg) {
        if (loading != null) {
            loading.close(null);
        }
        EventBus.getDefault().post(new ISubmitEvent("dialog", 3));
    }

    private void postRecords(final String code) {
        params.put("code", code);
        // parse passes the raw response text to onSuccess, so any reply the parser accepts counts
        // as success.
        new OKGoUtil().post(Constants.BUSINESS_URL + "saveSafetyRecords.action", params, new CommonParse(requestEvent) {
            @Override
            protected void parse(String result) {
                requestEvent.onSuccess(result);
            }
        });
    }

    /**
     * Uploads all images in one call and only on success posts the records, so a failed upload
     * never reaches the save request.
     */
    private void uploadImagesAndSave(final String code, List<String> images) {
        String[] fpaths = new String[images.size()];
        for (int i = 0; i < images.size(); i++) {
            fpaths[i] = images.get(i);
        }
        OKGoUtil okGoUtil = new OKGoUtil();
        okGoUtil.uploadImgs(StudyApplication.UPLOAD_FILE_STRING, fpaths, new CommonParse(requestEvent) {
            @Override
            public void onNext(Object result) {
                // The result is the uploaded pictures' URL string, sent as picurl with the
                // records.
                String picUrl = (String) result;
                params.put("picurl", picUrl);
                postRecords(code);
            }

            @Override
            public void onStart(Object msg) {
                super.onStart(msg);
            }
        });
    }

    /**
     * Writes one record per item; addtype is always 0. A failing put is only logged, leaving a
     * partly filled object in the array.
     */
    private void fillRecordJson(JSONObject rootJson, PointContentBean bean, boolean invalidLocation) {
        try {
            rootJson.put("pointid", pointDetail.getPointid());
            rootJson.put("normid", bean.getNormid());
            rootJson.put("usercode", userCode);
            rootJson.put("status", bean.getCurrentstatus());
            rootJson.put("questionuuid", bean.getProblemid());
            rootJson.put("checktype", bean.getChecktype());
            rootJson.put("checknum", bean.getChecknum());
            rootJson.put("typeid", pointDetail.getPointtypeid());
            rootJson.put("addtype", 0);
            // An invalid location sends empty address and coordinates rather than omitting the
            // keys.
            if (invalidLocation) {
                rootJson.put("mapname", "");
                rootJson.put("mapx", "");
                rootJson.put("mapy", "");
            } else {
                rootJson.put("mapname", location.getLocationAddress());
                rootJson.put("mapx", location.getLocationLongitude());
                rootJson.put("mapy", location.getLocationLatitude());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fails on the first switched-on item with status 1 (the toast's abnormal case) that has no
     * problem id, showing one toast and stopping there.
     */
    private boolean checkAbnormalRecorded(List<PointContentBean> beans) {
        boolean isValid = true;
        for (PointContentBean bean : beans) {
            if (bean.isShowSwitch() && bean.getCurrentstatus() == 1 && TextUtils.isEmpty(bean.getProblemid())) {
                isValid = false;
                Tools.toast(context, "有异常项没有记录问题", "", 0);
                break;
            }
        }
        return isValid;
    }

    private void showSubmitFailure(int what, Object msg) {
        if (loading != null) {
            loading.close(null);
        }
        // msgFailure uses the submit-failed text; msgNetError uses the check-network text.
        if (what == msgFailure) {
            Tools.toast(context, msg, "提交失败", 0);
        } else {
            Tools.toast(context, msg, "请检查您的网络", 0);
        }
    }

    private void showUploadProgress(Object msg) {
        if (loading != null) {
            // An Integer payload is an image index, e.g. 3 gives the title for the third image
            // uploading; a String is shown as is; anything else shows the generic submitting text.
            if (msg instanceof Integer) {
                int index = Integer.parseInt(msg.toString());
                loading.showTitle("第" + index + "张上传中");
            } else if (msg instanceof String) {
                loading.showTitle(msg.toString());
            } else {
                loading.showTitle("提交中...");
            }
        }
    }

    /**
     * Returns "" when no point is set or the abnormal check fails, so callers can tell that case
     * from a valid but empty "[]" when no switch is on.
     */
    public String initParam(List<PointContentBean> resultBeans) {
        String records = "";
        if (pointDetail == null) {
        } else if (!checkAbnormalRecorded(resultBeans)) {
        } else {
            JSONArray recordsJson = new JSONArray();
            // Worked out once, so all records in one call share the same location or all get
            // blanks.
            boolean invalidLocation = location == null || location.isInvalid();
            for (PointContentBean bean : resultBeans) {
                if (bean.isShowSwitch()) {
                    JSONObject rootJson = new JSONObject();
                    fillRecordJson(rootJson, bean, invalidLocation);
                    recordsJson.put(rootJson);
                }
            }
            records = recordsJson.toString();
        }
        return records;
    }

    /**
     * Clears queued callbacks so none can touch the loading dialog or show toasts after the screen
     * closes.
     */
    public void removeMsg() {
        try {
            uiHandler.removeMessages(msgStart);
            uiHandler.removeMessages(msgFailure);
            uiHandler.removeMessages(msgNetError);
            uiHandler.removeMessages(msgSuccess);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The remark and type are stored before branching, so they go out on either path.
     */
    public void saveRecords(String code, List<String> images, String patrolRemark) {
        params.put("patrolremark", patrolRemark);
        params.put("type", type + "");
        if (!ListUtils.isEmpty(images)) {
            uploadImagesAndSave(code, images);
        } else {
            postRecords(code);
        }
    }

    public SaveRecordHelp setLocation(LocationBean location) {
        this.location = location;
        return this;
    }

    public SaveRecordHelp setPoint(PointDetailBean pointDetail) {
        this.pointDetail = pointDetail;
        return this;
    }

    public void setType(int type) {
        this.type = type;
    }
}
