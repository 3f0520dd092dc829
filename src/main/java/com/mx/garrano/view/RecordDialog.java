/*
 * A non-cancelable dialog shown while an AudioBeat records a voice file, which remembers where the
 * file went. init must run before start or stop, because it creates the AudioBeat.
 */
package com.mx.garrano.view;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.mx.garrano.utils.AudioBeat;

public class RecordDialog extends Dialog {
	private double amplitudeLimit = 0.6D;
	private MediaRecorder recorder = null;

	private double elapsedTime = 0.0D;

	private AudioBeat audioBeat;

	private String path = "";

	private Context context;

	public RecordDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public String getPath() {
		return this.path;
	}

	public void init(View inflate, ImageView imageView) {
		setContentView(inflate);
		setCancelable(false);
		this.audioBeat = new AudioBeat(imageView);
	}

	public void pause() {
		if (this.recorder != null)
			this.recorder.stop();
	}

	public void setPath(String path2) {
		this.path = path2;
	}

	public boolean start(String path2, String voiceName) {
		boolean success = false;
		// An empty name, or external storage that is not mounted, returns false without showing
		// the dialog.
		if (voiceName == null || voiceName.length() == 0) {
			return success;
		}
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return success;
		}
		if (this.audioBeat.startRecorder(path2, voiceName)) {
			this.show();
			// Stored only after AudioBeat reports success; for example, directory rec and name v1
			// give rec/v1.
			this.path = path2 + "/" + voiceName;
			success = true;
		}
		return success;
	}

	public void stop() {
		this.audioBeat.stopRecorder();
		this.dismiss();
	}
}
