/*
 * Wraps an `AudioBeat` recorder in a non-cancelable dialog that is shown while recording. `init`
 * must run before `start` or `stop`, since it creates the `AudioBeat` they call. `start` shows the
 * dialog and records the output path only when the recorder reports success.
 */
package com.campus.broadcast.view;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

/**
 * 弹出录音框
 */
public class RecordDialog extends Dialog {
	private Context context;
	private double volumeThreshold = 0.6;
	private MediaRecorder recorder = null;
	private AudioBeat audioBeat;

	private double currentVolume = 0;

	private String path = "";

	public RecordDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;

	}
	public String getPath() {
		return path;
	}

	public void init(View layout, ImageView beatView) {
		setContentView(layout);
		setCancelable(false);
		audioBeat = new AudioBeat(beatView, beatView);
	}

	public void pause() {
		if (audioBeat != null)
			audioBeat.stopRecorder();
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Returns false without touching the recorder when the name is null or empty, or external
	 * storage is not mounted. On success, `path` becomes dir/fileName, e.g. "rec" and "a.amr" give
	 * "rec/a.amr".
	 */
	public boolean start(String dir, String fileName) {
		boolean result = false;
		if (fileName == null || fileName.length() == 0)
			return result;
		if(android.os.Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED) == false)
		return false;
		result = audioBeat.startRecorder(dir, fileName);
		if (result) {
			show();
			path = dir + "/" + fileName;
		}
		return result;
	}

	public void stop() {
		audioBeat.stopRecorder();
		dismiss();
	}

}
