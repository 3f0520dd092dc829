/*
 * Shows an action sheet after a download and turns the tapped row into OPEN, SHARE or SHARE2WECHAT
 * for the listener. Type 0 lists Open then Share. Any other type lists Share to WeChat, but only
 * when the ShareSDK WeChat client is valid, followed by Open. share2Wechat sends the file through
 * WeChat, or shows a toast when WeChat can't be used.
 */
package com.campus.webview;

import android.content.Context;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.campus.view.dialog.ActionSheetDialog;
import com.campus.view.dialog.SheetItem;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class DownFinishHelp {

    /**
     * A source-retained annotation with no members, used only to mark parameters that take a type
     * or a click code.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    public static final int OPEN=1;
    public static final int SHARE=2;
    public static final int SHARE2WECHAT=3;

    private Context context;

    public DownFinishHelp(Context context) {
        this.context = context;
    }

    public interface SheetClickListener {
        void click(@Type int which);
    }

    private SheetClickListener sheetClickListener;
    private ActionSheetDialog sheetDialog;

    /**
     * Row 0 is Open, and every other index maps to SHARE.
     */
    private void dispatchOpenOrShareClick(int which){
        if (which == 0) {
            if(sheetClickListener!=null){
                sheetClickListener.click(OPEN);
            }
        } else {
            if(sheetClickListener!=null){
                sheetClickListener.click(SHARE);
            }
        }
    }

    private boolean isPlatformValid(String pfName){
        return ShareSDK.getPlatform(pfName) != null && ShareSDK.getPlatform(pfName).isClientValid();
    }

    private void dispatchWechatClick(int which){
        // When the WeChat row is present, it is row 0 and Open is row 1. Without it, Open is the
        // only row, so any tap maps to OPEN. Validity is checked again here at click time.
        if (which == 1 || !isPlatformValid(Wechat.NAME)) {
            if(sheetClickListener!=null){
                sheetClickListener.click(OPEN);
            }
        } else {
            if(sheetClickListener!=null){
                sheetClickListener.click(SHARE2WECHAT);
            }
        }
    }

    public void setSheetClickListener(SheetClickListener sheetClickListener) {
        this.sheetClickListener = sheetClickListener;
    }

    public void share2Wechat(String path) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("分享文件");
        sp.setFilePath(path);
        sp.setShareType(8);
        Platform wxPf = ShareSDK.getPlatform(Wechat.NAME);
        if (wxPf != null && wxPf.isClientValid()) {
            wxPf.share(sp);
        } else {
            Toast.makeText(context, "目前您的微信版本过低或未安装微信，需要安装或者升级微信才能使用", Toast.LENGTH_SHORT).show();
        }
    }

    public void showSelectDialog(@Type final int type) {
        // Any sheet still showing is closed first, so only one is on screen at a time.
        if (sheetDialog!=null&&sheetDialog.isShowing()){
            sheetDialog.dismiss();
        }
        ArrayList<SheetItem> items=new ArrayList<>();
        if (type==0){
            items.add(new SheetItem("打开"));
            items.add(new SheetItem("分享"));
        }else {
            ShareSDK.initSDK(context);
            if(isPlatformValid(Wechat.NAME)){
                items.add(new SheetItem("分享到微信"));
            }
            items.add(new SheetItem("打开"));
        }

        sheetDialog = new ActionSheetDialog(context, 1).builder().setCancelable(true)
                .setCanceledOnTouchOutside(true).setSheetItems(items, new ActionSheetDialog.OnItemClickListener() {
            // which is the row index in the order the items were added, so the row order above
            // must match the two dispatch methods.
            @Override
            public void onClick(int which) {if (type == 0) {
                    dispatchOpenOrShareClick(which);
                } else {
                    dispatchWechatClick(which);
                }}});
        sheetDialog.show();
    }


}
