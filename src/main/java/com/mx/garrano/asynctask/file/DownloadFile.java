/*
 * Fetches a remote file into local storage in two ways. down hands a GET to OkGo, whose
 * FileCallback saves the body under the given folder and name and whose callbacks are forwarded to
 * an optional AsyEvent listener. downFile2Local performs a blocking HTTP GET itself and returns
 * the saved file's absolute path.
 */
package com.mx.garrano.asynctask.file;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.mx.garrano.Interceptor.AsyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件
 *
 */
public class DownloadFile {
    /**
     * May be null, as the no-argument constructor passes null; every callback checks it before
     * use.
     */
    private AsyEvent listener;

    public DownloadFile(){
        this(null);
    }

    public DownloadFile(AsyEvent listener){
        this.listener = listener;
    }

    /**
     * Cache success and network success both call onSuccess with a null payload, so the listener
     * cannot tell them apart; errors also carry null.
     */
    public void down(String url, String path, String name) {
        OkGo.<File>get(url)
                .execute(new FileCallback(path,name) {
                    @Override
                    public void onCacheSuccess(Response<File> response) {
                        if (listener != null) listener.onSuccess(null);
                    }

                    @Override
                    public void onError(Response<File> response) {
                        if (listener != null) listener.onFailure(null);
                    }

                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        if (listener != null) listener.onStart();
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        if (listener != null) listener.onSuccess(null);
                    }
                });
    }

    /**
     * 下载文件到本地
     *
     * @param urlPath       联网地址
     * @param localDirPath  SD卡存放文件的目录
     * @param localFileName 存放的文件名称
     */
    public String downFile2Local(String urlPath, String localDirPath, String localFileName) {
        try {
            String filePath = "";
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            HttpURLConnection httpURLConnection = null;

            try {

                File fileDir = new File(localDirPath);
                // mkdir creates only the last folder, so the parent of localDirPath must already
                // exist.
                if (!fileDir.exists()) fileDir.mkdir();
                File file = new File(localDirPath, localFileName);
                // An earlier file with this name is removed before the request, so it is gone even
                // when the download then fails.
                if (file.exists()) file.delete();
                URL url = new URL(urlPath);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                // Read timeout in milliseconds.
                httpURLConnection.setReadTimeout(6000);
                // Only a 200 response writes the file; any other status leaves filePath empty, so
                // the method returns "".
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = httpURLConnection.getInputStream();
                    fileOutputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                    }
                    fileOutputStream.flush();
                    // Set only after the copy loop reached end of stream and the data was flushed,
                    // so a non-empty result means the whole body was written.
                    filePath = file.getAbsolutePath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fileOutputStream != null) fileOutputStream.close();
                    if (inputStream != null) inputStream.close();
                    if (httpURLConnection != null) httpURLConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


}
