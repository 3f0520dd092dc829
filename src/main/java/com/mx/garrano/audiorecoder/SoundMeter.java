/*
 * Records microphone audio to an AMR file and reports how loud the input is. start(filePath) sets
 * up and starts a MediaRecorder on a one-thread executor, and only does so when external storage
 * is mounted. stop() cancels a setup that is still pending, then stops and releases the recorder.
 * pause() and start() stop or restart the current recorder. The recorder, recording and starting
 * fields are read and written by both the caller's thread and the executor thread.
 */
package com.mx.garrano.audiorecoder;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.IOException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class SoundMeter {

	private MediaRecorder recorder = null;

	private double amplitudeEMA = 0.0;

	private String path = "";

	private ScheduledExecutorService executor;

	private boolean recording;

	private boolean starting;

	/**
	 * 获得当前的音量
	 */
	public double getAmplitude() {
		if (recorder != null) {
			// getMaxAmplitude returns the peak since the previous call, so each read starts a new
			// window; the peak is scaled by 2700.0, so a peak of 5400 gives 2.0.
			return (recorder.getMaxAmplitude()) / 2700.0;
		} else {
			return 0;
		}
	}

	/**
	 * 获得当前的音量
	 */
	public double getAmplitudeEMA() {
		double amp = getAmplitude();
		// New readings weigh 0.6 and the old average 0.4: with a previous value of 1.0 and amp
		// 2.0, the result is 1.2 + 0.4 = 1.6.
		amplitudeEMA = 0.6 * amp + 0.4 * amplitudeEMA;
		return amplitudeEMA;
	}
	
	public String getPath(){
		return path;
	}

	public boolean isRecording() {
		return recording;
	}

	/**
	 * 停止录音
	 */
	public void pause() {
		if (recorder != null) {
			recorder.stop();
		}

	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * 开始录音
	 */
	public void start() {
		if (recorder != null) {
			recorder.start();
		}
	}

	/**
	 * 开始录音，并写入文件
	 * 
	 * @param filePath
	 */
	public void start(final String filePath) {
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		// A single-thread executor is made when none is running, so recorder setup runs off the
		// caller's thread.
		if (executor == null || executor.isShutdown()) {
			executor = new ScheduledThreadPoolExecutor(1);
		}
		// A second call while a setup task is queued but not yet running still queues a task, but
		// that task finds recorder set and does nothing.
		if (!starting) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					starting = true;
					if (recorder == null) {
						recording = true;
						recorder = new MediaRecorder();
						recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
						recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
						recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
						recorder.setOutputFile(filePath);
						path = filePath;
						try {
							recorder.prepare();
							recorder.start();
							amplitudeEMA = 0;

						} catch (IllegalStateException | IOException e) {
							System.out.print(e.getMessage());
							// The recorder is released and cleared on failure, so a later start
							// can try again from scratch.
							recorder.release();
							recorder = null;
							recording = false;
						}

					}
					starting = false;
				}
			});
		}

	}

	/**
	 * 停止录音
	 */
	public void stop() {
		if (starting) {
			starting = false;
			// Shutting down interrupts a pending setup, and the next start() builds a new
			// executor.
			executor.shutdownNow();
		}
		if (recorder != null) {
			try {
				// stop() throws IllegalStateException on a recorder that never started; release
				// still runs afterwards.
				recorder.stop();
			} catch (IllegalStateException e) {
				System.out.print(e.getMessage());
			}
			recorder.release();
			recorder = null;
		}
		recording = false;
	}

}
