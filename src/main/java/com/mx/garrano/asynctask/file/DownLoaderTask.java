/*
 * Downloads one URL into a local folder and tells a listener when the file is ready. The
 * constructor resolves the URL and the target file, then doInBackground runs download, which opens
 * the connection, skips the transfer when a file of the same size is already there, and otherwise
 * streams the body through copyStream into the target. Progress is published once before copying,
 * and the returned byte count reaches onPostExecute, which ignores it.
 */
package com.mx.garrano.asynctask.file;

import android.content.Context;

import com.campus.conmon.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownLoaderTask extends AsyncTask<Void, Integer, Long> {
    /**
     * Destination file: the last path segment of the URL inside localPath; stays null when the URL
     * cannot be parsed.
     */
    private File targetFile;
    private URL url;
    private DownLoadOutputStream output;
    private DownLoadCompleteListener completeListener;
    private final String logTag = "DownLoaderTask";
    private Context context;

    /**
     * A malformed urlPath is only logged, leaving url, targetFile and completeListener unset;
     * download then fails inside its own catch and returns 0.
     */
    public DownLoaderTask(String urlPath, String localPath, DownLoadCompleteListener completeListener, Context context) {
        if (context != null) this.context = context;
        try {
            url = new URL(urlPath);
            // getFile gives the path part of the URL and getName keeps its last segment, so a path
            // of /files/app.apk yields app.apk.
            String fileName = new File(url.getFile()).getName();
            File destinationFolder = new File(localPath);
            // mkdirs also creates any missing parent folders.
            if (!destinationFolder.exists()) destinationFolder.mkdirs();
            targetFile = new File(localPath, fileName);
            this.completeListener = completeListener;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public interface DownLoadCompleteListener {
        public void onDownLoadCommplete(File file);
    }


    /**
     * Size in bytes of the copy buffer and of both buffered stream wrappers in copyStream.
     */
    private static final int BUFFER_SIZE = 8192;


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Returns the bytes copied; a read or write error is rethrown unchecked, so a partial copy
     * does not look like a normal result to the caller.
     */
    private int copyStream(InputStream input, OutputStream output) {
        byte[] buffer = new byte[BUFFER_SIZE];
        BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
        BufferedOutputStream out = new BufferedOutputStream(output, BUFFER_SIZE);
        int count = 0, n;
        try {
            // read returns -1 at end of stream, and n can be smaller than BUFFER_SIZE, so only the
            // first n bytes of the buffer are written.
            while ((n = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // Closing out also closes the wrapped file stream; each close has its own try so a
            // failure in one still lets the other run.
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    private long download() {
        int downloadCount = 0;
        int current = 0;
        try {
            URLConnection connection = url.openConnection();
            // getContentLength is -1 when the server sends no length, and then the size check
            // below cannot match an existing file.
            int updateCount = connection.getContentLength();
            // An existing file whose length equals the advertised size counts as already
            // downloaded: with 2048 bytes on disk and a Content-Length of 2048, the listener gets
            // the file and the result is 0.
            if (targetFile.exists() && updateCount == targetFile.length()) {
                this.completeListener.onDownLoadCommplete(targetFile);
                return 0;
            } else {
                // createNewFile does nothing for an existing file; opening the output stream below
                // truncates it, so a size mismatch always starts a fresh copy.
                targetFile.createNewFile();
            }
            output = new DownLoadOutputStream(targetFile);
            // Sent once as (0, total); onProgressUpdate only passes the values on to the
            // superclass.
            publishProgress(current, updateCount);
            downloadCount = copyStream(connection.getInputStream(), output);
            output.close();
            // The listener is only called after a copy that finished without an error.
            this.completeListener.onDownLoadCommplete(targetFile);
        } catch (Exception e) {
            // Any failure, including the unchecked error from copyStream, ends here without
            // calling the listener, and the result stays 0.
            e.printStackTrace();
        }
        return downloadCount;
    }

    /**
     * Behaves as a plain file stream; the write override only forwards to FileOutputStream.
     */
    private final class DownLoadOutputStream extends FileOutputStream {
        public DownLoadOutputStream(File file) throws FileNotFoundException {
            super(file);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            super.write(buffer, offset, count);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Hands the byte count from download to onPostExecute, which leaves it unused.
     */
    @Override
    protected Long doInBackground(Void... params) {
        return download();
    }

    @Override
    protected void onPostExecute(Long result) {
    }
}
