/*
 * Builds the screen where a teacher composes and sends a homework assignment: chosen class or
 * classes, a subject, an optional template, text, up to four pictures and one held-to-record voice
 * clip. onCreate wires the views and calls loadSubjects, which on success calls loadClasses;
 * templates load on the first tap of the template field. One bottom popup serves class, subject
 * and template choice, and it shares selectMode, singleSelect, needsInit and selectedIndices with
 * SelectTypeAdapter. sendMessage checks the draft, then a worker thread uploads each picture in
 * turn, then the audio, and finally calls submitHomework. Progress reaches the UI as ISubmitEvent
 * posts and upload failures as MessageHandler messages, and the submitting flag blocks a second
 * send while one is running.
 */
package com.campus.homework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.activity.ImagePagerActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.AsyncTask;
import com.campus.conmon.HttpGetNetData.HttpGetInterFace;
import com.campus.http.okgo.OKGoUtil;
import com.campus.view.ProgressWindow;
import com.mx.garrano.Interceptor.IPitcureSelEvent;
import com.mx.garrano.Interceptor.ISubmitEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.activity.SendPitcureActivity;
import com.mx.garrano.audiorecoder.HomeworkAudioPlayer;
import com.mx.garrano.http.HttpBase;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.notify.NotifyPicsAdd;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.RecordDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 布置作业
 */
public class HomeworkSendActivity extends BaseActivity implements OnClickListener {
    /**
     * The activity's own layout inflater, set in onCreate; it builds the voice panel and the
     * add-picture tile.
     */
    private LayoutInflater inflater;
    /**
     * Inflated once in onCreate, and the record button, the timer labels and the close button are
     * all looked up inside it.
     */
    private View voiceBottomView;// 底部录音PopupWindow的布局
    /**
     * Focusable popup that holds the recording panel. The voice-add button shows it, and the close
     * button or a recording of at least two seconds dismisses it; its dismiss listener restores
     * the window alpha.
     */
    private PopupWindow voicePopup;
    /**
     * Built again on each showPopupWindow call and null until the first one; isShowing checks on
     * it stop a second selection popup from opening over the first.
     */
    private PopupWindow selectPopup;// 班级、科目或模板选择的PopupWindow
    /**
     * classNames and classCodes are parallel lists: index i in one matches index i in the other.
     * loadClasses clears and refills both from "classlist".
     */
    private ArrayList<String> classNames = new ArrayList<String>();// 班级名数组
    private ArrayList<String> classCodes = new ArrayList<String>();// 班级代码组
    /**
     * Parallel to subjectCodes by index, refilled together from "subjectlist" in loadSubjects.
     */
    private ArrayList<String> subjectNames = new ArrayList<String>();// 科目数组组
    private ArrayList<String> subjectCodes = new ArrayList<String>();// 科目代码数组
    /**
     * templateTitles, templateContents and templateIds are three parallel lists, cleared and
     * refilled together from "categorylist", so one selected index reads all three.
     */
    private ArrayList<String> templateTitles = new ArrayList<String>();// 模板标题数组
    private ArrayList<String> templateContents = new ArrayList<String>();// 模板内容数组
    private ArrayList<String> templateIds = new ArrayList<String>();// 模板Id数组
    /**
     * Created in initMedia, which onCreate calls last; recoderAudio starts it with a directory and
     * file name, stopRecoder stops it, and getPath gives the file used for upload and playback.
     */
    private RecordDialog recordDialog;
    private ImageView bottomCloseView;// 底部的隐藏键
    /**
     * Shown while a recording runs and hidden when it is too short or deleted; voiceDescView is
     * shown in the opposite cases.
     */
    private RelativeLayout recordingLayout;
    private ImageView recordButton;
    private TextView voiceDescView;
    private TextView voiceTimeView;
    /**
     * Plays back the recorded file; it is stopped when a new recording starts, when the voice is
     * deleted and on back.
     */
    private HomeworkAudioPlayer audioPlayer;

    /**
     * Holds the homework text; choosing a template replaces whatever was typed with the template
     * content.
     */
    private EditText contentEdit;
    /**
     * Created in onCreate, shown or retitled through ISubmitEvent, and dismissed by submit results
     * or by MessageHandler failure messages.
     */
    private ProgressWindow progressWindow;
    private ImageView addButton;// 班级选择按钮
    /**
     * Hidden when the fourth picture is added and shown again when the image viewer leaves no
     * pictures.
     */
    private ImageView addPicButton;
    /**
     * recordStartTime and recordEndTime are wall-clock milliseconds set by the record button's
     * touch listener; their difference is the clip length, and under 2000 ms the clip is
     * discarded.
     */
    private long recordStartTime;
    private long recordEndTime;
    private SelectTypeAdapter typeAdapter;// 班级、科目、模板列表适配器
    private ImageView voiceAddButton;

    /**
     * Local paths of the attached pictures in slot order. It is handed to the image viewer, and
     * its size is compared with the viewer's returned list.
     */
    private List<String> picPaths = new ArrayList<String>();
    private TextView voiceDurationText;
    /**
     * Four fixed picture slots bound in bindPicViews, where slot i shows picture i.
     */
    private ImageView[] picViews = new ImageView[4];// 图片
    /**
     * Three avatar slots; with more than three recipients only the first three are shown.
     */
    private ImageView[] headViews = new ImageView[3];// 头像
    /**
     * The "+" tile appended to picLayout by addPicPlaceholder; tapping it opens the picture source
     * dialog.
     */
    private ImageView addPicView;
    private int screenWidth;
    private LinearLayout picLayout;// 图片布局
    /**
     * The draft. imageContent is the ';'-joined local picture paths, voiceUrl is the recording
     * path or "" for none, voiceLength is whole seconds as text, and content is the trimmed text
     * set just before sending.
     */
    private Homework homework;
    /**
     * Read from the "type" intent extra with 0 as the default.
     */
    private int sendType;
    private HorizontalScrollView picScrollView;
    private TextView saveButton;
    /**
     * Set by showPopupWindow and read by bindTypeList, the "选择" handler and the adapter rows.
     */
    private int selectMode;// 弹出的popupwindow类型 0：班级；1：科目；2：模板
    private TextView typeSelectText;// 作业科目选择文本
    private TextView mouldSelectText;// 模板选择文本
    private TextView limitSelectText;// 班级选择文本
    private String selectedClassName = "";// 班级名
    /**
     * After a multi-class choice this holds comma-joined codes, for example "c1,c3"; while it is
     * empty sendMessage refuses to send.
     */
    private String selectedClassCode = "";// 班级代码

    private String selectedSubjectName = "";// 科目名
    /**
     * Defaults to the first subject once loadSubjects succeeds, and is reset only through the
     * subject popup.
     */
    private String selectedSubjectCode = "";// 科目代码
    private String selectedTemplateTitle = "";// 模板标题
    private String selectedTemplateContent = "";// 模板内容
    private String selectedTemplateId = "";// 模板Id

    /**
     * Passed as the "ID" extra each time SendPitcureActivity is started.
     */
    private String messageId;
    /**
     * Last ';'-joined path string received from an IPitcureSelEvent.
     */
    private String selectedPaths;
    /**
     * Set from the "duration" field of a successful audio upload response, with 0 passed as the
     * conversion fallback.
     */
    private int audioDuration = 0;
    /**
     * ';'-joined server URLs of the uploaded pictures, in the same order as the local paths; it is
     * written only after every picture has uploaded.
     */
    private String imageUrls = "";// 图片地址
    /**
     * Server URL of the uploaded recording; it stays "" when the draft has no voice.
     */
    private String audioUrl = "";// 语音地址
    /**
     * True from recoderAudio until stopRecoder. The timer thread polls it to know when to stop
     * ticking, and stopRecoder ignores calls made while it is false.
     */
    private boolean recording;
    /**
     * Built in onCreate with no looper argument, so it binds to the main thread's looper and its
     * toasts and label updates run there even when worker threads send the messages.
     */
    private MessageHandler messageHandler;
    /**
     * accountName and token come from shared preferences in onCreate and go with each subject,
     * class, template and send request.
     */
    private String accountName = "";
    private String token = "";
    private RelativeLayout typeSelectLayout;// 作业科目布局
    private RelativeLayout limitSelectLayout;// 班级选择布局
    private RelativeLayout mouldSelectLayout;// 模板选择布局
    /**
     * Stays true until a non-empty template list has been loaded while no selection popup is
     * showing. While it is true, each tap on the template field fetches again.
     */
    private boolean mouldNeedsFetch = true;// 模板是否需要加载
    /**
     * False only in class mode, where rows toggle on their own; subjects and templates allow one
     * pick at most.
     */
    private boolean singleSelect = true;// 是否单选
    /**
     * Set true each time a popup opens; the first adapter getView call then seeds selectedIndices
     * from the current choice and sets it false.
     */
    private boolean needsInit = true;// 是否需要初始化
    /**
     * Read from the "level" intent extra with 3 as the default.
     */
    private int level;// 类型
    /**
     * Image loader options for recipient avatars: one drawable for loading, empty and failed
     * states, memory and disk caching, and a rounded-corner displayer.
     */
    private DisplayImageOptions displayOptions;

    /**
     * Recipients returned by the picker result with request code 10; refreshHeads draws their
     * avatars.
     */
    private List<StudyRouster> rousterList = new ArrayList<StudyRouster>();

    /**
     * Row positions ticked in the open popup. It is cleared before a popup opens, seeded by the
     * adapter, changed by row taps and read by the "选择" handler.
     */
    private ArrayList<Integer> selectedIndices = new ArrayList<Integer>();
    /**
     * Set true in onClick just before sendMessage; each validation or upload failure and each
     * response branch of submitHomework sets it false again.
     */
    private boolean submitting = false;// 是否正在提交，防止多次提交
    /**
     * Row view holder kept in the row's tag, so a recycled row skips the findViewById lookups.
     */
    public class Holder {
        TextView titleView;
        RadioButton radioButton;
    }

    /*
     * 时间转化，毫秒转为“时分秒”文本，为零的部分省略
     */
    private String formatDuration(final long mss) {
        // Example: 3725000 ms gives totalSeconds 3725, totalMinutes 62, seconds 5, hours 1,
        // minutes 2, so the result is "1" + hour + "2" + minute + "5" + second. Zero parts are
        // dropped, so 60000 ms gives only "1" + minute and anything under one second gives "".
        final int totalSeconds = (int)(mss / 1000L);
        final int totalMinutes = totalSeconds / 60;
        final int seconds = totalSeconds % 60;
        final int hours = totalMinutes / 60;
        final int minutes = totalMinutes % 60;
        return new StringBuilder()
                .append(hours > 0 ? hours + getResources().getString(R.string.hour) : "")
                .append(minutes > 0 ? minutes + getResources().getString(R.string.minute) : "")
                .append(seconds > 0 ? seconds + getResources().getString(R.string.second) : "").toString();
    }

    /**
     * Decodes an image at reduced size. The longer side divided by 200 is the sample size, so a
     * 1600x1200 file decodes with inSampleSize 8 to about 200x150. If anything throws, it falls
     * back to a full-size decode.
     */
    public Bitmap getSmallBitmp(final String filePath) {
        Bitmap bitmap = null;

        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass: no pixels are allocated, but outWidth and outHeight are filled for
            // the ratio below.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options); // 此时返回bm为空
            options.inJustDecodeBounds = false;
            // 计算缩放比
            int be;
            if (options.outHeight > options.outWidth) {
                be = (int)(options.outHeight / (float)200);
            } else {
                be = (int)(options.outWidth / (float)200);
            }
            // An image whose longer side is under 200 px gives a ratio of 0, which is raised to 1
            // so the file is decoded at full size.
            if (be <= 0) {
                be = 1;
            }
            options.inSampleSize = be;
            // 重新读入图片，注意这次要把options.inJustDecodeBounds 设为false
            options.inPurgeable = true;
            // RGB_565 uses 2 bytes per pixel and has no alpha, half the memory of ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;// 表示16位位图
            // 565代表对应三原色占的位数
            options.inInputShareable = true;// 。当系统内存不够时候图片自动被回收
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (final Exception ex) {
            // Fallback decode with default options, at full size.
            bitmap = BitmapFactory.decodeFile(filePath);

        }
        return bitmap;
    }

    /**
     * Handles three returns: request 10 with result 99 from the recipient picker, request 1 with
     * result 1 from NotifyPicsAdd, and request 2 with result 2 from the image viewer. Other pairs
     * go straight to super.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        if (requestCode == 10 && resultCode == 99) {// 选择接收人
            // Replaces the whole recipient list with the serialized list in the result, then
            // redraws the avatars.
            rousterList = (List<StudyRouster>)data.getSerializableExtra("rouster_list");
            refreshHeads();
        }

        else if (requestCode == 1 && resultCode == 1) {
            // After NotifyPicsAdd returns result 1, opens SendPitcureActivity with type 1, the
            // same extras the take-photo button uses.
            final Intent intent = new Intent();
            intent.putExtra("type", 1);
            intent.putExtra("ID", messageId);
            intent.putExtra("messageType", 0);
            intent.putExtra("methods", "add");
            intent.putExtra("title", "");
            intent.setClass(HomeworkSendActivity.this, SendPitcureActivity.class);
            startActivity(intent);

        } else if (requestCode == 2 && resultCode == 2) {

            // "path" is the list of pictures still present when the viewer closes.
            final List<String> imagePaths = data.getStringArrayListExtra("path");
            // An unchanged count is taken to mean nothing was removed, so the slots are left as
            // they are and super is not called.
            if (this.picPaths.size() == imagePaths.size()) {
                return;
            }
            // Rebuild from scratch: the count, imageContent and path list are reset, then each
            // remaining path goes back through addPic so slots 0 to n-1 fill in order.
            this.picCount = 0;
            homework.setImageContent("");
            this.picPaths.clear();
            // No pictures left: all four slots go back to the placeholder and are hidden, and the
            // add button is shown.
            if (imagePaths.size() == 0) {
                for (int i = 0; i < this.picViews.length; i++) {
                    this.picViews[i].setImageResource(R.drawable.add_pic);
                    this.picViews[i].setVisibility(View.GONE);
                }
                this.addPicButton.setVisibility(View.VISIBLE);
            } else {
                // Hides the slots past the new count from the top down; with 2 remaining, slots 3
                // and 2 are hidden and slots 0 and 1 are refilled by addPic.
                for (int i = 3; i > imagePaths.size() - 1; i--) {
                    this.picViews[i].setImageResource(R.drawable.add_pic);
                    this.picViews[i].setVisibility(View.GONE);
                }
                for (int i = 0; i < imagePaths.size(); i++) {
                    this.picPaths.add(imagePaths.get(i));
                    this.addPic(imagePaths.get(i));
                }
            }

        }

        // Reached for every result except the unchanged-count return above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 添加图片
    private void addPic(final String path) {
        // Appends the path to imageContent with ';', so adding "a.jpg" then "b.jpg" gives
        // "a.jpg;b.jpg". When the count is 0 the path replaces the old value.
        if (this.picCount != 0) {
            homework.setImageContent(homework.getImageContent() + ";" + path);
        } else {
            homework.setImageContent(path);
        }
        this.addPicButton.setTag(1);

        // Adding the fourth picture (count 3 before the increment) hides the add button because
        // all slots are then full.
        if (this.picCount == 3) {
            this.addPicButton.setVisibility(View.GONE);
        } else {
            this.addPicButton.setVisibility(View.VISIBLE);
        }
        // Callers keep the total at four: openPicPicker asks for only 4 minus picCount, and the
        // take-photo button checks the count first.
        if (this.picCount < 4) {
            // The thumbnail decodes in the background into the slot for the current count, and the
            // count then moves to the next slot.
            final AddImageAsyn addImageAsyn = new AddImageAsyn(path, this.picViews[this.picCount]);
            addImageAsyn.execute("");
            this.picViews[this.picCount].setVisibility(View.VISIBLE);
            this.picCount++;
        }
    }

    /**
     * Loads one thumbnail: onPreExecute shows the placeholder, doInBackground decodes the file
     * with 100, 100 size arguments, and onPostExecute sets the bitmap.
     */
    public class AddImageAsyn extends AsyncTask<String, Integer, Bitmap> {
        String imagePath;
        ImageView imageView;

        public AddImageAsyn(final String path, final ImageView imageView) {
            this.imagePath = path;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(final String... params) {
            // Runs off the UI thread so decoding a large photo does not stall the screen.
            return com.campus.conmon.Utils.getImage(this.imagePath, 100, 100);
        }

        @Override
        protected void onPostExecute(final Bitmap result) {
            // A null result from a failed decode leaves the placeholder in the slot.
            if (result != null) {
                this.imageView.setImageBitmap(result);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            this.imageView.setImageResource(R.drawable.add_pic);
            super.onPreExecute();
        }

    }

    // 加载作业模板
    private void loadTemplates() {
        // Requests the template list, passing 1 as the third argument. On success it refills the
        // three template lists and opens the template popup itself. Parse errors and exceptions
        // are swallowed, so a failed load shows no popup.
        try {
            ((MyApplication)getApplication()).getNetInterFace().getHomeworkTemplate(accountName, token, 1,
                    new HttpGetInterFace() {

                        @Override
                        public void onResult(final String json) {
                            try {
                                String net_erro = "";
                                // An empty response string is treated as a network failure and
                                // shown as a toast.
                                if (json.length() <= 0) {
                                    net_erro = DateUtil.getString(HomeworkSendActivity.this, R.string.net_work_erro);
                                    Toast.makeText(HomeworkSendActivity.this, net_erro, Toast.LENGTH_SHORT).show();
                                } else {
                                    final JSONObject jObject = new JSONObject(json);
                                    // JSON false comes back from get as Boolean.FALSE, so only a
                                    // boolean false "ret" counts as failure here. A missing "ret"
                                    // throws JSONException, which the empty catch below swallows.
                                    if (jObject.get("ret").equals(false)) {
                                        Toast.makeText(HomeworkSendActivity.this, "获取作业模板失败", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Cleared before the refill so that repeated loads do not
                                        // duplicate entries and the three lists stay aligned by
                                        // index.
                                        HomeworkSendActivity.this.templateTitles.clear();
                                        HomeworkSendActivity.this.templateContents.clear();
                                        HomeworkSendActivity.this.templateIds.clear();
                                        final JSONArray jsonArray = jObject.getJSONArray("categorylist");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            final JSONObject jSubject = jsonArray.getJSONObject(i);
                                            HomeworkSendActivity.this.templateTitles.add(jSubject.getString("title"));
                                            HomeworkSendActivity.this.templateContents.add(jSubject.getString("content"));
                                            HomeworkSendActivity.this.templateIds.add(jSubject.getString("id"));
                                        }
                                        // The popup opens only for a non-empty list and only when
                                        // no selection popup is already up. mouldNeedsFetch is
                                        // cleared only here, so an empty or failed load is retried
                                        // on the next tap.
                                        if (HomeworkSendActivity.this.templateTitles.size() >= 1
                                                && !(HomeworkSendActivity.this.selectPopup != null
                                                        && HomeworkSendActivity.this.selectPopup.isShowing())) {
                                            HomeworkSendActivity.this.mouldNeedsFetch = false;
                                            HomeworkSendActivity.this.showPopupWindow(2);
                                        } else if (HomeworkSendActivity.this.templateTitles.size() == 0) {
                                            Toast.makeText(HomeworkSendActivity.this, "暂无作业模板", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            } catch (final Exception e) {
                            }
                        }

                        @Override
                        public void onStart() {
                        }
                    });
        } catch (final Exception e) {
        }
    }

    // 加载科目
    private void loadSubjects() {
        // Requests the subject list. On success it preselects the first subject and then calls
        // loadClasses, so classes load only after subjects succeed. If subjects fail, the class
        // code stays "" and sendMessage blocks sending.
        try {
            ((MyApplication)getApplication()).getNetInterFace().getSubject(accountName, token, new HttpGetInterFace() {

                @Override
                public void onResult(final String json) {
                    try {
                        String net_erro = "";
                        if (json.length() <= 0) {
                            net_erro = DateUtil.getString(HomeworkSendActivity.this, R.string.net_work_erro);
                            Toast.makeText(HomeworkSendActivity.this, net_erro, Toast.LENGTH_SHORT).show();
                        } else {
                            final JSONObject jObject = new JSONObject(json);
                            // Same failure test as the template load: only a boolean false "ret"
                            // counts as a refusal.
                            if (jObject.get("ret").equals(false)) {
                                Toast.makeText(HomeworkSendActivity.this, "获取作业类型失败", Toast.LENGTH_SHORT).show();
                            } else {
                                HomeworkSendActivity.this.subjectNames.clear();
                                HomeworkSendActivity.this.subjectCodes.clear();
                                final JSONArray jsonArray = jObject.getJSONArray("subjectlist");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    final JSONObject jSubject = jsonArray.getJSONObject(i);
                                    HomeworkSendActivity.this.subjectNames.add(jSubject.getString("name"));
                                    HomeworkSendActivity.this.subjectCodes.add(jSubject.getString("code"));
                                }
                                // The first subject becomes the default, so a single-subject
                                // account never needs the subject popup (it opens only when there
                                // are two or more).
                                if (HomeworkSendActivity.this.subjectNames.size() >= 1) {
                                    HomeworkSendActivity.this.selectedSubjectName = HomeworkSendActivity.this.subjectNames
                                            .get(0);// 科目
                                    HomeworkSendActivity.this.selectedSubjectCode = HomeworkSendActivity.this.subjectCodes
                                            .get(0);// 科目代码
                                    HomeworkSendActivity.this.typeSelectText
                                            .setText(HomeworkSendActivity.this.selectedSubjectName);
                                }
                                HomeworkSendActivity.this.loadClasses();
                            }
                        }
                    } catch (final Exception e) {
                    }
                }

                @Override
                public void onStart() {
                }
            });
        } catch (final Exception e) {
        }
    }

    // 加载班级
    private void loadClasses() {
        // Requests the teacher's classes, refills the parallel class lists and preselects the
        // first class.
        try {
            ((MyApplication)getApplication()).getNetInterFace().getMyClassList(accountName, token,
                    new HttpGetInterFace() {

                        @Override
                        public void onResult(final String json) {

                            try {
                                String net_erro = "";
                                if (json.length() <= 0) {
                                    net_erro = DateUtil.getString(HomeworkSendActivity.this, R.string.net_work_erro);
                                    Toast.makeText(HomeworkSendActivity.this, net_erro, Toast.LENGTH_SHORT).show();
                                } else {
                                    final JSONObject jObject = new JSONObject(json);
                                    if (jObject.get("ret").equals(false)) {
                                        Toast.makeText(HomeworkSendActivity.this, "获取班级失败", Toast.LENGTH_SHORT).show();
                                    } else {
                                        HomeworkSendActivity.this.classNames.clear();
                                        HomeworkSendActivity.this.classCodes.clear();
                                        final JSONArray jsonArray = jObject.getJSONArray("classlist");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            final JSONObject jClass = jsonArray.getJSONObject(i);
                                            HomeworkSendActivity.this.classNames.add(jClass.getString("name"));
                                            HomeworkSendActivity.this.classCodes.add(jClass.getString("code"));
                                        }
                                        // The first class is preselected, so sending works without
                                        // opening the class popup.
                                        if (HomeworkSendActivity.this.classNames.size() >= 1) {
                                            HomeworkSendActivity.this.selectedClassName = HomeworkSendActivity.this.classNames
                                                    .get(0);// 班级名
                                            HomeworkSendActivity.this.selectedClassCode = HomeworkSendActivity.this
                                                    .classCodes.get(0);// 班级id
                                            HomeworkSendActivity.this.limitSelectText
                                                    .setText(HomeworkSendActivity.this.selectedClassName);
                                            HomeworkSendActivity.this.limitSelectText
                                                    .setOnClickListener(HomeworkSendActivity.this);
                                            HomeworkSendActivity.this.limitSelectText.setVisibility(View.VISIBLE);
                                            // With only one class the picker button is hidden;
                                            // onClick also opens the class popup only when there
                                            // are at least two codes.
                                            if ((HomeworkSendActivity.this.classNames.size() == 1)) {
                                                HomeworkSendActivity.this.addButton.setVisibility(View.GONE);
                                            }
                                        } else {
                                            // No classes: the toast is shown and selectedClassCode
                                            // stays "", which sendMessage rejects.
                                            Toast.makeText(HomeworkSendActivity.this, "您未加入班级", Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }
                                }
                            } catch (final Exception e) {
                            }
                        }

                        @Override
                        public void onStart() {
                        }
                    });
        } catch (final Exception e) {
        }
    }

    // 绑定图片和头像控件
    private void bindPicViews() {
        // Binds the four picture slots to this activity's onClick, where a slot shows a picture or
        // opens the picker depending on picCount, and binds the three avatar slots.
        this.picViews[0] = (ImageView)findViewById(R.id.pic1);
        this.picViews[1] = (ImageView)findViewById(R.id.pic2);
        this.picViews[2] = (ImageView)findViewById(R.id.pic3);
        this.picViews[3] = (ImageView)findViewById(R.id.pic4);
        this.picViews[0].setOnClickListener(this);
        this.picViews[1].setOnClickListener(this);
        this.picViews[2].setOnClickListener(this);
        this.picViews[3].setOnClickListener(this);
        this.headViews[0] = (ImageView)findViewById(R.id.iv_head1);
        this.headViews[1] = (ImageView)findViewById(R.id.iv_head2);
        this.headViews[2] = (ImageView)findViewById(R.id.iv_head3);
    }

    /**
     * 添加添加图片按钮
     */
    private void addPicPlaceholder() {
        // Appends a "+" tile with its delete icon hidden to the end of picLayout. It needs
        // inflater and picLayout, so onCreate calls it only after setting both.
        final View contentView = this.inflater.inflate(R.layout.pic_item, null);
        this.addPicView = (ImageView)contentView.findViewById(R.id.pic_);
        final ViewGroup.LayoutParams lParams = this.addPicView.getLayoutParams();
        contentView.findViewById(R.id.delet).setVisibility(View.GONE);
        this.addPicView.setImageResource(R.drawable.button_add);
        this.picLayout.addView(contentView, this.picLayout.getChildCount());
        // Width is a third of the screen width less 120 px; for 1080 that is (1080 - 120) / 3 =
        // 320. A height of -1 is MATCH_PARENT.
        lParams.width = (this.screenWidth - 120) / 3;
        lParams.height = -1;
        this.addPicView.setLayoutParams(lParams);
        this.addPicView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                showDialog();
            }

        });
    }

    /**
     * Hides all three avatar slots, then shows and loads only as many as there are recipients, up
     * to three.
     */
    private void refreshHeads() {
        for (int i = 0; i < this.headViews.length; i++) {
            this.headViews[i].setVisibility(View.GONE);
        }
        for (int i = 0; i < this.headViews.length; i++) {
            if (i < rousterList.size()) {
                ImageLoader.getInstance().displayImage(rousterList.get(i).getHeadUrl(), this.headViews[i],
                        this.displayOptions);
                this.headViews[i].setVisibility(View.VISIBLE);
            }
        }
    }

    // 打开图片查看器
    private void openPictureViewer(final int position) {
        // Opens the picture viewer at the tapped position with the full path list; the viewer's
        // result comes back as request 2 in onActivityResult.
        final Intent intent = new Intent(HomeworkSendActivity.this, ImagePagerActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putInt("img_position", position);
        // picPaths is always created as an ArrayList, so this cast holds.
        bundle.putStringArrayList("imgs", (ArrayList<String>)this.picPaths);
        bundle.putInt("type", 1);
        intent.putExtras(bundle);

        startActivityForResult(intent, 2);
    }

    private void openPicPicker() {
        // "count" is the number of free slots; for example, with one picture attached the picker
        // may return up to 3.
        final Intent intent = new Intent(HomeworkSendActivity.this, NotifyPicsAdd.class);
        intent.putExtra("count", 4 - this.picCount);
        startActivityForResult(intent, 1);
    }

    /**
     * Sends the homework with the uploaded picture and audio URLs, the voice length, the text, the
     * comma-joined class codes and the subject code; 3 and 10 are passed as fixed arguments.
     * sendMessage's worker thread calls it after all uploads succeed.
     */
    private void submitHomework() {
        // 布置作业
        try {
            ((MyApplication)getApplication()).getNetInterFace().sendHomework(this.accountName, this.token,
                    this.imageUrls, this.audioUrl, this.homework.getVoiceLength(), this.homework.getContent(),
                    this.selectedClassCode, 3, this.selectedSubjectCode, 10,
                    new HttpGetInterFace() {

                        @Override
                        public void onResult(final String json) {
                            try {
                                String net_erro = "";
                                if (json.length() <= 0) {
                                    if (HomeworkSendActivity.this.progressWindow != null) {
                                        HomeworkSendActivity.this.progressWindow.dismiss();
                                    }
                                    net_erro = DateUtil.getString(HomeworkSendActivity.this, R.string.net_work_erro);
                                    Toast.makeText(HomeworkSendActivity.this, net_erro, Toast.LENGTH_SHORT).show();
                                    // submitting is cleared on each failure branch so the send
                                    // button works again. An exception inside onResult is handled
                                    // the same way in the catch below.
                                    HomeworkSendActivity.this.submitting = false;
                                } else {
                                    final JSONObject jObject = new JSONObject(json);
                                    if (jObject.get("ret").equals(false)) {
                                        if (HomeworkSendActivity.this.progressWindow != null) {
                                            HomeworkSendActivity.this.progressWindow.dismiss();
                                        }
                                        Toast.makeText(HomeworkSendActivity.this, "作业发送失败", Toast.LENGTH_SHORT).show();
                                        HomeworkSendActivity.this.submitting = false;
                                    } else {

                                        if (HomeworkSendActivity.this.progressWindow != null) {
                                            HomeworkSendActivity.this.progressWindow.dismiss();
                                        }
                                        // The local recording is removed only after the server
                                        // accepts the homework; a failure to delete is ignored.
                                        try {
                                            Utils.deleteDir(HomeworkSendActivity.this.homework.getVoiceUrl());
                                        } catch (final Exception e) {
                                        }

                                        Toast.makeText(HomeworkSendActivity.this, "作业发送成功", Toast.LENGTH_SHORT).show();
                                        final Intent intent = new Intent();
                                        // Returns result code 2 to the caller, then closes the
                                        // screen.
                                        HomeworkSendActivity.this.setResult(2, intent);
                                        HomeworkSendActivity.this.finish();
                                        HomeworkSendActivity.this.submitting = false;
                                    }
                                }

                            } catch (final Exception e) {
                                if (HomeworkSendActivity.this.progressWindow != null) {
                                    HomeworkSendActivity.this.progressWindow.dismiss();
                                }
                                Toast.makeText(HomeworkSendActivity.this, "作业发送失败", Toast.LENGTH_SHORT).show();
                                HomeworkSendActivity.this.submitting = false;
                            }

                        }

                        @Override
                        public void onStart() {
                            // Shows the progress window through a type 0 event only when it is not
                            // already showing, as it is when pictures were uploaded first.
                            if (HomeworkSendActivity.this.progressWindow != null
                                    && !HomeworkSendActivity.this.progressWindow.isShowing()) {
                                EventBus.getDefault().post(
                                        new ISubmitEvent(getResources().getString(R.string.submitting), 0));
                            }
                        }
                    });
        } catch (final Exception e1) {
        }
    }

    /**
     * Builds the record dialog from the record_dialog layout and its record image. It must run
     * before the first recording because recoderAudio and stopRecoder use recordDialog.
     */
    public void initMedia() {
        this.recordDialog = new RecordDialog(this, R.style.dialog);
        final View view = getLayoutInflater().inflate(R.layout.record_dialog, null);
        final ImageView i = (ImageView)view.findViewById(R.id.record);
        this.recordDialog.init(view, i);
    }

    /**
     * Number of filled picture slots, from 0 to 4. It decides what each slot tap does, whether the
     * add button shows and how many pictures the picker may return.
     */
    private int picCount = 0;

    /**
     * 右上角选择按钮
     *
     * @param selectMode
     *            弹出的popupwindow类型 0：班级；1：科目；2：模板
     */
    public void showPopupWindow(final int selectMode) {
        // Builds a new bottom popup for one of three modes. selectMode, singleSelect and needsInit
        // are set before bindTypeList so that the adapter's first row seeds the ticks from the
        // current choice.
        final LayoutInflater layoutInflater = (LayoutInflater)this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectMode = selectMode;
        final View popupWindowView = layoutInflater.inflate(R.layout.homework_type_select, null);

        final TextView selectContent = (TextView)popupWindowView.findViewById(R.id.content_info);
        this.saveButton = (TextView)popupWindowView.findViewById(R.id.tv_save_modify);
        this.saveButton.setText("选择");
        this.saveButton.setTextSize(18);
        this.saveButton.setOnClickListener(this);
        this.saveButton.setVisibility(View.VISIBLE);
        popupWindowView.findViewById(R.id.left_back_layout).setOnClickListener(this);
        // Class mode allows several ticks at once; subject and template modes allow one at most.
        if (selectMode == 0) {
            selectContent.setText("选择班级");
            this.singleSelect = false;
        } else if (selectMode == 1) {
            selectContent.setText("选择作业科目");
            this.singleSelect = true;
        } else if (selectMode == 2) {
            selectContent.setText("选择作业模板");
            this.singleSelect = true;
        }
        this.needsInit = true;

        // 数据
        bindTypeList(popupWindowView);

        final WindowManager manager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);

        this.selectPopup = new PopupWindow(popupWindowView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.selectPopup.setFocusable(true);
        // -1 is the color 0xFFFFFFFF, an opaque white background.
        final ColorDrawable dw = new ColorDrawable(-1);
        this.selectPopup.setBackgroundDrawable(dw);
        this.selectPopup.setAnimationStyle(android.R.style.Animation_InputMethod);

        this.selectPopup.update();

        // Anchored at the bottom of the root view with no offset.
        this.selectPopup.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);

    }

    // 按弹窗类型为列表设置班级、科目或模板内容数据
    private void bindTypeList(final View popupWindowView) {
        // Binds the adapter for the current mode. Template rows show the template content rather
        // than the title, while class and subject rows show names. Exceptions are swallowed.
        try {
            final ListView typeList = (ListView)popupWindowView.findViewById(R.id.list_users);
            if (this.selectMode == 0) {
                this.typeAdapter = new SelectTypeAdapter(this.classNames);
            } else if (this.selectMode == 1) {
                this.typeAdapter = new SelectTypeAdapter(this.subjectNames);
            } else if (this.selectMode == 2) {
                this.typeAdapter = new SelectTypeAdapter(this.templateContents);
            }
            typeList.setAdapter(this.typeAdapter);
        } catch (final Exception e) {
        }
    }

    /**
     * One listener for every clickable view on the screen and in both popups, dispatched by view
     * id.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {

            case R.id.iv_add:
            case R.id.tv_limit_select:

                // The class popup opens only when there are at least two classes; with one class
                // the tap does nothing.
                if (this.classCodes.size() > 1) {
                    hideSoftinput(v);
                    // Clears stale ticks before the popup check, so the adapter can seed them
                    // again from the current choice.
                    this.selectedIndices.clear();
                    if (this.selectPopup != null && this.selectPopup.isShowing()) {
                        return;
                    }

                    showPopupWindow(0);
                }

                break;
            case R.id.iv_picadd:
                hideSoftinput(v);

                openPicPicker();

                break;
            case R.id.tv_mould_select:
                hideSoftinput(v);
                this.selectedIndices.clear();
                // While templates have not been loaded, the tap fetches them and loadTemplates
                // opens the popup itself when they arrive.
                if (this.mouldNeedsFetch) {
                    loadTemplates();
                } else {
                    if (this.selectPopup != null && this.selectPopup.isShowing()) {
                        return;
                    }

                    showPopupWindow(2);
                }
                break;
            case R.id.tv_type_select:
                if (this.subjectCodes.size() > 1) {
                    hideSoftinput(v);
                    this.selectedIndices.clear();
                    if (this.selectPopup != null && this.selectPopup.isShowing()) {
                        return;
                    }

                    showPopupWindow(1);
                }
                break;

            case R.id.tv_save_modify: {// 保存更改
                // Confirming with nothing ticked is refused in class and subject modes; in
                // template mode it clears the template instead.
                if ((this.selectedIndices.size() == 0) && this.selectMode != 2) {
                    Toast.makeText(this, "您还未选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (this.selectMode == 0) {
                    final StringBuilder className = new StringBuilder();
                    final StringBuilder classId = new StringBuilder();

                    // Joins the ticked classes in tick order. Indices [2, 0] give "name2,name0"
                    // and "code2,code0", so names and codes stay aligned.
                    for (int i = 0; i < this.selectedIndices.size(); i++) {
                        if (i == 0) {
                            className.append(this.classNames.get(this.selectedIndices.get(0)));
                            classId.append(this.classCodes.get(this.selectedIndices.get(0)));
                        } else {
                            className.append(",").append(this.classNames.get(this.selectedIndices.get(i)));
                            classId.append(",").append(this.classCodes.get(this.selectedIndices.get(i)));
                        }
                    }
                    this.selectedClassName = className.toString(); // 班级名
                    this.selectedClassCode = classId.toString(); // 班级id
                    final TextView limitText = (TextView)findViewById(R.id.tv_limit_select);
                    limitText.setText(this.selectedClassName);

                } else if (this.selectMode == 1) {
                    // Single-select mode, so the first index is the only one.
                    this.selectedSubjectName = this.subjectNames.get(this.selectedIndices.get(0));// 科目
                    this.selectedSubjectCode = this.subjectCodes.get(this.selectedIndices.get(0));// 科目代码
                    final TextView typeText = (TextView)findViewById(R.id.tv_type_select);// 作业类型
                    typeText.setText(this.selectedSubjectName);
                } else if (this.selectMode == 2) {
                    // Nothing ticked in template mode blanks the title and content, and the text
                    // box is cleared below.
                    if (this.selectedIndices.size() == 0) {
                        this.selectedTemplateTitle = "";
                        this.selectedTemplateContent = "";
                    } else {
                        this.selectedTemplateTitle = this.templateTitles.get(this.selectedIndices.get(0));
                        this.selectedTemplateContent = this.templateContents.get(this.selectedIndices.get(0));
                        this.selectedTemplateId = this.templateIds.get(this.selectedIndices.get(0));
                    }
                    final TextView mouldTitleText = (TextView)findViewById(R.id.tv_mould_select);
                    mouldTitleText.setText(this.selectedTemplateTitle);
                    // Overwrites whatever the user typed with the template content.
                    this.contentEdit.setText(this.selectedTemplateContent);
                }
                this.selectPopup.dismiss();
            }
                break;
            case R.id.left_back_layout:
                this.selectPopup.dismiss();
                break;
            case R.id.iv_voiceadd:
                hideSoftinput(v);

                // Dims the window to half opacity while the voice panel is up; the panel's dismiss
                // listener sets it back to 1.
                final WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 0.5f;
                getWindow().setAttributes(params);
                this.voicePopup.showAtLocation((View) findViewById(R.id.tv_root), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.take_pic:// 拍照
                hideSoftinput(v);

                // Pictures are capped at four, and above that only a toast is shown.
                if (this.picCount < 4) {
                    final Intent intent = new Intent();
                    intent.putExtra("type", 1);
                    intent.putExtra("ID", this.messageId);
                    intent.putExtra("messageType", 0);
                    intent.putExtra("methods", "add");
                    intent.putExtra("title", "");
                    intent.setClass(this, SendPitcureActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.select_most_four_pics, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.pic1:
                hideSoftinput(v);

                // A slot at or below the count opens the viewer; the first empty slot (index equal
                // to picCount) opens the picker. With picCount 2, pic1 and pic2 open the viewer,
                // pic3 opens the picker and pic4 does nothing.
                if (this.picCount > 0) {

                    openPictureViewer(0);
                } else if (this.picCount == 0) {
                    openPicPicker();
                }
                break;
            case R.id.pic2:
                hideSoftinput(v);

                if (this.picCount > 1) {

                    openPictureViewer(1);
                } else if (this.picCount == 1) {
                    openPicPicker();

                }
                break;
            case R.id.pic3:
                hideSoftinput(v);

                if (this.picCount > 2) {

                    openPictureViewer(2);
                } else if (this.picCount == 2) {
                    openPicPicker();

                }
                break;
            case R.id.pic4:
                hideSoftinput(v);

                if (this.picCount > 3) {
                    openPictureViewer(3);
                } else if (this.picCount == 3) {
                    openPicPicker();

                }
                break;
            case R.id.iv_bottom_close:// 底部退出按钮
                this.voicePopup.dismiss();

                break;
            case R.id.back:
                // Stops playback and leaves without setting a result.
                this.audioPlayer.stopPlayer();

                hideSoftinput(v);
                this.finish();
                break;
            case R.id.delet_voice:
                hideSoftinput(v);
                // Removes the clip from the draft: voiceUrl becomes "" and length "0", so
                // sendMessage no longer uploads audio, and the timer labels and times reset.
                findViewById(R.id.play_voice).setVisibility(View.GONE);
                findViewById(R.id.delet_voice).setVisibility(View.GONE);
                this.audioPlayer.stopPlayer();
                homework.setVoiceUrl("");
                homework.setVoiceLength("0");
                this.recordingLayout.setVisibility(View.GONE);
                this.voiceTimeView.setText("00分00秒");
                this.voiceDescView.setVisibility(View.VISIBLE);
                this.recordStartTime = 0;
                this.recordEndTime = 0;
                break;
            case R.id.send_btn:
                // The flag is set before sendMessage; sendMessage and the upload or response
                // callbacks clear it on failure, so the button works again.
                if (!this.submitting) {
                    this.submitting = true;
                    hideSoftinput(v);
                    sendMessage();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notify_send);

        final TextView titleView = (TextView)findViewById(R.id.top_title);
        titleView.setText("布置作业");
        this.typeSelectLayout = (RelativeLayout)findViewById(R.id.type_select);
        this.typeSelectLayout.setVisibility(View.VISIBLE);
        this.typeSelectText = (TextView)findViewById(R.id.tv_type_select);
        this.typeSelectText.setOnClickListener(this);

        this.limitSelectLayout = (RelativeLayout)findViewById(R.id.limit_select);
        this.mouldSelectLayout = (RelativeLayout)findViewById(R.id.mould_select);
        this.mouldSelectText = (TextView)findViewById(R.id.tv_mould_select);
        this.mouldSelectText.setOnClickListener(this);
        this.limitSelectText = (TextView)findViewById(R.id.tv_limit_select);
        this.limitSelectText.setOnClickListener(this);
        final View v = findViewById(R.id.type_line);
        v.setVisibility(View.VISIBLE);

        // Account name and token for every request on this screen are read once here.
        this.accountName = PreferencesUtils.getSharePreStr(this, "account_username");
        this.token = PreferencesUtils.getSharePreStr(this, "TOKEN");
        this.homework = new Homework();
        this.inflater = getLayoutInflater();
        this.voiceBottomView = this.inflater.inflate(R.layout.notify_voice_bottom_window, null);

        // The last argument makes the voice popup focusable; the 0x30000000 background and outside
        // touches let a tap elsewhere close it.
        this.voicePopup = new PopupWindow(this.voiceBottomView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final ColorDrawable dw = new ColorDrawable(0x30000000);
        this.voicePopup.setBackgroundDrawable(dw);
        this.voicePopup.setOutsideTouchable(true);
        this.bottomCloseView = (ImageView)this.voiceBottomView.findViewById(R.id.iv_bottom_close);
        this.recordButton = (ImageView)this.voiceBottomView.findViewById(R.id.record);
        this.voiceDescView = (TextView)this.voiceBottomView.findViewById(R.id.tv_voice_des);
        this.voiceTimeView = (TextView)this.voiceBottomView.findViewById(R.id.tv_voice_time);
        this.recordingLayout = (RelativeLayout)this.voiceBottomView.findViewById(R.id.layout_recording);
        this.bottomCloseView.setOnClickListener(this);
        this.recordButton = (ImageView)this.voiceBottomView.findViewById(R.id.record);

        // Player for the recorded clip, created with no view and flags off.
        this.audioPlayer = new HomeworkAudioPlayer(this, null, 0, false);
        // sendType and level come from the launching intent with defaults 0 and 3.
        this.sendType = getIntent().getIntExtra("type", 0);
        this.level = getIntent().getIntExtra("level", 3);

        bindPicViews();
        this.picScrollView = (HorizontalScrollView)findViewById(R.id.pic_horizontal);
        this.picLayout = (LinearLayout)findViewById(R.id.pic_layout);
        // Must follow the inflater and picLayout assignments above, which the placeholder uses.
        addPicPlaceholder();

        this.progressWindow = new ProgressWindow(this);
        this.contentEdit = (EditText)findViewById(R.id.textcontent);
        this.addButton = (ImageView)findViewById(R.id.iv_add);
        this.addButton.setOnClickListener(this);
        this.addPicButton = (ImageView)findViewById(R.id.iv_picadd);
        this.voiceAddButton = (ImageView)findViewById(R.id.iv_voiceadd);
        this.voiceAddButton.setOnClickListener(this);
        this.addPicButton.setOnClickListener(this);

        // Created here on the main thread, so the tick and failure messages update views on that
        // thread.
        this.messageHandler = new MessageHandler();
        this.voiceDurationText = (TextView)findViewById(R.id.voicetime);
        findViewById(R.id.delet_voice).setOnClickListener(this);
        findViewById(R.id.send_btn).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        // Recording is press-and-hold: the touch listener starts on down and stops on release or
        // cancel.
        this.recordButton.setOnTouchListener(this.recordTouchListener);
        // Registers the onEventMainThread methods for ISubmitEvent and IPitcureSelEvent; onDestroy
        // unregisters them.
        EventBus.getDefault().register(this);

        this.voicePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                final WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        this.displayOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .showImageOnLoading(R.drawable.head_boy_circle).showImageForEmptyUri(R.drawable.head_boy_circle)
                .showImageOnFail(R.drawable.head_boy_circle).cacheInMemory(true).cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(90)).build();

        // Starts the load chain of subjects, then classes; initMedia prepares the recorder.
        loadSubjects();
        initMedia();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles what codes sent from worker threads: 9 refreshes the recording timer, 3 reports a
     * failed picture upload and 4 a failed voice upload. Both failures dismiss the progress
     * window.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == 9) {

                // Whole seconds since the press; for example, 65432 ms gives 65, shown as
                // "01分05秒", with minutes and seconds padded to two digits.
                final int duration = (int)(System.currentTimeMillis() - HomeworkSendActivity.this.recordStartTime) / 1000;
                final int min = duration / 60;
                final int seconds = duration % 60;
                String seconds_str = "";
                String min_str = "";

                if (min < 10) {
                    min_str = "0" + min;
                } else {
                    min_str = min + "";
                }
                if (seconds < 10) {
                    seconds_str = "0" + seconds;
                } else {
                    seconds_str = seconds + "";
                }

                HomeworkSendActivity.this.voiceTimeView.setText(min_str + "分" + seconds_str + "秒");
            } else if (msg.what == 3) {
                if (HomeworkSendActivity.this.progressWindow != null) {
                    HomeworkSendActivity.this.progressWindow.dismiss();
                }
                Toast.makeText(HomeworkSendActivity.this, "图片上传失败，请重试", Toast.LENGTH_SHORT).show();

            } else if (msg.what == 4) {
                if (HomeworkSendActivity.this.progressWindow != null) {
                    HomeworkSendActivity.this.progressWindow.dismiss();
                }
                Toast.makeText(HomeworkSendActivity.this, "语音提交失败，请重试", Toast.LENGTH_SHORT).show();

            }
            super.handleMessage(msg);
        }
    }

    /**
     * Checks the draft on the main thread and clears submitting on each early return. It then
     * hands the uploads and the final send to a one-thread worker, so the network work does not
     * run on the UI thread.
     */
    public void sendMessage() {
        final String sendAccountName = PreferencesUtils.getSharePreStr(this, "account_username").trim();
        // Refuses to start when the app-wide connectivity flag is false.
        if (!StudyApplication.mIsNetConnect) {
            PreferencesUtils
                    .showMsg(this, getResources().getString(R.string.net_connect_failed));
            this.submitting = false;
            return;
        } else if (this.selectedClassCode == null || "".equals(this.selectedClassCode)) {
            PreferencesUtils
                    .showMsg(this, "请选择接收人");
            this.submitting = false;
            return;
        }

        else if (this.homework.getVoiceUrl().length() > 0 && new File(this.homework.getVoiceUrl()).length() == 0) {
            PreferencesUtils.showMsg(this, getResources().getString(R.string.open_recoder));
            this.submitting = false;
            return;
        }
        String content = this.contentEdit.getText().toString().trim();

        // The draft needs at least one of pictures, a voice clip or non-blank text.
        final boolean emptyContent = ((this.homework.getImageContent() == null
                || "".equals(this.homework.getImageContent())) && this.homework.getVoiceUrl().length() == 0
                && content.length() <= 0);

        if (emptyContent) {
            PreferencesUtils.showMsg(this, getResources().getString(R.string.input_content));
            this.submitting = false;
            return;
        }
        final boolean audioChanged = this.recording;
        if (audioChanged) {

        }
        // The trimmed text is stored before the worker starts, so submitHomework reads it from the
        // draft.
        this.homework.setContent(content);
        // The single-thread executor runs the one task. shutdown below lets that task finish and
        // then lets the thread end.
        final ScheduledExecutorService exec = new ScheduledThreadPoolExecutor(1);
        exec.execute(new Runnable() {
            @Override
            public void run() {
                if (HomeworkSendActivity.this.homework.getImageContent() != null
                        && !"".equals(HomeworkSendActivity.this.homework.getImageContent())) {
                    // Type 0 shows the progress window; the later type 1 posts only retitle it.
                    EventBus.getDefault().post(
                            new ISubmitEvent(getResources().getString(R.string.submitting), 0));

                    // Images upload in order and each one's URL is ';'-joined to match the local
                    // list. The first upload that returns null aborts the whole send. A JSON
                    // error also yields null.
                    final String[] strAry = HomeworkSendActivity.this.homework.getImageContent().split(";");
                    final StringBuilder imageUrl = new StringBuilder();
                    for (int i = 0; i < strAry.length; i++) {
                        // Retitles the progress window for each picture, numbered from 1.
                        final String progressingString = String.format(
                                getResources().getString(R.string.update_pic), String.valueOf(i + 1));
                        EventBus.getDefault().post(new ISubmitEvent(progressingString, 1));
                        final String temp = uploadImage(strAry[i]);
                        if (temp == null) {
                            HomeworkSendActivity.this.messageHandler.sendEmptyMessage(3);
                            HomeworkSendActivity.this.submitting = false;
                            return;
                        } else {
                            if (imageUrl.toString().length() > 0) {
                                imageUrl.append(";").append(temp);
                            } else {
                                imageUrl.append(temp);
                            }
                        }
                    }
                    // Written only after every picture has uploaded, so a failed upload never
                    // leaves a partial URL list here.
                    HomeworkSendActivity.this.imageUrls = imageUrl.toString();
                }
                // A non-empty voice path means a clip is attached and must be uploaded before the
                // send.
                if (HomeworkSendActivity.this.homework.getVoiceUrl().length() != 0) {
                    EventBus.getDefault().post(
                            new ISubmitEvent(getResources().getString(R.string.submit_audio), 1));
                    try {
                        final File file = new File(HomeworkSendActivity.this.homework.getVoiceUrl());

                        // A null audio URL from a rejected upload aborts the send, as do thrown
                        // exceptions.
                        HomeworkSendActivity.this.audioUrl = HomeworkSendActivity.this.uploadAudio(file
                                .getPath(), HomeworkSendActivity.this.homework.getVoiceLength());
                        if (HomeworkSendActivity.this.audioUrl == null) {
                            HomeworkSendActivity.this.messageHandler.sendEmptyMessage(4);
                            HomeworkSendActivity.this.submitting = false;
                            return;
                        }

                    } catch (final Exception e) {
                        e.printStackTrace();
                        HomeworkSendActivity.this.messageHandler.sendEmptyMessage(4);
                        HomeworkSendActivity.this.submitting = false;
                        return;
                    }
                }


                // Called on the worker thread once every upload has succeeded.
                submitHomework();
            }
        });
        // Lets the executor's thread end once the task is done.
        exec.shutdown();

    }

    /**
     * Lists three choices: local picture, take photo, and a third item that falls to the default
     * case and closes the dialog. The first two open SendPitcureActivity with type 0 and type 1.
     */
    public void showDialog() {
        final String[] choiceContentItems = new String[3];
        choiceContentItems[0] = getResources().getString(R.string.select_local_pic);
        choiceContentItems[1] = getResources().getString(R.string.take_photo);
        choiceContentItems[2] = getResources().getString(R.string.dialog_downfailed_btnnext);

        new AlertDialog.Builder(this).setTitle(R.string.select_pic)
                .setItems(choiceContentItems, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        switch (which) {
                            case 0:
                                final Intent intent = new Intent();
                                intent.putExtra("type", 0);
                                intent.putExtra("ID", HomeworkSendActivity.this.messageId);
                                intent.putExtra("methods", "add");
                                intent.putExtra("messageType", 0);
                                intent.putExtra("title", "");
                                intent.setClass(HomeworkSendActivity.this, SendPitcureActivity.class);
                                startActivity(intent);

                                break;
                            case 1:
                                final Intent intent2 = new Intent();
                                intent2.putExtra("type", 1);
                                intent2.putExtra("ID", HomeworkSendActivity.this.messageId);
                                intent2.putExtra("messageType", 0);
                                intent2.putExtra("methods", "add");
                                intent2.putExtra("title", "");
                                intent2.setClass(HomeworkSendActivity.this, SendPitcureActivity.class);
                                startActivity(intent2);

                                break;

                            default:
                                break;
                        }

                    }
                }).show();

    }

    /**
     * 班级、科目及模板的选择列表适配器
     */
    public class SelectTypeAdapter extends BaseAdapter {
        /**
         * Adapter rows show the strings of the list passed in; the list itself is kept, not a
         * copy. Tick state lives in the activity's selectedIndices, not in the adapter.
         */
        private ArrayList<String> items;

        public SelectTypeAdapter(final ArrayList<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(final int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        /**
         * Reuses the row through Holder, shows its text and, on the first call after a popup
         * opens, seeds selectedIndices from the current choice. Each row's tick is then set from
         * selectedIndices.
         */
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View view = convertView;
            final Holder rowHolder;
            if (view == null) {
                rowHolder = new Holder();
                view = View.inflate(HomeworkSendActivity.this, R.layout.homework_type_item, null);
                rowHolder.titleView = (TextView)view.findViewById(R.id.type_name);
                rowHolder.radioButton = (RadioButton)view.findViewById(R.id.type_radio_sel);

                view.setTag(rowHolder);
            } else {
                rowHolder = (Holder)view.getTag();
            }
            rowHolder.titleView.setText(this.items.get(position));
            // Template rows hold longer content, so they use a smaller text size.
            if (HomeworkSendActivity.this.selectMode != 2) {
                rowHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            } else {
                rowHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            }
            // The current class choice split into codes, used only when seeding class mode.
            final String bandList[] = HomeworkSendActivity.this.selectedClassCode.split(",");
            // Seeding runs once per popup because needsInit is then cleared. With
            // selectedClassCode "c1,c3" and classCodes [c1, c2, c3], selectedIndices becomes [0,
            // 2].
            if (HomeworkSendActivity.this.selectMode == 0 && HomeworkSendActivity.this.needsInit) {
                for (int i = 0; i < HomeworkSendActivity.this.classCodes.size(); i++) {
                    for (int m = 0; m < bandList.length; m++) {
                        if (HomeworkSendActivity.this.classCodes.get(i).equals(bandList[m])) {
                            HomeworkSendActivity.this.selectedIndices.add(i);
                        }
                    }
                }
                HomeworkSendActivity.this.needsInit = false;
            } else if (HomeworkSendActivity.this.selectMode == 1 && HomeworkSendActivity.this.needsInit) {
                for (int i = 0; i < HomeworkSendActivity.this.subjectCodes.size(); i++) {
                    if (HomeworkSendActivity.this.selectedSubjectCode.equals(HomeworkSendActivity.this.subjectCodes
                            .get(i))) {
                        HomeworkSendActivity.this.selectedIndices.add(i);
                    }
                }
                HomeworkSendActivity.this.needsInit = false;
            } else if (HomeworkSendActivity.this.selectMode == 2 && HomeworkSendActivity.this.needsInit) {
                for (int i = 0; i < HomeworkSendActivity.this.templateIds.size(); i++) {
                    if (HomeworkSendActivity.this.selectedTemplateId.equals(HomeworkSendActivity.this.templateIds
                            .get(i))) {
                        HomeworkSendActivity.this.selectedIndices.add(i);
                    }
                }
                HomeworkSendActivity.this.needsInit = false;
            }
            // The tick is set from selectedIndices every time, so a recycled row never shows
            // another row's tick.
            if (HomeworkSendActivity.this.selectedIndices.contains(position)) {
                rowHolder.radioButton.setChecked(true);
            } else {
                rowHolder.radioButton.setChecked(false);
            }
            final Holder holder = rowHolder;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // In single-select mode, tapping the ticked row unticks it and leaves nothing
                    // selected; tapping another row replaces the selection. In class mode each tap
                    // toggles only that row.
                    if (HomeworkSendActivity.this.singleSelect) {
                        if (holder.radioButton.isChecked()) {
                            HomeworkSendActivity.this.selectedIndices.remove(Integer.valueOf(position));
                            holder.radioButton.setChecked(false);
                        } else {
                            HomeworkSendActivity.this.selectedIndices.clear();
                            HomeworkSendActivity.this.selectedIndices.add(Integer.valueOf(position));
                            holder.radioButton.setChecked(true);

                        }
                    } else {
                        if (holder.radioButton.isChecked()) {
                            HomeworkSendActivity.this.selectedIndices.remove(Integer.valueOf(position));
                            holder.radioButton.setChecked(false);
                        } else {
                            HomeworkSendActivity.this.selectedIndices.add(Integer.valueOf(position));
                            holder.radioButton.setChecked(true);
                        }
                    }
                    // Redraws all rows so that a tick removed from another row by the
                    // single-select clear disappears from the screen.
                    HomeworkSendActivity.this.typeAdapter.notifyDataSetChanged();
                }
            });
            return view;
        }
    }

    /**
     * Press starts a recording and release, outside or cancel stops it. Returning true consumes
     * the down event, which is needed to receive the rest of the gesture.
     */
    private OnTouchListener recordTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(final View arg0, final MotionEvent arg1) {
            if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                HomeworkSendActivity.this.recordStartTime = System.currentTimeMillis();
                recoderAudio();

            } else if (arg1.getAction() == MotionEvent.ACTION_UP || arg1.getAction() == MotionEvent.ACTION_OUTSIDE
                    || arg1.getAction() == MotionEvent.ACTION_CANCEL) {
                HomeworkSendActivity.this.recordEndTime = System.currentTimeMillis();
                HomeworkSendActivity.this.recordButton.setImageResource(R.drawable.btn_record_up);
                stopRecoder();

            }

            return true;
        }
    };

    /**
     * Marks recording as running, stops playback, switches the panel to its recording look and
     * starts the record dialog. The file name is a timestamp to the second with ".mp3", in the
     * account's sound directory. A worker then posts a timer tick every 100 ms.
     */
    public void recoderAudio() {
        try {
            // Set before the timer thread starts, so its while loop runs until stopRecoder clears
            // it.
            this.recording = true;
            stopPlayer();
            this.recordButton.setImageResource(R.drawable.btn_record_down);
            this.voiceTimeView.setText("00分00秒");
            this.voiceDescView.setVisibility(View.GONE);
            this.recordingLayout.setVisibility(View.VISIBLE);
            final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            final boolean b = imm.isActive();
            if (b) {
                this.contentEdit.requestFocus();
            }
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            final String dateStr = sdf.format(new Date());
            final String fileName = dateStr + ".mp3";
            final String filePath = creatSoundPath();
            final String filePathAndName = filePath + "/" + fileName;
            this.recordDialog.start(filePath, fileName);

            // 录音期间每100毫秒刷新一次录音时长
            final ScheduledExecutorService exec = new ScheduledThreadPoolExecutor(1);
            exec.execute(new Runnable() {

                @Override
                public void run() {

                    // Polls the shared flag; after stopRecoder sets it false, at most one more
                    // tick is sent and the thread ends.
                    while (HomeworkSendActivity.this.recording) {
                        try {
                            Thread.sleep(100);
                            HomeworkSendActivity.this.messageHandler.sendEmptyMessage(9);

                        } catch (final Exception e) {

                        }
                    }
                }
            });
            exec.shutdown();
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns a per-account directory under the app's external storage directory, creating it and
     * its parents when missing.
     */
    public String creatSoundPath() {
        final String recordName = PreferencesUtils.getSharePreStr(this, "account_username").trim();
        final String path = Tools.getExternDir(this, 0) + "/" + recordName;
        final File p = new File(path);
        if (!p.exists()) {
            p.mkdirs();
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

        }
        return path;
    }

    /**
     * Acts only while recording is true, so repeated up or cancel events stop once. A clip under
     * 2000 ms is dropped with a toast. A longer one becomes the draft's voice with its length in
     * whole seconds: 5300 ms gives "5" and a label of "5" plus the seconds unit.
     */
    public void stopRecoder() {
        try {
            final ImageView audioBgImage = (ImageView)findViewById(R.id.audio_bg_imge);
            if (this.recording) {
                this.recording = false;
                if (this.recordDialog != null) {
                    this.recordDialog.stop();
                    final long recordTime = this.recordEndTime - this.recordStartTime;
                    if (this.recordEndTime - this.recordStartTime < 2000) {
                        this.recordingLayout.setVisibility(View.GONE);
                        this.voiceDescView.setVisibility(View.VISIBLE);
                        Toast.makeText(this, R.string.time_samll, Toast.LENGTH_SHORT).show();

                    } else {
                        this.homework.setVoiceUrl(this.recordDialog.getPath());
                        // The cast applies to the difference, then integer division truncates to
                        // whole seconds.
                        this.homework.setVoiceLength("" + (int)recordTime / 1000);
                        if (findViewById(R.id.play_voice).getVisibility() == View.GONE) {
                            findViewById(R.id.play_voice).setVisibility(View.VISIBLE);
                            findViewById(R.id.delet_voice).setVisibility(View.VISIBLE);

                        }
                        this.voiceDurationText.setText(formatDuration(recordTime) + " "
                                + getResources().getString(R.string.listen_frist));
                        // The listener is set again after each kept recording and always plays the
                        // recorder's current path.
                        findViewById(R.id.play_voice).setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(final View v) {
                                HomeworkSendActivity.this.audioPlayer.startPlayTaskAduio(
                                        HomeworkSendActivity.this.recordDialog.getPath(), audioBgImage,
                                        HomeworkSendActivity.this.recordDialog.getPath());
                            }

                        });

                        // The panel closes only for a kept recording; a too-short one leaves it
                        // open for another try.
                        this.voicePopup.dismiss();
                    }
                }
            }
        } catch (final Exception e) {

        }

    }

    /**
     * Stops playback; the null check covers calls before the player is created.
     */
    public void stopPlayer() {
        if (this.audioPlayer != null) {
            this.audioPlayer.stop();
        }
    }

    /**
     * Uploads a recording and returns its server URL. An empty path returns "" without a request.
     * An empty response, a "ret" other than the text "true" or a JSON error returns null, which
     * sendMessage treats as a failed upload.
     */
    public String uploadAudio(final String Audiofile, final String imadeTime) {
        String result = null;
        if (Audiofile.length() == 0) {
            return "";
        } else {
            final String requestUrl = StudyApplication.UPLOAD_FILE_STRING;
            final Map<String, String> params = new HashMap<String, String>();
            // Form fields sent with the file: the format label, the user's token and a base token.
            params.put("format", "amr-mp3");
            params.put("token", PreferencesUtils.getSharePreStr(this, "TOKEN"));
            params.put("basetoken", Tools.getBasetoken());
            try {
                String response = new OKGoUtil().uploadFile(requestUrl, params, this, Audiofile, Audiofile);
                // An empty response returns null, and a rejected upload or a malformed JSON
                // response also returns null.
                if (TextUtils.isEmpty(response))
                    return result;
                JSONObject vo = new JSONObject(response);
                String errorcode = PreferencesUtils.isNull(vo, "ret");
                if (errorcode != null && "true".equals(errorcode)) {
                    result = PreferencesUtils.isNull(vo, "url");
                    String duration = PreferencesUtils.isNull(vo, "duration");
                    // Keeps the server-reported duration, with 0 as the fallback argument.
                    this.audioDuration = StringUtils.convert2Int(
                            PreferencesUtils.isNull(vo, "duration"), 0);
                } else {
                    result = null;
                }
            } catch (JSONException e) {
                result = null;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Uploads one picture and returns its server URL under the same rules as uploadAudio: "" for
     * an empty path, null for a null response, a refused "ret" or bad JSON.
     */
    public String uploadImage(final String picfile) {
        String result = null;
        if (picfile.length() == 0) {
            return "";
        } else {
            final HttpBase httpBase = new HttpBase(this);
            final String requestUrl = httpBase.uploadFile(picfile, StudyApplication.UPLOAD_FILE_STRING);
            if (requestUrl != null) {
                try {
                    final JSONObject vo = new JSONObject(requestUrl);
                    final String errorcode = PreferencesUtils.isNull(vo, "ret");
                    if (errorcode != null && "true".equals(errorcode)) {
                        result = PreferencesUtils.isNull(vo, "url");
                    } else {
                        result = null;
                    }
                } catch (final JSONException e) {
                    result = null;
                    e.printStackTrace();
                }

            }
        }
        return result;
    }

    /**
     * Adds each non-empty ';'-separated path from the picker to the path list and to the next free
     * slot; "a.jpg;b.jpg" adds two pictures.
     */
    public void onEventMainThread(final IPitcureSelEvent event) {
        this.selectedPaths = event.getPath();
        final String[] strAry = this.selectedPaths.split(";");
        for (int i = 0; i < strAry.length; i++) {
            if (strAry[i].length() > 0) {
                this.picPaths.add(strAry[i]);
                addPic(strAry[i]);

            }
        }

    }

    /**
     * Drives the progress window: type 0 shows it at the top with a title, type 1 only changes the
     * title, and any other type shows a success or failure text and dismisses it. Content equal to
     * "successful" means success.
     */
    public void onEventMainThread(final ISubmitEvent event) {
        if (event.getType() == 0) {
            if (this.progressWindow != null) {
                this.progressWindow.showAtLocation((View) findViewById(R.id.root), Gravity.TOP, 0, 0);
                this.progressWindow.setTitle(event.getContent());
            }
        } else if (event.getType() == 1) {
            if (this.progressWindow != null) {
                this.progressWindow.setTitle(event.getContent());
            }
        } else {
            String submitResult = "";
            if ("successful".equals(event.getContent())) {
                submitResult = getResources().getString(R.string.submit_successful);
            } else {
                submitResult = getResources().getString(R.string.submit_faile);
            }
            if (this.progressWindow != null) {
                this.progressWindow.setTitle(submitResult);
                this.progressWindow.dismiss();
            }
        }
    }

    /**
     * Hides the keyboard using the tapped view's window token, and only while the input method is
     * active.
     */
    public void hideSoftinput(final View v) {
        final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

}
