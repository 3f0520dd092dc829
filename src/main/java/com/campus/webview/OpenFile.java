package com.campus.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

/**
 * 打开下载好的文件：按扩展名取 MIME 类型交给系统的查看程序；
 * 可分享的文件（isShare）先弹出 DownFinishHelp 的选择框（分享到微信 / 打开）。
 */
public class OpenFile {
    private Context context;

    public OpenFile(Context context) {
        this.context = context;
    }

    public void intent2View(final String path, boolean isShare) {
        // Files that are not shareable skip the dialog and open directly.
        if (!isShare) {
            openFile(path);
            return;
        }
        final DownFinishHelp help = new DownFinishHelp(context);
        help.setSheetClickListener(new DownFinishHelp.SheetClickListener() {
            @Override
            public void click(int which) {
                if (which == DownFinishHelp.SHARE2WECHAT) {
                    help.share2Wechat(path);
                } else if (which == DownFinishHelp.SHARE) {
                    shareFile(path);
                } else {
                    openFile(path);
                }
            }
        });
        help.showSelectDialog(1);
    }

    private void openFile(String path) {
        File file = new File(path);
        // A missing file only shows a toast; no intent is sent.
        if (!file.exists()) {
            Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows starting from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), getMimeType(path));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareFile(String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType(getMimeType(path));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        try {
            // The chooser is a new intent, so it needs its own NEW_TASK flag.
            context.startActivity(Intent.createChooser(intent, "分享文件").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以分享该文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /** 按扩展名取 MIME 类型，取不到时用 {@code *}{@code /*} */
    private String getMimeType(String path) {
        String type = null;
        int dot = path.lastIndexOf('.');
        // No dot, or a trailing dot, gives no extension. For example, "report.PDF" gives "pdf".
        if (dot >= 0 && dot < path.length() - 1) {
            String ext = path.substring(dot + 1).toLowerCase(Locale.getDefault());
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return type == null ? "*/*" : type;
    }
}
