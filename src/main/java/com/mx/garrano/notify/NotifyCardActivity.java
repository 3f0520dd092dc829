/*
 * Shows a card for the notification account passed in as a serialized StudyRouster, and lets a
 * user whose role is "2" change the account's avatar, its introduction text, or open its member
 * list. onCreate reads the intent extras and builds image options, initViews wires the clicks and
 * prepares head.jpg under a per-jid folder, and refreshView fills in the texts and the avatar.
 * Changing the avatar runs as a chain of activity results: gallery (request 1) or camera (request
 * 2) leads to startPhotoZoom, whose crop result (request 3) is saved by saveHeadPhoto and then
 * uploaded. Both kinds of edit end in UpdatePusubInfo, which pushes the edited rouster to the
 * server and refreshes the page on success.
 */
package com.mx.garrano.notify;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.conmon.AsyncTask;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.http.HttpBase;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.kernel.StudyConnectionAdapter;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.notify.adjust.SendNotifyActivity;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知名片界面
 * @ClassName:    NotifyCardActivity
 */
public class NotifyCardActivity extends BaseActivity implements View.OnClickListener {
    private TextView contentInfo, userNameText, jidText, memberText, recommendText;
    private ImageView userPhoto;                                                    // 用户头像

    /**
     * The same instance is edited in place by the dialog and by the crop result, sent to the
     * server by UpdatePusubInfo, and handed to SendNotifyActivity.
     */
    private StudyRouster rouster;// 查看公共账户所需要的实体类
    private String imageDir;// 图片目录路径
    /**
     * Read from the "type" extra, default 0; a value of 1 hides the send button in refreshView.
     */
    private int type = 0;
    /**
     * The member-list click opens a page only when this is not "0".
     */
    private String memberRole = "0";
    /**
     * Receives the camera's full-size picture, then is overwritten with the cropped JPEG that gets
     * uploaded.
     */
    private File headFile;// 头像文件
    private Button commitButton;// 发送通知按钮
    /**
     * Corner radius in pixels, shared by local rounding and the RoundedBitmapDisplayer so that
     * every avatar source is rounded the same way.
     */
    private int photoRadius;
    public DisplayImageOptions options;

    /**
     * 初始化控件
     * @Title: initViews
     */
    private void initViews() {
        contentInfo = (TextView) findViewById(R.id.content_info);
        userPhoto = (ImageView) findViewById(R.id.user_photo_image);
        userNameText = (TextView) findViewById(R.id.user_name_text);
        jidText = (TextView) findViewById(R.id.jid);
        memberText = (TextView) findViewById(R.id.member);
        recommendText = (TextView) findViewById(R.id.recommend);
        commitButton = (Button) findViewById(R.id.commit_btn);

        findViewById(R.id.left_back_layout).setOnClickListener(this);

        // Accounts with toType 4 hide the avatar and member rows and register no clicks for them,
        // so the photo, signature and member actions cannot be reached.
        if (rouster != null && rouster.getToType() == 4){
            findViewById(R.id.member_layout).setVisibility(View.GONE);
            findViewById(R.id.user_photo).setVisibility(View.GONE);
            findViewById(R.id.user_sign_arrow).setVisibility(View.GONE);
            findViewById(R.id.tv_spline5).setVisibility(View.GONE);
        }else {
            findViewById(R.id.user_photo).setOnClickListener(this);
            findViewById(R.id.member_layout).setOnClickListener(this);
            findViewById(R.id.user_sign).setOnClickListener(this);
        }
        commitButton.setOnClickListener(this);
        // Must run after onCreate has read the rouster, because the folder path is built from its
        // jid.
        headFile = creatImagePath("head.jpg");
    }

    /**
     * Reads the bitmap from the "data" extra, which is there because startPhotoZoom asks for
     * return-data. It writes a JPEG at quality 80 into headFile for upload and stores PNG bytes as
     * the rouster's head image so refreshView can show it without the network. It returns without
     * change when there is no bitmap or no file, and I/O errors are only printed.
     */
    private void saveHeadPhoto(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            if (photo == null || headFile == null) {
                return;
            }
            try {
                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(headFile));
                photo.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
                bos.close();

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                rouster.setHeadImage(outputStream.toByteArray());  //保存到本地头像
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 刷新页面
     * @Title: refreshView
     */
    private void refreshView() {
        // Any exception is printed and swallowed, so the page can be left partly filled.
        try {
            if (type == 1) {
                commitButton.setVisibility(View.GONE);
            } else {
                commitButton.setText(R.string.send_notify);
            }
            contentInfo.setText(rouster.getNickName());
            userNameText.setText(rouster.getNickName());
            jidText.setText(rouster.getORGNAME());
            // The signature replaces the layout's text only when it is non-empty.
            if (rouster.getSignature() != null && rouster.getSignature().length() != 0) {
               recommendText.setText(rouster.getSignature());
            }

            if(rouster!=null){
                // Avatar order: first local bytes that decode to a bitmap, then the head URL
                // through ImageLoader with the placeholder options, and last the default drawable
                // followed by Utils.setHeadPhoto.
                if (rouster.getToType() != 4) {
                    byte[] bytes = rouster.getHeadImage();
                    if (bytes != null && bytes.length > 0 && Utils.Bytes2Bimap(bytes) != null){                        //判断本地存储中是否包含该头像
                        userPhoto.setImageBitmap(ImageTools.toRoundCorner(Utils.Bytes2Bimap(bytes), photoRadius, 0));
                    }else {
                        if (rouster.getHeadUrl().length() > 0) {
                            ImageLoader.getInstance().displayImage(rouster.getHeadUrl(), userPhoto, options);
                        } else {
                            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.head_boy);
                            userPhoto.setImageBitmap(ImageTools.toRoundCorner(bm, photoRadius, 0));
                            Utils.setHeadPhoto(this, rouster, userPhoto, photoRadius);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a two-choice dialog: the gallery pick uses request 1 and the camera uses request 2
     * with its output going to headFile; onActivityResult sends both on to cropping.
     */
    private void showPhotoMenu() {
        View view = this.getLayoutInflater().inflate(R.layout.item_long_click,
                null);

        final Dialog dialog = new Dialog(this, R.style.alertdialog_theme);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView takePhoto = (TextView) view.findViewById(R.id.textView1);
        TextView localImage = (TextView) view.findViewById(R.id.textView2);

        title.setText(R.string.set_photo);
        takePhoto.setText(R.string.take_photo);
        localImage.setText(R.string.select_local_pic);

        localImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 1);
                dialog.dismiss();
            }
        });
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent extras = new Intent(
                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                extras.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(headFile));
                startActivityForResult(extras, 2);
                dialog.dismiss();
            }
        });
        // The width is set on the window's attributes before show so the menu spans the screen.
        dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
    }

    /**
     * 创建个人信息的图片存放路径
     * @Title: creatImagePath
     * @param fileName 文件名
     * @return File 图片文件，存储卡不可用时为null
     */
    public File creatImagePath(String fileName) {
        // The folder is the external directory plus "/" plus the jid, and it is created even when
        // storage is not mounted. The file is created only when storage is mounted; otherwise a
        // toast is shown and null is returned, which later makes saveHeadPhoto and the upload skip
        // their work.
        File imageFile = null;
        KernerHouse.instance().getMyInfo(this);
        imageDir = Tools.getExternDir(this, 1) + "/"
                + rouster.getJid();
        File imageFilepath = new File(imageDir);
        if (!imageFilepath.exists()) {// 目录不存在 则创建文件目录
            imageFilepath.mkdirs();
        }

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            imageFile = new File(imageDir, fileName);
            if (!imageFile.exists()) {// 文件不存在 则创建文件
                try {
                    imageFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(this, R.string.SD_not_find, Toast.LENGTH_SHORT).show();
        }
        return imageFile;
    }

    /**
     * The box starts with the current text. On confirm the trimmed input is stored in the rouster
     * before the server call, and task type 2 then sends it without uploading a picture; cancel
     * leaves the rouster unchanged.
     */
    public void editTextDialog(String title, String content) {
        View viewDialog = LayoutInflater.from(NotifyCardActivity.this).inflate(
                R.layout.dialogeidtext, null);
        final EditText inputText = (EditText) viewDialog
                .findViewById(R.id.input_text);
        inputText.setText(content);
        new AlertDialog.Builder(NotifyCardActivity.this)
                .setTitle(title)
                .setView(viewDialog)
                .setPositiveButton(getString(R.string.enter),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface mdialog,
                                    int arg1) {
                                String data = inputText.getText()
                                        .toString().trim();
                                rouster.setSignature(data);
                                mdialog.dismiss();
                                new UpdatePusubInfo(2).execute("");
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.chanel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results are ignored entirely, while super is still called below.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == 2
                    && resultCode == Activity.RESULT_OK) {// 拍照修改头像
                if (headFile != null && headFile.exists()) {
                    startPhotoZoom(Uri.fromFile(headFile));
                }
            } else if (requestCode == 1
                    && resultCode == Activity.RESULT_OK) {// 本地相册修改头像
                if (data != null) {
                    Uri uri1 = data.getData();
                    // The gallery URI is resolved to a file path through the MediaStore DATA
                    // column; when the cursor is null, empty, or gives a blank path, the URI's own
                    // path is used instead.
                    String[] filePathColumns = { MediaStore.Images.Media.DATA };
                    Cursor c = this.getContentResolver().query(uri1,
                            filePathColumns, null, null, null);
                    boolean isLoc = false;
                    String photo_path = "";
                    if (c != null) {
                        if (c.moveToFirst()) {
                            int columnIndex = c
                                    .getColumnIndex(filePathColumns[0]);
                            photo_path = c.getString(columnIndex);
                        }
                        c.close();
                        isLoc = photo_path != null && photo_path.length() > 0 ? true
                                : false;
                    }
                    if (!isLoc) {
                        photo_path = data.getData().getPath();
                    }
                    File f = new File(photo_path);

                    startPhotoZoom(Uri.fromFile(f));
                }
            } else if (requestCode == 3 && data != null) {// 剪切头像
                saveHeadPhoto(data);
                new UpdatePusubInfo(1).execute("");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v == commitButton) {
            Intent intent = new Intent();
            intent.putExtra("from", 2);
            intent.putExtra("pubRouster", rouster);
            intent.setClass(this, SendNotifyActivity.class);
            startActivity(intent);
        }else {
            if (v.getId() == R.id.left_back_layout) {
                finish();
            }else {
                if (v.getId() == R.id.user_photo) {
                    if ("2".equals(rouster.getROLE())) {
                        showPhotoMenu();
                    }
                }else {
                    if (v.getId() == R.id.user_sign) {
                        if ("2".equals(rouster.getROLE())) {
                            editTextDialog(getResources().getString(R.string.function_introduction),rouster.getSignature());
                        }
                    }else {
                        if (v.getId() == R.id.member_layout) {
                            if ("2".equals(rouster.getROLE())) {
                                if (!"0".equals(memberRole)) {
                                    Intent memberIntent = new Intent();
                                    memberIntent.putExtra("ID", rouster.getJid());
                                    memberIntent.putExtra("NAME", rouster.getNickName());
                                    memberIntent.setClass(NotifyCardActivity.this, NotifyMemberActivity.class);
                                    startActivity(memberIntent);
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notify_card);
        type = this.getIntent().getIntExtra("type", 0);
        rouster = (StudyRouster) getIntent().getSerializableExtra("rouster");
        // 23dp converted to pixels and cut to an int; for example, a density of 2.0 gives 46 px.
        photoRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,23,getResources().getDisplayMetrics());
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.pubsub_address_book)// 设置图片下载期间显示的图片
        .showImageForEmptyUri(R.drawable.pubsub_address_book)// 设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.drawable.pubsub_address_book)// 设置图片加载或解码过程中发生错误显示的图片
        .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
        .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
        .displayer(new RoundedBitmapDisplayer(photoRadius))//加圆角,在整个加载的ImageView需要使用同一个photoRadius
        .build();
        // initViews must run before refreshView because refreshView writes to the views it looks
        // up.
        initViews();
        refreshView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void startPhotoZoom(Uri uri) {
        // Asks a crop activity for a 1:1, 80x80 picture returned as a bitmap in the result extras,
        // under request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 80);
        intent.putExtra("outputY", 80);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    /**
     * 更新个人信息
     */
    public class UpdatePusubInfo extends AsyncTask<String, Void, Integer> {
        /**
         * 1 uploads headFile and then updates the account, 2 only updates it.
         */
        private int taskType; // 任务类型，1：修改头像，2：修改功能介绍

        public UpdatePusubInfo(int type) {
            this.taskType = type;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(String... params) {
            // Only type 1 uploads. A null reply returns 0 without updating the account. When the
            // reply JSON's "ret" is the string "true", its "url" becomes the head URL; on a JSON
            // error the update still goes ahead with the old URL.
            if (this.taskType == 1 && headFile != null
                    && headFile.getAbsolutePath() != null
                    && headFile.getAbsolutePath().length() > 0) {
                HttpBase httpBase = new HttpBase(NotifyCardActivity.this);
                String ret = httpBase.uploadFile(headFile.getAbsolutePath(),
                        StudyApplication.UPLOAD_FILE_STRING);// 上传图片到服务器
                try {
                    if (ret == null) {
                        return 0;
                    }
                    if (ret != null) {
                        JSONObject jsonObject = new JSONObject(ret);
                        String isSuccess = PreferencesUtils.isNull(jsonObject, "ret");
                        if (isSuccess != null && "true".equals(isSuccess)) {
                            String url = PreferencesUtils.isNull(jsonObject, "url");
                            rouster.setHeadUrl(url);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Sends the whole rouster, so both the signature and the head URL are pushed whatever
            // the task type; the result is 1 for success and 0 otherwise.
            boolean flag = StudyConnectionAdapter.instance().getRosterAbility()
                            .updatePubsubInfo(rouster);
            return flag ? 1 : 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // 1 shows success and redraws the page from the updated rouster, 2 shows a permission
            // message, and any other value shows the failure message.
            if (result == 1) {
                PreferencesUtils.showMsg(NotifyCardActivity.this, NotifyCardActivity.this
                        .getResources().getString(R.string.personal_info_update_success));
                NotifyCardActivity.this.refreshView();
            } else {
                if (result == 2) {
                    PreferencesUtils.showMsg(NotifyCardActivity.this, NotifyCardActivity.this
                            .getResources().getString(R.string.premission_denied));
                } else {
                    PreferencesUtils.showMsg(NotifyCardActivity.this, NotifyCardActivity.this
                            .getResources().getString(R.string.personal_info_update_faile));
                }
            }
        }
    }
}
