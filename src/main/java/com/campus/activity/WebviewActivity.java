/*
 * Hosts a BridgeWebView page and gives it native features. Intent extras set the title bar, share
 * and complaint options, orientation and caller type. WebViewUrlHelper then rewrites the URL and
 * starts the load, and its IWebViewLoad callbacks switch on resource, portal or movement mode.
 * When the page asks for a picture, video or face upload, contact picking, card scanning or a
 * download, the work runs on a one-thread executor or a WebViewOperator. Progress goes back
 * through uploadHandler or progressHandler on the main thread, and results return to the page
 * through JavaScript calls such as getImageUrl, getVideoUrl and getContactInfoData. EventBus
 * delivers picker, video, trace, face and share results between onCreate and onDestroy; an
 * IgnoreEvent turns that handling off and on. Every open instance sits in the static list, so one
 * close button can finish them all.
 */
package com.campus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.conmon.AsyncTask;
import com.campus.conmon.Constants;
import com.campus.face.bean.CaptureFaceEvent;
import com.campus.http.okgo.JsonUtils;
import com.campus.http.okgo.OKGoUtil;
import com.campus.res.bean.ResEvent;
import com.campus.teacherattendance.interceptor.UpdateProgressEvent;
import com.campus.thread.AsyPro;
import com.campus.trace.bean.TraceEvent;
import com.campus.trace.bean.TraceRecord;
import com.campus.video.VideoEvent;
import com.campus.video.compressor.VideoCompress;
import com.campus.webview.DownFile;
import com.campus.webview.IWebViewDeal;
import com.campus.webview.IWebViewLoad;
import com.campus.webview.MoreDialogHelp;
import com.campus.webview.WebViewHelper;
import com.campus.webview.WebViewOperator;
import com.campus.webview.WebViewUrlHelper;
import com.campus.webview.alitools.AliAPIHelper;
import com.campus.webview.bean.IgnoreEvent;
import com.campus.webview.bean.JSContactBean;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.IPitcureSelEvent;
import com.mx.garrano.Interceptor.IShareEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.NoDoubleClickUtil;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.utils.base64.Base64;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the single click listener for the title bar, the navigation toolbar and the
 * resource bottom bar, all of which onCreate registers; onClick tells them apart by view id.
 */
public class WebviewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 已打开的网页界面，关闭时统一结束
     */
    public static List<Activity> list = new ArrayList<Activity>();
    private WebViewHelper webViewHelper;//与webview交互的帮助类
    private WebViewUrlHelper urlHelper;//页面加载的帮助类
    private MoreDialogHelp moreDialog;//更多菜单选择dialog
    /*分享时用到的参数*/
    private String shareTitle;
    /**
     * These four share fields are filled either from the title, content, url and pic_url keys of
     * dataJson, or, when canShare is set and no dataJson exists, from title and url. The share
     * menu passes them unchanged to showShareDialog.
     */
    private String shareContent;
    private String shareUrl;
    private String sharePic;

    /**
     * Holds the download most recently started by webViewDealer.download or
     * JsInterface.processFile. Back handling stops it only when asyncTask is non-null.
     */
    DownFile downFile;
    /**
     * progressBar and progressText are assigned in onCreate after the page load has started, and
     * only progressHandler shows, hides and updates them.
     */
    ProgressBar progressBar;
    TextView progressText;
    /**
     * Handed to every DownFile; the back button and the back key cancel it before stopping the
     * download.
     */
    AsyPro asyncTask;
    private BridgeWebView webView;
    private ImageView backButton, frontButton;
    /**
     * Starts as the url extra, and onCreate then replaces it with the result of
     * urlHelper.addData2Url. initResData, search and the default share URL read whichever value it
     * holds when they run.
     */
    private String url = "";
    private String username = "";
    /**
     * Read from the TOKEN preference in onCreate and sent with the collection, reply-count, praise
     * and reply requests.
     */
    private String token;
    /**
     * Filled by dealMessageId from the loaded URL, and left empty when no id is found.
     * loadReplyCount and the reply button send it.
     */
    private String boxMessageId = "";//消息id
    /**
     * Overwritten with reply_count on every successful loadReplyCount and shown by
     * setReplyCountView.
     */
    private String replyCount = "0";//回复人数
    private String sendId;
    /**
     * Set to "2" only when the shouCangType extra is "2"; otherwise resRestore2 resets it to "1".
     */
    private String favoriteType = "1";//收藏类型
    private String subId = "";//收藏类目id
    /**
     * Stays false unless urlHelper invokes the isMySelf callback, which copies the ISMYSELF extra;
     * the reply button passes it on.
     */
    private boolean isMySelf = false;

    /**
     * Resource-mode values that initResData fills from preferences, intent extras or the URL. The
     * praise, recommend, reply and collection actions send them.
     */
    private String resId = "", userCode = "", userName = "", orgId = "", pendingText = "";
    private String resTitle = "", resPic = "";
    /**
     * restoreMsg is the server message that getIsRestore or resRestore returns, and deleteRestore
     * sends it back to remove the item. In onClick, restoreType decides whether the collection
     * button deletes ("0") or adds (any other value).
     */
    private String restoreMsg = "", restoreType = "1";//1可文件不在收藏夹里 0文件在收藏夹里，可删除
    /**
     * Filled by loadRousters with only the roster entries whose ROLE is "2".
     */
    List<StudyRouster> rousters = new ArrayList<>();
    private RelativeLayout closeLayout;
    /**
     * Taken from the "from" extra. When it equals FROM_ATTENDANCE, the close button posts an
     * UpdateProgressEvent.
     */
    private int fromType = 0;
    private String title = "";
    /**
     * The "orientation" extra; 1 forces landscape before the layout is inflated, and any other
     * value leaves the default.
     */
    private int orientation = 0;
    /**
     * Every picked image path is appended here on the upload thread, and the list grows across
     * uploads.
     */
    private ArrayList<String> uploadPaths = new ArrayList<String>();
    /**
     * Holds the uploaded image URLs joined by '#', or a single URL. It is read inside the
     * runOnUiThread callback that calls getImageUrl.
     */
    private String uploadResult = "";
    /**
     * uuid, uploadType, picCount, maxVideoTime, uploadServer and system are all set by
     * webViewDealer.upload from the page's request JSON. Later picker and video events reuse
     * whatever the last request stored.
     */
    private String uuid = "";
    private String uploadType = "";
    private int picCount = 0;
    private int maxVideoTime = 0;
    private String uploadServer = "";
    private String system = "";

    /**
     * Each flag has its own source. canComplaint comes from an extra. canShare comes from an extra
     * or from sharetype=1 in the URL. canDelete becomes true in resource mode, and isSearchable
     * becomes true for the movement title. The more menu receives all four.
     */
    private boolean canComplaint = false, canDelete = false, isSearchable = false, canShare = false;
    private String complaintUrl = "";
    /**
     * fromFlag is "Res" in resource mode, which makes onReceivedTitle track resTitle. dataJson
     * holds the share JSON extra.
     */
    private String fromFlag = "", dataJson = "";
    private boolean useWebTitle = false;//首次加载页面时，是否采用网页标题，作为界面标题

    /**
     * 1024*1024*1024 = 1073741824 still fits in an int; uploadVideo rejects any video larger than
     * this.
     */
    public static final int FILE_MAX = 1024 * 1024 * 1024;//文件大小最大限制：1G
    /**
     * 200*1024*1024 = 209715200 bytes; uploadFile2 refuses anything larger, whether compressed or
     * not.
     */
    public static final int FILE_MAX_UPLOAD = 200 * 1024 * 1024;//上传时文件大小上限

    /**
     * 30*1024*1024 = 31457280 bytes; above this, uploadVideo tries compression when the API level
     * is above 19.
     */
    public static final int FILE_COMPRESS_LENGTH = 30 * 1024 * 1024;//文件大小压缩
    public static final String USE_WEBTITLE = "useWebTitle";

    public static final int FROM_ATTENDANCE = 910;//来自考勤

    //与网页交互，加载页面时的监听
    private IWebViewLoad webViewLoadListener = new IWebViewLoad() {

        // Enters resource mode, which shows the resource bars and starts the collection-state and
        // roster loads through initResData.
        @Override
        public void fromRes(String url) {
            fromFlag = "Res";//自定义标记
            initResData();
        }

        @Override
        public void fromPortal(String url) {
            // Portal pages get the appended reply bar, and the reply count is fetched at once so
            // the bar has a number.
            webViewHelper.setReplyLayoutVisible(true);//拼接的回复栏显示
            loadReplyCount();
        }

        @Override
        public void isMySelf() {
            isMySelf = getIntent().getBooleanExtra("ISMYSELF", false);
        }

        // Takes the text between "boxmessage.id=" and the next '&'. For "...?boxmessage.id=42&t=1"
        // the result is "42". If no '&' follows, substring throws and boxMessageId falls back to
        // empty.
        @Override
        public void dealMessageId(String url) {//从URL中提取boxmessageId
            try {
                boxMessageId = url.substring(url.indexOf("boxmessage.id=") + "boxmessage.id=".length(), url.indexOf("&", url.indexOf("boxmessage.id=")));
            } catch (Exception e) {
                boxMessageId = "";
            }
        }

        @Override
        public void fromMovement(String url) {
            findViewById(R.id.bottom).setVisibility(View.VISIBLE);//显示回复底部栏
        }
    };

    //网页监听
    private IWebViewDeal webViewDealer = new IWebViewDeal() {

        // Load errors are ignored.
        @Override
        public void error() {
        }

        // Runs after each page finishes loading; it re-reads the page title when useWebTitle is
        // set and refreshes the reply count.
        @Override
        public void finished() {
            refreshTitle();
            loadReplyCount();
        }

        @Override
        public void close() {
            finish();
        }

        @SuppressWarnings("deprecation")
        @Override
        public void upload(String url) {
            // The soft keyboard is hidden before a picker or capture screen opens over the page.
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            try {
                // The six characters of "&data=" are skipped, and the rest is URL-decoded and
                // parsed. For example,
                // "...&data=%7B%22uuid%22%3A%22a1%22%2C%22type%22%3A%22video%22%7D" becomes
                // {"uuid":"a1","type":"video"}.
                String jsonData = url.substring(url.indexOf("&data=") + 6);
                jsonData = URLDecoder.decode(jsonData);
                JSONObject obj = new JSONObject(jsonData);
                uuid = obj.getString("uuid");
                uploadType = obj.getString("type");
                try {
                    // "number" is optional; if it is missing or not numeric, picCount keeps its
                    // previous value.
                    picCount = Integer.valueOf(obj.getString("number"));
                } catch (Exception e) {
                }
                uploadServer = PreferencesUtils.isNull(obj, "upload_server");
                maxVideoTime = PreferencesUtils.isInt(obj, "max_time_long");
                system = PreferencesUtils.isNull(obj, "system");
                // Only "picture", "video" and "picture_face" open a picker or camera; any other
                // type just stores the parameters. Results come back later as EventBus events or
                // activity results.
                if ("picture".equals(uploadType)) {//picture	上传图片
                    webViewHelper.showAddPic(picCount, 0);

                } else if ("video".equals(uploadType)) {//video	上传视频
                    webViewHelper.showAddVideo(maxVideoTime);
                } else if ("picture_face".equals(uploadType)) {//上传照片并识别
                    webViewHelper.showCaptureFace();
                }

            } catch (Exception e) {
            }
        }

        @Override
        public void download(String url, String filename) {
            // A request with an empty filename is dropped. Otherwise DownFile reports through
            // progressHandler: 2 shows the bar, 1 sets the percent and 0 hides it.
            try {
                if (!TextUtils.isEmpty(filename)) {
                    downFile = new DownFile(WebviewActivity.this,
                            asyncTask, progressHandler, url, filename);
                    downFile.downNow();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void setTitle(String title) {
            // Page-supplied titles go through applyTitle, so empty titles, about:blank and
            // URL-like titles are ignored.
            applyTitle(title);
        }

    };
    private MoreDialogHelp.MoreDialogClickListener moreDialogListener = new MoreDialogHelp.MoreDialogClickListener() {
        @Override
        public void clickListener(MoreDialogHelp.Operator tag) {
            // The dialog is dismissed before the action runs, so an action that opens a new screen
            // never leaves the menu on top.
            moreDialog.dismiss();
            switch (tag) {
                case SEARCH:
                    webViewHelper.showSearch(url, username);
                    break;
                case COMPLAINT:
                    webViewHelper.intent2Complaint(complaintUrl);
                    break;
                case SHARE:
                    webViewHelper.showShareDialog(shareTitle, shareContent, shareUrl, sharePic);
                    break;
                case COMMENT:
                    webViewHelper.intent2ResReply(resId);
                    break;
                case REFRESH:
                    webView.reload();
                    break;
                default:
                    break;
            }
        }
    };


    //处理下载进度消息
    private Handler progressHandler = new Handler() {
        // Messages come from DownFile. what 2 shows the bar with empty text, 1 updates the
        // percentage and 0 hides both views.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressBar.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                    break;
                case 1:
                    int bytes = msg.getData().getInt("progress");
                    // Only values from 1 to 100 are printed. For example, 37 shows "37%", while 0
                    // or 150 clears the text.
                    if (bytes > 0 && bytes <= 100) {
                        progressText.setText(bytes + "%");
                    } else {
                        progressText.setText("");
                    }
                    break;
                case 2:
                    progressBar.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);
                    progressText.setText("");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Runs on the main looper, because the activity creates it on the main thread. Upload and
     * compression threads therefore post here instead of touching the dialog themselves. Codes: 0
     * starts an image upload, 3 shows the image number, 4 means parsing, 5 and 6 mean compressing,
     * 7 and 8 mean compression ended, 11 starts a video upload, 1 and 9 close the dialog, and 2
     * and 10 close it with a failure toast.
     */
    private Handler uploadHandler = new Handler() {
        // One dialog is shared by all the messages. Most codes create it only when missing, but
        // code 0 always builds a new one.
        private Loading loading;

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {// 正在上传图片
                loading = new Loading(WebviewActivity.this, R.style.alertdialog_theme);
                loading.showTitle("正在上传图片");
            } else if (msg.what == 1) {
                if (loading != null) {
                    loading.close(null);
                }
            } else if (msg.what == 2) {
                if (loading != null) {
                    loading.close(null);
                }
                Toast.makeText(WebviewActivity.this, "图片上传失败", 0).show();
            } else if (msg.what == 3) {// 第num张
                // msg.obj is the 1-based image index that the multi-image loop boxed as an
                // Integer, so the second image shows "第2张上传中".
                int num = (Integer) msg.obj;
                if (loading != null) {
                    loading.showTitle("第" + num + "张" + "上传中");
                } else {
                    loading = new Loading(WebviewActivity.this, R.style.alertdialog_theme);
                    loading.showTitle("第" + num + "张" + "上传中");
                }
            } else if (msg.what == 4) {// 解析中
                if (loading != null) {
                    loading.showTitle("解析中");
                } else {
                    loading = new Loading(WebviewActivity.this, R.style.alertdialog_theme);
                    loading.showTitle("解析中");
                }
            } else if (msg.what == 5) {// 开始压缩
                if (loading != null) {
                    loading.showTitle("开始压缩");
                    loading.setCancelable(false);
                } else {
                    loading = new Loading(WebviewActivity.this, R.style.alertdialog_theme);
                    loading.showTitle("开始压缩");
                    loading.setCancelable(false);
                }
            } else if (msg.what == 6) {// 压缩中
                if (loading != null) {
                    // msg.obj is the Float percent from the compressor's onProgress; for example,
                    // 42.6 rounds to 43.
                    loading.showTitle("压缩" + Math.round((Float) msg.obj) + "%");
                    loading.setCancelable(false);
                } else {
                    loading = new Loading(WebviewActivity.this, R.style.alertdialog_theme);
                    loading.showTitle("压缩" + Math.round((Float) msg.obj) + "%");
                    loading.setCancelable(false);
                }
            } else if (msg.what == 7) {// 压缩完成
                if (loading != null) {
                    loading.close(null);
                }

                // msg.obj is the compressed output path from buildCompressPath, so the smaller
                // file is the one uploaded.
                uploadFile2((String) msg.obj);
            } else if (msg.what == 8) {//压缩失败
                if (loading != null) {
                    loading.close(null);
                }
                // If compression fails, msg.obj holds the original path, so the uncompressed file
                // is still offered to uploadFile2, which applies the 200 MiB limit.
                uploadFile2((String) msg.obj);
            } else if (msg.what == 9) {
                if (loading != null) {
                    loading.close(null);
                }
            } else if (msg.what == 10) {
                if (loading != null) {
                    loading.close(null);
                }
                Toast.makeText(WebviewActivity.this, "视频上传失败", 0).show();
            } else if (msg.what == 11) {
                if (loading != null) {
                    loading.showTitle("正在上传视频");
                    loading.setCancelable(false);
                } else {
                    loading = new Loading(WebviewActivity.this, R.style.alertdialog_theme);
                    loading.showTitle("正在上传视频");
                    loading.setCancelable(false);
                }
            }
        }
    };

    /**
     * Set or cleared only by IgnoreEvent. While it is true, the picker, face, trace, video and
     * share handlers return at once.
     */
    private boolean ignoreEvents = false;

    @Override
    protected void onDestroy() {
        try {
            // Loading about:blank before teardown stops whatever the page is still running.
            webView.loadUrl("about:blank");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unregistering here pairs with the register call at the start of onCreate. Without it,
        // EventBus would keep delivering events to this finished instance.
        EventBus.getDefault().unregister(this);
        list.remove(this);
        try {
            // Pending upload messages 0 through 10 are dropped so queued dialog or upload work
            // does not run against the destroyed activity.
            uploadHandler.removeMessages(0);
            uploadHandler.removeMessages(1);
            uploadHandler.removeMessages(2);
            uploadHandler.removeMessages(3);
            uploadHandler.removeMessages(4);
            uploadHandler.removeMessages(5);
            uploadHandler.removeMessages(6);
            uploadHandler.removeMessages(7);
            uploadHandler.removeMessages(8);
            uploadHandler.removeMessages(9);
            uploadHandler.removeMessages(10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * 处理页面标题
     */
    private void refreshTitle() {
        // Used from the finished callback; it reads the WebView's current title only when the
        // caller asked for web titles.
        if (useWebTitle) {
            String title = "";
            try {
                title = webView.getTitle();
            } catch (Exception e) {
            }
            applyTitle(title);
        }
    }

    /**
     * 处理页面标题
     */
    private void applyTitle(String title) {
        if (!TextUtils.isEmpty(title) && !"about:blank".equals(title)
                && !title.startsWith("http")) {
            ((TextView) (findViewById(R.id.content_info))).setText(title);
        }
    }

    /**
     * 初始化资源维度页面
     */
    @SuppressLint("NewApi")
    private void initResData() {
        // "&newtype=html" is added only to this local copy. Because of it, an rmsCode at the end
        // of the original URL is still followed by an '&', so the substring below finds an end
        // index.
        String url2 = this.url + "&newtype=html";
        userCode = PreferencesUtils.getSharePreStr(this, "USER_CODE");
        userName = PreferencesUtils.getSharePreStr(this, "USERNAME");
        orgId = PreferencesUtils.getSharePreStr(this, "ORGID");
        canDelete = true;
        fromFlag = "Res";
        findView(R.id.iv_more).setVisibility(View.VISIBLE);
        findViewById(R.id.button_update).setVisibility(View.GONE);
        // The 《 and 》 brackets are removed from the restitle extra before it is used as the
        // recommendation title.
        resTitle = getIntent().getExtras().getString("restitle", "").replaceAll("《", "").replaceAll("》", "");
        resPic = getIntent().getExtras().getString("pic", "");
        resId = getIntent().getExtras().getString("resid", "");
        if (TextUtils.isEmpty(resId)) {
            try {
                // Used only when the resid extra is empty. For example,
                // "...rmsCode=R100&newtype=html" yields "R100". On a parse failure resId stays
                // empty.
                resId = url2.substring(url2.indexOf("rmsCode=") + "rmsCode=".length(),
                        url2.indexOf("&", url2.indexOf("rmsCode=")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(resTitle)) {
            resTitle = "资源浏览";
        }
        // Replaces any dataJson that onCreate read earlier, so parseShareData below uses the
        // resource's own extra.
        dataJson = getIntent().getStringExtra("dataJson");
        findViewById(R.id.resource_bottom).setVisibility(View.VISIBLE);
        findViewById(R.id.linearlayout_bottom).setVisibility(View.VISIBLE);
        // These run after resId, userCode and dataJson are set, because the collection-state
        // request and the share parsing read them.
        loadRestoreState();
        loadRousters();
        parseShareData();
    }

    /**
     * /判断标题栏是否要显示
     */
    private void setupTitleBar(String title) {
        // "notitle" hides the title bar and zeroes the WebView margins so the page fills the
        // space. Any other value becomes the header text.
        if ("notitle".equals(title)) {
            findViewById(R.id.tile_layout).setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView
                    .getLayoutParams();
            params.leftMargin = 0;
            params.rightMargin = 0;
            params.bottomMargin = 0;
            params.topMargin = 0;
        } else {
            findViewById(R.id.left_back_layout).setOnClickListener(this);
            TextView textView = (TextView) findViewById(R.id.content_info);
            // Only the movement title makes search available. The search icon appears only without
            // complaint support, although the more menu still receives isSearchable.
            if (title.equals(getResources().getString(R.string.movement))) {
                if (!canComplaint) {
                    findViewById(R.id.search).setVisibility(View.VISIBLE);
                }
                isSearchable = true;
                findViewById(R.id.search).setOnClickListener(this);
            }
            textView.setText(title);
        }
    }

    /**
     * 解析分享数据
     */
    private void parseShareData() {
        // A non-empty dataJson takes priority. If it fails to parse, the share fields keep their
        // old values. Without dataJson, sharing defaults to the current title and url with empty
        // content and picture.
        if (dataJson != null && dataJson.length() != 0) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(dataJson);
                shareTitle = PreferencesUtils.isNull(jsonObject, "title");
                shareContent = PreferencesUtils.isNull(jsonObject, "content");
                shareUrl = PreferencesUtils.isNull(jsonObject, "url");
                sharePic = PreferencesUtils.isNull(jsonObject, "pic_url");
            } catch (Exception e) {

            }

        } else if (canShare) {
            shareTitle = title;
            shareContent = "";
            shareUrl = this.url;
            sharePic = "";
        }
    }

    /**
     * 上传视频文件，判断文件大小，是否需要压缩
     */
    private void uploadVideo(final String path) {
        // Three outcomes. Above 1 GiB the video is refused. Above 30 MiB on API 20 or later it is
        // compressed first. Everything else goes straight to uploadFile2. For example, a 50 MiB
        // video is compressed on API 21 but uploaded as is on API 19.
        File file = new File(path);
        if (file.length() > FILE_MAX) {
            Tools.toast(this, "文件超过1G，不能上传", "", 0);

        } else if (file.length() > FILE_COMPRESS_LENGTH && Build.VERSION.SDK_INT > 19) {
            // The compressor writes next to the source. Each callback only posts to uploadHandler,
            // so the dialog updates and the follow-up uploadFile2 call run on the main thread.
            VideoCompress.compressVideoMedium(path, buildCompressPath(path), new VideoCompress.CompressListener() {
                @Override
                public void onStart() {
                    uploadHandler.sendEmptyMessage(5);
                }

                @Override
                public void onSuccess() {
                    Message msg = uploadHandler.obtainMessage();
                    msg.what = 7;
                    // buildCompressPath is a pure string operation, so calling it again gives the
                    // same output path the compressor was given.
                    msg.obj = buildCompressPath(path);
                    uploadHandler.sendMessage(msg);
                }

                @Override
                public void onFail() {
                    Message msg = uploadHandler.obtainMessage();
                    msg.what = 8;
                    msg.obj = path;
                    uploadHandler.sendMessage(msg);
                }

                @Override
                public void onProgress(float percent) {
                    Message msg = uploadHandler.obtainMessage();
                    msg.what = 6;
                    msg.obj = percent;
                    uploadHandler.sendMessage(msg);
                }
            });
        } else {
            uploadFile2(path);
        }
    }

    /**
     * 从数据库加载角色为2的联系人
     */
    @SuppressLint("NewApi")
    private void loadRousters() {
        List<StudyRouster> listall = new ArrayList<>();
        // Fills listall with the rows this query returns; only entries whose ROLE is "2" are then
        // kept in rousters.
        DBManager.Instance(this).getRousterDb().queryRousterByGroupId("", listall, 4);
        for (int i = 0; i < listall.size(); i++) {
            if ("2".equals(listall.get(i).getROLE())) {
                rousters.add(listall.get(i));
            }
        }
    }

    /**
     * 使用OKGO上传文件;getVideoUrl('" + uuid + "','" + url + "','video')"
     */
    private void uploadFile2(final String path) {
        File file = new File(path);
        // The size check runs after any compression. For example, a 250 MiB file whose compression
        // failed is refused here with a toast.
        if (file.length() > FILE_MAX_UPLOAD) {//文件压缩后或文件压缩失败，超过上传最大限制200M
            Tools.toast(this, "文件压缩后或文件压缩失败，超过200M不能上传", "", 0);

        } else {
            // A fresh one-thread executor runs each upload. shutdown() is called right after the
            // task is submitted, so the queued task still runs and the thread ends afterwards.
            ScheduledExecutorService threadPool = new ScheduledThreadPoolExecutor(1);
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    uploadHandler.sendEmptyMessage(11);
                    Map<String, String> params = new HashMap<String, String>();
                    // Every upload carries the stored user code and token plus
                    // Tools.getBasetoken().
                    params.put("usercode", PreferencesUtils.getSharePreStr(WebviewActivity.this, "USER_CODE"));
                    params.put("token", PreferencesUtils.getSharePreStr(WebviewActivity.this, "TOKEN"));
                    params.put("basetoken", Tools.getBasetoken());
                    try {
                        // The "res" server receives the file plus "system". It answers with ret
                        // and a nested data object that holds filepath and fileid. Other servers
                        // return ret and url at the top level.
                        if ("res".equals(uploadServer)) {//res作为uploadServer
                            String url2 = Constants.RES_HOST + "/swfupload/uploadApp.do";
                            String result = new OKGoUtil().uploadFile(url2, params, this, path, path, system);

                            if (!TextUtils.isEmpty(result)) {
                                JSONObject obj2 = new JSONObject(result);
                                String ret = PreferencesUtils.isNull(obj2, "ret");
                                if (ret != null && "true".equals(ret)) {
                                    String dataJson = PreferencesUtils.isNull(obj2, "data");
                                    JSONObject obj3 = new JSONObject(dataJson);
                                    String filepath = PreferencesUtils.isNull(obj3, "filepath");
                                    String fileId = PreferencesUtils.isNull(obj3, "fileid");

                                    // Message 9 closes the dialog. The page then gets getVideoUrl
                                    // with the server's fileid as the first argument on this
                                    // branch, and with the request uuid on the other branch.
                                    uploadHandler.sendEmptyMessage(9);
                                    // The WebView is touched only from the UI thread, so the
                                    // JavaScript call is posted back from the upload thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl("javascript:getVideoUrl('" + fileId + "','" + filepath
                                                    + "','video')");//此处给固定字符串video
                                        }
                                    });
                                } else {
                                    uploadHandler.sendEmptyMessage(10);
                                }
                            } else {
                                uploadHandler.sendEmptyMessage(10);
                            }
                        } else {
                            String url2 = StudyApplication.UPLOAD_FILE_STRING;
                            String result = new OKGoUtil().uploadFile(url2, params, this, path, path);

                            if (!TextUtils.isEmpty(result)) {
                                JSONObject obj2 = new JSONObject(result);
                                String ret = PreferencesUtils.isNull(obj2, "ret");
                                if (ret != null && "true".equals(ret)) {
                                    String url3 = PreferencesUtils.isNull(obj2, "url");
                                    uploadHandler.sendEmptyMessage(9);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl("javascript:getVideoUrl('" + uuid + "','" + url3
                                                    + "','video')");
                                        }
                                    });
                                } else {
                                    uploadHandler.sendEmptyMessage(10);
                                }
                            } else {
                                uploadHandler.sendEmptyMessage(10);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        uploadHandler.sendEmptyMessage(10);
                    }
                }
            });
            threadPool.shutdown();
        }
    }

    /**
     * 拼接压缩视频路径
     */
    private String buildCompressPath(String path) {
        // Inserts "_compress" after the last dot. For example, "/a/v.mp4" becomes
        // "/a/v._compress.mp4". A path without a dot makes substring throw, and the original path
        // is returned.
        String buildPath = path;
        try {
            buildPath = path.substring(0, path.lastIndexOf(".") + 1)
                    + "_compress" + path.substring(path.lastIndexOf("."), path.length());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return buildPath;
    }

    /**
     * 删除已收藏的文件
     */
    private void deleteRestore() {
        // The callback receives a String status. "0" means the item was removed: the button
        // returns to collect, the result code becomes 2, and a CANCEL_COLLECTION ResEvent is
        // posted for lists showing the resource. Any other status keeps the delete state. Failures
        // are ignored.
        WebViewOperator operator = new WebViewOperator(this, new AsyEvent() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    String type = (String) obj;
                    webViewHelper.setDeleteRestoreView((String) obj);
                    if ("0".equals(type)) {//0表示删除收藏成功
                        restoreType = "1";
                        Intent intent = new Intent();
                        WebviewActivity.this.setResult(2, intent);
                        EventBus.getDefault().post(new ResEvent(resId, ResEvent.CANCEL_COLLECTION));//发送收藏状态给列表
                    } else {
                        restoreType = "0";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(Object obj) {

            }
        });
        operator.deletRestore(token, restoreMsg);
    }

    /**
     * 获取文件是否收藏状态判断
     */
    private void loadRestoreState() {
        // Reads the "type" and "msg" entries of the result map. type then drives the collection
        // button through restoreType, and msg is kept for a later deleteRestore.
        WebViewOperator operator = new WebViewOperator(this, new AsyEvent() {
            @Override
            public void onSuccess(Object obj) {
                Map<String, String> preMap = (Map<String, String>) obj;
                restoreType = preMap.get("type");
                restoreMsg = preMap.get("msg");
                webViewHelper.setIsRestoreView(restoreType);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(Object obj) {

            }
        });
        operator.getIsRestore(token, resId, userCode);
    }

    /**
     * 资源收藏
     */
    private void resRestore2() {
        // A shouCangType extra of "2" sends favourite type 2 with the subId extra and a fresh
        // ORGID. Otherwise type 1 is sent with an empty subId.
        if (getIntent().getStringExtra("shouCangType") != null
                && "2".equals(getIntent().getStringExtra("shouCangType"))) {
            favoriteType = "2";
            subId = getIntent().getStringExtra("subId");
            orgId = PreferencesUtils.getSharePreStr(this, "ORGID");
        } else {
            favoriteType = "1";
            subId = "";
        }
        WebViewOperator operator = new WebViewOperator(this, new AsyEvent() {

            @Override
            public void onSuccess(Object obj) {
                Map<String, String> preMap = (Map<String, String>) obj;
                String type = preMap.get("type");
                String msg = preMap.get("msg");
                webViewHelper.setResRestoreView(type);
                // Only a "0" result switches restoreType to the delete state and keeps the message
                // needed to delete it later.
                if ("0".equals(type)) {
                    restoreType = "0";
                    restoreMsg = msg;

                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(Object obj) {

            }
        });
        operator.resRestore(token, resId, userCode, userName, orgId, favoriteType, subId);
    }

    //获取回复人数
    private void loadReplyCount() {
        // Called on resume, after each page load, on refresh and on portal pages. The sendid it
        // stores is required by the reply button.
        WebViewOperator operator = new WebViewOperator(this, new AsyEvent() {
            @Override
            public void onSuccess(Object obj) {
                Map<String, String> preMap = (Map<String, String>) obj;
                sendId = preMap.get("sendid");
                replyCount = preMap.get("reply_count");
                webViewHelper.setReplyCountView(replyCount);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(Object obj) {

            }
        });
        operator.getReplyCount(boxMessageId, username, token);
    }

    //通讯录与视频选择界面返回的处理方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picker results are ignored entirely.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case WebViewHelper.REQUEST_VIDEO_CODE:
                // The chosen video follows the same size and compression path as videos arriving
                // through VideoEvent.
                String p = new WebViewOperator(this, null).getVideoPath(data);
                if (TextUtils.isEmpty(p)) {
                    Tools.toast(this, null, "获取失败，前查看是否有存储权限或权限视频已经不存在", 0);
                } else {
                    uploadVideo(p);
                }
                break;
            case WebViewHelper.GET_CONTACT_CODE:
                String name = new WebViewOperator(this, null).getName(data);
                String phone = new WebViewOperator(this, null).getPhoneNumber(data);
                // Both a name and a phone number are required. The contact becomes JSON of type
                // "1", and Base64 encoding lets it sit inside the single-quoted JavaScript string
                // argument, since the Base64 alphabet has no quotes.
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone)) {
                    JSContactBean net = new JSContactBean();
                    net.setType("1");//1 表示通讯录
                    net.setUsername(name);
                    net.setPhone(phone);
                    String jsonStr = JsonUtils.getGson().toJson(net);
                    String imgStr = Base64.encode(jsonStr, "UTF-8");
                    webView.loadUrl("javascript:getContactInfoData('" + imgStr + "')");
                } else {
                    Tools.toast(this, null, "获取失败，请检查通讯录权限", 0);
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
            case R.id.back_btn:
            case R.id.content_info:
            case R.id.left_back_layout1:
                // Going back first cancels any running download task and stops its DownFile.
                if (asyncTask != null) {
                    asyncTask.cancel(true);
                    if (downFile != null) {
                        downFile.stopDownLoad();
                    }
                }
                // With history available, the page goes back once more when the URL after going
                // back still contains noback=noback. Without history, the page is blanked and the
                // activity finishes.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                    //如果浏览器的URL中包含noback=noback时，那么点击后退其实已经到底，则must click twice
                    if (webView.getUrl().contains("noback=noback"))
                        webView.goBack();
                } else {
                    webView.loadUrl("about:blank");
                    finish();
                }
                break;
            case R.id.rl_close:
            case R.id.rl_close1:
                // Finishes every open instance of this activity, this one included. Each instance
                // removes itself from the list in its own onDestroy.
                for (Activity activity : list) {
                    activity.finish();
                }
                // Attendance callers get an UpdateProgressEvent(-1, 0) so their screen refreshes
                // when the whole stack closes.
                if (fromType == FROM_ATTENDANCE) {//来自考勤时，通知考勤界面刷新
                    EventBus.getDefault().post(new UpdateProgressEvent(-1, 0));
                }
                break;
            case R.id.back:
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            case R.id.search:
                webViewHelper.showSearch(url, username);
                break;
            // The toolbar refresh also fetches the reply count again, while button_update below
            // only reloads the page.
            case R.id.refresh:
                webView.reload();
                loadReplyCount();
                break;
            case R.id.button_update:
                webView.reload();
                break;
            case R.id.reply_btn:
                // Each guarded button is rate-limited by its own view id through
                // NoDoubleClickUtil, which avoids double submissions.
                if (!NoDoubleClickUtil.isFastDoubleClick(R.id.reply_btn)) {
                    webViewHelper.replyBtnClick(boxMessageId, sendId, username, token, isMySelf);
                }
                break;
            case R.id.iv_more:
                // The menu is rebuilt from the current flags on every open, so changes such as
                // canDelete in resource mode show up.
                moreDialog.setOperator(canDelete, isSearchable, canComplaint, canShare);
                moreDialog.setListener(moreDialogListener);
                moreDialog.show();
                break;
            case R.id.resource_reply:
                if (!NoDoubleClickUtil.isFastDoubleClick(R.id.resource_reply)) {
                    webViewHelper.intent2ResReply(resId);
                }
                break;
            case R.id.front:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            case R.id.resource_praise_layout:
                if (!NoDoubleClickUtil.isFastDoubleClick(R.id.resource_praise_layout)) {
                    webViewHelper.resPraiseClick(token, resId, userCode, userName, orgId, subId);
                }
                break;
            case R.id.resource_recommend_layout:
                if (!NoDoubleClickUtil.isFastDoubleClick(R.id.resource_recommend_layout)) {
                    webViewHelper.intent2SelectMemberForResRecommend(url, resTitle, resId, resPic, userName);
                }
                break;
            case R.id.resource_resotre_layout:
                if (!NoDoubleClickUtil.isFastDoubleClick(R.id.resource_resotre_layout)) {
                    // Acts as a toggle: "0" (already collected) deletes the item, and any other
                    // value collects it.
                    if ("0".equals(restoreType)) {
                        deleteRestore();
                    } else {
                        resRestore2();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registration comes first so picker and capture results can be delivered as soon as the
        // page requests them; onDestroy undoes it.
        EventBus.getDefault().register(this);
        Utils.initSystemBar(this, false);
        canComplaint = getIntent().getBooleanExtra("canComplaint", false);
        canShare = getIntent().getBooleanExtra("canShare", false);
        if (!canShare) {//自定义的分享方式，判断是否有分享
            // String.valueOf turns a missing url extra into "null", so the contains check never
            // runs on null.
            if (String.valueOf(getIntent().getStringExtra("url")).contains("sharetype=1"))
                canShare = true;
        }
        try {
            fromFlag = getIntent().getStringExtra("FromFlag");
        } catch (Exception e) {
        }
        useWebTitle = getIntent().getBooleanExtra(USE_WEBTITLE, false);
        if (canComplaint) {
            // Complaints are filed against the original url extra, before urlHelper rewrites it.
            complaintUrl = getIntent().getStringExtra("url");
        }
        try {
            orientation = getIntent().getIntExtra("orientation", 0);
            // Landscape is requested before setContentView when the orientation extra is 1.
            if (orientation == 1){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            setContentView(R.layout.campus_webview_activity);
            webView = (BridgeWebView) findViewById(R.id.webview);
            backButton = (ImageView) findViewById(R.id.back);
            frontButton = (ImageView) findViewById(R.id.front);
            findViewById(R.id.refresh).setOnClickListener(this);
            backButton.setOnClickListener(this);
            frontButton.setOnClickListener(this);
            ImageView ivMore = (ImageView) findViewById(R.id.iv_more);
            // When complaint or share is possible, the more button replaces the update button.
            if (canComplaint || canShare) {
                ivMore.setVisibility(View.VISIBLE);
                findViewById(R.id.button_update).setVisibility(View.GONE);
            }
            findViewById(R.id.button_update).setOnClickListener(this);
            findViewById(R.id.iv_more).setOnClickListener(this);
            title = getIntent().getStringExtra("title") == null ? "" : getIntent().getStringExtra("title");
            url = getIntent().getStringExtra("url");
            fromType = getIntent().getIntExtra("from", 0);
            // Runs before the URL is rewritten, so a default share link uses the raw url extra and
            // the title extra.
            if (canShare) {
                dataJson = getIntent().getStringExtra("dataJson");
                parseShareData();
            }
            PreferencesUtils.getSharePreStr(this, "ORGID");
            PreferencesUtils.getSharePreStr(this, "account_username");
            list.add(this);

            username = PreferencesUtils.getSharePreStr(this, "account_username");
            token = PreferencesUtils.getSharePreStr(this, "TOKEN");
            RelativeLayout root = (RelativeLayout) findViewById(R.id.root);

            webViewHelper = new WebViewHelper(this, root, fromType, useWebTitle);
            //设置webview参数url需要用到
            urlHelper = new WebViewUrlHelper(this, webView, url);
            // From here on, url holds the rewritten address, which search, initResData and later
            // share defaults use.
            url = urlHelper.addData2Url();//此时通过urlHelper处理完的URL

            moreDialog = new MoreDialogHelp(this);
            findViewById(R.id.resource_praise_layout).setOnClickListener(this);
            findViewById(R.id.resource_recommend_layout).setOnClickListener(this);
            findViewById(R.id.resource_resotre_layout).setOnClickListener(this);
            findViewById(R.id.resource_reply).setOnClickListener(this);

            // Loading can call webViewLoadListener at once, and fromRes and fromPortal use
            // webViewHelper and url. Both therefore have to be ready before this line.
            urlHelper.dealLoad(title, webViewLoadListener);//URL和webView的参数配置完毕，开始加载HTML

            findViewById(R.id.left_back_layout1).setOnClickListener(this);
            findViewById(R.id.rl_close1).setOnClickListener(this);
            closeLayout = (RelativeLayout) findViewById(R.id.rl_close);
            closeLayout.setOnClickListener(this);
            progressBar = (ProgressBar) findViewById(R.id.loading1);
            progressText = (TextView) findViewById(R.id.loadingText1);

            findViewById(R.id.reply_text).setOnClickListener(this);
            findViewById(R.id.reply_btn).setOnClickListener(this);
            // Runs after canComplaint is known, because the movement title's search icon depends
            // on it.
            setupTitleBar(title);

            try {
                // Page scripts reach JsInterface as window.bandroid, for example bandroid.close().
                webView.addJavascriptInterface(new JsInterface(), "bandroid");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The default cache mode, zoom, wide viewport, DOM storage and JavaScript are switched
            // on for the page.
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 缓存模式;
            webView.setInitialScale(100);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            // 设置滚动条样式
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            // 设置下载页面的处理
            webView.setDownloadListener(new DownloadListener() {

                // Downloads the WebView itself triggers are handed to another app through
                // ACTION_VIEW. Only page-requested downloads use DownFile with the in-page
                // progress.
                @Override
                public void onDownloadStart(String url, String userAgent,
                                            String contentDisposition, String mimetype, long contentLength) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
            // Connects webViewDealer so the page's finished, upload, download, close and title
            // events reach this activity.
            webViewHelper.setClient(webViewDealer);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    webViewHelper.setProgress(newProgress);
                    super.onProgressChanged(view, newProgress);
                }

                // For the two named titles, "messagefrom=rms" or an empty extra title, the header
                // always follows the page title. Any other extra title stays unless useWebTitle is
                // set, in which case applyTitle filters the page title. In share mode the title
                // field also takes the page title for later share defaults. In resource mode
                // resTitle follows it, except for about:blank.
                @Override
                public void onReceivedTitle(WebView view, String pageTitle) {
                    if ("活动".equals(title) || "巡检报表".equals(title)) {
                        ((TextView) (findViewById(R.id.content_info))).setText(pageTitle);
                    } else if ("messagefrom=rms".equals(title)) {
                        ((TextView) (findViewById(R.id.content_info))).setText(pageTitle);
                    } else if (title != null && !"".equals(title)) {
                        if (useWebTitle) {//采用网页标题作为界面标题
                            applyTitle(pageTitle);
                        }
                    } else {
                        ((TextView) (findViewById(R.id.content_info))).setText(pageTitle);// 加载网页标题
                    }
                    if (canShare) {
                        title = pageTitle;//设置分享的标题
                    }
                    if ("Res".equals(fromFlag)) {
                        if (!"about:blank".equals(pageTitle)) {
                            resTitle = pageTitle;
                        }
                    }
                }

                @Override
                public boolean onJsAlert(WebView view, String url, String message,
                                         JsResult result) {
                    // Returning true tells the WebView not to show its own dialog; the helper's
                    // dialog completes the JsResult.
                    webViewHelper.showJsAlert(message, result);
                    return true;
                }

                @Override
                public boolean onJsConfirm(WebView view, String url, String message,
                                           JsResult result) {
                    webViewHelper.showJsConfirm(message, result);
                    return true;
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so the token script is injected even if part of the setup above
            // threw.
            urlHelper.getBaseTokenJs();//页面信息加载完以后再注入js
        }

    }

    /**
     * 图片选择事件
     */
    public void onEventMainThread(IPitcureSelEvent event) {
        // A null path returns at once, and an empty path does nothing. picType selects
        // business-card parsing, ID-card parsing, or a normal upload.
        if (ignoreEvents) return;
        String path = event.getPath();
        int flagShot = event.getmFlagShot();//1：多张图片，路径以;分隔
        int picType = event.getmPicType();//1:名片  2：身份证  其他：普通图片
        if (path == null) return;
        try {
            if (path.length() > 0) {
                if (picType == 1) {//名片
                    // Message 4 shows the parsing dialog, and both outcomes send 1 to close it. A
                    // parsed card is sent to getContactInfoData as Base64 JSON with type "2".
                    uploadHandler.sendEmptyMessage(4);
                    WebViewOperator operator = new WebViewOperator(this, new AsyEvent() {
                        @Override
                        public void onSuccess(Object obj) {
                            uploadHandler.sendEmptyMessage(1);
                            JSContactBean net = AliAPIHelper.getVCardInfo((String) obj);
                            net.setType("2");//2 名片
                            String jsonStr = JsonUtils.getGson().toJson(net);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:getContactInfoData('" + Base64.encode(jsonStr, "UTF-8") + "')");
                                }
                            });

                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFailure(Object obj) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Tools.toast(WebviewActivity.this, null, "名片解析失败", 0);
                                }
                            });
                            uploadHandler.sendEmptyMessage(1);
                        }
                    });
                    operator.VCardScan(path);

                } else if (picType == 2) {//身份证
                    // Works the same as the business card, but uses idCardScan and
                    // AliAPIHelper.getIdCardInfo, and tags the result type "3".
                    uploadHandler.sendEmptyMessage(4);
                    WebViewOperator operator = new WebViewOperator(this, new AsyEvent() {
                        @Override
                        public void onSuccess(Object obj) {
                            uploadHandler.sendEmptyMessage(1);
                            JSContactBean net = AliAPIHelper.getIdCardInfo((String) obj);
                            net.setType("3");//3 身份证
                            String jsonStr = JsonUtils.getGson().toJson(net);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:getContactInfoData('" + Base64.encode(jsonStr, "UTF-8") + "')");
                                }
                            });
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFailure(Object obj) {
                            uploadHandler.sendEmptyMessage(1);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Tools.toast(WebviewActivity.this, null, "身份证解析失败", 0);
                                }
                            });

                        }
                    });
                    operator.idCardScan(path);

                } else {//图片上传
                    ScheduledExecutorService threadPool = new ScheduledThreadPoolExecutor(1);
                    threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            // With flagShot 1, the path is a ';'-separated list. For example,
                            // "a.jpg;b.jpg" uploads two files and, on success, passes "u1#u2" to
                            // getImageUrl.
                            if (flagShot == 1) {// 多张图片
                                String[] sourcePaths = path.split(";");
                                uploadHandler.sendEmptyMessage(0);

                                StringBuilder result = new StringBuilder();
                                for (int i = 0; i < sourcePaths.length; i++) {
                                    uploadPaths.add(sourcePaths[i]);
                                    // The image number is shown only when there is more than one
                                    // image; a single file keeps the generic uploading title.
                                    if (sourcePaths.length > 1) {
                                        Message msg = uploadHandler.obtainMessage();
                                        msg.what = 3;
                                        msg.obj = i + 1;
                                        uploadHandler.sendMessage(msg);
                                    }
                                    String path = "";
                                    if ("res".equals(uploadServer)) {//res作为uploadServer
                                        path = Tools
                                                .uploadImageRes(WebviewActivity.this, sourcePaths[i],
                                                        sourcePaths[i], system);
                                    } else {
                                        path = Tools.uploadImage(WebviewActivity.this, sourcePaths[i]);
                                    }
                                    // The first failed upload closes the dialog with the failure
                                    // toast and abandons the rest. getImageUrl is not called, so
                                    // the page receives nothing.
                                    if (path == null || path.length() <= 0) {
                                        uploadHandler.sendEmptyMessage(2);
                                        return;
                                    } else {
                                        // Only URLs after the first get a '#' prefix, which avoids
                                        // a leading separator.
                                        if (result.toString().length() > 0) {
                                            result.append("#").append(path);
                                        } else {
                                            result.append(path);
                                        }
                                    }
                                }

                                uploadResult = result.toString();
                                uploadHandler.sendEmptyMessage(1);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.loadUrl("javascript:getImageUrl('" + uuid + "','" + uploadResult
                                                + "','" + uploadType + "')");
                                    }
                                });
                            } else {
                                // In single mode the whole path is uploaded as one file and its
                                // URL is passed to getImageUrl directly.
                                uploadPaths.add(path);
                                uploadHandler.sendEmptyMessage(0);
                                String url = "";
                                if ("res".equals(uploadServer)) {//res作为uploadServer
                                    url = Tools.uploadImageRes(WebviewActivity.this, path, path, system);
                                } else {
                                    url = Tools.uploadImage(WebviewActivity.this, path);
                                }

                                if (url == null || url.length() <= 0) {
                                    uploadHandler.sendEmptyMessage(2);
                                    return;
                                } else {
                                    uploadHandler.sendEmptyMessage(1);
                                    uploadResult = url;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl("javascript:getImageUrl('" + uuid
                                                    + "','" + uploadResult + "','" + uploadType + "')");
                                        }
                                    });
                                }
                            }
                        }
                    });
                    threadPool.shutdown();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 人脸拍照回调，将图片数据传给JS
     */
    public void onEventMainThread(CaptureFaceEvent event) {
        // The captured image data goes to getImageUrl unchanged, together with the uuid and type
        // from the last upload request.
        if (ignoreEvents) return;
        if (event.getImgData() != null) {
            String imgData = event.getImgData();
            webView.loadUrl("javascript:getImageUrl('" + uuid + "','"
                    + imgData + "','" + uploadType + "')");
        }
    }

    /**
     * 轨迹完成时回调，将开始时间、结束时间和轨迹图片地址传给JS
     */
    public void onEventMainThread(TraceEvent event) {
        // Only a finished trace that has a record reaches the page, as start time, end time and
        // trace image URL.
        if (ignoreEvents) return;
        if (event.getRecord() != null) {
            if (event.getStatus() == TraceEvent.Status.finish) {
                TraceRecord trace = event.getRecord();
                webView.loadUrl("javascript:getTraceData('" + trace.getStart_timelong() + "','"
                        + trace.getEnd_timelong() + "','"
                        + trace.getTrace_pic_url() + "')");
            }
        }
    }

    /**
     * A recorded or chosen video goes through the same size and compression checks as the picker
     * result in onActivityResult.
     */
    public void onEventMainThread(VideoEvent event) {
        if (ignoreEvents) return;
        if (event.getPath() != null) {

            uploadVideo(event.getPath());
        }
    }

    /**
     * Type 0 resumes event handling; any other type suspends it. This event is handled even while
     * suspended, so handling can always be resumed.
     */
    public void onEventMainThread(IgnoreEvent event) {
        if (event != null) {
            if (event.getType() == 0) {
                ignoreEvents = false;
            } else {
                ignoreEvents = true;
            }
        }
    }

    public void onEventMainThread(IShareEvent event) {
        if (ignoreEvents) return;
        if (event == null) return;
        // Each share outcome gets a short toast; other statuses are silent.
        if (event.getStatus() ==
                IShareEvent.ShareStatus.error) {
            Toast.makeText(this, "分享出错", 0).show();
        } else if (event.getStatus() ==
                IShareEvent.ShareStatus.sucess) {
            Toast.makeText(this, "分享成功", 0).show();
        } else if (event.getStatus() ==
                IShareEvent.ShareStatus.cancel) {
            Toast.makeText(this, "取消分享", 0).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks page history, then cancels a running download, and only then
        // blanks the page and lets the superclass handle the key. Consumed presses and all other
        // keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return false;
            } else if (asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                asyncTask.cancel(true);
                if (downFile != null) {
                    downFile.stopDownLoad();
                }
                return false;
            } else {
                webView.loadUrl("about:blank");
                return super.onKeyDown(keyCode, event);
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        // The reply count is refreshed on every return to the screen, for example after replying
        // in another activity.
        loadReplyCount();
        super.onResume();
    }

    /**
     * Its annotated methods are exposed to page scripts under the name "bandroid", registered in
     * onCreate.
     */
    class JsInterface {
        @JavascriptInterface
        public void showImgs(String showImg, String hideImg) {
            webViewHelper.showImgs(showImg, hideImg);
        }

        @JavascriptInterface
        public void playAudio(String file, String id) {
            webViewHelper.playAudio(file, id);
        }

        @JavascriptInterface
        public void playView(String file) {
            webViewHelper.intent2Video(file);
        }

        @JavascriptInterface
        public void close() {
            finish();
        }

        /**
         * Unlike webViewDealer.download, this starts a DownFile without checking for an empty
         * filename, and it replaces any previous downFile.
         */
        @JavascriptInterface
        public void processFile(String url, String filename) {
            try {
                downFile = new DownFile(WebviewActivity.this, asyncTask,
                        progressHandler, url, filename);
                downFile.downNow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
