package com.campus.conmon;

/**
 * The project's AsyncTask: the platform task under the project's own package, so every task of the
 * app runs the same way (onPreExecute on the calling thread, doInBackground on a worker thread,
 * onProgressUpdate/onPostExecute/onCancelled on the main thread).
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
