/*
 * Shows the signed-in user's profile (head picture, nickname, signature, sex, jid and unit name)
 * and lets the user edit it. onCreate reads a StudyRouster from the "router" intent extra, and
 * initData fills the views from it. Name and signature edits go through ChangeTextViewContents and
 * come back through onActivityResult. A new head picture goes from the choice dialog to a delayed
 * PhotoHandler message, then to the camera or gallery, then to the system crop, and finally to
 * saveCroppedHead, which writes head.jpg and hands its path to PersonalInfoActivtyControl. Sex
 * changes and the save button are also passed to that control object.
 */
package com.mx.garrano.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.conmon.PreferencesUtils;
import com.campus.pattern.UnlockGesturePasswordActivity;
import com.mx.garrano.R;
import com.mx.garrano.control.PersonalInfoActivtyControl;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.group.ImageAsy;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.model.StudySetting;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PlatFormUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 个人档案设置界面
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {


    private TextView jidText; 													// jid
    private TextView nameText; 												// 昵称
    private TextView signText;												// 个人签名
    private TextView sexText;													// 性别
    private TextView schoolNoText;											// 学校号
    private ImageView photoImage;											// 头像
    private RelativeLayout nameRow;											// 姓名
    private RelativeLayout sexRow;											// 性别
    private RelativeLayout signRow;											// 个人签名
    private RelativeLayout photoRow;										// 头像
    private RelativeLayout backgroundRow;									// 背景
    /**
     * Target file for both the camera's full-size output and the saved crop; it is null when
     * external storage is not mounted (see creatImagePath).
     */
    private File photoFile;
    /**
     * Both loaders share displayOptions and the same placeholder; initData picks one by the
     * roster's sex code.
     */
    private ImageAsy girlImageLoader,boyImageLoader;
    private DisplayImageOptions displayOptions;
    private StudyRouster studyRouster;
    PersonalInfoActivtyControl control;
    /**
     * Loaded from the local settings table in initData and written back, with a new wall value, by
     * updateWall.
     */
    private StudySetting studySetting;
    private TextView unitText;
    private Bitmap headBitmap = null;

    /**
     * Receives the photo-source messages that the choice dialog posts with a one-second delay.
     */
    private final Handler handler = new PhotoHandler();
    /**
     * Set by creatImagePath to the external directory plus the user's jid; deleDir removes this
     * directory.
     */
    private String photoDirPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_personal_info);
		((TextView)findViewById(R.id.content_info)).setText("个人资料");
        // May be null when the starter omits the extra; initData then leaves the defaults set in
        // initViews.
        studyRouster = (StudyRouster)getIntent().getSerializableExtra("router");
        //使用DisplayImageOption.Builder()创建DisplayImageOptions
        displayOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.head_boy_circle) //设置图片下载期间显示的图片
        .showImageForEmptyUri(R.drawable.head_boy_circle) //设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.drawable.head_boy_circle) //设置图片加载或解码过程中发生错误显示的图片
        .cacheInMemory(true) //设置下载的图片是否缓存在内存中
        .cacheOnDisc(true) //设置下载的图片是否缓存在SD卡中
        .displayer(new RoundedBitmapDisplayer(90)) // 设置成圆角图片
        .build(); 
        // Both loaders get the same options: memory and disc caching, a 90-pixel corner radius and
        // head_boy_circle for loading, empty and failed cases.
        boyImageLoader = new ImageAsy(PersonalInfoActivity.this,displayOptions,R.drawable.head_boy_circle);
        girlImageLoader = new ImageAsy(PersonalInfoActivity.this,displayOptions,R.drawable.head_boy_circle);
        initViews();
    }

    /**
     * 控件初始化
     */
    private void initViews() {

        // 学校号
        schoolNoText = (TextView)findViewById(R.id.xuexinhao);
        PlatFormUtils.setPhoneClient(schoolNoText);
        // 性别
        sexText = (TextView)findViewById(R.id.user_sex_text);
        // 个人签名
        signText = (TextView)findViewById(R.id.user_sign_text);
        // 昵称
        nameText = (TextView)findViewById(R.id.user_name_text);
        //jid
        jidText = (TextView)findViewById(R.id.jid);
        // 姓名
        nameRow = (RelativeLayout)findViewById(R.id.user_name);
        // 性别
        sexRow = (RelativeLayout)findViewById(R.id.user_sex);
        // 个人签名
        signRow = (RelativeLayout)findViewById(R.id.user_sign);
        // 头像
        photoRow = (RelativeLayout)findViewById(R.id.user_photo);
        // 背景
        backgroundRow = (RelativeLayout)findViewById(R.id.user_Bg);
        backgroundRow.setOnClickListener(this);

        findViewById(R.id.left_back_layout).setOnClickListener(this);
        nameRow.setOnClickListener(this);
        sexRow.setOnClickListener(this);
        signRow.setOnClickListener(this);
        photoRow.setOnClickListener(this);
        findViewById(R.id.commit_btn).setOnClickListener(this);
        photoImage = (ImageView)findViewById(R.id.user_photo_image);// 头像
        // A default avatar with an 8-pixel corner is shown first; initData, called below, replaces
        // it when a roster was passed.
        Bitmap cb = BitmapFactory.decodeResource(getResources(), R.drawable.head_boy);
        photoImage.setImageBitmap(ImageTools.toRoundCorner(cb,8,0));
        // control must exist before initData runs and before any click reaches onClick, which
        // calls into it.
        control = new PersonalInfoActivtyControl(this);
        unitText = (TextView) findViewById(R.id.tv_unit);
        initData();
        // Creates head.jpg under the user's directory now, if it is absent, so the camera intent
        // has a file Uri to write to.
        photoFile = creatImagePath("head.jpg");
    }

    /**
     * 截取头像
     */
    private void saveCroppedHead(Intent data) {

        // Reads the bitmap the crop activity returned under "data", which startPhotoZoom requests
        // through return-data; with no extras nothing happens.
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            Bitmap bitmap = (Bitmap) bundle.getParcelable("data");
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(photoFile));
                // Re-encodes the crop as JPEG at quality 80, overwriting head.jpg, the same file
                // the camera wrote into.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
                bos.close();
                photoImage.setImageBitmap(ImageTools.toRoundCorner(bitmap,90,0));
                // The path reaches the control only after the file is written and closed; if
                // opening the file fails, the preview and this call are both skipped.
                control.setVcardHimg(photoFile.getAbsolutePath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 设置姓名
     * 
     * @param str
     */
    public void setNICKNAME(String str) {
        nameText.setText(str);
    }

    /**
     * 获取用户姓名
     * 
     * @return
     */
    public String getNIKENAME() {
        return nameText.getText().toString();
    }

    /**
     * 获取用户个人签名
     * 
     * @return
     */
    public String getsignature() {
        return signText.getText().toString();
    }

    /**
     * 设置用户性别
     * 
     * @param str
     */
    public void setSex(String str) {
        sexText.setText(str);
    }

    /**
     * 设置用户个人签名
     * 
     * @param str
     */
    public void setsignature(String str) {
        signText.setText(str);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {

            case R.id.left_back_layout: // 标题栏返回操作
                finish();
                break;

            case R.id.user_photo: // 点击修改用户头像按钮
                showPhotoChoice();
                break;

            // Name and signature share request code 100 and the same editor; the type extra (0 for
            // name, 1 for signature) and the current text tell it which field to edit.
            case R.id.user_name:// 点击姓名按钮
                intent = new Intent();
                intent.putExtra("contents", nameText.getText().toString());
                intent.putExtra("type", 0);
                intent.setClass(PersonalInfoActivity.this, ChangeTextViewContents.class);
                startActivityForResult(intent, 100);
                break;

            case R.id.user_sign:// 点击个人签名按钮
                String signstr = signText.getText().toString();
                intent = new Intent();
                intent.putExtra("contents", signstr);
                intent.putExtra("type", 1);
                intent.setClass(PersonalInfoActivity.this, ChangeTextViewContents.class);
                startActivityForResult(intent, 100);
                break;

            case R.id.commit_btn://点击保存按钮
                control.saveUpdateMyinfo();
                break;
            case R.id.user_sex://点击选择性别按钮
                // The value passed depends only on the current label: 0 when it reads the girl
                // string, and 1 for anything else, including the boy string or an empty label.
                String sexs = sexText.getText().toString().trim();
                if (sexs != null && sexs.equals(getResources().getString(R.string.girl))) {
                    control.editUserSex(0);
                } else {
                    control.editUserSex(1);
                }
                break;
        }
    }

    /**
     * Builds a cancellable, full-width dialog from item_long_click, using its title and two text
     * rows as the take-photo and pick-local-picture choices.
     */
    private void showPhotoChoice() {
        View longClickView = getLayoutInflater().inflate(R.layout.item_long_click, null);
        final Dialog longClickDialog = new Dialog(this, R.style.alertdialog_theme);
        longClickDialog.setContentView(longClickView);
        longClickDialog.setCancelable(true);
        longClickDialog.setCanceledOnTouchOutside(true);
        TextView title_tv = (TextView)longClickView.findViewById(R.id.title);
        TextView addFriend_tv = (TextView)longClickView.findViewById(R.id.textView1);
        TextView sendMsg_tv = (TextView)longClickView.findViewById(R.id.textView2);
        title_tv.setText(R.string.set_photo);
        addFriend_tv.setText(R.string.take_photo);
        sendMsg_tv.setText(R.string.select_local_pic);
        sendMsg_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Posts message 101 (gallery) to be handled one second later and dismisses the
                // dialog right away.
                handler.sendEmptyMessageDelayed(101, 1000);
                longClickDialog.dismiss();
            }
        });
        addFriend_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Message 100 starts the camera after the same one-second delay.
                handler.sendEmptyMessageDelayed(100, 1000);
                longClickDialog.dismiss();
            }
        });
        // The width is set on the window attributes before show, so the dialog spans the screen.
        android.view.WindowManager.LayoutParams lp = longClickDialog.getWindow().getAttributes();
        lp.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
        longClickDialog.show();
    }

    /**
     * Checks isRecycled so that no bitmap is recycled twice, and nulls the field so later checks
     * skip it.
     */
    private void recycleHeadBitmap() {
        if (headBitmap != null && !headBitmap.isRecycled()) {
            headBitmap.recycle();
            headBitmap = null;
        }
    }

    /**
     * A non-static inner class, so handleMessage can call the activity's startActivityForResult
     * and read photoFile. Message and request codes differ: message 100 starts the camera with
     * request 2, and message 101 starts the gallery with request 1.
     */
    private class PhotoHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    recycleHeadBitmap();
                    Intent it1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full picture into photoFile, so request 2 is read back
                    // from that file rather than from the result intent.
                    it1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    startActivityForResult(it1, 2);
                    break;
                case 101:
                    recycleHeadBitmap();
                    Intent it2 = new Intent(Intent.ACTION_PICK, null);
                    it2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    // The gallery returns a content Uri in the result data, which request 1
                    // resolves to a file path.
                    startActivityForResult(it2, 1);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 is the text editor started from the name or signature row; its result code
        // picks which field comes back, 101 for the name and 102 for the signature.
        if (requestCode == 100) {
            if (resultCode == 101) {//姓名
                setNICKNAME(data.getStringExtra("name"));
            } else if (resultCode == 102) {//签名
                setsignature(data.getStringExtra("signature"));
            } 
        } else {
            // 0 is RESULT_CANCELED, so a cancelled camera, gallery or crop goes straight to super;
            // the -1 checked below is RESULT_OK.
            if (resultCode != 0) {
                // For the camera the picture is already in photoFile, so it is cropped only if
                // that file exists.
                if (requestCode == 2 && resultCode == -1) {
                    if (photoFile != null && photoFile.exists()) {
                        startPhotoZoom(Uri.fromFile(photoFile));
                    }
                } else if (requestCode == 1 && resultCode == -1) {
                    if (data != null) {
                        Uri uri = data.getData();
                        String[] proj = {MediaStore.Images.Media.DATA};
                        // Resolves the content Uri to a file path through the DATA column.
                        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                        int column_index = 0;
                        boolean isPathValid = false;
                        String path = "";
                        if (cursor != null) {
                            column_index = cursor.getColumnIndex(proj[0]);
                            if (cursor.moveToFirst() && column_index >= 0) {
                                path = cursor.getString(column_index);
                            }
                            cursor.close();
                            //部分设备cursor不为空但是取不到值
                            if (path != null && path.length() > 0) {
                                isPathValid = true;
                            }
                        }

                        //取不到时使用uri的路径
                        if (!isPathValid) {
                            path = data.getData().getPath();
                        }

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true; //仅读取图片尺寸
                        BitmapFactory.decodeFile(path, options);
                        // Rejects small images: a 120x80 picture has outHeight 80, below 100, so a
                        // message is shown and no crop starts. A file that fails to decode reports
                        // -1 sizes and is rejected the same way.
                        if (options.outHeight < 100 || options.outWidth < 100) {
                            com.mx.garrano.utils.PreferencesUtils.showMsg(PersonalInfoActivity.this,getResources().getString(R.string.image_is_too_small));
                            return;
                        }
                        // The resolved file path, not the original content Uri, is handed to the
                        // cropper.
                        startPhotoZoom(Uri.fromFile(new File(path)));
                    }
                } else if (requestCode == 3 && data != null) {
                    // 接收结果并保存
                    saveCroppedHead(data);
                }
            }
            // super runs for every request except 100.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 更新状态
     */
    public void initData() {
        // Runs only when a roster was passed; otherwise studySetting stays unloaded, and
        // updateWall reads it.
        if (studyRouster != null) {
            byte[] duibi = studyRouster.getHeadImage();
            // Stored head bytes win when they decode; missing, empty or undecodable bytes fall
            // back to loading getHeadUrl, with the loader chosen by sex code "Y".
            if(duibi == null || duibi.length <=0 || Utils.Bytes2Bimap(duibi)==null){
                if ("Y".equals(studyRouster.getSex())) {//男生
                    boyImageLoader.showImage(studyRouster.getHeadUrl(), photoImage);
                }else{//女生
                    girlImageLoader.showImage(studyRouster.getHeadUrl(), photoImage);
                }
            }else{
                photoImage.setImageBitmap(ImageTools.toRoundCorner(Utils.Bytes2Bimap(duibi),90,0));
            }
            nameText.setText(studyRouster.getNickName());
            // Sex code "Y" shows the boy string and "N" the girl string; any other value leaves
            // the label as laid out, which onClick then treats as not girl.
            if ("Y".equals(studyRouster.getSex())) {
                // 性别
                sexText.setText(R.string.boy);
            }
            else if ("N".equals(studyRouster.getSex())) {
                sexText.setText(R.string.girl);
            }
            signText.setText(studyRouster.getSignature());
            jidText.setText(studyRouster.getJid());
            // The unit name comes from the shared preference ORGNAME, not from the roster.
            unitText.setText(PreferencesUtils.getSharePreStr(this,"ORGNAME"));
            studySetting = DBManager.Instance(this)
                    .getMySettingDb().queryIsLocalDb();
        }
    }

    /*
     * 裁剪图片 注意这个uri
     */
    public void startPhotoZoom(Uri uri) {
        // Asks the system crop activity for a square 80x80 result returned inline under "data";
        // onActivityResult hands it to saveCroppedHead under request 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 80);
        intent.putExtra("outputY", 80);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the control to cancel its progress dialog, then frees any head bitmap still held.
        control.cancleProgressDialog();
        recycleHeadBitmap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UnlockGesturePasswordActivity.isOnScreen = true;
    }
    
    /**
     * Deletes depth-first, removing a directory's children before the directory itself, because
     * File.delete only removes empty directories. A path that is neither a file nor a directory is
     * left alone, and failed deletes are ignored.
     */
    public static void delete(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // listFiles gives null on an I/O error; that case and an empty directory both just try
            // to delete the directory itself.
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }
            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
            file.delete();
        }

    }

    /**
     * Builds the per-user directory from Tools.getExternDir plus the jid from KernerHouse's own
     * info and creates it. It then creates an empty picName file there and returns that File. It
     * returns null, with a toast, when external storage is not mounted, though the directory
     * creation is tried first either way.
     */
    public File creatImagePath(String picName) {
        File f = null;
        StudyRouster myinfo = KernerHouse.instance().getMyInfo(this);

        photoDirPath = Tools.getExternDir(this ,0) + "/" + myinfo.getJid() ;
        File sdDir = new File(photoDirPath);
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (!sdDir.exists()) {
            sdDir.mkdirs();
        }
        if (sdCardExist) {

            f = new File(photoDirPath, picName);
            if (!f.exists()) {
                try {
                    // A failed create is only logged; the File is returned anyway.
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(this, R.string.SD_not_find, Toast.LENGTH_SHORT).show();
        }
        return f;
    }
    /**
     * Needs photoDirPath from creatImagePath; any exception, including one from an unset path, is
     * swallowed.
     */
    public void deleDir() {
        try {
            delete(new File(photoDirPath));
        } catch (Exception e) {
        }
    }

    /**
     * Decodes in two passes: first bounds only, then a subsampled decode aimed at about 80 pixels
     * high. For a 500-pixel-high image, 500/80 = 6.25 truncates to a sample size of 6; for a
     * 60-pixel one the quotient 0 becomes 1, meaning no subsampling.
     */
    public Bitmap getSmallBitmp(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;

        int be = (int)(options.outHeight / (float)80 );
        if (be <= 0)
            be = 1;
        options.inSampleSize = be;
        options.inPurgeable = true ;
        // RGB_565 stores two bytes per pixel instead of four and has no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 延迟1秒更新背景设置
     * @param bg  背景的mode
     */
    public void updateWall(final String bg){
        // The new Handler binds to the calling thread's looper, so the caller needs one. After
        // 1000 ms the wall value is set on studySetting and the whole settings row is written back
        // through DBManager.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                studySetting.setWall(bg);
                DBManager.Instance(PersonalInfoActivity.this)
                        .getMySettingDb().updateMySetting(studySetting);
            }
        }, 1000);
    }

}
