/*
 * Manages per-type cache folders under the app's cache directory, with a DiskLruCache kept in
 * each, keyed by an encoding of the URL. Paths take the form
 * base/image|video|txt|other/<cacheType>, and getDiskCacheDir creates missing folders. The size
 * helpers sum a whole type folder recursively and format the total. syncCacheFile2Local fetches
 * files over HTTP into a cache editor, and asynCacheFile2Local does the same on a one-off
 * background thread; entries are read back as a Bitmap or a file path. Each cache method opens the
 * cache anew and uses the same key rule, Tool.julongPasswordEncoding(url) in upper case, so reads
 * find what writes stored.
 */
package com.mx.garrano.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.mx.garrano.Interceptor.AsyEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class DiskCacheUtils {
    /**
     * Subfolder names placed under a type folder.
     */
    public static final String CACHE_TYPE_DISKLRU = "DiskLruCache";
    public static final String CACHE_TYPE_IMGLOADER = "ImgLoaderCache";
    /**
     * Type codes that pick the image, video or txt folder; any other value maps to the other
     * folder.
     */
    public static final int CACHE_FILE_TYPE_IMG = 1;
    public static final int CACHE_FILE_TYPE_VIDEO = 2;
    public static final int CACHE_FILE_TYPE_TXT = 3;

    /**
     * 格式化文件大小
     */
    public static String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        String fileSizeString = "";
        // Zero gives "0.00M". For example, 1572864 bytes gives "1.50MB" and 2147483648 gives
        // "2.00GB"; sizes below 5 KB show as "0.00MB".
        if (size == 0)
        {
            fileSizeString = df.format((double) size / 1024 / 1024) + "M";
        } else if (size < 1024 * 1024 * 1024)//如果小于1GB设置为MB
        {
            fileSizeString = df.format((double) size / 1024 / 1024) + "MB";
        } else//其他的就用G
        {
            fileSizeString = df.format((double) size / 1024 / 1024 / 1024) + "GB";
        }
        return fileSizeString;
    }

    private static int getAppVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Falls back to version 1 when the package lookup fails.
            return 1;
        }
    }

    @SuppressLint("NewApi") public static String getBaseCachePath(Context context) {
        String cachePath;

        // Tries external cache when storage is mounted or built in. getExternalCacheDir may return
        // null, and the resulting exception is caught to fall back to the internal cache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            try {
                cachePath = context.getExternalCacheDir().getPath();
            } catch (Exception e) {
                cachePath = context.getCacheDir().getPath();
            }
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    public static File getDiskCacheDir(Context context, int type, String cacheType) {
        String base = getBaseCachePath(context);
        File file = null;
        // For example, type 1 with "DiskLruCache" gives base/image/DiskLruCache.
        if (type == CACHE_FILE_TYPE_IMG) {
            file = new File(base + File.separator + "image" + File.separator + cacheType);
        } else if (type == CACHE_FILE_TYPE_VIDEO) {
            file = new File(base + File.separator + "video" + File.separator + cacheType);
        } else if (type == CACHE_FILE_TYPE_TXT) {
            file = new File(base + File.separator + "txt" + File.separator + cacheType);
        } else {
            file = new File(base + File.separator + "other" + File.separator + cacheType);
        }
        // Creates the folder on any call where it is missing, so callers such as DiskLruCache.open
        // always get an existing directory.
        if (!file.exists()) file.mkdirs();
        return file;
    }

    /**
     * Measures the whole type folder, including every cacheType subfolder in it; a folder that
     * does not exist yields 0.
     */
    public static long getCacheSize(Context context, int type) {
        String base = getBaseCachePath(context);
        File file = null;
        if (type == CACHE_FILE_TYPE_IMG) {
            file = new File(base, "image");
        } else if (type == CACHE_FILE_TYPE_VIDEO) {
            file = new File(base, "video");
        } else if (type == CACHE_FILE_TYPE_TXT) {
            file = new File(base, "txt");
        } else {
            file = new File(base, "other");
        }
        return getFileSize(file);
    }

    /**
     * 获取指定文件夹内所有文件大小的和
     *
     * @param file file
     * @return size
     */
    public static long getFileSize(File file) {
        long size = 0;
        if (file != null) {
            try {
                // listFiles returns null for a missing path or a plain file, so passing a file
                // rather than a folder yields 0.
                File[] fileList = file.listFiles();
                if (fileList != null) {
                    for (int i = 0; i < fileList.length; i++) {
                        if (fileList[i].isDirectory()) {
                            // Recurses into subfolders, so nested cache entries are counted too.
                            size = size + getFileSize(fileList[i]);
                        } else {
                            size = size + fileList[i].length();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    public static String getFolderSize(File file) {

        return FormetFileSize(getFileSize(file));
    }

    /**
     * Chooses the same folder as getCacheSize but returns the formatted total.
     */
    public static String getDiskCacheSize(Context context, int type) {
        String base = getBaseCachePath(context);
        File file = null;
        if (type == CACHE_FILE_TYPE_IMG) {
            file = new File(base, "image");
        } else if (type == CACHE_FILE_TYPE_VIDEO) {
            file = new File(base, "video");
        } else if (type == CACHE_FILE_TYPE_TXT) {
            file = new File(base, "txt");
        } else {
            file = new File(base, "other");
        }
        return getFolderSize(file);
    }

    /**
     * 清除磁盘缓存，会删除整个缓存目录
     *
     * @param context   上下文.
     * @param cacheType 缓存类型
     */
    public static void clearDiskCache(Context context, int cacheType) {
        try {
            // cacheType here is a file type code such as CACHE_FILE_TYPE_IMG, which picks that
            // type's DiskLruCache folder. The cache is opened with the app version code, one value
            // per entry and a 100 MB limit before delete is called.
            DiskLruCache diskLruCache = DiskLruCache.open(getDiskCacheDir(context, cacheType, CACHE_TYPE_DISKLRU), getAppVersionCode(context), 1, 100 * 1024 * 1024);
            diskLruCache.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean downloadToStream(String urlString, BufferedOutputStream outputStream) {
        HttpURLConnection urlConnection = null;
        BufferedInputStream in = null;
        try {
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Only HTTP 200 counts as success; any other status, or an IOException, returns false.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
                int b;
                // Copies one byte per read call; the 8 KB buffers on both sides keep this from
                // touching the socket or the file for each byte. The output stream stays open,
                // because the caller owns and closes it.
                while ((b = in.read()) != -1) {
                    outputStream.write(b);
                }
                return true;
            }
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Disconnects and closes the input in finally, so the connection is released on
                // success and failure alike.
                if (null != urlConnection) urlConnection.disconnect();
                if (null != in) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 从磁盘缓存中获取缓存的文件
     *
     * @param cacheType {@link #CACHE_FILE_TYPE_IMG}
     * @param url       网址
     */
    public static Bitmap getCacheFile(Context context, int cacheType, String url) {
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            // Uses the same key rule as the write path, so a URL cached by syncCacheFile2Local is
            // found here.
            String key = Tool.julongPasswordEncoding(url).toUpperCase();
            DiskLruCache diskLruCache = DiskLruCache.open(getDiskCacheDir(context, cacheType, CACHE_TYPE_DISKLRU), getAppVersionCode(context), 1, 100 * 1024 * 1024);
            DiskLruCache.Snapshot snapShot = diskLruCache.get(key);
            // Returns null when the URL is not cached; decodeStream also yields null for data that
            // is not an image.
            if (snapShot == null) return bitmap;
            inputStream = snapShot.getInputStream(0);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * 从磁盘缓存中获取缓存文件的路径
     *
     * @param cacheType {@link #CACHE_FILE_TYPE_IMG}
     * @param url       网址
     */
    public static String getDiskCacheFilePath(Context context, int cacheType, String url) {
        try {
            String key = Tool.julongPasswordEncoding(url).toUpperCase();
            DiskLruCache diskLruCache = DiskLruCache.open(getDiskCacheDir(context, cacheType, CACHE_TYPE_DISKLRU), getAppVersionCode(context), 1, 100 * 1024 * 1024);
            DiskLruCache.Snapshot snapShot = diskLruCache.get(key);
            // The snapshot only proves the entry exists and is closed at once. The returned path
            // points at the file named key + ".0" for the entry's single value, and null is
            // returned if that file is absent.
            if (snapShot != null) {
                snapShot.close();
                File file = new File(getDiskCacheDir(context, cacheType, CACHE_TYPE_DISKLRU) + File.separator + key + "." + 0);
                if (file != null && file.exists()) return file.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 缓存文件到本地
     *
     * @param cacheType 缓存文件的类型 {@link #CACHE_FILE_TYPE_IMG}.
     * @param url       网址
     * @return -1 网络不可用 0 失败   1 成功
     */

    public static int syncCacheFile2Local(Context context, int cacheType, String url) {
        DiskLruCache diskLruCache = null;
        DiskLruCache.Editor editor = null;
        BufferedOutputStream os = null;
        int rst = 0;
        try {
            // With no network, returns -1 before the cache is touched.
            if (!com.campus.conmon.Utils.isNetworkConnected(context)) return -1;
            String key = Tool.julongPasswordEncoding(url).toUpperCase();
            diskLruCache = DiskLruCache.open(getDiskCacheDir(context, cacheType, CACHE_TYPE_DISKLRU), getAppVersionCode(context), 1, 100 * 1024 * 1024);
            // A null editor leaves rst at 0.
            editor = diskLruCache.edit(key);
            if (editor != null) {
                os = new BufferedOutputStream(editor.newOutputStream(0), 8 * 1024);
                if (downloadToStream(url, os)) {
                    // Flushes the 8 KB buffer into the editor's stream before commit, so the
                    // committed value holds every downloaded byte.
                    os.flush();
                    editor.commit();
                    diskLruCache.flush();
                    rst = 1;
                } else {
                    // A failed download aborts the edit and returns 0.
                    editor.abort();
                    diskLruCache.flush();
                    rst = 0;
                }
            }
        } catch (Exception e) {
            // Any exception leaves rst at 0.
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return rst;
    }

    /**
     * 异步缓存文件到本地
     *
     * @param cacheType 缓存文件的类型 {@link #CACHE_FILE_TYPE_IMG}.
     * @param url       网址
     */
    public static void asynCacheFile2Local(final Context context, final int cacheType, final String url, final AsyEvent listener) {
        // Creates a new single-thread executor on each call; calling shutdown right after execute
        // lets the queued task finish, and then the thread ends.
        ScheduledExecutorService scheduThreadPool = new ScheduledThreadPoolExecutor(1);
        scheduThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Callbacks run on this worker thread, not the main thread. onStart fires whenever
                // a listener is given; the result callbacks fire only while
                // Tools.isTopActivity(context) returns true.
                if (listener != null) listener.onStart();
                int rst = syncCacheFile2Local(context, cacheType, url);
                // onFailure receives the string "-1" when there is no network and the URL for
                // other failures, so listeners can tell the two cases apart.
                if (rst == -1) {
                    if (listener != null && Tools.isTopActivity(context))
                        listener.onFailure("-1");//-1 网络不可用;
                } else if (rst == 1) {
                    if (listener != null && Tools.isTopActivity(context))
                        listener.onSuccess(url);//1 成功
                } else {
                    if (listener != null && Tools.isTopActivity(context))
                        listener.onFailure(url);//0 失败
                }
            }
        });
        scheduThreadPool.shutdown();
    }
}
