/*
 * Shows the notification messages exchanged with one sender, whose jid comes from the "ID" extra.
 * onCreate reads that conversation from the notify-message database into the shared messages list,
 * and MessagesListAdapter draws each entry with its read state, send state, time label and
 * thumbnail. New rows arrive through onUiChange from chat events, and older rows are prepended by
 * the pull-to-refresh handler. A popup switches filterMode, which the adapter checks on every
 * bind. The activity writes the open jid to KernerHouse in onResume and clears it in onStop, on
 * back and in onDestroy, so a second launch for the same jid can detect the open one.
 */
package com.mx.garrano.notify;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.WebviewActivity;
import com.campus.pattern.UnlockGesturePasswordActivity;
import com.mx.garrano.Interceptor.IChatEvent;
import com.mx.garrano.Interceptor.IChatEvent.eMsgType;
import com.mx.garrano.Interceptor.IMessageEvent;
import com.mx.garrano.Interceptor.IMessageEvent.eMsgExecution;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.activity.MainTabActivity;
import com.mx.garrano.asynctask.EncodeSendMessageThread;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.RefreshableView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 二级消息对话UI
 */
public class LevelUpNotifyChatActivity extends BaseActivity implements
        OnClickListener, com.mx.garrano.view.RefreshableView.RefreshListener {
    /**
     * Jid of the conversation partner, taken from the "ID" extra; it keys every database query and
     * event filter in this screen.
     */
    private String otherJid;
    /**
     * Display name from the "NAME" extra; the title uses it only when no roster row is found, and
     * the compose button always passes it as the recipient name.
     */
    private String chatName;
    private ListView listView;
    private MessagesListAdapter adapter;
    /**
     * Created in onCreate for otherJid and closed in onDestroy; onDestroy only resets the
     * KernerHouse flags when this was created.
     */
    private LevelUpNotifyChatControl chatControl;
    private Button  addNotifyButton;
    /**
     * Built in onCreate with the person placeholder for the header image, then replaced on every
     * adapter bind with the notify placeholder options.
     */
    public DisplayImageOptions options;
    private TextView titleText;
    private ImageView rousterCard;
    private RefreshableView refreshableView;
    private PopupWindow filterPopup;
    private View filterPopupView;
    private TextView redFilterButton;
    private TextView notRedFilterButton;
    private TextView yourselfFilterButton;
    private TextView allFilterButton;

    /**
     * Backing list for the adapter, shared by loadData, the refresh handler, onUiChange and the
     * delete action; every change here must be followed by notifyDataSetChanged.
     */
    private List<StudyMessage> messages = new ArrayList<StudyMessage>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Clearing the open-chat jid before finishing lets a later launch for this same
                // jid pass the duplicate check in onCreate.
                KernerHouse.instance().setChatFromJid("");
                // When no other app UI is shown, the main tab screen is started first so that back
                // does not leave the app with nothing open.
                if (!StudyApplication.mIsUiShow) {
                    startActivity(new Intent(this, MainTabActivity.class));
                }
                finish();
                break;
            case R.id.roustercard:
                // Looks up the sender's roster row by type 4 and otherJid; without it the card
                // screen has nothing to show, so a toast is shown and the click ends.
                StudyRouster studyRouster = DBManager.Instance(
                        LevelUpNotifyChatActivity.this).getRousterDb()
                        .queryByTypeandJid(4,
                                otherJid);
                if(studyRouster==null){
                    Toast.makeText(this, R.string.failed_to_load_pubsub, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(LevelUpNotifyChatActivity.this,
                        NotifyCardActivity.class);
                intent.putExtra("rouster", studyRouster);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            // Each of the four filter buttons marks itself black and the other three white, sets
            // filterMode, and redraws the list; rows are not removed, the adapter hides the ones
            // that do not match.
            case R.id.all_filter_btn:
                allFilterButton.setTextColor(Color.BLACK);
                notRedFilterButton.setTextColor(Color.WHITE);
                yourselfFilterButton.setTextColor(Color.WHITE);
                redFilterButton.setTextColor(Color.WHITE);
                filterMode = FILTER_ALL;
                adapter.notifyDataSetChanged();
                filterPopup.dismiss();
                break;
            case R.id.reded_filter_btn:
                redFilterButton.setTextColor(Color.BLACK);
                notRedFilterButton.setTextColor(Color.WHITE);
                yourselfFilterButton.setTextColor(Color.WHITE);
                allFilterButton.setTextColor(Color.WHITE);
                filterMode = FILTER_READ;
                adapter.notifyDataSetChanged();
                filterPopup.dismiss();
                break;
            case R.id.notred_filter_btn:
                notRedFilterButton.setTextColor(Color.BLACK);
                redFilterButton.setTextColor(Color.WHITE);
                yourselfFilterButton.setTextColor(Color.WHITE);
                allFilterButton.setTextColor(Color.WHITE);
                filterMode = FILTER_UNREAD;
                adapter.notifyDataSetChanged();
                filterPopup.dismiss();
                break;
            case R.id.yourself_filter_btn:
                yourselfFilterButton.setTextColor(Color.BLACK);
                notRedFilterButton.setTextColor(Color.WHITE);
                redFilterButton.setTextColor(Color.WHITE);
                allFilterButton.setTextColor(Color.WHITE);
                filterMode = FILTER_SELF;
                adapter.notifyDataSetChanged();
                filterPopup.dismiss();
                break;
            case R.id.data_filter:
                toggleFilterPopup(v);
                break;
            // Prefills a new message addressed to this conversation, with the sender jid from the
            // stored account name, and hands it to the compose screen.
            case R.id.addnotify:
                StudyMessage studyMessage = new StudyMessage();
                String myJID = PreferencesUtils.getSharePreStr(
                        LevelUpNotifyChatActivity.this,
                        "account_username").trim();
                studyMessage.setToJid(otherJid);
                studyMessage.setToName(chatName);
                studyMessage.setFromJID(myJID);
                // Level 1 is set both on the message and in the "level" extra.
                studyMessage.setLevel(1);
                Intent intent1 = new Intent();
                intent1.putExtra("type", 1);
                intent1.putExtra("level", 1);// 二级消息
                intent1.putExtra("notifymessage", studyMessage);
                intent1.setClass(this, MoreFormatActivity.class);
                startActivity(intent1);
                break;
        }
    }

    /**
     * Filter codes compared by the adapter on each bind; filterMode starts at FILTER_ALL so every
     * row is visible until a filter button is chosen.
     */
    private int FILTER_READ = 0x00;
    private int FILTER_UNREAD = 0x01;
    private int FILTER_SELF = 0x02;
    private int FILTER_ALL = 0x03;
    private int filterMode = FILTER_ALL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Utils.initSystemBar(this,false);
        setContentView(R.layout.activity_levelup_notify_chat);
        super.onCreate(savedInstanceState);

        // Header image options: the person placeholder shows while loading, for an empty URL and
        // on failure, with corners rounded by 8.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.btn_person_nor)
                .showImageForEmptyUri(R.drawable.btn_person_nor)
                .showImageOnFail(R.drawable.btn_person_nor).cacheInMemory(true)
                .cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(8))
                .build();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // otherJid must be read before the duplicate check below, which compares it with the jid
        // that onResume of an open instance recorded.
        otherJid = getIntent().getStringExtra("ID");

        String from = KernerHouse.instance().getChatFromJid();
        // Another instance for the same jid is already marked open, so this one closes at once
        // instead of showing a second copy.
        if (from != null && from.equals(otherJid)) {
            this.finish();
            return;
        }
        StudyRouster studyRouster = DBManager
                .Instance(LevelUpNotifyChatActivity.this).getRousterDb()
                .queryByTypeandJid(4, otherJid);
        // The bottom bar is hidden only when a roster row exists and it is not role "2" with level
        // 1; with no roster row, or with role "2" at level 1, the bar stays visible.
        boolean isVisibility = false;
        if (studyRouster != null) {
            if ("2".equals(studyRouster.getROLE()) && studyRouster.getLevel() == 1) {
                isVisibility = false;
            }else{
                isVisibility = true;
            }
        }
        if (isVisibility) {
            findViewById(R.id.linear).setVisibility(View.GONE);
        }
        filterPopupView = getLayoutInflater().inflate(
                R.layout.notify_operation_batch, null);
        // The popup is not focusable when built, but setFocusable(true) below overrides that; the
        // empty BitmapDrawable background together with outside-touchable lets a tap outside
        // dismiss it.
        filterPopup = new PopupWindow(filterPopupView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, false);
        filterPopup.setBackgroundDrawable(new BitmapDrawable());
        filterPopup.setOutsideTouchable(true);
        filterPopup.setFocusable(true);
        // All four filter buttons live in the popup layout, so they are found on filterPopupView,
        // not on the activity view.
        redFilterButton = (TextView) filterPopupView
                .findViewById(R.id.reded_filter_btn);
        redFilterButton.setOnClickListener(this);
        notRedFilterButton = (TextView) filterPopupView
                .findViewById(R.id.notred_filter_btn);
        notRedFilterButton.setOnClickListener(this);
        yourselfFilterButton = (TextView) filterPopupView
                .findViewById(R.id.yourself_filter_btn);
        yourselfFilterButton.setOnClickListener(this);
        allFilterButton = (TextView) filterPopupView
                .findViewById(R.id.all_filter_btn);
        allFilterButton.setOnClickListener(this);
        findViewById(R.id.data_filter).setOnClickListener(this);

        KernerHouse.instance().setKeyHomeDown(false);
        KernerHouse.instance().addActivity(this);
        chatName = getIntent().getStringExtra("NAME");

        // The control object needs otherJid, so it is created only after the extra has been read.
        chatControl = new LevelUpNotifyChatControl(otherJid, this);

        refreshableView = (RefreshableView) findViewById(R.id.refresh_root);
        refreshableView.setRefreshListener(this);
        listView = (ListView) findViewById(R.id.list);
        listView.setDivider(null);
        listView.setSelector(android.R.color.transparent);
        // The adapter reads the shared messages list directly, so it can be set before loadData
        // fills the list.
        adapter = new MessagesListAdapter();
        listView.setAdapter(adapter);

        rousterCard = (ImageView) findViewById(R.id.roustercard);
        rousterCard.setOnClickListener(this);

        if (studyRouster != null) {
            ImageLoader.getInstance().displayImage(studyRouster.getHeadUrl(),
                    rousterCard, options);
        }
        addNotifyButton = (Button) findViewById(R.id.addnotify);
        titleText = (TextView) findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(this);

        addNotifyButton.setOnClickListener(this);

        // A roster nickname takes precedence over the passed name.
        if (studyRouster != null) {
            titleText.setText(studyRouster.getNickName());
        } else {
            titleText.setText(chatName);
        }

        // The list is filled before the delayed scroll below, so the 100 ms post moves to the end
        // of rows that already exist.
        loadData();
        handler.postDelayed(scrollToBottom, 100L);
    }

    /**
     * Binds one StudyMessage per row from the shared list; getItem and getItemId are not used by
     * the row logic, which indexes messages directly.
     */
    public class MessagesListAdapter extends BaseAdapter {
        public int getCount() {
            return messages.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // New rows inflate the layout once and cache their child views in a ViewHolder tag;
            // recycled rows reuse that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(LevelUpNotifyChatActivity.this)
                        .inflate(R.layout.levelup_notify_item, null);
                holder = new ViewHolder();
                holder.headImageView = (ImageView) convertView
                        .findViewById(R.id.photo_image);
                holder.titleTextView = (TextView) convertView
                        .findViewById(R.id.title);
                holder.textContexTextView = (TextView) convertView
                        .findViewById(R.id.text_content);
                holder.notifyUrLayout = (RelativeLayout) convertView
                        .findViewById(R.id.notify_url);
                holder.status = (ImageView) convertView
                        .findViewById(R.id.status);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
                holder.progressBar = (ProgressBar) convertView
                        .findViewById(R.id.progress);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final StudyMessage chatMessage = messages.get(position);

            // Rows that fail the active filter keep their slot in the list but hide both inner
            // layouts and return early; the matching branch sets the layouts visible again because
            // a recycled view may arrive hidden from an earlier bind.
            if (filterMode == FILTER_READ) {
                // FILTER_READ keeps notifyStatus 1, FILTER_UNREAD keeps notifyStatus 0, and
                // FILTER_SELF keeps role 0.
                if (chatMessage.getNotifyStatus() != 1) {
                    convertView.findViewById(R.id.relativelayout).setVisibility(
                            View.GONE);
                    convertView.findViewById(R.id.relative).setVisibility(View.GONE);
                    return convertView;
                } else {
                    convertView.findViewById(R.id.relativelayout).setVisibility(
                            View.VISIBLE);
                    convertView.findViewById(R.id.relative)
                            .setVisibility(View.VISIBLE);
                }
            } else if (filterMode == FILTER_UNREAD) {
                if (chatMessage.getNotifyStatus() != 0) {
                    convertView.findViewById(R.id.relativelayout).setVisibility(
                            View.GONE);
                    convertView.findViewById(R.id.relative).setVisibility(View.GONE);
                    return convertView;
                } else {
                    convertView.findViewById(R.id.relativelayout).setVisibility(
                            View.VISIBLE);
                    convertView.findViewById(R.id.relative)
                            .setVisibility(View.VISIBLE);
                }
            } else if (filterMode == FILTER_SELF) {
                if (chatMessage.getRole() != 0) {
                    convertView.findViewById(R.id.relativelayout).setVisibility(
                            View.GONE);
                    convertView.findViewById(R.id.relative).setVisibility(View.GONE);
                    return convertView;
                } else {
                    convertView.findViewById(R.id.relativelayout).setVisibility(
                            View.VISIBLE);
                    convertView.findViewById(R.id.relative)
                            .setVisibility(View.VISIBLE);
                }
            } else if (filterMode == FILTER_ALL) {
                convertView.findViewById(R.id.relativelayout).setVisibility(
                        View.VISIBLE);
                convertView.findViewById(R.id.relative).setVisibility(View.VISIBLE);
            }

            // Status 2 shows the resend icon, and status 3 shows the progress bar.
            if (chatMessage.getSatus() == 2) {
                holder.send_status.setVisibility(View.VISIBLE);
            } else if (chatMessage.getSatus() == 3 && System.currentTimeMillis() - chatMessage.getDate() > 10 * 60 * 1000) {
                // A message still at status 3 more than 10 minutes (10 * 60 * 1000 = 600000 ms)
                // after its date is moved to status 2 and saved, so it shows the resend icon
                // instead of spinning. For example, a status-3 message dated 700000 ms ago is
                // switched.
                chatMessage.setStatus(2);
                DBManager.Instance(LevelUpNotifyChatActivity.this)
                        .getNotifyMessageDb()
                        .updateOneNotifyMessage(chatMessage);
                holder.send_status.setVisibility(View.VISIBLE);
            } else {
                holder.send_status.setVisibility(View.GONE);
            }

            // This check runs after the timeout branch above, so a message just moved to status 2
            // no longer shows the progress bar.
            if (chatMessage.getSatus() == 3) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }

            // Messages from other senders show the unread dot until notifyStatus is 1. Messages
            // sent by this account are forced to read and saved on every bind, so they never show
            // the dot.
            if (!chatMessage.getFromJID().equals(
                    PreferencesUtils.getSharePreStr(
                            LevelUpNotifyChatActivity.this,
                            "account_username"))) {
                if (chatMessage.getNotifyStatus() == 1) {
                    holder.status.setVisibility(View.GONE);
                } else {
                    holder.status.setVisibility(View.VISIBLE);
                }
            } else {
                chatMessage.setNotifyStatus(1);
                DBManager.Instance(LevelUpNotifyChatActivity.this)
                        .getNotifyMessageDb()
                        .updateOneNotifyMessage(chatMessage);
                holder.status.setVisibility(View.GONE);
            }
            // Resending fills in this account's name and head image from its roster row (found
            // with type 5), marks the message in flight with status 3, and starts the send thread;
            // without that roster row only a toast is shown.
            holder.send_status.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String myName = PreferencesUtils.getSharePreStr(LevelUpNotifyChatActivity.this,
                            "account_username");
                    StudyRouster studyRouster = DBManager.Instance(LevelUpNotifyChatActivity.this).getRousterDb().queryByPtotypeandJid(5, myName);
                    if (studyRouster != null) {
                        chatMessage.setFromImageURL(studyRouster.getHeadUrl());
                        chatMessage.setFromName(studyRouster.getNickName());
                        chatMessage.setStatus(3);
                        new EncodeSendMessageThread(LevelUpNotifyChatActivity.this, chatMessage, 1).excueThread();
                    } else {
                        Toast.makeText(LevelUpNotifyChatActivity.this, R.string.failed_to_load_my_info, Toast.LENGTH_SHORT).show();
                    }

                }
            });
            holder.titleTextView.setText(chatMessage.getMessageTitle());
            // The body is rendered as HTML, so markup in the text content appears styled instead
            // of as raw tags.
            holder.textContexTextView.setText(Html.fromHtml(chatMessage
                    .getTextContent())); // 设置内容

            // Formatters are created per bind, in the default time zone and locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            SimpleDateFormat sdfYMD = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdfx = new SimpleDateFormat(" HH:mm");
            Date msdata = new Date(chatMessage.getDate());
            Date nowData = new Date();

            // The time label is hidden when the previous row is on the same day and the
            // whole-minute gap is under 2. The integer division rounds down, so 10:00:00 and
            // 10:01:59 differ by 119000 ms, which gives 1 and hides the label, while a gap of
            // exactly 120000 ms gives 2 and shows it. The first row always shows its time.
            if ((position - 1) >= 0) {
                Date creatdata = new Date(messages.get(position - 1).getDate());
                if (sdfYMD.format(msdata).equals(sdfYMD.format(creatdata))) {
                    if (Math.abs(chatMessage.getDate()
                            - messages.get(position - 1).getDate())
                            / (1000 * 60) < 2) {
                        holder.time.setVisibility(View.GONE);
                    } else {
                        holder.time.setVisibility(View.VISIBLE);
                    }

                } else {
                    holder.time.setVisibility(View.VISIBLE);
                }
            } else {
                holder.time.setVisibility(View.VISIBLE);
            }

            // Today gives " HH:mm". A date outside the current week gives the full date and time.
            // A date earlier this week gives the weekday name plus the time.
            if (sdfYMD.format(nowData).equals(sdfYMD.format(msdata))) {
                holder.time.setText(sdfx.format(msdata));
            } else if (!isSameWeek(nowData, msdata)) {
                holder.time.setText(sdf.format(msdata));
            } else if (isSameWeek(nowData, msdata)) {
                holder.time.setText(getWeekdayName(msdata) + " "
                        + sdfx.format(msdata));
            }

            // Tapping a row opens its link in the web view. Own messages (role 0) that are not at
            // status 1 or 0 are blocked instead: status 3 asks the user to wait, status 2 reports
            // a send failure, and any other such status does nothing.
            holder.notifyUrLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatMessage.getSatus() != 1
                            && chatMessage.getRole() == 0) {
                        if (chatMessage.getSatus() == 3) {// 没发成功、发送中的
                            Toast.makeText(LevelUpNotifyChatActivity.this, R.string.later_to_read, Toast.LENGTH_SHORT).show();
                        } else if (chatMessage.getSatus() == 2) {
                            Toast.makeText(LevelUpNotifyChatActivity.this, R.string.failed_to_send, Toast.LENGTH_SHORT).show();
                        }
                        return;
                    } else if (chatMessage.getSatus() == 1
                            || chatMessage.getSatus() == 0) {
                        // 隐藏 未读、已读状态
                        View view = (View) v.getParent();
                        // The status dot sits in the tapped view's parent, so it is hidden there
                        // immediately while the read state is saved to the database.
                        view.findViewById(R.id.status)
                                .setVisibility(View.GONE);
                        // 设置已读已读
                        chatMessage.setNotifyStatus(1);
                        DBManager.Instance(LevelUpNotifyChatActivity.this)
                                .getNotifyMessageDb()
                                .updateOneNotifyMessage(chatMessage);

                        Intent intent;
                        intent = new Intent(LevelUpNotifyChatActivity.this,
                                WebviewActivity.class);
                        intent.putExtra("title", getResources().getString(R.string.details));

                        String url = chatMessage.getNotifyUrl();
                        // For links that carry "&messagefrom=rms" and "rmsCode=", the value after
                        // "rmsCode=" up to the next "&" or the end is passed as the resource id. For example, in
                        // "a?rmsCode=X9&messagefrom=rms" the 8 characters of "rmsCode=" are
                        // skipped and "X9" is extracted.
                        if (url.contains("&messagefrom=rms") && url.contains("rmsCode=")) {
                            // The 8 added to the index skips the characters of "rmsCode=".
                            int firstPos = url.indexOf("rmsCode=") + 8;
                            // The search for "&" starts at "rmsCode=" so that an ampersand earlier
                            // in the URL is not taken as the end.
                            int lastPos = url.indexOf("&",
                                    url.indexOf("rmsCode="));
                            if (lastPos < 0) {
                                lastPos = url.length();
                            }
                            intent.putExtra("resid",
                                    url.substring(firstPos, lastPos));
                            intent.putExtra("restitle",
                                    chatMessage.getMessageTitle());
                        }

                        // "ISMYSELF" tells the web view whether the current account sent this
                        // message.
                        if (chatMessage.getFromJID().equals(
                                PreferencesUtils.getSharePreStr(
                                        LevelUpNotifyChatActivity.this,
                                        "account_username"))) {
                            intent.putExtra("ISMYSELF", true);
                        } else {
                            intent.putExtra("ISMYSELF", false);
                        }

                        intent.putExtra("url", url);
                        intent.putExtra("canComplaint", true);
                        startActivity(intent);
                    }
                }
            });

            // A long press hands the bound message to the dialog through the view's tag, because
            // the dialog only receives the view.
            holder.notifyUrLayout
                    .setOnLongClickListener(new OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            v.setTag(chatMessage);
                            showItemLongClickDialog(v);
                            // Returning true consumes the long press, so no click follows it.
                            return true;
                        }
                    });

            // These options replace the activity-wide options field, so any later use of that
            // field gets the notify placeholder.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.notify_default)
                    .showImageForEmptyUri(R.drawable.notify_default)
                    .showImageOnFail(R.drawable.notify_default)
                    .cacheInMemory(true).cacheOnDisc(true)
                    .displayer(new RoundedBitmapDisplayer(8)).build();
            Bitmap bitmap = null;
            // split(";") on an empty string still returns one empty element, so imgUrl always has
            // at least one entry and imgUrl[0] is safe to read.
            String[] imgUrl = chatMessage.getImgContent().split(";");
            // Role 1 messages carry an inline thumbnail string. The part after the first comma of
            // its first ";" segment is decoded, for example "x,DATA;..." decodes DATA. Other roles
            // decode imgUrl[0] as a local file.
            if (chatMessage.getRole() == 1) {
                if (chatMessage.getSmallBitmap().length() > 0
                        && chatMessage.getSmallBitmap().split(";").length >= 1
                        && chatMessage.getSmallBitmap().split(";")[0].split(",").length > 1) {

                    bitmap = Tools
                            .stringtoBitmap(chatMessage.getSmallBitmap()
                                    .split(";")[0].split(",")[1]);
                }
            } else {
                if (imgUrl.length > 0) {
                    bitmap = decodeSampledBitmap(imgUrl[0], 2);
                }
            }

            // When neither decode produced a bitmap, the image loader fetches imgUrl[0] with the
            // notify placeholder; a decoded bitmap is drawn directly with corners rounded by 8.
            if (bitmap == null) {
                if (imgUrl.length > 0) {
                    ImageLoader.getInstance().displayImage(imgUrl[0],
                            holder.headImageView, options);
                }
            } else {
                holder.headImageView.setImageBitmap(ImageTools.toRoundCorner(
                        bitmap, 8, 0));
            }

            return convertView;
        }
    }

    /**
     * Cache of one row's child views, stored as the row view's tag so recycled rows skip repeated
     * findViewById calls.
     */
    public final class ViewHolder {
        public ImageView headImageView;
        public TextView titleTextView;
        public TextView textContexTextView;
        public RelativeLayout notifyUrLayout;
        public ImageView status;
        public TextView time;
        public ProgressBar progressBar;
        public ImageView send_status;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Errors while closing are swallowed so that teardown always completes.
        try {
            if (chatControl != null) {
                chatControl.close();
                KernerHouse.instance().setKeyHomeDown(false);
                KernerHouse.instance().setChatFromJid("");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRefresh(RefreshableView view) {
        // The refresh is not run at once: message 1 is delivered to refreshHandler 2000 ms later,
        // which loads older rows and ends the spinner.
        refreshHandler.sendEmptyMessageDelayed(1, 2000);
    }

    @Override
    protected void onResume() {
        // The gesture-lock screen state is read before super.onResume runs.
        isActive = UnlockGesturePasswordActivity.isOnScreen;
        super.onResume();
        KernerHouse.instance().setKeyHomeDown(false);
        // Recording otherJid here is what a second launch for the same jid checks in onCreate;
        // onStop clears it again.
        KernerHouse.instance().setChatFromJid(otherJid);
    }

    /**
     * Decodes a local image file scaled down by its height. The first pass reads only the size,
     * then inSampleSize = height / (100 * sampleSize), with at least 1. With sampleSize 2, a 1000
     * px tall file gives 1000 / 200 = 5, and a 150 px file gives 0, which becomes 1.
     */
    private Bitmap decodeSampledBitmap(String filepath, double sampleSize) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, options);
        int inSampleSize = (int) ((float) options.outHeight / (float) (100 * sampleSize));
        options.inSampleSize = inSampleSize <= 1 ? 1 : inSampleSize;
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving the thumbnail's
        // memory.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(filepath, options);
    }

    @Override
    protected void onStop() {
        KernerHouse.instance().setChatFromJid("");
        KernerHouse.instance().setKeyHomeDown(false);
        super.onStop();
    }

    /**
     * Applies chat events to the list. Received batches add only messages whose toJid equals
     * otherJid. A send start adds the message unless its id is already listed, so a resent message
     * is not duplicated. Every other event type only redraws the rows.
     */
    public void onUiChange(IChatEvent chatEvent) {
        if (chatEvent.getType() == eMsgType.on_receive) {
            List<StudyMessage> messages = chatEvent.getMessagesList();
            if (messages != null && messages.size() != 0) {
                for (int i = 0; i < messages.size(); i++) {
                    StudyMessage messagesTemp = messages.get(i);
                    if (messagesTemp.getToJid().equals(otherJid)) {
                        this.messages.add(messagesTemp);
                    }
                }
                adapter.notifyDataSetChanged();
                // Selecting the position equal to the size scrolls past the last row, so the list
                // shows the newest entry.
                listView.setSelection(this.messages.size());
            }
        } else if (chatEvent.getType() == eMsgType.on_send_start) {
            StudyMessage message = chatEvent.getMessage();
            if (message != null) {
                int index = findMessageById(message.getId());
                if (index == -1) {
                    this.messages.add(message);
                }
                adapter.notifyDataSetChanged();
                listView.setSelection(this.messages.size());
            }
        } else if (chatEvent.getType() == eMsgType.on_send_fail) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear scan that keeps overwriting the index, so with duplicate ids it returns the last
     * match; it returns -1 when none match or the list is empty.
     */
    public int findMessageById(String id) {
        int index = -1;
        for (int i = 0; i < messages.size(); i++) {
            StudyMessage message = messages.get(i);
            if (message.getId().equals(id)) {
                index = i;
            }
        }
        return index;

    }

    /**
     * Reloads the conversation. It clears the list, marks the group's messages with status 1 in
     * the database, queries using the list view's row count, posts an on_read event for otherJid,
     * and finally reverses the list.
     */
    public void loadData() {
        messages.clear();
        DBManager
                .Instance(LevelUpNotifyChatActivity.this)
                .getNotifyMessageDb()
                .updateMessageStatusByGroupJid(1,
                        otherJid);
        DBManager.Instance(LevelUpNotifyChatActivity.this)
                .getNotifyMessageDb()
                .queryChatMessageListByOtherJid(messages, otherJid,
                        listView.getCount());
        EventBus.getDefault().post(
                new IMessageEvent(otherJid, eMsgExecution.on_read));
        // Reversal puts the rows in the opposite order to the query result. The refresh handler
        // prepends each older row at index 0, which also reverses its batch, so both paths give
        // the same ordering.
        Collections.reverse(messages);
    }

    /**
     * Passes the list view's pixel bottom as a position, a value normally larger than the row
     * count, which selects toward the end of the list.
     */
    private Runnable scrollToBottom = new Runnable() {
        @Override
        public void run() {
            listView.setSelection(listView.getBottom());
        }
    };

    /**
     * Runs scrollToBottom on the main thread after the 100 ms delay posted in onCreate.
     */
    private final Handler handler = new Handler();

    /**
     * Maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, to a localized weekday
     * string; Monday is the fallback.
     */
    private String getWeekdayName(Date date) {
        String str = getResources().getString(R.string.monday);
        SimpleDateFormat dateFm = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        if (cal.get(Calendar.DAY_OF_WEEK) == 1) {
            str = getResources().getString(R.string.sunday);
        }
        if (cal.get(Calendar.DAY_OF_WEEK) == 2) {
            str = getResources().getString(R.string.monday);
        }
        if (cal.get(Calendar.DAY_OF_WEEK) == 3) {
            str = getResources().getString(R.string.tuesday);
        }
        if (cal.get(Calendar.DAY_OF_WEEK) == 4) {
            str = getResources().getString(R.string.wedenday);
        }
        if (cal.get(Calendar.DAY_OF_WEEK) == 5) {
            str = getResources().getString(R.string.thursday);
        }
        if (cal.get(Calendar.DAY_OF_WEEK) == 6) {
            str = getResources().getString(R.string.friday);
        }
        if (cal.get(Calendar.DAY_OF_WEEK) == 7) {
            str = getResources().getString(R.string.saturday);
        }
        return str;
    }

    /**
     * Compares WEEK_OF_YEAR within the same year and allows one extra case across a year boundary:
     * the earlier date must fall in December. A late-December date whose week number has already
     * rolled over to the next year's first week then matches early January. Null input returns
     * false.
     */
    public static boolean isSameWeek(Date date1, Date date2) {
        boolean result = false;
        if (date1 != null && date2 != null) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date1);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(date2);
            int subYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);
            if (subYear == 0) {
                if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2
                        .get(Calendar.WEEK_OF_YEAR)) {
                    result = true;
                }
            } else if (subYear == 1 && 11 == cal2.get(Calendar.MONTH)) {
                if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2
                        .get(Calendar.WEEK_OF_YEAR)) {
                    result = true;
                }
            } else if (subYear == -1 && cal1.get(Calendar.MONTH) == 11) {
                if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2
                        .get(Calendar.WEEK_OF_YEAR)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Toggles the filter popup. The popup is measured first so its width is known, then placed
     * against the screen's right edge less 10 px, just under the anchor. For example, a 1080 px
     * screen and a 300 px popup give x = 770.
     */
    private void toggleFilterPopup(View anchor) {
        try {
            if (filterPopup.isShowing()) {
                filterPopup.dismiss();
            } else {
                int width = DeviceUtils.getScreenWidth(LevelUpNotifyChatActivity.this);
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);

                // Measuring with 0 and 0 (unspecified) gives the popup its natural wrap-content
                // width before it has ever been shown.
                filterPopupView.measure(0, 0);
                int realWidth = filterPopupView.getMeasuredWidth();
                int x = width - realWidth - 10;
                int y = location[1] + anchor.getHeight();
                filterPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles the delayed pull-to-refresh. It ends the spinner, queries older rows using the
     * current list size, and inserts each one at index 0 above the existing rows.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshableView.finishRefresh();
            List<StudyMessage> tempMessages = new ArrayList<StudyMessage>();
            DBManager.Instance(LevelUpNotifyChatActivity.this)
                    .getNotifyMessageDb()
                    .queryChatMessageListByOtherJid(tempMessages, otherJid, messages.size());
            for (int i = 0; i < tempMessages.size(); i++) {
                StudyMessage studyMessage = tempMessages.get(i);
                messages.add(0, studyMessage);
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Message that the long-press dialog acts on, replaced from the pressed view's tag each time
     * the dialog opens.
     */
    StudyMessage selectedMessage = new StudyMessage();

    private void showItemLongClickDialog(View anchor) {
        selectedMessage = (StudyMessage) anchor.getTag();

        final LayoutInflater inflater = getLayoutInflater();

        View layout = inflater
                .inflate(R.layout.item_long_click, null);
        // Builds a dialog with a title, a delete action and a view-original action; it can be
        // dismissed by back or by tapping outside.
        final Dialog dialog = new Dialog(this, R.style.alertdialog_theme);

        dialog.setContentView(layout);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        TextView title = (TextView) layout.findViewById(R.id.title);
        TextView del = (TextView) layout.findViewById(R.id.textView1);
        TextView see = (TextView) layout.findViewById(R.id.textView2);
        title.setText(R.string.notify_delet_title);
        see.setText(R.string.to_see_the_original);
        del.setText(R.string.del_btn);

        // Viewing from the dialog follows the same rules as tapping the row: own unsent or sending
        // messages show a toast, and status 1 or 0 marks the message read and opens its link. The
        // dialog is dismissed on every path.
        see.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedMessage.getSatus() != 1
                        && selectedMessage.getRole() == 0) {
                    if (selectedMessage.getSatus() == 3) {// 没发成功、发送中的
                        Toast.makeText(LevelUpNotifyChatActivity.this, R.string.later_to_read, Toast.LENGTH_SHORT).show();
                    }else if (selectedMessage.getSatus() == 2){
                        Toast.makeText(LevelUpNotifyChatActivity.this, R.string.failed_to_send, Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                    return;
                } else if (selectedMessage.getSatus() == 1
                        || selectedMessage.getSatus() == 0) {
                    // 隐藏 未读、已读状态
                    View view = (View) anchor.getParent();
                    view.findViewById(R.id.status)
                            .setVisibility(View.GONE);
                    // 设置已读已读
                    selectedMessage.setNotifyStatus(1);
                    DBManager
                            .Instance(LevelUpNotifyChatActivity.this)
                            .getNotifyMessageDb()
                            .updateOneNotifyMessage(
                                    selectedMessage);

                    Intent intent;
                    intent = new Intent(LevelUpNotifyChatActivity.this,
                            WebviewActivity.class);
                    intent.putExtra("title",
                            getResources().getString(R.string.details));

                    String url = selectedMessage.getNotifyUrl();
                    // Only the "&messagefrom=rms" marker is checked here before the text between
                    // "rmsCode=" and the next "&" is taken as the resource id.
                    if (url.contains("&messagefrom=rms")) {
                        int fristPos = url.indexOf("rmsCode=") + 8;
                        int lastPos = url.indexOf("&", url.indexOf("rmsCode="));
                        intent.putExtra("resid", url
                                .substring(fristPos, lastPos));
                        intent.putExtra("restitle", selectedMessage.getMessageTitle());
                    }

                    if (selectedMessage.getFromJID().equals(PreferencesUtils
                            .getSharePreStr(LevelUpNotifyChatActivity.this,
                                    "account_username"))) {
                        intent.putExtra("ISMYSELF", true);
                    } else {
                        intent.putExtra("ISMYSELF", false);
                    }

                    intent.putExtra("url", url);
                    intent.putExtra("canComplaint", true);
                    startActivity(intent);
                }
                dialog.dismiss();
                return;
            }
        });

        // Deleting removes the message from the database and from the list. The on_del event is
        // posted after the try block, so it is sent even when the removal throws.
        del.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DBManager
                            .Instance(LevelUpNotifyChatActivity.this)
                            .getNotifyMessageDb()
                            .deleteOneNotifyMessage(selectedMessage);
                    messages.remove(selectedMessage);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
                EventBus.getDefault().post(
                        new IMessageEvent(selectedMessage,
                                eMsgExecution.on_del));
                dialog.dismiss();
                return;
            }
        });
        Window window = dialog.getWindow();
        LayoutParams p = window.getAttributes();
        p.width = LayoutParams.MATCH_PARENT;
        dialog.show();
    }
}
