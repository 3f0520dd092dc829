/*
 * Uploads images and videos and reports the outcome through an AsyEvent listener. asyUploadImg
 * builds a multipart POST by hand on a new one-thread executor and reports the returned URL
 * together with the image size. asyUploadVideo sends two files through OKGoUtil with token fields
 * and collects both returned URLs into a map. saveBitmap2SDCard is a separate static helper that
 * writes a bitmap as JPEG. Listener callbacks from both upload methods run on the executor's
 * worker thread, not the caller's thread.
 */
package com.mx.garrano.asynctask.friends;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.campus.http.okgo.OKGoUtil;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.http.NetworkControl;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;

public class UploadFile {

    /**
     * Used for the network check and for reading the stored TOKEN preference.
     */
    private Context context;
    /**
     * Receives onStart, onFailure with a message string and onSuccess; both upload methods call it
     * without a null check.
     */
    private AsyEvent listener;

    public UploadFile(Context context, AsyEvent listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 保存方法
     */
    public static boolean saveBitmap2SDCard(Bitmap bm, String path) {
        FileOutputStream fos = null;
        try {
            File f = new File(path);
            fos = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * isSuo chooses a compressed copy from ImageTools over sending the file's bytes unchanged.
     */
    public void asyUploadImg(final String picPath, boolean isSuo) {
        ScheduledExecutorService threadPoll = new ScheduledThreadPoolExecutor(
                1);
        threadPoll.execute(new Runnable() {

            @SuppressWarnings("resource")
            @Override
            public void run() {
                // Without a network only onFailure is sent; onStart is not.
                if (!NetworkControl.getNetworkState(context)) {
                    listener.onFailure("没有可用网络");
                } else {
                    listener.onStart();
                    // Only a non-empty path whose first four characters are not http is uploaded;
                    // an empty path or a remote URL fails at once.
                    if (picPath.length() > 0
                            && !"http".equals(picPath.substring(0, 4))) {
                    } else {
                        listener.onFailure("文件路径有问题，请检查");
                        return;
                    }
                    HttpURLConnection conn = null;
                    FileInputStream fis = null;
                    BufferedReader reader = null;
                    DataOutputStream ds = null;
                    // Multipart framing: the part opens with --boundary CRLF, and after the
                    // content's trailing CRLF the body closes with --boundary-- CRLF.
                    String end = "\r\n";
                    String Hyphens = "--";
                    String boundary = "******";
                    try {
                        URL url = new URL(StudyApplication.UPLOAD_FILE_STRING);

                        conn = (HttpURLConnection) url.openConnection();
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.setUseCaches(false);

                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Connection", "Keep-Alive");
                        conn.setRequestProperty("Charset", "UTF-8");
                        conn.setRequestProperty("enctype", "multipart/form-data");

                        // This boundary must match the one written into the body, or the server
                        // cannot split the parts.
                        conn.setRequestProperty("Content-Type",
                                "multipart/form-data;" + "boundary=" + boundary);

                        ds = new DataOutputStream(conn.getOutputStream());
                        ds.writeBytes(Hyphens + boundary + end);
                        // The file name sent is the text after the last slash, so
                        // /images/a/pic.jpg is sent as pic.jpg.
                        ds.writeBytes("Content-Disposition: form-data; "
                                + "name=\"file\"; filename=\""
                                + picPath.substring(picPath.lastIndexOf("/") + 1)
                                + "\"" + end);
                        // The empty line ends the part headers; the raw bytes follow with no
                        // Content-Type header for the part.
                        ds.writeBytes(end);
                        String imgSize = "";
                        if (isSuo) {
                            // The bytes and their size string are read from the map keys byteArray
                            // and imgSize; a null map or missing bytes ends with a failure.
                            HashMap<String, Object> map = ImageTools.compressImage2ByteArray(picPath);
                            if (map != null && map.get("byteArray") != null) {
                                byte[] bytes = (byte[]) map.get("byteArray");
                                imgSize = (String) map.get("imgSize");
                                ds.write(bytes);
                            } else {
                                listener.onFailure("图片上传失败,请重试");
                                return;
                            }
                        } else {

                            File file = new File(picPath);
                            if (!file.exists()) {
                                listener.onFailure("图片路径有误，无法上传");
                                return;
                            }
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // inJustDecodeBounds reads only the dimensions without loading pixels,
                            // so a 640 by 480 image gives imgSize 640x480.
                            options.inJustDecodeBounds = true;

                            BitmapFactory.decodeFile(picPath, options);
                            imgSize = options.outWidth + "x" + options.outHeight;

                            fis = new FileInputStream(picPath);
                            int bufferSize = 1024 * 8;
                            byte[] buffer = new byte[bufferSize];
                            int length = 0;
                            // Copies the file in 8 KB chunks, writing only the bytes read on each
                            // pass.
                            while ((length = fis.read(buffer)) != -1) {
                                ds.write(buffer, 0, length);
                            }
                        }
                        ds.writeBytes(end);
                        ds.writeBytes(Hyphens + boundary + Hyphens + end);
                        ds.flush();

                        // Any status other than 200 is a failure; on 200 only the first response
                        // line is parsed as JSON, and its url field must be non-empty.
                        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            listener.onFailure("图片上传失败");
                        } else {
                            reader = new BufferedReader(new InputStreamReader(
                                    conn.getInputStream(), "utf-8"));
                            String line = reader.readLine();
                            JSONObject jsonObject = new JSONObject(line);
                            String imgUrl = jsonObject.getString("url");
                            if (StringUtils.isNullOrEmpty(imgUrl)) {
                                listener.onFailure("图片上传失败");
                            } else {
                                // The success payload joins the URL and the size with a semicolon,
                                // for example the returned URL followed by ;640x480.
                                listener.onSuccess(imgUrl + ";" + imgSize);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onFailure("图片上传失败");
                    } finally {
                        // The early returns above still pass through here, so the file, reader,
                        // stream and connection are closed on every path.
                        try {
                            if (null != fis) {
                                fis.close();
                            }
                            if (null != reader) {
                                reader.close();
                            }
                            if (null != ds) {
                                ds.close();
                            }
                            if (conn != null) {
                                conn.disconnect();
                            }
                        } catch (IOException e) {
                            listener.onFailure("图片上传失败");
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // shutdown lets the submitted task finish and then ends the executor's thread; the method
        // itself returns at once.
        threadPoll.shutdown();
    }

    /**
     * Two uploads run in order: the file at url, whose returned url is stored as videoContent,
     * then the file at videoPath, whose returned url is stored as videoImgUrl. Only url and
     * videoImgUrl are checked for emptiness.
     */
    public void asyUploadVideo(final String url, final String videoImgUrl,
                               final String videoPath) {
        ScheduledExecutorService threadPoll = new ScheduledThreadPoolExecutor(
                1);
        threadPoll.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map_result = new HashMap<String, String>();
                if (url.length() == 0 || videoImgUrl.length() == 0) {
                    listener.onFailure("视频地址有误");
                    return;
                }
                listener.onStart();
                Map<String, String> paramMap = new HashMap<String, String>();
                // Both uploads send the saved TOKEN preference and Tools.getBasetoken as form
                // fields.
                paramMap.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
                paramMap.put("basetoken", Tools.getBasetoken());
                try {
                    OKGoUtil okGoUtil = new OKGoUtil();
                    // A null or empty result counts as failure; otherwise it is parsed as a JSON
                    // object.
                    String result = okGoUtil.uploadFile(StudyApplication.UPLOAD_FILE_STRING, paramMap, context, url, url);
                    if (result != null && result.length() != 0) {
                        JSONObject object = new JSONObject(result);
                        // ret must be the string true to go on; otherwise the server's msg field
                        // is passed to onFailure.
                        String ret = PreferencesUtils.isNull(object, "ret");
                        if (ret != null && "true".equals(ret)) {
                            String videoContent = PreferencesUtils.isNull(object, "url");
                            map_result.put("videoContent", videoContent);
                            Map<String, String> imgParamMap = new HashMap<String, String>();
                            imgParamMap.put("token",
                                    PreferencesUtils.getSharePreStr(context,
                                            "TOKEN"));
                            imgParamMap.put("basetoken", Tools.getBasetoken());
                            String str_ret = new OKGoUtil().uploadFile(StudyApplication.UPLOAD_FILE_STRING,
                                    paramMap, context, videoPath, videoPath);
                            if (str_ret != null && str_ret.length() != 0) {
                                object = new JSONObject(str_ret);
                                ret = PreferencesUtils.isNull(object, "ret");
                                if (ret != null && "true".equals(ret)) {
                                    String videoImgUrl = PreferencesUtils
                                            .isNull(object, "url");
                                    map_result.put("videoImgUrl", videoImgUrl);
                                    // Success needs both uploads to answer ret true, and the map
                                    // then holds exactly the keys videoContent and videoImgUrl.
                                    listener.onSuccess(map_result);
                                } else {
                                    listener.onFailure(PreferencesUtils.isNull(
                                            object, "msg"));
                                }
                            } else {
                                listener.onFailure("视频截图上传失败");
                            }
                        } else {
                            listener.onFailure(PreferencesUtils.isNull(object, "msg"));
                        }
                    } else {
                        listener.onFailure("视频上传失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a JSON parsing error, ends with this single
                    // message.
                    listener.onFailure("视频路径有误");
                }
            }
        });
        threadPoll.shutdown();
    }
}
