/*
 * Shows one patrol record passed in the launching intent: its duration text built from the start
 * and end times, and its single picture loaded through ImageLoader. getInitData reads the record,
 * and initView wires the views and starts the first load. imageLoadingListener then switches
 * between a progress bar, the image and an error panel whose reload button repeats the load.
 * Tapping the picture opens ImagePagerActivity with a one-item list.
 */
package com.campus.trace.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.activity.ABaseEditActivity;
import com.campus.activity.ImagePagerActivity;
import com.campus.trace.Util;
import com.campus.trace.bean.TraceRecord;
import com.campus.view.BottomButtonView;
import com.campus.view.TitleBar;
import com.mx.garrano.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * Title: 巡查记录详情
 */
public class DetailActivity extends ABaseEditActivity {

    private TitleBar titleBar;
    private BottomButtonView bottomButtonView;
    private TextView timeView;
    private ImageView recordImageView;
    /**
     * Read from the "record" extra; when it is null the activity finishes and initView binds
     * nothing.
     */
    private TraceRecord traceRecord;
    /**
     * Built once in initView and reused by the reload button, so retries use the same scaling and
     * caching.
     */
    private DisplayImageOptions displayOptions;

    /**
     * Sets the back icon, a click that closes the activity, and the fixed title; it attaches no
     * picture listeners.
     */
    private void bindPicClickListeners() {
        titleBar.setLeftImageResource(R.drawable.btn_title_back_black);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle("巡查详情");
    }

    /**
     * The "record" key must match the one read in getInitData; TraceRecord travels as a
     * Serializable extra.
     */
    public static void startActivity(Context context, TraceRecord record) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("record", record);
        context.startActivity(intent);
    }

    @Override
    protected void getInitData() {
        traceRecord = (TraceRecord) getIntent().getSerializableExtra("record");
        // finish() does not stop execution, so later setup still runs and must check traceRecord
        // itself.
        if (traceRecord == null) {
            finish();
        }
    }

    @Override
    public void initView() {
        findView(R.id.tv_bigdivider).setVisibility(View.GONE);
        titleBar = findView(R.id.title_bar);
        bottomButtonView = findView(R.id.bv);
        timeView = findView(R.id.tv_time);
        recordImageView = findView(R.id.iv_record);
        bindPicClickListeners();
        // Guards the case where getInitData has already called finish() on a missing record.
        if (traceRecord != null) {
            timeView.setText("巡查时间："
                    + Util.getDurationStr(traceRecord.getStart_timelong(),
                    traceRecord.getEnd_timelong()));
            // The bottom bar is hidden because this page offers no actions.
            bottomButtonView.setVisibility(View.GONE);
            // EXACTLY_STRETCHED scales the bitmap to fill the target view; memory and disc caching
            // let a reload after an error reuse data already fetched.
            displayOptions = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .cacheInMemory(true).cacheOnDisc(true).build();
            ImageLoader.getInstance().displayImage(
                    traceRecord.getTrace_pic_url(), recordImageView,
                    displayOptions, imageLoadingListener);
            // ImagePagerActivity takes a list and a start index, so the single URL is wrapped in a
            // one-element list and shown from index 0.
            final ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(traceRecord.getTrace_pic_url());
            recordImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DetailActivity.this,
                            ImagePagerActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("img_position", 0);
                    b.putStringArrayList("imgs", imageUrls);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public int setLayoutId() {
        return R.layout.trace_activity_detail;
    }

    /**
     * Drives the view states: onLoadingStarted shows the progress bar, a non-null bitmap shows the
     * image, and a null bitmap, a failure or a cancellation all fall back to the error panel.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingCancelled(String arg0, View arg1) {
            showPicSourceDialog();
        }

        @Override
        public void onLoadingComplete(String arg0, View view, Bitmap loadedImage) {
            // A completed load can still deliver no bitmap, which is handled like a failure.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                imageView.setImageBitmap(loadedImage);
                findView(R.id.pb).setVisibility(View.GONE);// 停止 加载动画
                findView(R.id.rl_error).setVisibility(View.GONE);// 错误提示
                recordImageView.setVisibility(View.VISIBLE);
            } else {
                showPicSourceDialog();
            }
        }

        @Override
        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
            showPicSourceDialog();
        }

        @Override
        public void onLoadingStarted(String arg0, View arg1) {
            findView(R.id.pb).setVisibility(View.VISIBLE);// 开始 加载动画
            findView(R.id.rl_error).setVisibility(View.GONE);// 错误提示
        }

    };

    /**
     * 显示加载失败提示，可点击重新加载
     */
    private void showPicSourceDialog() {
        findView(R.id.pb).setVisibility(View.GONE);// 停止 加载动画
        findView(R.id.rl_error).setVisibility(View.VISIBLE);// 错误提示
        recordImageView.setVisibility(View.GONE);
        // The reload button repeats the original displayImage call with the same URL, options and
        // listener, so the usual start and result callbacks handle the retry; each failure rebinds
        // it, replacing the previous click listener.
        findView(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ImageLoader.getInstance().displayImage(
                        traceRecord.getTrace_pic_url(), recordImageView,
                        displayOptions, imageLoadingListener);
            }
        });

    }

}
