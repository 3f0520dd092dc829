/*
 * Runs a record save: uploads any pictures, then audio, then video, and finally posts the form
 * params to the caller's URL, with each step started from the previous step's onNext. Every stage
 * reports through the shared okGoEvent, whose callbacks become Handler messages, so the loading
 * dialog, the toasts and IUploadBack run on the handler's thread. Callers set media and tips, may
 * add fields through getMap, then call save; removeMsg drops queued results.
 */
package com.campus.http.okgo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaveRecordUtil {

    /**
     * The four what-codes posted by okGoEvent and dispatched in handleMessage; they must stay
     * distinct.
     */
    private final int startCode = 10;

    private final int failureCode = 11;

    private final int netErrorCode = 12;

    private final int successCode = 13;

    private List<String> pics;

    private String audio;

    private String videoPath;

    private String videoThumb;

    private String videoName;

    private Loading loading;

    /**
     * Form fields sent by submitRecord, pre-filled with usercode from preferences.
     */
    private Map<String, String> params = new HashMap<>();

    /**
     * Default dialog title and failure toast text; setTipMsg replaces each only with a non-empty
     * value.
     */
    private String loadingTip = "保存中...";

    private String failTip = "保存失败";

    private IUploadBack uploadBack;

    private Context context;

    public SaveRecordUtil(Context context) {
        this.context = context;
        loading = new Loading(context, R.style.alertdialog_theme);
        params.put("usercode", PreferencesUtils.getSharePreStr(context, "account_username"));
    }

    /**
     * 将msg push到handler中去
     *
     * @param code
     * @param o
     */
    private void postMessage(int code, Object o) {
        Message msg = handler.obtainMessage();
        msg.what = code;
        msg.obj = o;
        handler.sendMessage(msg);
    }

    /**
     * Returns the live map rather than a copy, so entries put here are sent by submitRecord.
     */
    public Map<String, String> getMap() {
        return params;
    }

    public void removeMsg() {
        try {
            handler.removeMessages(startCode);
            handler.removeMessages(failureCode);
            handler.removeMessages(netErrorCode);
            handler.removeMessages(successCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The no-argument constructor binds it to the constructing thread's Looper, so every
     * dispatched method runs on that thread whatever thread okGoEvent is called from.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Both failure kinds go to onSaveFailed, which picks the toast text from msg.what.
                case failureCode:
                case netErrorCode:
                    onSaveFailed(msg.what, msg.obj);
                    break;
                case successCode:
                    onSaveFinished(msg.obj);
                    break;
                case startCode:
                    showProgress(msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handed to every CommonParse in the chain; each callback only forwards its payload to the
     * handler under the matching code.
     */
    private OKGoEvent okGoEvent = new OKGoEvent() {
        @Override
        public void onStart(Object tip) {
            postMessage(startCode, tip);
        }

        @Override
        public void onSuccess(Object data) {
            postMessage(successCode, data);
        }

        @Override
        public void onFailure(Object error) {
            postMessage(failureCode, error);
        }

        @Override
        public void onNetError(Object error) {
            postMessage(netErrorCode, error);
        }
    };

    /**
     * 保存结束
     *
     * @param obj
     */
    private void onSaveFinished(Object obj) {
        if (loading != null) {
            loading.close(null);
        }
        if (uploadBack != null) {
            // -1 marks final success, after codes 0, 1 and 2 from the picture, audio and video
            // steps.
            uploadBack.back(-1, obj);
        }
    }

    /**
     * 保存失败
     */
    private void onSaveFailed(int type, Object error) {
        // Closes the dialog and reports -2 to uploadBack; a server failure then toasts failTip,
        // while a network error toasts a fixed hint to check the network.
        if (loading != null) {
            loading.close(null);
        }
        if (uploadBack != null) {
            uploadBack.back(-2, error);
        }
        if (type == failureCode) {
            Tools.toast(context, error, failTip, Toast.LENGTH_SHORT);
        } else {
            Tools.toast(context, error, "请检查您的网络", Toast.LENGTH_SHORT);
        }
    }

    private void showProgress(Object tip) {
        if (loading != null) {
            // An Integer tip becomes a per-image title, e.g. 3 gives 第3张上传中; with exactly one
            // picture, a generic image-uploading title is shown instead.
            if (tip instanceof Integer) {
                String msg = "第" + ((int) tip) + "张上传中";
                if (!ListUtils.isEmpty(pics) && pics.size() == 1) {
                    msg = "图片上传中";
                }
                loading.showTitle(msg);
            } else if (tip instanceof String) {
                loading.showTitle((String) tip);
            } else {
                loading.showTitle(loadingTip);
            }
        }
    }

    private void uploadPics(final String url) {
        // save calls this only after ListUtils.isEmpty(pics) is false, so pics is set here.
        String[] files = new String[pics.size()];
        for (int i = 0; i < pics.size(); i++) {
            files[i] = pics.get(i);
        }
        new OKGoUtil().uploadImgs(StudyApplication.UPLOAD_FILE_STRING, files, new CommonParse(okGoEvent) {
            @Override
            public void onStart(Object object) {
                super.onStart(object);
            }

            @Override
            public void onNext(Object response) {
                if (uploadBack != null) {
                    uploadBack.back(0, response);
                }
                if (!TextUtils.isEmpty(audio)) {
                    uploadAudio2(url);
                } else if (!TextUtils.isEmpty(videoPath)) {
                    uploadVideo2(url);
                } else {
                    submitRecord(url);
                }
            }
        });
    }

    private void uploadAudio2(final String url) {
        new OKGoUtil().uploadAudio(StudyApplication.UPLOAD_FILE_STRING, audio, new CommonParse(okGoEvent) {
            @Override
            public void onNext(Object response) {
                if (uploadBack != null) {
                    uploadBack.back(1, response);
                }
                if (!TextUtils.isEmpty(videoPath)) {
                    uploadVideo2(url);
                } else {
                    submitRecord(url);
                }
            }
        });
    }

    private void uploadVideo2(final String url) {
        new OKGoUtil().uploadVideo(StudyApplication.UPLOAD_FILE_STRING, videoPath, videoName, videoThumb, new CommonParse(okGoEvent) {
            @Override
            public void onNext(Object response) {
                if (uploadBack != null) {
                    uploadBack.back(2, response);
                }
                submitRecord(url);
            }
        });
    }

    private void submitRecord(String url) {
        new OKGoUtil().post(url, params, context, new CommonParse(okGoEvent) {
            @Override
            protected void parse(String data) {
                okGoEvent.onSuccess(data);
            }
        });
    }

    /**
     * Starts the chain at the first media kind that is present; with none set, only the form is
     * posted. Example: no pics, with audio and video both set, runs audio, then video, then
     * submit.
     */
    public void save(String url, IUploadBack uploadBack) {
        this.uploadBack = uploadBack;
        if (!ListUtils.isEmpty(pics)) {
            uploadPics(url);
        } else if (!TextUtils.isEmpty(audio)) {
            uploadAudio2(url);
        } else if (!TextUtils.isEmpty(videoPath)) {
            uploadVideo2(url);
        } else {
            submitRecord(url);
        }
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public void setTipMsg(String loadingTip, String failTip) {
        if (!TextUtils.isEmpty(loadingTip)) {
            this.loadingTip = loadingTip;
        }
        if (!TextUtils.isEmpty(failTip)) {
            this.failTip = failTip;
        }
    }

    /**
     * videoPath alone decides whether the video step runs; thumb and name are only passed along to
     * uploadVideo.
     */
    public void setVideo(String videoPath, String videoThumb, String videoName) {
        this.videoPath = videoPath;
        this.videoThumb = videoThumb;
        this.videoName = videoName;
    }
}
