/*
 * Full-screen bottom popup with camera, album and cancel buttons. The camera and album buttons
 * start an activity for result on the host context and close the popup, so the image arrives in
 * that host's onActivityResult. The type given at construction selects the request codes: the
 * SHOP_PRODUCT codes for 0, the SELECTED_SHOP_TOP codes otherwise.
 */
package com.campus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.mx.garrano.R;

public class WebviewPopupWindow extends PopupWindow {
    Context context;
    private LayoutInflater inflater;
    private View contentView;
    /**
     * 0 selects the SHOP_PRODUCT request codes; any other value selects the SELECTED_SHOP_TOP
     * codes.
     */
    int type = 0;

    public WebviewPopupWindow(Context context, int type) {

        this.context = context;
        this.type = type;
        initViews();

    }

    //初始化控件

    private void initViews() {
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.bottom_popupwindow, null);
        //设置内容视图
        setContentView(contentView);
        //设置宽度和高度
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Matching the parent's full height makes the layout's empty area part of the popup, which
        // the content view click below uses to dismiss it.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置焦点
        setFocusable(true);
        //设置外部可触摸
        setOutsideTouchable(true);


        // The layout's report and send buttons are relabelled as camera and album.
        Button reportButton = (Button) contentView.findViewById(R.id.reportButton);
        Button sendButton = (Button) contentView.findViewById(R.id.sendButton);
        Button cancleButton = (Button) contentView.findViewById(R.id.cancleButton);

        reportButton.setText("拍照");
        sendButton.setText("相册");

        //通过button就可以进行事件处理啦
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = null;
                try {
                    mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The context must be a BaseActivity here. A context of another kind throws a
                    // ClassCastException, which shows the failure toast, and the popup stays open.
                    if (type == 0) {
                        ((BaseActivity) context)
                                .startActivityForResult(mIntent,
                                        CommonUtils.SHOP_PRODUCT_CAPURTE);
                    } else {
                        ((BaseActivity) context).startActivityForResult(mIntent,
                                CommonUtils.SELECTED_SHOP_TOP_CAPTURE_IMG);
                    }
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "拍照失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = null;
                    // Below API 19, a generic image content request is used; from API 19 on, the
                    // album picks from external image storage.
                    if (Build.VERSION.SDK_INT < 19) {
                        intent = new Intent();
                        intent.setType("image/*"); // 设置文件类型
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                    } else {
                        intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                    }
                    // Casts only to Activity, unlike the camera path. A failed cast is swallowed
                    // silently and the popup stays open.
                    if (type == 0) {
                        ((Activity) context).startActivityForResult(intent,
                                CommonUtils.SHOP_PRODUCT_IMG_GALLERY);
                    } else {
                        ((Activity) context).startActivityForResult(intent,
                                CommonUtils.SELECTED_SHOP_TOP_ALBUM_IMG);
                    }

                    dismiss();
                } catch (Exception e) {

                }
            }
        });
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A tap on any part of the content view outside the buttons closes the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
