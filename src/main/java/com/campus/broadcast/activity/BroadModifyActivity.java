/*
 * Edits an existing broadcast task received in the intent extra "task", prefilling its title,
 * repeat count (1 to 9), zone, volume, immediate or scheduled mode and, for text tasks, its
 * content. Zone picking goes through ChannelHelp and TaskInfoSetingActivity, and content editing
 * goes through ChangeTextViewContents; both return through onActivityResult into outputId or
 * content. On submit, saveModify validates the title, compares every field with the original task
 * to catch "no change", and then hands off to sendModifyToServer. When UpdataTaskToServer reports
 * 0, the new values are written into itemData, an update IBroadTaskEvent is posted on EventBus and
 * the screen closes. itemData is shared, mutable state: initView normalizes its zone and the
 * volume dialog writes its volume before anything is saved.
 */
package com.campus.broadcast.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.broadcast.BroadUtil;
import com.campus.broadcast.ChannelHelp;
import com.campus.broadcast.adapter.ExeTimeAdapter;
import com.campus.broadcast.interceptor.IBroadTaskEvent;
import com.campus.broadcast.view.BroadVolumeDialog;
import com.campus.broadcast.view.HorizontalListView;
import com.campus.broadcast.view.SelectTime;
import com.campus.conmon.AddTaskInterface;
import com.campus.conmon.Constants;
import com.campus.conmon.TaskItem;
import com.campus.conmon.UpdataTaskToServer;
import com.campus.http.okgo.OKGoEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.RegularTools;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 修改任务
 *
 */
public class BroadModifyActivity extends BaseActivity implements View.OnClickListener,
        SelectTime.TimeSelectWarningListener {
    /**
     * initView hides the date section only for 0, but saveModify and the success callback treat
     * only 1 as scheduled when building and storing a start time.
     */
    private int fromType = 0;// 0-即时，非0-定时
    /**
     * Has meaning only when the date section is shown; btn_now and btn_later toggle it, and
     * saveModify reads it to choose between the picker's time and the current time.
     */
    private boolean sendNow = true;//立即发送
    /**
     * Repeat-count choices "1" to "9", filled by init; the adapter's selected position indexes
     * this list, so position 2 yields "3".
     */
    private ArrayList<String> reftimesList = new ArrayList<String>();
    private HorizontalListView hlv_exetime = null;
    private ExeTimeAdapter exeAdapter = null;
    private RelativeLayout rl_broadzone = null;// 选择播报区域
    private TextView tv_channel = null;
    private RelativeLayout rl_broadvolume = null;// 选择播报音量
    private TextView tv_volume = null;
    private EditText et_broadtitle = null;
    private String title = "";
    private String exeTimes = "";
    private String startTime = "";
    private String outputId = "";
    private String content = "";
    private TextView btn_now = null;
    private TextView btn_later = null;
    private BroadVolumeDialog volumeDialog = null;// 音量对话框
    /**
     * Task being edited, changed in place: its zone is normalized in initView, its volume is set
     * by the dialog, its fields are overwritten on success, and the same object is posted in the
     * update event.
     */
    private TaskItem itemData = null;
    /**
     * Set once TaskInfoSetingActivity returns a zone, after which openTaskInfoSetting preselects
     * the new outputId rather than the task's own zone.
     */
    private boolean outputChosen = false;// 是否已选择发布范围
    private int type = 0;
    private Drawable checkedDraw = null;
    private Drawable unCheckedDraw = null;
    private SelectTime selectime = null;// 选择时间控件
    private LinearLayout ll_set_date = null;
    private LinearLayout ll_modify_txt = null;
    private TextView tv_contentinfo = null;
    private String dataString = "";

    /**
     * Handed to SelectTime only when the task's exec type is "2".
     */
    private String realStartTime = "";// 定时播报的时间

    /**
     * Snapshot taken before the volume dialog can overwrite itemData.volume, so saveModify can
     * still tell whether the volume changed.
     */
    private int originalVolume = 0;//用于记录音量初始大小

    /**
     * Must run before initView, because the adapter and findExeTimeIndex both read the list.
     */
    private void init() {
        for (int i = 1; i < 10; i++) {
            reftimesList.add("" + i);// 1到9
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_broad_modify_new);
        initTitleBar();
        fromType = getIntent().getIntExtra("from", 0);
        type = getIntent().getIntExtra("Type", 0);
        itemData = (TaskItem) getIntent().getSerializableExtra("task");
        // The "task" extra must be present; it is dereferenced here without a check.
        originalVolume=itemData.volume;
        dataString = getIntent().getStringExtra("mDataString");
        if (dataString == null) {
            dataString = "";
        }
        realStartTime = getIntent().getStringExtra("realStartTime");// 定时播报的时间
        init();
        initView();
    }


    /**
     * 初始化title
     */
    private void initTitleBar() {
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        ((TextView) findViewById(R.id.content_info)).setText("修改任务播报");
        TextView title_right = ((TextView) findViewById(R.id.tv_save_modify));
        title_right.setText("提交");
        title_right.setTextColor(getResources().getColor(R.color.color_blue));
        title_right.setVisibility(View.VISIBLE);
        title_right.setOnClickListener(this);
    }

    private void initView() {
        et_broadtitle = (EditText) findViewById(R.id.et_broadtitle);
        if (itemData.mTaskname != null && itemData.mTaskname.length() > 0) {
            et_broadtitle.setText(itemData.mTaskname);
        }
        hlv_exetime = (HorizontalListView) findViewById(R.id.hlv_exetime);
        exeAdapter = new ExeTimeAdapter(this, reftimesList);
        // Falls back to position 0 ("1") when the task's repeat count is not in the list.
        exeAdapter.setSelectPosition(findExeTimeIndex());
        hlv_exetime.setAdapter(exeAdapter);
        rl_broadzone = (RelativeLayout) findViewById(R.id.rl_broadzone);
        tv_channel = (TextView) findViewById(R.id.tv_channel);
        // Empty and "all" are both stored back as "all", so the later outputId.equals(mOutputid)
        // comparison sees an unchanged zone as equal.
        if ("".equals(itemData.mOutputid) || "all".equals(itemData.mOutputid)) {
            itemData.mOutputid = "all";
            tv_channel.setText("全部分区");
        } else {
            tv_channel.setText(getChannelName());
        }
        outputId = itemData.mOutputid;
        rl_broadzone.setOnClickListener(this);
        tv_channel.setOnClickListener(this);

        rl_broadvolume = (RelativeLayout) findViewById(R.id.rl_broadvolume);
        tv_volume = (TextView) findViewById(R.id.tv_volume);
        if (itemData.volume == -1) {
            tv_volume.setText("默认设备音量");
        } else {
            tv_volume.setText("" + itemData.volume);
        }
        rl_broadvolume.setOnClickListener(this);
        tv_volume.setOnClickListener(this);

        ll_set_date = (LinearLayout) findViewById(R.id.ll_set_date);
        checkedDraw = getResources().getDrawable(R.drawable.check_radio_checked_new);
        unCheckedDraw = getResources().getDrawable(R.drawable.check_radio_nor_new);
        // setCompoundDrawables draws with the drawable's existing bounds, so both icons need 54x54
        // bounds set once here before being swapped onto the buttons.
        checkedDraw.setBounds(0, 0, 54, 54);
        unCheckedDraw.setBounds(0, 0, 54, 54);
        selectime = (SelectTime) findViewById(R.id.selecttime);
        selectime.setRollBack(true);
        ScrollView scllview = (ScrollView) findViewById(R.id.scrollview);
        selectime.setViewScroll(scllview);
        selectime.setTimeSelectWarningListener(this);// 时间选择不合法时的提示
        btn_now = (TextView) findViewById(R.id.btn_now);
        btn_later = (TextView) findViewById(R.id.btn_later);
        if (fromType == 0) {// 即时播报
            ll_set_date.setVisibility(View.GONE);
            selectime.setVisibility(View.GONE);
        } else {
            ll_set_date.setVisibility(View.VISIBLE);
            // Exec type "2" starts in scheduled mode with the picker set to realStartTime; any
            // other value starts in "send now" mode.
            if ("2".equals(itemData.mExectype)) {// 定时播报
                sendNow = false;
                selectime.setVisibility(View.VISIBLE);
                selectime.setStartTime(realStartTime);// 设置时间
                btn_now.setCompoundDrawables(unCheckedDraw, null, null, null);
                btn_later.setCompoundDrawables(checkedDraw, null, null, null);
            } else {
                sendNow = true;
                selectime.setVisibility(View.GONE);
                btn_now.setCompoundDrawables(checkedDraw, null, null, null);
                btn_later.setCompoundDrawables(unCheckedDraw, null, null, null);
            }
            btn_now.setOnClickListener(this);
            btn_later.setOnClickListener(this);
        }
        btn_now.setOnClickListener(this);
        btn_later.setOnClickListener(this);

        ll_modify_txt = (LinearLayout) findViewById(R.id.ll_modifytext);
        tv_contentinfo = (TextView) findViewById(R.id.tv_contentinfo);
        // Only text tasks (mRestype "0") show their content and let it be tapped for editing; for
        // other types the row is hidden.
        if ("0".equals(itemData.mRestype)) {
            ll_modify_txt.setVisibility(View.VISIBLE);
            tv_contentinfo.setText(itemData.mTaskcontent);
            tv_contentinfo.setOnClickListener(this);
        } else {
            ll_modify_txt.setVisibility(View.GONE);
        }
    }

    private void showVolumeDialog() {
        // A new dialog is built on every open unless one is already showing; volume -1 is shown as
        // type 0 (device default), and any other value as type 1 with that level.
        if (volumeDialog == null || !volumeDialog.isShowing()) {
            volumeDialog = new BroadVolumeDialog(this);
            int defaultVolume = itemData.volume;
            int volumeType = defaultVolume == -1 ? 0 : 1;
            volumeDialog.setVolume(volumeType, defaultVolume);
            volumeDialog.setVolumeListener(new BroadVolumeDialog.VolumeListener() {
                @Override
                public void setVolume(int type, int volume) {
                    // Type 0 is stored as -1, and the value goes straight into itemData, so the
                    // screen and the change check in saveModify both see it at once.
                    if (type == 0) {//默认音量
                        volume = -1;
                    }
                    itemData.volume = volume;//同步本地数据
                    if (volume == -1) {//默认音量
                        tv_volume.setText("默认设备音量");
                    } else {//自定义音量
                        tv_volume.setText(volume + "");
                    }

                }
            });
            volumeDialog.show();
        }

    }

    /**
     * 保存修改的结果
     */
    private void saveModify() {
        // The title is checked first for empty text or emoji; only then is the no-change check
        // run, and content validation comes after that.
        title = et_broadtitle.getText().toString();
        if (title.length() == 0) {
            Toast.makeText(this, "任务标题不能为空", Toast.LENGTH_SHORT).show();
        } else if (RegularTools.isEmoji(title)) {
            Toast.makeText(this, "任务标题不能包含表情！", Toast.LENGTH_SHORT).show();
        } else {
            // Converts the adapter's selected position into the repeat-count string, for example
            // position 0 to "1".
            exeTimes = reftimesList.get(exeAdapter.getSelectPosition());
            // The format yields 14 digits, and the success callback slices characters 8 to 14 of
            // it into HH:mm:ss.
            SimpleDateFormat simple = new SimpleDateFormat("yyyyMMddHHmmss");
            boolean sameTime = false;
            if (fromType == 1) {// 定时播报
                if (!sendNow) {// 如果是定时播报
                    startTime = selectime.getSelectTime();
                } else {// 如果是即时播报
                    startTime = simple.format(new Date());
                }
                // 定时发送且选择的时间与任务原开始时间相同
                if ((startTime.equals(itemData.mPstarttime) && !sendNow)) {
                    sameTime = true;
                } else {
                    sameTime = false;
                }
            } else {
                // Non-scheduled tasks send an empty start time, and time is never treated as
                // changed.
                startTime = "";
                sameTime = true;
            }
            content = tv_contentinfo.getText().toString();
            // outputId starts as the task's zone (initView) and changes only with a new pick.
            if (itemData.mTaskname.equals(title) && itemData.mExectimes.equals(exeTimes) && sameTime
                    && itemData.mTaskcontent.equals(content) && outputId.equals(itemData.mOutputid)&&originalVolume==itemData.volume) {
                // 没有做修改
                Toast.makeText(this, R.string.wzxg, Toast.LENGTH_SHORT).show();
            } else {
                // Empty content is rejected only for text tasks, but emoji is checked for every
                // type.
                if ("0".equals(itemData.mRestype) && content.length() == 0) {
                    Toast.makeText(this, "播报内容不能为空", Toast.LENGTH_SHORT).show();
                } else if (RegularTools.isEmoji(content)) {
                    Toast.makeText(this, "播报内容不能包含表情！", Toast.LENGTH_SHORT).show();

                } else {
                    sendModifyToServer();
                }
            }

        }
    }

    /***
     * send the modify data to server
     */
    private void sendModifyToServer() {
        // The callback runs after the server exchange; for any nonzero result nothing is updated
        // and the screen stays open.
        UpdataTaskToServer updateTaskToServer = new UpdataTaskToServer(this, new AddTaskInterface() {

            @Override
            public void sendRelut(int next) {
                if (next == 0) {
                    itemData.mTaskname = title;
                    itemData.mTaskcontent = content;
                    itemData.mExectimes = exeTimes;
                    if ("0".equals(itemData.mRestype)) {
                        // Text tasks store their length as countTextUnits of the new content,
                        // matching the total sent to the server.
                        itemData.mTimelong = "" + countTextUnits(content);
                    }

                    if (fromType == 1) {
                        // Keeps only the time of day, so a start time ending in 083000 is stored
                        // as 08:30:00.
                        itemData.mPstarttime = startTime.substring(8, 10) + ":" + startTime.substring(10, 12) + ":"
                                + startTime.substring(12, 14);
                    }

                    itemData.mOutputid = outputId;
                    // getChannelName reads itemData, so mOutputid must be updated on the line
                    // before it.
                    itemData.mOutputname = getChannelName();

                    EventBus.getDefault().post(
                            new IBroadTaskEvent(itemData, IBroadTaskEvent.Status.update));
                    finish();
                }
            }

        });
        updateTaskToServer.setInfoType(fromType);
        updateTaskToServer.setType(type);
        // Text tasks send the unit count of the current content; other types send mTimelong parsed
        // as an integer.
        int total = "0".equals(itemData.mRestype) ? countTextUnits(content) : Integer.valueOf(itemData.mTimelong);
        updateTaskToServer.sendTaskToServer(itemData.mId, title, content, outputId, itemData.mTasktype, total,
                startTime, Integer.valueOf(itemData.mRestype), itemData.mResid, exeTimes,itemData.volume, false, true);

    }

    /**
     * Returns length/3 rounded up: 7 characters give 3, 6 give 2, and empty text gives 0.
     */
    private int countTextUnits(String text) {
        int count = 0;
        if (text.length() % 3 == 0) {
            count = text.length() / 3;
        } else {
            count = text.length() / 3 + 1;
        }
        return count;
    }

    /***
     * find the position of exetime
     */
    private int findExeTimeIndex() {
        // If more than one entry matches, the last one wins; if none does, the result stays 0.
        int index = 0;
        for (int i = 0; i < reftimesList.size(); i++) {
            if (reftimesList.get(i).equals(itemData.mExectimes)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * 可选择的广播分区
     */
    private void chooseChannel() {
        // Zone data is cached in Constants.mListHanHuaDatas; it is fetched only when that list is
        // empty, and channelCallback opens the picker once the fetch succeeds.
        if (Constants.mListHanHuaDatas.size() <= 0) {
            ChannelHelp channelHelp = new ChannelHelp(this);
            channelHelp.setLinkStatus(new BroadUtil(this).getLinkStatus(type)).getOutputId(
                    channelCallback);// 获取分区数据
        } else {
            openTaskInfoSetting();
        }
    }

    /**
     * The preselection is the task's zone until the user picks one; after that it is the picked
     * id, or "none" if the pick came back empty.
     */
    private void openTaskInfoSetting() {
        String pos = "";
        if (outputChosen) {
            if (outputId.length() == 0) {
                pos = "none";
            } else {
                pos = outputId;
            }
        } else {
            pos = itemData.mOutputid;
        }
        Intent it = new Intent();
        it.setClass(this, TaskInfoSetingActivity.class);
        // Request code 2 pairs with result code 2, which onActivityResult handles.
        it.putExtra("type", 2);
        it.putExtra("pos", pos);
        startActivityForResult(it, 2);
    }

    private OKGoEvent channelCallback = new OKGoEvent() {
        @Override
        public void onStart(Object t) {
        }

        @Override
        public void onNetError(Object msg) {
            Toast.makeText(BroadModifyActivity.this, "获取分区信息失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(Object msg) {
            Toast.makeText(BroadModifyActivity.this, "获取分区信息失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(Object obj) {
            // A successful fetch can still leave the list empty, and then no picker is opened.
            if (Constants.mListHanHuaDatas.size() == 0) {
                Toast.makeText(BroadModifyActivity.this, "暂无分区可选", Toast.LENGTH_SHORT).show();
            } else {
                openTaskInfoSetting();
            }
        }
    };

    @Override
    public void onClick(View v) {
        Intent it;
        switch (v.getId()) {
            case R.id.left_back_layout:
                finish();
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.rl_broadzone://选择分区
                chooseChannel();
                break;
            case R.id.tv_channel://选择分区
                chooseChannel();
                break;
            case R.id.rl_broadvolume://音量选择对话框
                showVolumeDialog();
                break;
            case R.id.tv_volume://音量选择对话框
                showVolumeDialog();
                break;
            case R.id.btn_now:// 定时播报方法中的立即播报
                // Toggles happen only on an actual change, so repeated taps on the same button do
                // nothing.
                if (!sendNow) {
                    sendNow = true;
                    updataButton();
                }
                break;
            case R.id.btn_later:
                if (sendNow) {// 定时播报方式下的定时发送
                    sendNow = false;
                    updataButton();
                }
                break;

            case R.id.tv_contentinfo:
                // content stays empty until the first save attempt or edit, so the editor is
                // seeded from the task's stored content.
                if (content.length() == 0) {
                    content = itemData.mTaskcontent;
                }
                it = new Intent(this, ChangeTextViewContents.class);
                // Mode 3 makes ChangeTextViewContents edit broadcast content; it answers with
                // result code 103 and the "content" extra.
                it.putExtra("type", 3);
                it.putExtra("contents", content);
                startActivityForResult(it, 3);
                break;
            case R.id.tv_save_modify:
                saveModify();
                break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A zone result replaces outputId and the shown name, but not itemData, which changes only
        // after the server accepts the update.
        if (requestCode == 2 && resultCode == 2) {
            outputChosen = true;
            outputId = data.getStringExtra("data");
            String name = data.getStringExtra("name");
            tv_channel.setText(name);
        } else if (requestCode == 3 && resultCode == 103) {
            content = data.getStringExtra("content");
            tv_contentinfo.setText(content);
        }
    }

    /***
     * 根据选择状态更新UI
     */
    private void updataButton() {
        // Shows the time picker only in scheduled mode and moves the checked icon to the matching
        // button.
        if (sendNow) {
            selectime.setVisibility(View.GONE);
            btn_now.setCompoundDrawables(checkedDraw, null, null, null);
            btn_later.setCompoundDrawables(unCheckedDraw, null, null, null);
        } else {
            selectime.setVisibility(View.VISIBLE);
            btn_now.setCompoundDrawables(unCheckedDraw, null, null, null);
            btn_later.setCompoundDrawables(checkedDraw, null, null, null);
        }
    }

    /**
     * 获得分区名称
     */
    private String getChannelName() {
        // The name comes from itemData's zone, so it reflects the picked zone only after the
        // success callback has copied outputId into it.
        ChannelHelp channelHelp = new ChannelHelp(this);
        return channelHelp.getTaskAreaName(itemData);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void TimeSelectWarning(String message) {
        Toast.makeText(BroadModifyActivity.this, "时间选择不合法，自动回滚到上次选择时间", Toast.LENGTH_SHORT).show();

    }

}
