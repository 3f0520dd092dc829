/*
 * Downloads a URL into study/file on external storage, records the finished file in the local
 * database, then opens it. The constructor reads a JSON payload after an &data= marker in the URL
 * to decide the share flag, creates the folder and builds an HttpDownloader on the caller's
 * Handler. downNow runs the transfer on an AsyPro task and sends handler message 2 at the start
 * and 0 at the end. isDownloaded and putCache keep a URL-to-file-name entry in ACache.
 */
package com.campus.webview;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.campus.download.DownloadBean;
import com.campus.thread.AsyPro;
import com.campus.thread.ProInterface;
import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.http.HttpDownloader;
import com.mx.garrano.utils.ACache;
import com.mx.garrano.utils.FileUtil;
import com.mx.garrano.utils.PreferencesUtils;

import java.io.File;
import java.net.URLDecoder;
import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 下载文件并记录下载信息
 *
 */
public class DownFile {
    private Context context;
    Handler handler;
    AsyPro asyncTask;
    private String url;
    private String savePath;
    private String fileName;
    HttpDownloader downloader;
    /**
     * True only when the payload's downloadtype is doc_xml; it is stored as share type 1 and also
     * passed to OpenFile.
     */
    private boolean isShare;

    public DownFile(Context context, AsyPro asyncTask, Handler handler,
                    String url, String fileName) {
        super();
        this.url = url;
        if (url.contains("&data=")) {
            // Skips the six characters of "&data=" and decodes everything after them, so any text
            // that follows the payload in the URL becomes part of the JSON text.
            String deString = URLDecoder.decode(url.substring(url.indexOf("&data=") + 6));
            // Parse failures are swallowed, which leaves isShare at its default of false.
            try {
                JSONObject object = new JSONObject(deString);
                if ("doc_xml".equals(PreferencesUtils.isNull(object, "downloadtype"))) {
                    isShare = true;
                } else {
                    isShare = false;
                }
            } catch (Exception e) {
            }
        } else {
            isShare= false;
        }
        savePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/study/file";
        // The folder is created when the object is built, before any download starts.
        createDirectory(savePath);
        this.context = context;
        this.fileName = fileName;
        this.handler = handler;
        // The downloader is given the same Handler, so its messages share a queue with the start
        // and end messages sent from this class.
        downloader = new HttpDownloader(handler);
        this.asyncTask = asyncTask;
    }

    /**
     * @return 0下载文件成功,-1下载文件时出错
     */
    private int downloadToFile(String path, String savePath, String fileName) {
        int i;
        try {
            // A thrown exception becomes -1, and downNow treats any result other than 0 as
            // failure.
            i = downloader.downFile(path, savePath, fileName);
        } catch (Exception e) {
            e.printStackTrace();
            i = -1;
        }
        return i;
    }

    private void saveDownloadRecord() {
        // Any database or file error is printed and ignored, so downNow still goes on to open the
        // file.
        try {
            DownloadBean downloadBean = new DownloadBean();
            downloadBean.setName(fileName);
            downloadBean.setCreateTime(System.currentTimeMillis());
            downloadBean.setLocalPath(savePath + "/" + fileName);
            downloadBean.setNetPath(url);
            if (isShare) {
                downloadBean.setShareType(1);
            } else {
                downloadBean.setShareType(0);
            }
            // The size is measured from the saved file on disk; a missing file has length 0 and is
            // recorded as 0.00KB.
            downloadBean.setSize(formetFileSize(new File(savePath + "/"
                    + fileName).length()));
            downloadBean.setShowType(0);
            DBManager.Instance(context).getDownloadDb()
                    .insertDownload(downloadBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 新建目录
     *
     * @param directory
     */
    private void createDirectory(String directory) {
        File dirFile = new File(directory);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }
    private String getCacheKey() {
        // The cache key drops the query string, so for example a/b.pdf?t=1 and a/b.pdf?t=2 share
        // one entry.
        return  url.contains("?") ? url.substring(0, url.indexOf("?")) : url;
    }

    /***
     * 格式化文件大小
     *
     * @param filesize
     * @return
     */
    public static String formetFileSize(long filesize) {
        // The thresholds are binary: below 1048576 bytes gives KB, below 1073741824 gives MB, and
        // anything else gives GB. For example, 1536 gives 1.50KB and 3145728 gives 3.00MB.
        DecimalFormat df = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
        String fileSizeString = "";
        if (filesize == 0) {
            fileSizeString = df.format((double) filesize / 1024) + "KB";
        } else if (filesize < 1048576) {
            fileSizeString = df.format((double) filesize / 1024) + "KB";
        } else if (filesize < 1073741824) {
            fileSizeString = df.format((double) filesize / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) filesize / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * 立即下载
     */
    public void downNow() {
        // Each call builds a new AsyPro and replaces the one passed to the constructor.
        asyncTask = new AsyPro();
        asyncTask.setProcInterface(new ProInterface() {
            @Override
            public void onProc() {
                handler.sendEmptyMessage(2);
            }

            @Override
            public String onProcing(Object params) {
                // Runs off the main thread, and only a return code of 0 counts as success.
                if (0 == downloadToFile(url, savePath, fileName)) {
                    return "success";
                } else {
                    return "false";
                }
            }

            @Override
            public void onPost(String result) {
                if ("success".equals(result)) {
                    // The record is written before the file is opened, and both use the same
                    // savePath/fileName path.
                    saveDownloadRecord();
                    new OpenFile(context).intent2View(savePath + "/" + fileName,isShare);
                } else {
                    Toast.makeText(context, R.string.file_load_failed, Toast.LENGTH_SHORT).show();
                }
                // This message is sent on both success and failure.
                handler.sendEmptyMessage(0);
            }
        });
        asyncTask.execute("");
    }

    /**
     * Looks up the cached file name for this URL and checks that the file still exists under
     * savePath. A stale entry whose file is gone gets removed. Any error counts as not downloaded.
     */
    public boolean isDownloaded() {
        boolean b = false;
        try {
            String s = ACache.get(context).getAsString(getCacheKey());
            if(!TextUtils.isEmpty(s)){
                if(FileUtil.isFileExist(savePath + "/" + s)){
                    b = true;
                }else{
                    ACache.get(context).remove(getCacheKey());
                }
            }
        } catch (Exception e) {
        }
        return b;
    }
    /**
     * Stores the current fileName under the URL with its query removed; isDownloaded can only
     * return true after this has been called.
     */
    public void putCache(){
        String key = getCacheKey();
        ACache.get(context).put(key,fileName);
    }

    /**
     * Stops the downloader and sends message 0, the same message downNow sends when it finishes.
     */
    public void stopDownLoad() {
        downloader.stopDownLoad();
        handler.sendEmptyMessage(0);
    }
}
