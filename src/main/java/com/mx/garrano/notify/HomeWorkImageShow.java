/*
 * Shows one image from the path extra in a draggable DragImageView and, when btnstate is 1, offers
 * a send button. After a layout pass finds a nonzero status-bar top, the view is given the screen
 * width and the height below that top. Sending compresses the image into a timestamped JPEG in the
 * notify folder and opens NotifiPopUpWindow on that file. Choosing an item in the popup closes
 * this screen.
 */
package com.mx.garrano.notify;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;

import com.campus.activity.BaseActivity;
import com.campus.aihuavideo.AiHuaPlayer;
import com.campus.conmon.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.mx.garrano.R;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.DragImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class HomeWorkImageShow extends BaseActivity {
    private int screenTop;
    private int screenWidth;
    private int screenHeight;
    private DragImageView imageView;
    private String imagePath;
    private ViewTreeObserver treeObserver;
    private int btnState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show_image);
        imageView = (DragImageView) findViewById(R.id.image_view);
        screenWidth = DeviceUtils.getScreenWidth(this);
        screenHeight = DeviceUtils.getScreenHeight(this);
        imagePath = getIntent().getStringExtra("path");
        imageView.setmActivity(this);
        BitmapUtils bitmapUtils = new BitmapUtils(this);
        bitmapUtils.display(imageView, imagePath);
        treeObserver = imageView.getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Measures only until a nonzero top is found, and the listener stays attached. For
                // example, a screen height of 1920 with a top of 75 gives 1845.
                if (screenTop == 0) {
                    Rect frame = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                    screenTop = frame.top;
                    imageView.setScreen_H(screenHeight - screenTop);
                    imageView.setScreen_W(screenWidth);
                }
            }
        });
        setupSendButton();
    }

    // btnstate 为 1 时显示发送按钮
    private void setupSendButton() {
        try {
            btnState = getIntent().getIntExtra("btnstate", 0);
            if (btnState == 1) {
                Button sendBtn = (Button) findViewById(R.id.send_img_btn);
                sendBtn.setVisibility(View.VISIBLE);
                sendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The broadcast is sent before the popup opens.
                            sendBroadcast(new Intent(AiHuaPlayer.VIDEO_SCREAN_BROAD));
                            // 弹出发送窗口
                            ArrayList<StudyRouster> rousterList = new ArrayList<StudyRouster>();
                            // The popup gets an empty rouster list, mode 1 and the compressed file
                            // path, which is "" if saving failed.
                            NotifiPopUpWindow window = new NotifiPopUpWindow(HomeWorkImageShow.this, rousterList, 1, saveCompressBitmp(imagePath));
                            window.setOnItemClickCallBack(new NotifiPopUpWindow.OnItemClickCallBack() {
                                @Override
                                public void onItemClick() {
                                    // 预览图界面关闭
                                    HomeWorkImageShow.this.finish();
                                }
                            });
                            window.showAtLocation((View) HomeWorkImageShow.this.findViewById(R.id.send_img_btn), Gravity.BOTTOM, 0, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    public String saveCompressBitmp(String path) {
        // The file name is a timestamp accurate to the second, plus .jpg.
        String fileName = DateFormat.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        File mainPath = getMainFolder(); // 主目录
        File imageFile = new File(mainPath, fileName);
        String fileUrl = "";
        try {
            imageFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(imageFile);
            // Scaled through Tools.getCompressBitmap with bounds 800 and 480, then written as JPEG
            // at quality 40.
            Bitmap newBitmap = Tools.getCompressBitmap(path, 800, 480);
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 40, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            // Any file error returns "", so a caller gets a path only after the write has
            // finished.
            return fileUrl;
        } catch (IOException e) {
            return fileUrl;
        }
        fileUrl = imageFile.getAbsolutePath();
        return fileUrl;
    }

    /**
     * 获取消息主目录
     **/
    private File getMainFolder() {
        // The folder sits under Tools.getExternDir in mode 1; isFolderExists is called before the
        // File is built, and its result is not checked.
        String path = Tools.getExternDir(this, 1) + "/notify/";
        Utils.isFolderExists(path);
        return new File(path);
    }
}
