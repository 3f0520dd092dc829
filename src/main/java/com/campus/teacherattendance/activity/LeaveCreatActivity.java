/*
 * Runs the screen where a teacher creates or edits a leave request: leave type, start and end
 * time, days and hours, a reason, an optional voice clip, up to four pictures, and the approvers.
 * Leave types, approvers and submission each have their own OKGoEvent callback passed to
 * TeacherAttendanceOperator; these share one loading dialog and the error toasts in
 * showRequestError. Edit mode depends on the "ASK_LEAVE_INFO" intent extra: fillForm loads the
 * record into the form, and buildArticle reuses its uuid. Approvers are fetched again after the
 * duration fields change, unless the user has picked custom approvers in CustomApproverActivity.
 * Pictures come back through onActivityResult and through EventBus events, and all of them end up
 * in picPaths and showPitcure.
 */
package com.campus.teacherattendance.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.campus.activity.BaseActivity;
import com.campus.activity.ImagePagerActivity;
import com.campus.conmon.AsyncTask;
import com.campus.hscroll.HorizontalListView;
import com.campus.http.okgo.JsonUtils;
import com.campus.http.okgo.OKGoEvent;
import com.campus.specialexamination.view.AddRecordDialog;
import com.campus.specialexamination.view.SelectTypeDialog;
import com.campus.teacherattendance.adapter.LeaveApproverAdapter;
import com.campus.teacherattendance.bean.Approveuser;
import com.campus.teacherattendance.bean.LeaveArticle;
import com.campus.teacherattendance.bean.LeaveType;
import com.campus.teacherattendance.interceptor.RefreshEvent;
import com.campus.teacherattendance.net.TeacherAttendanceOperator;
import com.campus.view.CustomDatePicker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.mx.garrano.Interceptor.IPitcureSelEvent;
import com.mx.garrano.R;
import com.mx.garrano.activity.CameraActivity;
import com.mx.garrano.activity.RousterCardActivity;
import com.mx.garrano.audiorecoder.HomeworkAudioPlayer;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.notify.NotifyPicsAdd;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.RegularTools;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.RecordDialog;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity handles its own clicks, layout changes of the root view (registered in onResume),
 * taps on approver items, and finished recordings from AddRecordDialog.
 */
public class LeaveCreatActivity extends BaseActivity
        implements View.OnClickListener, View.OnLayoutChangeListener, AdapterView.OnItemClickListener,
        AddRecordDialog.RecordFinishListener
{
    /**
     * Request code for CustomApproverActivity. onActivityResult reads that screen's result only
     * when this code comes back together with RESULT_OK.
     */
    private final static int SET_APPROVERS_OK = 1000;
    private LinearLayout root;
    private int screenHeight;// 屏幕高度
    private int keyboardThreshold;// 键盘高度的阀值
    /**
     * Set to true by the days watcher, and by the hours watcher while inputMode is 1.
     * approverEvent sets it back to false. requestApprovers fetches only while it is true, so
     * focus or layout callbacks with no edit in between do not start a new request.
     */
    private boolean dataChanged;// 数据是否改变

    private EditText daysEdit;
    private EditText hoursEdit;
    private EditText descEdit;
    private TextView submitText;
    private TextView endTimeText;
    private TextView startTimeText;
    private TextView voiceTimeText;
    private LinearLayout endTimeLayout;
    private LinearLayout typeLayout;
    private LinearLayout startTimeLayout;
    private TextView typeText;
    private Button addVoiceButton;
    private ImageView deleteVoiceView;
    private HorizontalListView approverList;
    private LeaveApproverAdapter approverAdapter;

    private TextView tipsText;
    private TextView approverModifyText;
    private SelectTypeDialog typeDialog;
    /**
     * Index into leaveTypes. It starts at 0, so the type dialog preselects the first entry until
     * typeEvent (in edit mode) or the dialog changes it.
     */
    private int selectedTypeIndex;

    /**
     * Replaced as a whole by typeEvent's result. getTypeNames builds its list in this same order,
     * so dialog positions map directly onto this list.
     */
    private List<LeaveType> leaveTypes = new ArrayList<LeaveType>();
    /**
     * Reassigned once in initViews before the adapter is built. After that it is only cleared and
     * refilled in place, because the adapter holds this same list object.
     */
    private List<Approveuser> approvers = new ArrayList<Approveuser>();
    /**
     * The server's default approver list, stored while customType is 0. onActivityResult compares
     * the custom pick against it. Clearing it in custom mode makes isSameApprovers return false,
     * since an empty first list never matches.
     */
    private List<Approveuser> defaultApprovers = new ArrayList<Approveuser>();
    private Loading loadingDialog;
    /**
     * True from the start of the type request until it succeeds or fails. showTypeDialog refuses
     * to open while it is true.
     */
    private boolean typeLoading;

    /**
     * Starts at 1 and gates both hours-field listeners. With any other value, edits and focus
     * changes in the hours field would not trigger an approver request.
     */
    private int inputMode = 1;
    /**
     * Empty until fillForm or the type dialog sets it. getStatusId uses it first and falls back to
     * leaveTypes only while it is empty.
     */
    private String statusId = "";

    /**
     * Parses the "limitstarttime" extra in loadInitialData. That extra must match this pattern
     * including seconds, or limitStartTime stays null.
     */
    private DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private Date startTime;
    private Date limitStartTime;
    private Date endTime;

    //音频
    private HomeworkAudioPlayer audioPlayer;
    /**
     * Voice clip path and length in seconds. An empty path with 0 means no clip. checkInput
     * rejects a path with a length of 0 or less, and a positive length with no path.
     */
    protected String mAudioPath = "";
    protected int mAudioLong;

    //图片相关
    private List<String> picPaths = new ArrayList<String>();
    /**
     * Four fixed picture slots. Slot i shows picPaths[i], the first slot after the last picture
     * shows the add placeholder, and the slots after that are hidden.
     */
    private ImageView[] picViews = new ImageView[4];
    /**
     * Counts only the slots filled by addPic, which runs for the initial "imagPaths" extra.
     * showPitcure does not read or update it.
     */
    private int picCount = 0;
    private AddRecordDialog addRecordDialog;
    private RecordDialog recordDialog;
    private Dialog bottomDialog;

    private boolean refreshOnResume = true;

    /**
     * Loads the leave types. In edit mode it then selects the index whose code equals the record's
     * statusid. If several codes match, the last one wins; if none matches, selectedTypeIndex
     * keeps its earlier value.
     */
    private OKGoEvent typeEvent = new OKGoEvent()
    {
        @Override
        public void onStart(Object msg)
        {
            if (loadingDialog != null && !loadingDialog.isShowing())
            {
                loadingDialog.showTitle("加载中...");
            }
            // Set even when the loading dialog is already open, so showTypeDialog stays blocked
            // during any type request.
            typeLoading = true;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(Object msg)
        {
            if (loadingDialog != null)
            {
                loadingDialog.close(null);
            }
            typeLoading = false;
            // The operator hands back the parsed list as msg, so the unchecked cast relies on that
            // contract.
            leaveTypes = (List<LeaveType>) msg;

            //编辑时设置默认类型
            if (getIntent().getSerializableExtra("ASK_LEAVE_INFO") != null)
            {
                LeaveArticle article = (LeaveArticle) getIntent().getSerializableExtra("ASK_LEAVE_INFO");
                for (int i = 0; i < leaveTypes.size(); i++)
                {
                    if (leaveTypes.get(i).getCode().equals(article.getStatusid()))
                    {
                        selectedTypeIndex = i;
                    }
                }
            }
        }

        @Override
        public void onFailure(Object msg)
        {
            // typeLoading is cleared on failure too, so the dialog then reports an empty list
            // instead of staying in the loading state.
            showRequestError(1, msg, getString(R.string.tips_getleave_type_fail));
            typeLoading = false;
        }

        @Override
        public void onNetError(Object msg)
        {
            showRequestError(0, msg, getString(R.string.tips_please_check_net));
            typeLoading = false;
        }
    };

    private OKGoEvent infoEvent = new OKGoEvent()
    {
        @Override
        public void onStart(Object msg)
        {
            if (loadingDialog != null && !loadingDialog.isShowing())
            {
                loadingDialog.showTitle("加载中...");
            }
        }

        @Override
        public void onSuccess(Object msg)
        {
            if (loadingDialog != null)
            {
                loadingDialog.close(null);
            }
            fillForm((LeaveArticle) msg);
        }

        @Override
        public void onFailure(Object msg)
        {
            showRequestError(1, msg, getString(R.string.tips_getleave_info_fail));
        }

        @Override
        public void onNetError(Object msg)
        {
            showRequestError(0, msg, getString(R.string.tips_please_check_net));
        }
    };

    /**
     * Fetches approvers for the current days and hours. The body is a JSON string whose "data"
     * field holds the approver array and whose "custom" field selects default (0) or custom (1)
     * mode.
     */
    private OKGoEvent approverEvent = new OKGoEvent()
    {
        @Override
        public void onStart(Object msg)
        {
            // Cleared at the start so the request does not trigger itself again through callbacks
            // that fire while it is running.
            dataChanged = false;
            if (loadingDialog != null && !loadingDialog.isShowing())
            {
                loadingDialog.showTitle("加载中...");
            }
        }

        @Override
        public void onSuccess(Object msg)
        {
            JSONObject json = null;
            try
            {
                json = new JSONObject((String) msg);
            } catch (JSONException e)
            {
                e.printStackTrace();
                // A body that fails to parse is reported through this callback's failure path,
                // and processing stops there.
                onFailure(null);
                return;
            }
            // The string that PreferencesUtils.isNull returns for "data" is decoded below by Gson
            // into a list of Approveuser.
            String res = PreferencesUtils.isNull(json, "data");
            //0使用默认审批人 1自定义审批人
            if (customType == 0)
            {
                customType = PreferencesUtils.isInt(json, "custom");
            }
            Gson gson = JsonUtils.getGson();
            Type type = new TypeToken<List<Approveuser>>()
            {
            }.getType();
            //审批人
            List<Approveuser> temp = gson.fromJson(res, type);

            // Focus leaves both duration fields and the flag is reset again, so the layout and
            // focus callbacks that follow find no pending change and start no new request.
            daysEdit.clearFocus();
            hoursEdit.clearFocus();
            dataChanged = false;
            if (loadingDialog != null)
            {
                loadingDialog.close(null);
            }

            // && binds tighter than ||, so the list is replaced in default mode, or in custom mode
            // only while nothing has been picked. For example, with customType 1 and two chosen
            // approvers, the user's list is kept.
            if (customType == 1 && (approvers.isEmpty()) || customType == 0)
            {
                approverList.setVisibility(View.VISIBLE);
                //默认审批人获取
                approvers.clear();
                approvers.addAll(temp);
                approverAdapter.notifyDataSetChanged();
            }

            // In default mode the fetched list becomes the reference for later comparison. In
            // custom mode that reference is emptied, so any list the user returns counts as
            // custom.
            if (customType == 0)
            {
                setAuditTips(getString(R.string.tv_audit_tips));
                defaultApprovers = temp;
            } else
            {
                setAuditTips(getString(R.string.tv_audit_tips_custom));
                defaultApprovers.clear();
            }

        }

        @Override
        public void onFailure(Object msg)
        {
            // Hiding and emptying the list means checkInput will block submission until a fetch
            // succeeds.
            showRequestError(1, msg, getString(R.string.tips_getleave_auditer_fail));
            approverList.setVisibility(View.GONE);
            approvers.clear();
            approverAdapter.notifyDataSetChanged();
        }

        @Override
        public void onNetError(Object msg)
        {
            showRequestError(0, msg, getString(R.string.tips_please_check_net));
        }
    };

    /**
     * Sends the form. On success it posts RefreshEvent(1). A new request then opens
     * LeaveDetailActivity with the returned id in msg; an edit also posts RefreshEvent(3). The
     * screen closes in both cases.
     */
    private OKGoEvent submitEvent = new OKGoEvent()
    {
        @Override
        public void onStart(Object msg)
        {
            if (loadingDialog != null && !loadingDialog.isShowing())
            {
                loadingDialog.showTitle("加载中...");
            }
        }

        @Override
        public void onSuccess(Object msg)
        {
            if (loadingDialog != null)
            {
                loadingDialog.close(null);
            }
            EventBus.getDefault().post(new RefreshEvent(1));
            if (getIntent().getSerializableExtra("ASK_LEAVE_INFO") == null)
            {
                Toast.makeText(LeaveCreatActivity.this, R.string.tips_leave_success, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(LeaveCreatActivity.this, LeaveDetailActivity.class);
                intent.putExtra("leaveId", (String) msg);
                intent.putExtra("from", 0);
                intent.putExtra("sureType", 1);
                startActivity(intent);
                finish();
            } else
            {
                Toast.makeText(LeaveCreatActivity.this, R.string.tips_modfiy_success, Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new RefreshEvent(3));
                finish();
            }

        }

        @Override
        public void onFailure(Object msg)
        {
            showRequestError(1, msg, getString(R.string.tips_getleave_submit_fail));
        }

        @Override
        public void onNetError(Object msg)
        {
            showRequestError(0, msg, getString(R.string.tips_please_check_net));
        }
    };
    /**
     * 0 means default approvers and 1 means custom approvers, as the comment in approverEvent
     * states. It is sent with the article and decides which checkInput message applies.
     */
    private int customType;

    /**
     * Binds the views and listeners. onCreate must find approverModifyText and tipsText first,
     * because this method and setAuditTips use them. It ends by filling the picture slots, loading
     * types or the edited record, and preparing the audio objects.
     */
    private void initViews()
    {
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        findViewById(R.id.rl_leave_right).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_leave_right).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.content_info);
        titleText.setText("请假");
        daysEdit = (EditText) findViewById(R.id.et_leave_days);
        hoursEdit = (EditText) findViewById(R.id.et_leave_hours);
        descEdit = (EditText) findViewById(R.id.et_leave_des);
        submitText = (TextView) findViewById(R.id.tv_leave_submit);
        typeLayout = (LinearLayout) findViewById(R.id.ll_leave_type);
        startTimeLayout = (LinearLayout) findViewById(R.id.ll_start_time);
        endTimeLayout = (LinearLayout) findViewById(R.id.ll_end_time);
        typeText = (TextView) findViewById(R.id.tv_leave_type);
        startTimeText = (TextView) findViewById(R.id.tv_start_time);
        endTimeText = (TextView) findViewById(R.id.tv_end_time);
        voiceTimeText = (TextView) findViewById(R.id.feedback_voicetime);
        addVoiceButton = (Button) findViewById(R.id.btn_add_leave_voice);
        deleteVoiceView = (ImageView) findViewById(R.id.delet_voice);
        approverList = (HorizontalListView) findViewById(R.id.lv_leave_approveuser);

        submitText.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        addVoiceButton.setOnClickListener(this);
        deleteVoiceView.setOnClickListener(this);
        approverModifyText.setOnClickListener(this);

        setAuditTips(getResources().getString(R.string.tv_audit_tips));

        // An approver fetch is attempted only when focus moves from the days field straight to the
        // reason field; other focus moves rely on onLayoutChange.
        daysEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus && descEdit.hasFocus())
                {
                    requestApprovers();
                }
            }
        });
        hoursEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // The same focus rule as for days, applied to the hours field only while inputMode
                // is 1.
                if (inputMode == 1 && !hasFocus && descEdit.hasFocus())
                {
                    requestApprovers();
                }
            }
        });

        daysEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Every edit marks a change, including setText calls from fillForm.
                dataChanged = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        hoursEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (inputMode == 1)
                {
                    dataChanged = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        // Created here, so callbacks that fire before this point find loadingDialog null and skip
        // the dialog.
        loadingDialog = new Loading(this, R.style.alertdialog_theme);
        // The adapter is bound to this new list. All later updates change this object in place.
        approvers = new ArrayList<Approveuser>();
        approverAdapter = new LeaveApproverAdapter(this, approvers);
        approverList.setAdapter(approverAdapter);
        approverList.setOnItemClickListener(this);
        initPicViews();
        loadInitialData();
        initMedia();
    }

    /**
     * Its text doubles as the edit-mode marker: the album click and onEventMainThread compare it
     * with the title that loadInitialData sets.
     */
    private TextView titleText;

    /**
     * A slot that holds a picture (position below picPaths.size) opens ImagePagerActivity with
     * request code 2; result code 2 returns the edited list in onActivityResult. Any other slot
     * opens the source dialog. With two pictures, slot 1 previews and slot 2 opens the dialog.
     */
    private void previewOrAddPic(int position)
    {
        if (position < picPaths.size())
        {
            Intent cIntent = new Intent(this, ImagePagerActivity.class);
            Bundle cBundle = new Bundle();
            cBundle.putInt("img_position", position);
            cBundle.putStringArrayList("imgs", (ArrayList<String>) picPaths);
            cBundle.putInt("type", 1);
            cIntent.putExtras(cBundle);
            startActivityForResult(cIntent, 2);
        } else
        {
            showPicDialog();
        }
    }

    /**
     * Closes the loading dialog, then shows msg if it is a non-empty String, otherwise
     * defaultInfo. The state argument does not change the output.
     */
    private void showRequestError(int state, Object msg, String defaultInfo)
    {
        if (loadingDialog != null)
        {
            loadingDialog.close(null);
        }
        if (TextUtils.isEmpty((String) msg))
        {
            Toast.makeText(this, defaultInfo, Toast.LENGTH_SHORT).show();
        } else
        {
            Toast.makeText(this, (String) msg, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Loads an existing LeaveArticle into the form. Times are epoch millis, shown at minute
     * precision. Hours use "#.#": 2.0 shows as "2" and 1.5 as "1.5". Setting the days text fires
     * the days watcher, so dataChanged becomes true and the closing requestApprovers call fetches,
     * unless custom approvers are already set.
     */
    private void fillForm(LeaveArticle info)
    {
        mAudioPath = info.getFilepath();
        mAudioLong = StringUtils.convert2Int(info.getDatalength(), 0);
        typeText.setText(info.getStatusname());
        statusId = info.getStatusid();
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        startTimeText.setText(timeFormat.format(new Date(info.getStarttime())));
        endTimeText.setText(timeFormat.format(new Date(info.getEndtime())));
        daysEdit.setText("" + info.getDaylength());
        DecimalFormat df = new DecimalFormat("#.#");
        hoursEdit.setText(df.format(info.getHourlength()));
        voiceTimeText.setText(Utils.formatSecond(StringUtils.convert2Int(info.getDatalength(), 0)));

        descEdit.setText(info.getReason());

        // The Date fields keep the full millis from the record, while the text fields show whole
        // minutes only.
        startTime = new Date(info.getStarttime());
        endTime = new Date(info.getEndtime());
        if (!TextUtils.isEmpty(mAudioPath))
        {
            // recordFinish shows the playback row for the stored clip as if it had just been
            // recorded.
            recordFinish(mAudioPath, mAudioLong);
        }
        if (!TextUtils.isEmpty(info.getPicurl()))
        {
            // picurl is comma-separated. Duplicates are dropped, so "a,b,a" gives [a, b].
            String[] picUrls = info.getPicurl().split(",");
            picPaths.clear();
            for (int i = 0; i < picUrls.length; i++)
            {
                if (!containsPic(picUrls[i]))
                {
                    picPaths.add(picUrls[i]);
                }
            }
            showPitcure();
        }

        requestApprovers();
    }

    /**
     * 添加图片
     *
     * @param localPath 路径
     */
    private void addPic(String localPath)
    {
        // Fills slot picCount and shows the next slot as an add placeholder. Calls after the
        // fourth picture do nothing. With picCount 3, slot 3 is filled, there is no next slot, and
        // picCount becomes 4. The caller adds the path to picPaths itself.
        if (picCount < 4)
        {
            new AddImageAsyn(localPath, picViews[picCount]).execute("");
            picViews[picCount].setVisibility(View.VISIBLE);
            if (picCount < 3)
            {
                picViews[picCount + 1].setImageResource(R.drawable.add_pics);
                picViews[picCount + 1].setVisibility(View.VISIBLE);
            }
            picCount++;
        }
    }

    /**
     * Decodes one picture off the main thread, calling getImage with the path and 200 by 200, and
     * sets it on the target slot. A placeholder is shown first; if decoding returns null, the
     * placeholder stays.
     */
    public class AddImageAsyn extends AsyncTask<String, Integer, Bitmap>
    {
        String path;
        ImageView target;

        public AddImageAsyn(String filePath, ImageView imageView)
        {
            path = filePath;
            target = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params)
        {
            return com.campus.conmon.Utils.getImage(path, 200, 200);
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            if (result != null)
            {
                target.setImageBitmap(result);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute()
        {
            target.setImageResource(R.drawable.add_pic);
            super.onPreExecute();
        }
    }

    /**
     * True only if the first list is non-empty, both have the same size, and every position has
     * the same usercode in the same order. [A, B] against [B, A] is false, and an empty first list
     * is always false.
     */
    private boolean isSameApprovers(List<Approveuser> oList, List<Approveuser> nList)
    {
        if (oList != null && oList.size() > 0 && nList != null && oList.size() == nList.size())
        {
            for (int i = 0; i < oList.size(); i++)
            {
                if (!oList.get(i).getUsercode().equals(nList.get(i).getUsercode()))
                {
                    return false;
                }
            }
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * 初始化图片列表
     */
    private void initPicViews()
    {
        // The optional "imagPaths" extra preloads pictures. If it is absent, paths is null, the
        // exception is swallowed, and the slots stay as laid out.
        picViews[0] = (ImageView) findViewById(R.id.pic1);
        picViews[0].setOnClickListener(this);
        picViews[1] = (ImageView) findViewById(R.id.pic2);
        picViews[1].setOnClickListener(this);
        picViews[2] = (ImageView) findViewById(R.id.pic3);
        picViews[2].setOnClickListener(this);
        picViews[3] = (ImageView) findViewById(R.id.pic4);
        picViews[3].setOnClickListener(this);
        try
        {
            ArrayList<String> paths = getIntent().getStringArrayListExtra("imagPaths");
            for (int i = 0; i < paths.size(); i++)
            {
                addPic(paths.get(i));
                picPaths.add(paths.get(i));
            }
        } catch (Exception e)
        {
        }
    }

    //是否包含该图片
    private boolean containsPic(String path)
    {
        // Linear scan by equals. A null path is never reported as contained.
        boolean isContains = false;
        for (int i = 0; i < picPaths.size(); i++)
        {
            if (path != null && path.equals(picPaths.get(i)))
            {
                isContains = true;
            }
        }
        return isContains;
    }

    /**
     * startTime defaults to now, so the start picker opens on the current time. If the limit extra
     * is missing or does not parse, only limitStartTime stays null, because startTime was assigned
     * before the parse.
     */
    private void loadInitialData()
    {

        try
        {
            startTime = new Date(System.currentTimeMillis());
            String limitStartStr = getIntent().getStringExtra("limitstarttime");
            limitStartTime = dateTimeFormat.parse(limitStartStr);
        } catch (Exception e)
        {
        }

        // Edit mode fills the form, hides the record-list button, and sets the title that other
        // methods compare against. The type request is sent in both modes.
        if (getIntent().getSerializableExtra("ASK_LEAVE_INFO") != null)
        {
            fillForm((LeaveArticle) getIntent().getSerializableExtra("ASK_LEAVE_INFO"));
            findViewById(R.id.rl_leave_right).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.content_info)).setText("编辑请假");
        }
        new TeacherAttendanceOperator(this, typeEvent).getAskLeaveTypeForTeacher();
    }

    /**
     * Colors the three characters before the last one and replaces the last character with an
     * arrow image sized to the text height minus 3 px. For a 10-character tip, characters 6 to 8
     * are colored and character 9 becomes the arrow. The tip needs at least 4 characters. Tapping
     * it opens CustomApproverActivity.
     */
    private void setAuditTips(String tips)
    {
        tipsText.setOnClickListener(this);
        SpannableString span = new SpannableString(tips);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#3BA2FF")),
                span.length() - 4, span.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        Drawable dr = getResources().getDrawable(R.drawable.arrow);
        dr.setBounds(0, 0, dr.getIntrinsicWidth(), (int) tipsText.getTextSize() - 3);
        span.setSpan(new ImageSpan(dr, ImageSpan.ALIGN_BASELINE), span.length() - 1
                , span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tipsText.setText(span);
    }

    /**
     * Empty text counts as 0 days. Otherwise the text is read as a whole number.
     */
    private int getDays()
    {
        String daysStr = daysEdit.getText().toString();
        int days = 0;
        if (!TextUtils.isEmpty(daysStr))
        {
            days = Integer.parseInt(daysStr);
        }
        return days;
    }

    /**
     * Empty text counts as 0 hours. Otherwise the text is read as a double, so "1.5" gives 1.5.
     */
    private double getHours()
    {
        String timeStr = hoursEdit.getText().toString();
        double hours = 0;
        if (!TextUtils.isEmpty(timeStr))
        {
            hours = Double.parseDouble(timeStr);
        }
        return hours;
    }


    private String getStatusId()
    {
        // statusId is set from an edited record or from the type the user picks. The fetched
        // list is used only when statusId is empty and the list is non-empty.
        return !TextUtils.isEmpty(statusId) || leaveTypes == null || leaveTypes.isEmpty()
                ? statusId : leaveTypes.get(selectedTypeIndex).getCode();
    }

    /**
     * startTime is non-null from loadInitialData onward, because it defaults to now.
     */
    private long getStartTimeMillis()
    {
        return startTime.getTime();
    }

    /**
     * Returns the pixel width of text drawn with the view's own paint. The type dialog uses it to
     * fit typeText to the chosen name.
     */
    public static float getTextViewLength(TextView textView, String text)
    {
        TextPaint paint = textView.getPaint();
        // 得到使用该paint写上text的时候,像素为多少
        return paint.measureText(text);
    }

    /**
     * endTime is set only by the end picker or fillForm. buildArticle reads it only after
     * checkInput has confirmed the end-time text is filled, and that text is set together with
     * endTime.
     */
    private long getEndTimeMillis()
    {
        return endTime.getTime();
    }

    /**
     * Returns null, after checkInput's toast, when validation fails. An edit keeps the original
     * uuid, and createtime is always the current time. Approver codes are joined with commas: [A,
     * B, C] gives "A,B,C" and an empty list gives "".
     */
    private LeaveArticle buildArticle()
    {
        if (!checkInput())
        {
            return null;
        }
        LeaveArticle leave = new LeaveArticle();
        LeaveArticle oleave = (LeaveArticle) getIntent().getSerializableExtra("ASK_LEAVE_INFO");
        if (oleave != null)
        {
            leave.setUuid(oleave.getUuid());
        }
        leave.setCreatetime(System.currentTimeMillis());
        leave.setStatusid(getStatusId());
        leave.setStarttime(getStartTimeMillis());
        leave.setEndtime(getEndTimeMillis());
        leave.setDaylength(getDays());
        leave.setHourlength(getHours());
        leave.setReason(descEdit.getText().toString());
        leave.setFilepath(mAudioPath);
        leave.setDatalength("" + mAudioLong);

        leave.setCustom(customType);
        String namelists = "";
        for (int i = 0; i < approvers.size(); i++)
        {
            if (i == approvers.size() - 1)
            {
                namelists = namelists + approvers.get(i).getUsercode();
            } else
            {
                namelists = namelists + approvers.get(i).getUsercode() + ",";
            }
        }
        leave.setAuditorcodelist(namelists);
        return leave;
    }

    /**
     * Names in leaveTypes order, so a dialog position is also an index into leaveTypes.
     */
    private ArrayList<String> getTypeNames()
    {
        ArrayList<String> types = new ArrayList<String>();
        for (int i = 0; i < leaveTypes.size(); i++)
        {
            types.add(leaveTypes.get(i).getName());
        }
        return types;
    }

    /**
     * Blocks while types are loading or when none exist. It hides the keyboard, then opens the
     * selector on selectedTypeIndex. A confirmed choice updates the index, statusId and the label,
     * whose width is fitted to the name.
     */
    private void showTypeDialog()
    {
        if (typeLoading)
        {
            Toast.makeText(this, "请假类型获取中,请稍等...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (getTypeNames().size() < 1)
        {
            Toast.makeText(this, "当前无请假类型，请在平台上添加新的请假类型！",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        try
        {
            InputMethodManager manager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
            manager.hideSoftInputFromWindow(typeLayout.getWindowToken(), 0);
        } catch (Exception e)
        {
        }
        typeDialog = new SelectTypeDialog(this).setFirstAndData(selectedTypeIndex, getTypeNames());
        typeDialog.setOnSelectListener(new SelectTypeDialog.OnSelectListener()
        {
            @Override
            public void onEnter(int which)
            {
                selectedTypeIndex = which;
                statusId = leaveTypes.get(which).getCode();
                typeText.setText(leaveTypes.get(which).getName());
                typeText.setWidth((int) getTextViewLength(typeText, leaveTypes.get(which).getName()));
            }
        });
        typeDialog.show();
    }

    private CustomDatePicker datePicker;

    /**
     * The selectable range runs from five years before to five years after the current start time,
     * or now if it is unset; only the year field moves. handle returns false when it rejects a
     * choice and true otherwise, including when parsing fails, in which case nothing changes.
     */
    private void showStartPicker()
    {
        try
        {
            Date tempDate = new Date(System.currentTimeMillis());
            if (startTime != null)
            {
                tempDate.setTime(startTime.getTime());
            }

            SimpleDateFormat strFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            String now = strFormat.format(tempDate);

            tempDate.setYear(tempDate.getYear() + 5);
            String end = strFormat.format(tempDate);
            tempDate.setYear(tempDate.getYear() - 10);
            String start = strFormat.format(tempDate);
            datePicker = new CustomDatePicker(LeaveCreatActivity.this, new CustomDatePicker.ResultHandler()
            {
                @Override
                public boolean handle(String time)
                {
                    try
                    {
                        // endTimeText and endTime are set together, so a non-empty end text means
                        // endTime is non-null here.
                        if (!TextUtils.isEmpty(endTimeText.getText().toString())
                                && endTime.before(strFormat.parse(time)))
                        {
                            Toast.makeText(LeaveCreatActivity.this, "开始时间不能比结束时间晚", Toast.LENGTH_SHORT)
                                    .show();
                            return false;
                        } else if (!TextUtils.isEmpty(endTimeText.getText().toString())
                                && endTimeText.getText().toString().equals(time))
                        {
                            Toast.makeText(LeaveCreatActivity.this, "开始时间不能跟结束时间相同", Toast.LENGTH_SHORT)
                                    .show();
                            return false;
                        } else
                        {
                            startTimeText.setText(time);
                            startTime = strFormat.parse(time);
                        }
                    } catch (ParseException e)
                    {
                        e.printStackTrace();
                    }
                    return true;
                }
            }, start, end);
            datePicker.showSpecificTime(true);
            datePicker.setIsLoop(true);
            datePicker.show(now);
        } catch (Exception e)
        {
            e.printStackTrace();

        }
    }

    /**
     * The range runs from the current start time, or now, to five years after it. A choice earlier
     * than the start time is rejected, and so is one whose text equals the start text.
     */
    private void showEndPicker()
    {
        try
        {
            Date tempDate = new Date(System.currentTimeMillis());
            if (startTime != null)
            {
                tempDate.setTime(startTime.getTime());
            }

            SimpleDateFormat strFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            String now = strFormat.format(tempDate);
            tempDate.setYear(tempDate.getYear() + 5);
            String end = strFormat.format(tempDate);
            datePicker = new CustomDatePicker(LeaveCreatActivity.this, new CustomDatePicker.ResultHandler()
            {

                @Override
                public boolean handle(String time)
                {
                    try
                    {
                        if (!TextUtils.isEmpty(startTimeText.getText().toString())
                                && startTime.after(strFormat.parse(time)))
                        {
                            Toast.makeText(LeaveCreatActivity.this, "开始时间不能比结束时间晚", Toast.LENGTH_SHORT)
                                    .show();
                            return false;
                        } else if (!TextUtils.isEmpty(startTimeText.getText().toString())
                                && startTimeText.getText().toString().equals(time))
                        {
                            Toast.makeText(LeaveCreatActivity.this, "开始时间不能跟结束时间相同", Toast.LENGTH_SHORT)
                                    .show();
                            return false;
                        } else
                        {
                            endTimeText.setText(time);
                            endTime = strFormat.parse(time);
                        }
                    } catch (ParseException e)
                    {
                        e.printStackTrace();
                    }
                    return true;
                }
            }, now, end);
            datePicker.showSpecificTime(true);
            datePicker.setIsLoop(true);
            datePicker.show(now);
        } catch (Exception e)
        {
            e.printStackTrace();

        }
    }

    /**
     * Runs the checks in order and shows the first failing one as a toast. Hours must be digits
     * with at most one decimal: "1.5" passes, while "1.25" and ".5" fail. Hours of 24 or more
     * fail, so 23.9 passes and 24 fails. The approver check uses a different message for default
     * and custom mode.
     */
    private boolean checkInput()
    {
        if (RegularTools.isEmoji(descEdit.getText().toString()))
        {
            Toast.makeText(LeaveCreatActivity.this, "请假说明不能包含表情！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(typeText.getText().toString()))
        {
            Toast.makeText(LeaveCreatActivity.this, R.string.tips_leave_type, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(startTimeText.getText().toString()))
        {
            Toast.makeText(LeaveCreatActivity.this, R.string.tips_leave_strat, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(endTimeText.getText().toString()))
        {
            Toast.makeText(LeaveCreatActivity.this, R.string.tips_leave_end, Toast.LENGTH_SHORT).show();
        } else if ((getDays() <= 0 && getHours() <= 0))
        {
            Toast.makeText(LeaveCreatActivity.this, R.string.tips_input_leave_dur, Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(hoursEdit.getText().toString()) && !hoursEdit.getText()
                .toString().matches("\\d+(\\.\\d{1,1})?$"))
        {
            Toast.makeText(LeaveCreatActivity.this, R.string.tips_input_decimal_single, Toast.LENGTH_SHORT)
                    .show();
        } else if (StringUtils.convert2Double(daysEdit.getText().toString(), 0) < 0
                || StringUtils.convert2Double(hoursEdit.getText().toString(), 0) >= 24)
        {
            Toast.makeText(LeaveCreatActivity.this, R.string.tips_input_hours_limit, Toast.LENGTH_SHORT)
                    .show();
        } else if (TextUtils.isEmpty(descEdit.getText().toString()))
        {
            Toast.makeText(LeaveCreatActivity.this, R.string.tips_leave_reson, Toast.LENGTH_SHORT).show();
        } else if (mAudioLong <= 0 && !TextUtils.isEmpty(mAudioPath))
        {
            Toast.makeText(LeaveCreatActivity.this, R.string.tips_voice_length, Toast.LENGTH_SHORT).show();
        } else if (mAudioLong > 0 && TextUtils.isEmpty(mAudioPath))
        {
            Toast.makeText(LeaveCreatActivity.this, R.string.tip_voice_path, Toast.LENGTH_SHORT).show();
        } else if (customType == 0 && (approvers == null || approvers.size() < 1))
        {
            Toast.makeText(LeaveCreatActivity.this, R.string.tip_no_audit_error, Toast.LENGTH_SHORT).show();
        } else if (customType != 0 && (approvers == null || approvers.size() < 1))
        {
            Toast.makeText(LeaveCreatActivity.this, R.string.tip_no_auditcustom_error, Toast.LENGTH_SHORT)
                    .show();
        } else
        {
            return true;
        }
        return false;
    }

    /**
     * Validates the hours format first. A fetch needs a pending change and must not be in custom
     * mode with approvers already chosen. If both fields are empty, the list is hidden and then
     * emptied 100 ms later instead of being fetched. Otherwise days and hours are sent to the
     * server.
     */
    private void requestApprovers()
    {
        String timeStr = hoursEdit.getText().toString();
        if (!TextUtils.isEmpty(timeStr) && !timeStr.matches("\\d+(\\.\\d{1,1})?$"))
        {
            Toast.makeText(this, R.string.tips_input_decimal_single, Toast.LENGTH_SHORT).show();
        } else
        {
            if (dataChanged && (!(customType == 1 && !approvers.isEmpty())))
            {
                approverAdapter.notifyDataSetChanged();
                approverList.setVisibility(View.GONE);
                if (TextUtils.isEmpty(daysEdit.getText().toString()) &&
                        TextUtils.isEmpty(hoursEdit.getText().toString()))
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            approverList.setVisibility(View.GONE);
                            approvers.clear();
                            approverAdapter.notifyDataSetChanged();
                        }
                    }, 100);
                } else
                {
                    approverList.setVisibility(View.VISIBLE);
                    new TeacherAttendanceOperator(this, approverEvent).getAskLeaveApprovePerson(
                            getDays(), getHours());
                }
            }
        }
    }

    /**
     * Any nonzero gap between the decor view's height and the bottom of the visible frame counts
     * as the keyboard being shown.
     */
    private boolean isKeyboardShown()
    {
        int heightDiff = getWindow().getDecorView().getHeight() - getWindowVisibleHeight();
        return heightDiff != 0;
    }

    private int getWindowVisibleHeight()
    {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.bottom;
    }

    /**
     * Builds a bottom dialog offering only camera, album and cancel, 120 px narrower than the
     * screen and 50 px above the bottom. A new dialog is built on each call unless one is already
     * showing.
     */
    private void showPicDialog()
    {
        if (bottomDialog == null || !bottomDialog.isShowing())
        {
            bottomDialog = new Dialog(this, R.style.alertdialog_theme);
            View view = View.inflate(this, R.layout.friend_bottom_popupwindow, null);
            view.findViewById(R.id.btn_text).setVisibility(View.GONE);
            view.findViewById(R.id.tv_textline).setVisibility(View.GONE);
            Button btnPhoto = (Button) view.findViewById(R.id.btn_photo);
            btnPhoto.setBackgroundResource(R.drawable.top_corner_shape);
            btnPhoto.setOnClickListener(this);
            Button btnAlbum = (Button) view.findViewById(R.id.btn_album);
            btnAlbum.setOnClickListener(this);
            btnAlbum.setBackgroundResource(R.drawable.bottom_corner_shape);
            view.findViewById(R.id.btn_video).setVisibility(View.GONE);
            view.findViewById(R.id.tv_albumtext).setVisibility(View.GONE);
            ((Button) view.findViewById(R.id.btn_video)).setOnClickListener(this);
            ((Button) view.findViewById(R.id.btn_cancle)).setOnClickListener(this);
            bottomDialog.setContentView(view);
            Window dialogWindow = bottomDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.y = 50;
            lp.width = DeviceUtils.getScreenWidth(this) - 120;
            dialogWindow.setAttributes(lp);
            bottomDialog.setCanceledOnTouchOutside(true);
            bottomDialog.show();
        }
    }

    /**
     * Prepares the clip player and the record dialog. The dialog's path is what the delete-voice
     * button removes.
     */
    public void initMedia()
    {
        audioPlayer = new HomeworkAudioPlayer(this, null, 3, false);
        recordDialog = new RecordDialog(this, R.style.dialog);
        View view = getLayoutInflater().inflate(R.layout.record_dialog, null);
        ImageView audioCut = (ImageView) view.findViewById(R.id.record);
        recordDialog.init(view, audioCut);
    }

    /**
     * Handles results: 2 is the preview returning an edited picture list, 1 with result 1 opens
     * the camera, 100 is a camera capture, and SET_APPROVERS_OK is the custom approver pick. Album
     * picks otherwise arrive through onEventMainThread.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 2 && resultCode == 2)
        {
            ArrayList<String> paths = data.getStringArrayListExtra("path");
            picPaths.clear();
            picPaths = paths;
            showPitcure();
        } else if (requestCode == 1 && resultCode == 1)
        {
            Intent intent = new Intent();
            intent.setClass(this, CameraActivity.class);
            intent.putExtra("ID", "dangerous");
            this.startActivityForResult(intent, 100);
        } else if (requestCode == 100)
        {
            try
            {
                // A cancelled capture leaves data null; the exception is caught and no picture is
                // added.
                String imgPath = data.getStringExtra("path");
                imgPath = Tools.saveCompressBitmp(this, imgPath);
                if (!containsPic(imgPath))
                {
                    picPaths.add(imgPath);
                    showPitcure();
                }
            } catch (Exception e)
            {
            }
        } else if (requestCode == 200 && resultCode == 200)
        {
        } else if (requestCode == SET_APPROVERS_OK && resultCode == RESULT_OK)
        {
            List<Approveuser> currentApprovers = (List<Approveuser>) data.getSerializableExtra("approvers");
            // A pick identical to the server defaults switches back to default mode and returns
            // before the super call. Any other pick replaces the list and switches to custom mode.
            if (isSameApprovers(defaultApprovers, currentApprovers))
            {
                customType = 0;
                return;
            } else
            {
                approverList.setVisibility(View.VISIBLE);
                approvers.clear();
                approvers.addAll(currentApprovers);
                approverAdapter.notifyDataSetChanged();
                customType = 1;
                setAuditTips(getString(R.string.tv_audit_tips_custom));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Routes every click on this screen. Submit runs buildArticle once to validate and again to
     * get the article it sends with picPaths. The album request asks for 4 minus the current
     * count, so the total stays within the four slots.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.left_back_layout:
                finish();
                break;
            case R.id.pic1:
                previewOrAddPic(0);
                break;
            case R.id.pic2:
                previewOrAddPic(1);
                break;
            case R.id.pic3:
                previewOrAddPic(2);
                break;
            case R.id.pic4:
                previewOrAddPic(3);
                break;

            case R.id.delet_voice:
                findViewById(R.id.play_leave_voice).setVisibility(View.GONE);
                findViewById(R.id.delet_voice).setVisibility(View.GONE);
                addVoiceButton.setVisibility(View.VISIBLE);
                // Removes the file at recordDialog's path, then resets the path and the clip
                // fields so checkInput sees no voice.
                Tools.deleteFile(recordDialog.getPath());// 删除文件
                recordDialog.setPath("");
                mAudioLong = 0;
                mAudioPath = "";
                break;
            case R.id.ll_leave_type:
                showTypeDialog();
                break;
            case R.id.ll_start_time:
                showStartPicker();
                break;
            case R.id.ll_end_time:
                showEndPicker();
                break;
            case R.id.btn_add_leave_voice:
                addRecordDialog = new AddRecordDialog(this);
                addRecordDialog.setRecordFinishListener(this);
                addRecordDialog.setCanceledOnTouchOutside(false);
                addRecordDialog.show();
                break;
            case R.id.tv_tips:
                Intent intent = new Intent(this, CustomApproverActivity.class);
                intent.putExtra("approvers", (Serializable) approvers);
                startActivityForResult(intent, SET_APPROVERS_OK);
                break;
            case R.id.tv_leave_submit:
                if (buildArticle() != null)
                {
                    new TeacherAttendanceOperator(LeaveCreatActivity.this, submitEvent)
                            .saveLeaveArticlePic(buildArticle(), picPaths);
                }
                break;
            case R.id.btn_cancle:
                if (bottomDialog != null)
                {
                    bottomDialog.dismiss();
                }
                break;
            case R.id.btn_photo:
                if (bottomDialog != null)
                {
                    bottomDialog.dismiss();
                }
                Intent cIntent = new Intent();
                cIntent.setClass(this, CameraActivity.class);
                cIntent.putExtra("ID", "dangerPic");
                this.startActivityForResult(cIntent, 100);// 打开相机
                break;
            case R.id.btn_album:
                if (bottomDialog != null)
                {
                    bottomDialog.dismiss();
                }
                Intent intent1 = new Intent(this, NotifyPicsAdd.class);
                intent1.putExtra("count", 4 - picPaths.size());
                intent1.putExtra("album", 1);
                // In edit mode the album gets "from" 1. onEventMainThread uses that value to tell
                // edit-mode events apart.
                if ("编辑请假".equals(titleText.getText()))
                {
                    intent1.putExtra("from", 1);
                }
                this.startActivityForResult(intent1, 1);
                break;
            case R.id.rl_leave_right:
                startActivity(new Intent(this, LeaveRecordActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * tipsText and approverModifyText are looked up before initViews, because initViews sets
     * listeners on them. Registering with EventBus enables onEventMainThread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_leave_create);
        approverModifyText = (TextView) findViewById(R.id.tv_approver_modify);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        EventBus.getDefault().register(this);
        root = (LinearLayout) this.findViewById(R.id.root);
        // 获取屏幕高度
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        keyboardThreshold = screenHeight / 3;// 阀值设置为屏幕高度的1/3
        initViews();
    }

    /**
     * Unregisters from EventBus and cancels any OkGo requests tagged with this activity.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        OkGo.getInstance().cancelTag(LeaveCreatActivity.this);
    }

    /**
     * 多选回调界面
     */
    public void onEventMainThread(IPitcureSelEvent event)
    {
        // Paths are separated by ";" and duplicates are skipped. In create mode, an event whose
        // getmFrom() is 1 is ignored; in edit mode, every event with a non-empty path is accepted.
        if (event.getPath() != null && event.getPath().length() > 0 && ("编辑请假".equals(titleText.getText()) || event.getmFrom() != 1))
        {
            String[] tempPicPaths = event.getPath().split(";");
            for (int i = 0; i < tempPicPaths.length; i++)
            {
                if (!containsPic(tempPicPaths[i]))
                {
                    picPaths.add(tempPicPaths[i]);
                }
            }
            showPitcure();
        }
    }

    /**
     * Opens RousterCardActivity for the tapped approver, passing the approver's usercode as the
     * StudyRouster jid.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent(this, RousterCardActivity.class);
        StudyRouster rouster = new StudyRouster();
        rouster.setJid(approvers.get(position).getUsercode());
        intent.putExtra("rouster", rouster);
        startActivity(intent);
    }

    /**
     * Whether or not the keyboard counts as shown, each layout pass of the root view while days or
     * hours has focus calls requestApprovers. That method fetches only when dataChanged is set.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        if (!isKeyboardShown())
        {
            if (daysEdit.hasFocus() || hoursEdit.hasFocus())
            {
                requestApprovers();
            }
        } else
        {
            if (daysEdit.hasFocus() || hoursEdit.hasFocus())
            {
                requestApprovers();
            }
        }
    }

    /**
     * Playback stops whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        refreshOnResume = false;
        if (audioPlayer != null)
        {
            audioPlayer.stop();
        }
    }

    /**
     * The layout listener is attached to root here, once per resume.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        refreshOnResume = true;
        root.addOnLayoutChangeListener(this);
    }

    /**
     * Stores the clip. A non-empty path shows the playback row, hides the add button and shows the
     * duration. The click handler reads mAudioPath when tapped, so it always plays the latest
     * clip. An empty path only updates the fields.
     */
    @Override
    public void recordFinish(String mAudioPath, int mAudioLong)
    {
        this.mAudioPath = mAudioPath;
        this.mAudioLong = mAudioLong;
        if (!"".equals(this.mAudioPath))
        {
            if (findViewById(R.id.play_leave_voice).getVisibility() == View.GONE)
            {
                findViewById(R.id.play_leave_voice).setVisibility(View.VISIBLE);
                findViewById(R.id.delet_voice).setVisibility(View.VISIBLE);
                addVoiceButton.setVisibility(View.GONE);
            }
            voiceTimeText.setText(Utils.formatSecond(mAudioLong));
            final ImageView audioBg = (ImageView) findViewById(R.id.feedback_audio_bg_imge);

            findViewById(R.id.play_leave_voice).setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View arg0)
                {
                    audioPlayer.startPlayTaskAduio(LeaveCreatActivity.this.mAudioPath, audioBg, "teacherAtendence");
                }
            });
        }
    }

    /**
     * 展示图片刷新
     */
    public void showPitcure()
    {
        // Expects at most four paths, one per slot. Slots holding pictures load them through Glide
        // at 100 by 100. With two pictures, slot 2 shows the add placeholder and slot 3 is hidden;
        // with four, there is no add slot.
        for (int i = 0; i < picPaths.size(); i++)
        {
            picViews[i].setVisibility(View.VISIBLE);
            Glide.with(getBaseContext()).load(picPaths.get(i)).override(100, 100).into(picViews[i]);
        }
        for (int i = picPaths.size(); i < 4; i++)
        {
            if (picPaths.size() == i)// 第一个空，去掉多余占位
            {
                picViews[i].setImageResource(R.drawable.add_pics);
                picViews[i].setVisibility(View.VISIBLE);
            } else
            {
                picViews[i].setVisibility(View.GONE);
            }
        }

    }

}
