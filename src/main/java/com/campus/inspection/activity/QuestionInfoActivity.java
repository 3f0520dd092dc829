/*
 * Shows one question's detail, which is its item name, description, checker, check time and up to
 * four pictures. initView reads the id extra, finishing when it is empty, then injects the
 * annotated views and collects the four picture slots. getData requests the detail through
 * InspectionOperator with questionEvent. success then stores the ExamProblemBean, collects its
 * non-empty picture paths and binds text and images. Tapping a picture opens the image pager at
 * that index.
 */
package com.campus.inspection.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.activity.ABaseActivity;
import com.campus.activity.ImagePagerActivity;
import com.campus.conmon.Utils;
import com.campus.http.okgo.OKGoEvent;
import com.campus.inspection.InspectionOperator;
import com.campus.specialexamination.bean.ExamProblemBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mx.garrano.R;
import com.mx.garrano.utils.ListUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class QuestionInfoActivity extends ABaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_normname)
    TextView normNameText;

    @ViewInject(R.id.tv_des)
    TextView descText;

    @ViewInject(R.id.tv_checker)
    TextView checkerText;

    @ViewInject(R.id.tv_checktime)
    TextView checktimeText;

    /**
     * Four fixed slots; showPitcure fills them in picList order, so slot index equals picList
     * index.
     */
    private ImageView pictrue[] = new ImageView[4];
    private List<String> picList = new ArrayList<String>();

    private String questionId = "";
    private ExamProblemBean problem;

    private OKGoEvent questionEvent = generateEvent("\u52a0\u8f7d\u4e2d...", "\u83b7\u53d6\u95ee\u9898\u8be6\u60c5\u5931\u8d25"
            , null);

    /**
     * 收集非空的图片地址
     */
    private void collectPics() {
        // Only entries exactly equal to the empty string are skipped, so picList keeps the order
        // of srcPicture minus the blanks.
        picList.clear();
        for (int i = 0; i < problem.srcPicture.length; i++) {
            if (!"".equals(problem.srcPicture[i])) {
                picList.add(problem.srcPicture[i]);
            }
        }
    }

    /**
     * position is the tapped slot, which matches the picList index. A trailing _120 is cut by its
     * four characters, e.g. abc_120 becomes abc, and other paths pass unchanged.
     */
    private void openImagePager(int position) {
        Intent imgintent = new Intent(this, ImagePagerActivity.class);

        ArrayList<String> pics = new ArrayList<String>();
        for (int i = 0; i < picList.size(); i++) {
            String pic = picList.get(i);
            if (pic.endsWith("_120")) { //去图片地址尾部_120
                pic = pic.substring(0, pic.length() - 4);
            }
            pics.add(pic);
        }

        Bundle imgbundle = new Bundle();
        imgbundle.putInt("img_position", position);
        imgbundle.putStringArrayList("imgs", pics);
        imgintent.putExtras(imgbundle);
        startActivity(imgintent);
    }

    private void bindData() {
        normNameText.setText(problem.contentName);
        descText.setText(problem.remark);
        checkerText.setText(problem.userName);
        checktimeText.setText(problem.checktime);
        showPitcure();
    }

    public static void startActivity(Context context, String id) {
        Intent intent = new Intent(context, QuestionInfoActivity.class);
        intent.putExtra("id", id);

        context.startActivity(intent);
    }

    @Override
    public void fail(int code, Object data) {

    }

    @Override
    public void getData() {
        InspectionOperator operator = new InspectionOperator(this, questionEvent);
        operator.getQuestionInfo(questionId);
    }

    public void getInitData() {
        questionId = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(questionId)) {
            finish();
        }
    }

    @Override
    public void initView() {
        getInitData();
        // Fills the @ViewInject fields and binds the @OnClick picture handlers, so it must run
        // before those fields are used.
        ViewUtils.inject(this);

        //初始化标题栏
        findView(R.id.left_back_layout).setOnClickListener(this);
        ((TextView) findView(R.id.content_info)).setText("\u95ee\u9898\u8be6\u60c5");

        //图片初始化
        pictrue[0] = (ImageView) findViewById(R.id.pic1);
        pictrue[1] = (ImageView) findViewById(R.id.pic2);
        pictrue[2] = (ImageView) findViewById(R.id.pic3);
        pictrue[3] = (ImageView) findViewById(R.id.pic4);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
                finish();
                break;
        }
    }

    @OnClick(R.id.pic1)
    public void pic1onClick(View v) {
        openImagePager(0);
    }

    @OnClick(R.id.pic2)
    public void pic2onClick(View v) {
        openImagePager(1);
    }

    @OnClick(R.id.pic3)
    public void pic3onClick(View v) {
        openImagePager(2);
    }

    @OnClick(R.id.pic4)
    public void pic4onClick(View v) {
        openImagePager(3);
    }

    @Override
    public int setLayoutId() {
        return R.layout.inspection_activity_questioninfo;
    }

    /**
     * Web URLs load through ImageLoader, while other paths are decoded as local files with the
     * sizes 100 and 100. Slots past the last picture are hidden, e.g. 2 pictures show slots 0 and
     * 1 and hide 2 and 3.
     */
    public void showPitcure() {
        if (ListUtils.isEmpty(picList)) {
            findView(R.id.ll_pics).setVisibility(View.GONE);
        } else {
            findView(R.id.ll_pics).setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < picList.size(); i++) {
            pictrue[i].setVisibility(View.VISIBLE);
            String filePath = picList.get(i);
            if (filePath.startsWith("http://") || filePath.startsWith("https://")) {
                ImageLoader.getInstance().displayImage(filePath, pictrue[i]);
            } else {
                Bitmap correctBmp = Utils.getImage(filePath, 100, 100);
                pictrue[i].setImageBitmap(correctBmp);
            }
        }

        for (int j = picList.size(); j < 4; j++)
            pictrue[j].setVisibility(View.GONE);
    }

    /**
     * collectPics must run before bindData because bindData's showPitcure reads picList.
     */
    @Override
    public void success(Object data) {
        problem = (ExamProblemBean) data;
        collectPics(); //载入数据后，获取图片信息
        bindData();
    }

}
