/*
 * Binds homework entries to rows of a list for display. getView recycles each row through a
 * ViewHolder2 and fills in author, class, course and time, and a day divider when the date changes
 * from the row above. It then shows either the completion state and score or the three count
 * buttons, plus a voice clip that can be played. It ends with bindGoodRosters, which fills the
 * row's image grid from the homework's image list or, in roster mode, from each roster member's
 * first signature image. Touching a count button stops the shared audio player and opens
 * SetCompletionActivity; tapping a grid image opens ImagePagerActivity.
 */
package com.campus.homework;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.activity.ImagePagerActivity;
import com.campus.adapter.MyGridViewAdapter;
import com.mx.garrano.R;
import com.mx.garrano.audiorecoder.HomeworkAudioPlayer;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.view.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose behaviour depends on three settings held in fields: listMode, showStats and
 * rosterMode. All three are read again on every getView, so changing them takes effect at the next
 * rebind.
 */
public class HomeworkAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list is kept as given, so getCount and getView show its current contents.
     * getView also reads the entry before the current one to decide whether to show the day
     * divider.
     */
    private List<Homework> homeworks = new ArrayList<Homework>();
    private HomeworkAudioPlayer mHomeworkPlayThread;
    /**
     * listMode 2 greys out zero counts and ignores touches on them. Any value other than 1 shows
     * the completion-state layout unless showStats is set.
     */
    private int listMode = 1;
    private int gridColumnWidth = 0;
    /**
     * Account read from preferences when the adapter is built. A homework whose creator account
     * equals it gets the active button colours and roletype 1 when a count button is touched.
     */
    private String curUserAccount;
    /**
     * When true, rows show only the score and the grid shows roster members' images instead of the
     * homework's own images.
     */
    private boolean rosterMode = false;
    private boolean showStats = false;
    private DisplayImageOptions avatarImageOptions, imageOptions;

    /**
     * Sets the modes and reads the current account once, so a change of account in preferences is
     * not seen by an adapter that already exists.
     */
    public HomeworkAdapter(Context context, List<Homework> homeworks, int listMode, boolean show, boolean roster) {
        this.context = context;
        this.homeworks = homeworks;
        this.listMode = listMode;
        this.showStats = show;
        this.rosterMode = roster;
        curUserAccount = PreferencesUtils.getSharePreStr(context, "account_username");
        //初始化图片加载
        avatarImageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .showImageOnLoading(R.drawable.head_boy_circle)
                .showImageForEmptyUri(R.drawable.head_boy_circle)
                .showImageOnFail(R.drawable.head_boy_circle)
                .cacheInMemory(true).cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(90))
                .build();

        // One player is shared by every row, so starting a clip in one row and stopping it from
        // any count button or stopback act on the same player.
        mHomeworkPlayThread = new HomeworkAudioPlayer(context,
                null, 2, true);

        // Options for images inside the grid, which get an 8 px corner radius, while avatar images
        // get a radius of 90.
        imageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .showImageOnLoading(R.drawable.add_format_down)
                .showImageForEmptyUri(R.drawable.add_format_down)
                .showImageOnFail(R.drawable.add_format_down)
                .cacheInMemory(true).cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(8))
                .build();
    }

    /**
     * Returns the part of the signature before the first ';' ("a;b" gives "a"). If the signature
     * is empty, it returns "0" followed by the head URL, so the grid still gets one entry for that
     * member.
     */
    private String getFirstSignature(StudyRouster rouster) {
        String sig = "";
        if (!"".equals(rouster.getSignature())) {
            String[] heads = rouster.getSignature().split(";");
            sig = heads[0];
        } else {
            sig = "0" + rouster.getHeadUrl();
        }
        return sig;
    }

    /**
     * Fills holder.imageGrid for one homework. Outside roster mode the URLs come from the
     * ';'-separated image content. In roster mode each roster member gives one URL (via
     * getFirstSignature) and one nickname, joined with ';' and ',' and split again, so grid
     * position i matches rs.get(i). The grid is hidden when there is nothing to show.
     */
    private void bindGoodRosters(final ViewHolder2 holder, final Homework homework) {
        String fillList = "";
        final ArrayList<StudyRouster> rs = homework.getGoodRousters();
        ArrayList<String> names = new ArrayList<String>();
        StringBuilder goodSigns = null;
        StringBuilder goodNamse = null;
        String signs = "";
        String snames = "";
        if (!rosterMode) {
            fillList = homework.getImageContent();
        } else {
            goodSigns = new StringBuilder();
            goodNamse = new StringBuilder();
        }
        // The empty test depends on the mode: the strings "" and "null" count as empty image
        // content, and a null or empty roster list counts as empty in roster mode.
        boolean containNull = (!rosterMode && ("".equals(fillList) || "null".equals(fillList)))
                || (rosterMode && (rs == null || rs.size() == 0));
        if (containNull) {
            holder.imageGrid.setVisibility(View.GONE);
        } else {
            // Builds "sig0;sig1;..." and "name0,name1,..." in roster order; the first member is
            // appended without a leading separator.
            if (rosterMode && rs.size() > 0) {//获取头像地址
                for (int i = 0; i < rs.size(); i++) {
                    if (i == 0) {
                        goodSigns.append(getFirstSignature(rs.get(0)));
                        goodNamse.append(rs.get(0).getNickName());
                    } else {
                        goodSigns.append(";").append(getFirstSignature(rs.get(i)));
                        goodNamse.append(",").append(rs.get(i).getNickName());
                    }
                }
                snames = goodNamse.toString();
                signs = goodSigns.toString();
            }

            // Splitting "u1;u2;u3" gives three grid cells. An image content of "u1" gives one.
            String[] imgUrls = (!rosterMode ? fillList : signs).split(";");
            final ArrayList<String> imgUrlList = new ArrayList<>();
            for (int i = 0; i < imgUrls.length; i++) {
                imgUrlList.add(imgUrls[i]);
            }
            // Names are only collected in roster mode, so outside it MyGridViewAdapter receives an
            // empty names list.
            if (rosterMode) {
                String[] nameUrls = snames.split(",");
                for (int k = 0; k < nameUrls.length; k++) {
                    names.add(nameUrls[k]);
                }
            }
            if (holder.imageGrid != null) {
                if (imgUrlList.size() > 0) {
                    holder.imageGrid.setVisibility(View.VISIBLE);
                    MyGridViewAdapter myGridViewAdapter;
                    if (!rosterMode) {
                        // The two modes differ only in the fifth argument to MyGridViewAdapter, 3
                        // outside roster mode and 1 inside it.
                        myGridViewAdapter = new MyGridViewAdapter(context, imgUrlList, names, gridColumnWidth, 3, imageOptions);
                    } else {
                        myGridViewAdapter = new MyGridViewAdapter(context, imgUrlList, names, gridColumnWidth, 1, imageOptions);
                    }
                    holder.imageGrid.setAdapter(myGridViewAdapter);
                    holder.imageGrid.setSelector(new ColorDrawable(0));
                    // Each bind installs a new listener that captures this row's rs and
                    // imgUrlList, so a recycled row never opens another homework's images.
                    holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // In roster mode a tap opens every image in the tapped member's
                            // signature, starting at the first. Since grid positions follow roster
                            // order, position indexes rs directly. A member with an empty
                            // signature opens nothing, even though the grid shows the "0"+head URL
                            // entry for them.
                            if (rosterMode) {
                                String signs = rs.get(position).getSignature();
                                if (signs != null && !"".equals(signs)) {
                                    String[] urls = signs.split(";");
                                    final ArrayList<String> newList = new ArrayList<String>();
                                    for (int j = 0; j < urls.length; j++) {
                                        newList.add(urls[j]);
                                    }
                                    openImagePager(newList, 0);
                                }
                            } else if (!rosterMode) {
                                openImagePager(imgUrlList, position);
                            }
                        }
                    });
                    // The grid is sized to four columns, for example gridColumnWidth 232 gives a
                    // width of 928 px, so it depends on setListViewWidth having been called first.
                    ViewGroup.LayoutParams glp = holder.imageGrid.getLayoutParams();
                    glp.width = gridColumnWidth * 4;
                    holder.imageGrid.setLayoutParams(glp);
                } else {
                    holder.imageGrid.setVisibility(View.GONE);
                }
            } else {
                holder.imageGrid.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts ImagePagerActivity with a copy of the URLs and the index to show first. Both grid
     * modes go through this method.
     */
    private void openImagePager(ArrayList<String> list, int pos) {
        Intent mIntent = new Intent(context, ImagePagerActivity.class);
        ArrayList<String> newlist = new ArrayList<String>();
        for (int j = 0; j < list.size(); j++) {
            String url = list.get(j);
            // Drops a trailing "_120" so the pager gets the base URL, for example "x/pic_120"
            // becomes "x/pic". URLs without that suffix pass through unchanged.
            if (url.endsWith("_120")) url = url.substring(0, url.length() - ("_120".length()));
            newlist.add(url);
        }
        Bundle mBundle = new Bundle();
        // The keys "img_position" and "imgs" must match what ImagePagerActivity reads.
        mBundle.putInt("img_position", pos);
        mBundle.putStringArrayList("imgs", newlist);
        mIntent.putExtras(mBundle);
        context.startActivity(mIntent);
    }

    @Override
    public int getCount() {
        return this.homeworks.size();
    }

    @Override
    public Object getItem(int position) {
        return this.homeworks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder2 holder;

        // A row is inflated and its views looked up only once; afterwards the ViewHolder2 stored
        // in the tag is reused.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_homework_view_item, null);
            holder = new ViewHolder2();

            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.workType = (TextView) convertView.findViewById(R.id.tv_worktype);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.goodButton = (TextView) convertView.findViewById(R.id.btn_good);
            holder.noSignButton = (TextView) convertView.findViewById(R.id.btn_nosign);
            holder.noSubmitButton = (TextView) convertView.findViewById(R.id.btn_nosubmit);
            holder.voiceTime = (TextView) convertView.findViewById(R.id.leave_voicetime);
            holder.imageGrid = (MyGridView) convertView.findViewById(R.id.gv_img);
            holder.playVoiceLayout = (LinearLayout) convertView.findViewById(R.id.leave_play_voice);
            holder.className = (TextView) convertView.findViewById(R.id.tv_class);
            holder.audioBackground = (ImageView) convertView.findViewById(R.id.leave_audio_bg_imge);
            holder.praiseLayout = (LinearLayout) convertView.findViewById(R.id.rl_praise_discuss);
            holder.completeState = (TextView) convertView.findViewById(R.id.tv_completestate);
            holder.timeDivider = (TextView) convertView.findViewById(R.id.tv_time_divider);
            holder.line = (TextView) convertView.findViewById(R.id.line);
            holder.score = (TextView) convertView.findViewById(R.id.tv_score);
            holder.score1 = (TextView) convertView.findViewById(R.id.tv_score1);
            holder.scoreLayout = (LinearLayout) convertView.findViewById(R.id.layout_score);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        final Homework homework = this.homeworks.get(position);

        holder.name.setText(homework.getCreateUserName());

        holder.className.setText(homework.getLimitName());
        // The class name is hidden with INVISIBLE, not GONE, so its space stays in the layout when
        // the limit name is null, "null" or empty.
        if (homework.getLimitName() == null || "null".equals(homework.getLimitName()) || "".equals(homework.getLimitName())) {
            holder.className.setVisibility(View.INVISIBLE);
        } else {
            holder.className.setVisibility(View.VISIBLE);
        }
        holder.workType.setText(homework.getCourse());
        final String timeStr = homework.getCreateTime();
        String dateTime = timeStr;
        // Only a time ending in ".0" is cut down. For "yyyy-MM-dd HH:mm:ss.0" (21 chars),
        // substring(10, 19) leaves " HH:mm:ss" with its leading space. Other formats are shown
        // whole.
        if (timeStr.endsWith(".0")) dateTime = timeStr.substring(10, timeStr.length() - 2);
        // The first 10 characters are taken as the day. The divider appears on the first row and
        // on any row whose day differs from the row above, which groups the rows by day when the
        // list is ordered by time.
        if (position == 0) {
            holder.timeDivider.setText(homework.getCreateTime().substring(0, 10));
            holder.timeDivider.setVisibility(View.VISIBLE);
        } else {
            String pday = homework.getCreateTime().substring(0, 10);
            String nday = homeworks.get(position - 1).getCreateTime().substring(0, 10);
            if (pday.equals(nday)) {
                holder.timeDivider.setVisibility(View.GONE);
            } else {
                holder.timeDivider.setText(homework.getCreateTime().substring(0, 10));
                holder.timeDivider.setVisibility(View.VISIBLE);
            }
        }
        holder.time.setText(dateTime);
        // Homework mode: shows the content text, the voice clip and either the completion state or
        // the count buttons.
        if (!rosterMode) {
            holder.content.setText(homework.getContent());
            if ("".equals(homework.getContent()) || "null".equals(homework.getContent())) {
                holder.content.setVisibility(View.GONE);
            } else {
                holder.content.setVisibility(View.VISIBLE);
            }
            holder.line.setVisibility(View.VISIBLE);
            // When listMode is not 1 and stats are off, the row shows this homework's completion
            // state and its signed score in score1 instead of the three count buttons.
            if (listMode != 1 && !showStats) {
                holder.praiseLayout.setVisibility(View.GONE);
                holder.score.setVisibility(View.GONE);
                holder.score1.setVisibility(View.VISIBLE);
                //设置作业完成情况
                holder.completeState.setText(homework.getState());
                // The state string picks the colour and the score sign. "优秀" uses #3CB330 and a
                // "+" score, "正常" uses black and no score, and "未交"/"未签字" use red and a "-" score.
                // Any other state keeps its previous text colour and score layout visibility.
                if ("优秀".equals(homework.getState())) {
                    holder.completeState.setTextColor(Color.parseColor("#3CB330"));
                    if (homework.getScore() == null || "null".equals(homework.getScore())
                            || "".equals(homework.getScore()) || "0".equals(homework.getScore())) {
                        holder.scoreLayout.setVisibility(View.GONE);
                    } else {
                        // A score of "5" is shown as "+5". A null, "null", "" or "0" score hides
                        // the score layout instead.
                        holder.score1.setText("+" + homework.getScore());
                        holder.score1.setTextColor(Color.parseColor("#3CB330"));
                        holder.scoreLayout.setVisibility(View.VISIBLE);
                    }
                } else if ("正常".equals(homework.getState())) {
                    holder.completeState.setTextColor(0xff000000);
                    holder.scoreLayout.setVisibility(View.GONE);
                } else if ("未交".equals(homework.getState()) || "未签字".equals(homework.getState())) {
                    holder.completeState.setTextColor(Color.RED);
                    if (homework.getScore() == null || "null".equals(homework.getScore())
                            || "".equals(homework.getScore()) || "0".equals(homework.getScore())) {
                        holder.scoreLayout.setVisibility(View.GONE);
                    } else {
                        // A score that already contains "-" is shown as it is, so "-5" and "5"
                        // both display as "-5".
                        if (homework.getScore().contains("-")) {
                            holder.score1.setText(homework.getScore());
                        } else {
                            holder.score1.setText("-" + homework.getScore());
                        }
                        holder.score1.setTextColor(Color.RED);
                        holder.scoreLayout.setVisibility(View.VISIBLE);
                    }
                }
                holder.completeState.setVisibility(View.VISIBLE);
            } else {
                // Count-button layout: each button shows its label and count, for example "未交(3)".
                holder.scoreLayout.setVisibility(View.GONE);
                holder.completeState.setVisibility(View.GONE);
                holder.goodButton.setText("优秀(" + homework.getGoodCount() + ")");
                // A button turns grey (#999999) only when its count is 0 and either listMode is 2
                // or the current user did not create the homework. Otherwise it uses #fff98a14, so
                // the creator sees every count as active.
                if (homework.getGoodCount() == 0 && (listMode == 2 || !homework.getCreateUserAccount().equals(curUserAccount))) {
                    holder.goodButton.setTextColor(Color.parseColor("#999999"));
                } else {
                    holder.goodButton.setTextColor(Color.parseColor("#fff98a14"));
                }
                holder.noSignButton.setText("未签字(" + homework.getNosign() + ")");
                if (homework.getNosign() == 0 && (listMode == 2 || !homework.getCreateUserAccount().equals(curUserAccount))) {
                    holder.noSignButton.setTextColor(Color.parseColor("#999999"));
                } else {
                    holder.noSignButton.setTextColor(Color.parseColor("#fff98a14"));
                }
                holder.noSubmitButton.setText("未交(" + homework.getNosubmit() + ")");
                if (homework.getNosubmit() == 0 && (listMode == 2 || !homework.getCreateUserAccount().equals(curUserAccount))) {
                    holder.noSubmitButton.setTextColor(Color.parseColor("#999999"));
                } else {
                    holder.noSubmitButton.setTextColor(Color.parseColor("#fff98a14"));
                }
                holder.praiseLayout.setVisibility(View.VISIBLE);
            }
            // The voice URL is stored as the icon's tag before playback is set up, and the same
            // URL is passed to the player on tap.
            holder.audioBackground.setTag(homework.getVoiceUrl());
            // The voice row is hidden when the URL is "null" or empty, or the length is "" or "0".
            // Otherwise the text shows the length, for example "12秒 点击播放".
            if ("null".equals(homework.getVoiceUrl()) || ("".equals(homework.getVoiceUrl())) || ("".equals(homework.getVoiceLength())) || "0".equals(homework.getVoiceLength())) {
                holder.playVoiceLayout.setVisibility(View.GONE);
            } else {
                holder.voiceTime.setText(homework.getVoiceLength() + "秒 点击播放");
                holder.playVoiceLayout.setVisibility(View.VISIBLE);
            }

            //优秀
            holder.goodButton.setOnTouchListener(new View.OnTouchListener() {
                // Reacts only to action 0 (MotionEvent.ACTION_DOWN) and returns true for every
                // event, so the button consumes the whole touch and no click listener fires.
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case 0:
                            // In listMode 2 a zero count does nothing. Otherwise audio is stopped
                            // before SetCompletionActivity opens with type 0 for this button.
                            if (listMode == 2 && homework.getGoodCount() == 0) {

                            } else {
                                mHomeworkPlayThread.stopPlayer();
                                Intent intent = new Intent();
                                intent.setClass(context, SetCompletionActivity.class);
                                intent.putExtra("homeworkId", homework.getId());
                                intent.putExtra("num", homework.getGoodCount());
                                intent.putExtra("type", 0);
                                intent.putExtra("position", position);
                                // roletype 1 is sent to the creator and roletype 2 to others when
                                // the count is at least 1. Anyone else returns early, so no
                                // activity starts.
                                if (homework.getCreateUserAccount().equals(curUserAccount)) {
                                    intent.putExtra("roletype", 1);
                                } else if (homework.getGoodCount() >= 1) {
                                    intent.putExtra("roletype", 2);
                                } else {
                                    return true;
                                }
                                intent.putExtra("title", "优秀作业");
                                intent.putExtra("sendto", homework.getLimit());
                                context.startActivity(intent);
                            }
                            break;
                    }

                    return true;
                }
            });

            //未签字
            holder.noSignButton.setOnTouchListener(new View.OnTouchListener() {
                // Same flow as the good button, using the no-sign count and type 1.
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case 0:
                            if (listMode == 2 && homework.getNosign() == 0) {

                            } else {
                                mHomeworkPlayThread.stopPlayer();
                                Intent intent = new Intent();
                                intent.setClass(context, SetCompletionActivity.class);
                                intent.putExtra("homeworkId", homework.getId());
                                intent.putExtra("num", homework.getNosign());
                                intent.putExtra("type", 1);
                                intent.putExtra("position", position);
                                if (homework.getCreateUserAccount().equals(curUserAccount)) {
                                    intent.putExtra("roletype", 1);
                                } else if (homework.getNosign() >= 1) {
                                    intent.putExtra("roletype", 2);
                                } else {
                                    return true;
                                }
                                intent.putExtra("title", "未签字作业");
                                intent.putExtra("sendto", homework.getLimit());
                                context.startActivity(intent);
                            }
                            break;
                    }
                    return true;
                }
            });
            //未交
            holder.noSubmitButton.setOnTouchListener(new View.OnTouchListener() {
                // Same flow as the good button, using the no-submit count and type 2.
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case 0:
                            if (listMode == 2 && homework.getNosubmit() == 0) {

                            } else {
                                mHomeworkPlayThread.stopPlayer();
                                Intent intent = new Intent();
                                intent.setClass(context, SetCompletionActivity.class);
                                intent.putExtra("homeworkId", homework.getId());
                                intent.putExtra("num", homework.getNosubmit());
                                intent.putExtra("type", 2);
                                intent.putExtra("position", position);
                                if (homework.getCreateUserAccount().equals(curUserAccount)) {
                                    intent.putExtra("roletype", 1);
                                } else if (homework.getNosubmit() >= 1) {
                                    intent.putExtra("roletype", 2);
                                } else {
                                    return true;
                                }
                                intent.putExtra("title", "未交作业");
                                intent.putExtra("sendto", homework.getLimit());
                                context.startActivity(intent);
                            }
                            break;
                    }
                    return true;
                }
            });

            // The icon is captured in a final local, so the click listener plays into this row's
            // icon.
            final ImageView audioBackground = holder.audioBackground;
            // The icon is reset to voice_gray_sound3 on every bind, so a recycled row does not
            // keep the previous row's icon.
            holder.audioBackground.setBackgroundResource(com.mx.garrano.R.drawable.voice_gray_sound3);
            holder.playVoiceLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramView) {
                    // Starts playback on the shared player, passing this row's icon so the player
                    // can update it.
                    mHomeworkPlayThread.startPlayTaskAduio(homework.getVoiceUrl(), audioBackground, homework.getVoiceUrl());
                }
            });
        } else {
            // Roster mode: only the unsigned score is shown, in the score view. The content,
            // voice, counts, state and divider line are hidden.
            holder.playVoiceLayout.setVisibility(View.GONE);
            holder.content.setVisibility(View.GONE);
            holder.praiseLayout.setVisibility(View.GONE);
            holder.completeState.setVisibility(View.GONE);
            holder.line.setVisibility(View.GONE);
            holder.score.setVisibility(View.VISIBLE);
            holder.score1.setVisibility(View.GONE);
            // A null, "", "null" or "0" score shows "0分" but hides the score layout that contains
            // it.
            if (homework.getScore() == null || "".equals(homework.getScore()) || "null".equals(homework.getScore()) || "0".equals(homework.getScore())) {
                holder.score.setText("0分");
                holder.scoreLayout.setVisibility(View.GONE);
            } else {
                // The minus sign is removed, so "-5" is shown as "5分".
                holder.score.setText(homework.getScore().replace("-", "") + "分");
                holder.scoreLayout.setVisibility(View.VISIBLE);
            }
        }
        // The avatar loads in both modes, showing head_boy_circle while loading, for an empty URL
        // and on failure.
        ImageLoader.getInstance().displayImage(homework.getHeadphotoUrl(), holder.avatar, avatarImageOptions);
        // The grid is bound last, after the mode-specific views are set.
        bindGoodRosters(holder, homework);
        return convertView;

    }

    /**
     * Holds the views of one row so getView looks them up only when the row is first inflated.
     * score is used in roster mode and score1 in homework mode.
     */
    class ViewHolder2 {
        ImageView avatar;
        TextView content;
        TextView name;
        TextView workType;
        TextView time;
        TextView voiceTime;
        MyGridView imageGrid;
        ImageView[] images = new ImageView[4];
        TextView goodButton;
        TextView noSignButton;
        TextView noSubmitButton;
        LinearLayout playVoiceLayout;
        TextView className;
        ImageView audioBackground;
        LinearLayout praiseLayout;
        TextView completeState;
        TextView timeDivider;//时间分隔线
        TextView line;
        TextView score, score1;
        LinearLayout scoreLayout;

    }

    /**
     * Replaces showStats and rosterMode. Rows already on screen keep their old look until they are
     * bound again.
     */
    public void setBoolean(boolean show, boolean isRoster) {
        showStats = show;
        rosterMode = isRoster;
    }

    /**
     * Sets the grid cell width from the available width. For example, 1080 px minus a 50 dp value
     * converting to 150 px gives (1080-150)/4 = 232. Until this is called gridColumnWidth stays 0,
     * and bindGoodRosters sets the grid width to 0.
     */
    public void setListViewWidth(int gridViewsWidth) {
        if (!rosterMode) {
            gridColumnWidth = (gridViewsWidth - PreferencesUtils.dip2px(context, 50f)) / 4;
        } else {
            gridColumnWidth = (gridViewsWidth - PreferencesUtils.dip2px(context, 50f)) / 4;
        }
    }

    /**
     * Stops whatever clip the shared player is playing.
     */
    public void stopback() {
        if (mHomeworkPlayThread != null) {
            mHomeworkPlayThread.stopPlayer();
        }
    }
}
