package com.campus.conmon;

import java.util.concurrent.Executor;

/**
 * The project's AsyncTask: the platform task run the same way (onPreExecute on the calling thread,
 * doInBackground on a worker thread, onProgressUpdate/onPostExecute/onCancelled on the main thread),
 * but execute(...) runs the tasks side by side on the platform's thread pool, so a task that loops
 * (a plan's timer) holds back no other. SERIAL_EXECUTOR stays for a caller that wants a queue.
 */
public abstract class AsyncTask<Params, Progress, Result> {
	public static final Executor SERIAL_EXECUTOR = android.os.AsyncTask.SERIAL_EXECUTOR;

	public enum Status { PENDING, RUNNING, FINISHED }

	/**
	 * Forwards each platform callback to this wrapper. It also exposes publishProgress, which is
	 * protected on the platform class.
	 */
	private class Task extends android.os.AsyncTask<Params, Progress, Result> {
		@Override protected void onPreExecute() { AsyncTask.this.onPreExecute(); }
		@Override protected Result doInBackground(Params... params) { return AsyncTask.this.doInBackground(params); }
		@Override protected void onProgressUpdate(Progress... values) { AsyncTask.this.onProgressUpdate(values); }
		@Override protected void onPostExecute(Result result) { AsyncTask.this.onPostExecute(result); }
		@Override protected void onCancelled() { AsyncTask.this.onCancelled(); }
		void publish(Progress[] values) { publishProgress(values); }
	}

	/**
	 * One platform task per wrapper, so an instance runs only once. A second execute throws
	 * IllegalStateException, as with the platform class.
	 */
	private final Task task = new Task();

	protected abstract Result doInBackground(Params... params);
	protected void onPreExecute() {}
	protected void onProgressUpdate(Progress... values) {}
	protected void onPostExecute(Result result) {}
	protected void onCancelled() {}

	protected final void publishProgress(Progress... values) { task.publish(values); }

	/**
	 * Tasks run in parallel on the shared pool. Use executeOnExecutor(SERIAL_EXECUTOR, ...) to
	 * queue them instead.
	 */
	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	/**
	 * Must be called on the main thread, as the platform class requires. It returns this wrapper,
	 * not the platform task, so callers can chain.
	 */
	public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
		task.executeOnExecutor(exec, params);
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) { return task.cancel(mayInterruptIfRunning); }

	/**
	 * Works only because both enums use the same constant names: PENDING, RUNNING and FINISHED.
	 */
	public final Status getStatus() { return Status.valueOf(task.getStatus().name()); }
}
