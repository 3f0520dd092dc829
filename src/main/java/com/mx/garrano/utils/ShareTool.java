/*
 * Opens a share dialog and turns its platform callbacks into IShareEvent posts on the default
 * EventBus, so other screens learn whether a share succeeded, failed or was cancelled. showShare
 * fixes the share type in the listener; each callback passes it with the platform to a post
 * helper, which posts only for the two known type constants.
 */
package com.mx.garrano.utils;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.campus.view.ShareDialog;
import com.mx.garrano.Interceptor.IShareEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class ShareTool {
    /**
     * Share type values for showShare; the post helpers post the same event for both.
     */
    public static final int WEB_VIEW_SHARE_TYPE = 1;
    public static final int SETTING_SHARE_TYPE = 2;

    /**
     * Any shareType other than the two constants is ignored and no event is posted.
     */
    private static void postShareError(int shareType, Platform platform) {
        switch (shareType) {
            case WEB_VIEW_SHARE_TYPE:
                EventBus.getDefault().post(new IShareEvent(platform, IShareEvent.ShareStatus.error));
                break;
            case SETTING_SHARE_TYPE:
                EventBus.getDefault().post(new IShareEvent(platform, IShareEvent.ShareStatus.error));
                break;
            default:
                break;
        }
    }

    private static void postShareSuccess(int shareType, Platform platform) {
        switch (shareType) {
            case WEB_VIEW_SHARE_TYPE:
                // Status constant is spelled sucess in IShareEvent and must be used as it stands.
                EventBus.getDefault().post(new IShareEvent(platform, IShareEvent.ShareStatus.sucess));
                break;
            case SETTING_SHARE_TYPE:
                EventBus.getDefault().post(new IShareEvent(platform, IShareEvent.ShareStatus.sucess));
                break;
            default:
                break;
        }
    }

    /**
     * Cancel counterpart of postShareError, again posting only for the two known types.
     */
    private static void postShareCancel(int shareType, Platform platform) {
        switch (shareType) {
            case WEB_VIEW_SHARE_TYPE:
                EventBus.getDefault().post(new IShareEvent(platform, IShareEvent.ShareStatus.cancel));
                break;
            case SETTING_SHARE_TYPE:
                EventBus.getDefault().post(new IShareEvent(platform, IShareEvent.ShareStatus.cancel));
                break;
            default:
                break;
        }
    }

    /**
     * @param img       分享图片地址
     * @param targetUrl 分享链接
     * @param initValue 分享类型
     */
    public static void showShare(Context context, String title, String content, String img, String targetUrl, final int initValue) {
        ShareDialog shareDialog = new ShareDialog(context);
        shareDialog.setShareContent(title, content, img, targetUrl);
        // initValue must be final for the anonymous listener to read it; each callback forwards it
        // unchanged with the platform that fired.
        shareDialog.setListener(new PlatformActionListener() {
            @Override
            public void onCancel(Platform p, int arg1) {
                //分享取消
                postShareCancel(initValue, p);

            }

            @Override
            public void onComplete(Platform p, int arg1, HashMap<String, Object> arg2) {
                //分享成功
                postShareSuccess(initValue, p);
            }

            @Override
            public void onError(Platform p, int arg1, Throwable arg2) {
                //分享失败
                postShareError(initValue, p);
            }
        });
        // 显示分享菜单
        shareDialog.show();
    }
}
