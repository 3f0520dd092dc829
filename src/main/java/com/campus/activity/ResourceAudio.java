/*
 * Plays a list of audio tracks passed in as one intent string, with a seek bar, elapsed and total
 * time, and a list that highlights the current track. onCreate parses the "path" extra into
 * name/path/duration maps in the static musiclist and runs PlayMusiceAsyn in mode 1. That task
 * releases any old MediaPlayer, prepares and starts a new one, and schedules a ProgressTask every
 * second that posts to progressHandler, which moves the seek bar and time text. Buttons and list
 * clicks reuse the task with mode 1 (start track), 2 (pause) or 3 (resume), while the seek bar
 * calls the player directly. playIndex, isPlaying and isCompleted are static and shared by all of
 * these paths.
 */
package com.campus.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.conmon.AsyncTask;
import com.mx.garrano.R;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ResourceAudio extends Activity implements View.OnClickListener {

	/**
	 * Raw "path" extra: items separated by ';', each "name,path,duration".
	 */
	private String path;
	public static SeekBar timeSeekBar;
	private ListView listView;
	/**
	 * Static, so it outlives one instance; onCreate clears and refills it. The "duration" value is
	 * whole seconds as text and may be empty.
	 */
	public static List<Map<String, String>> musiclist = new ArrayList<Map<String, String>>();
	private ImageView playButton, lastButton = null, nextButton = null;
	private MusicListAdapter adapter;
	private ScheduledExecutorService scheduler;
	/**
	 * Index into musiclist of the current track, kept in range by onCreate, NextMusic and
	 * playPreviousMusic.
	 */
	private static int playIndex = 0;
	private MediaPlayer mediaPlayer;
	ProgressTask progressTask;
	private ProgressBar progressBar;
	private TextView currentTimeView, durationView;
	private static boolean isPlaying = false;
	/**
	 * Set when a track finishes, so the next Play press restarts the track in mode 1 instead of
	 * resuming.
	 */
	private static boolean isCompleted = false;

	/**
	 * Takes milliseconds and pads each field to two digits. Example: 3725000 gives 62 minutes and
	 * 5000 ms left over, so t is 1 hour, then 2 minutes, then 5 seconds, giving "01:02:05".
	 */
	private String formatTime(long time) {
		String min = time / (1000 * 60) + "";
		String sec = time % (1000 * 60) + "";
		int t = Integer.valueOf(min).intValue() / 60;

		String hr = "00:";
		if (t > 0)
			hr = (t >= 10 ? t : "0" + t) + ":";

		t = Integer.valueOf(min).intValue() % 60;
		min = (t > 0 ? (t >= 10 ? t : ("0" + t)) + ":" : "00:") + "";
		sec = (Integer.valueOf(sec).intValue() > 0 ? ((Integer.valueOf(sec)
				.intValue() / 1000) >= 10 ? (Integer.valueOf(sec).intValue() / 1000)
				: "0" + (Integer.valueOf(sec).intValue() / 1000))
				+ "" : "00")
				+ "";
		return hr + min + sec;
	}

	/**
	 * Returns 0 when no player exists, which progressHandler treats as nothing to show.
	 */
	private int getCurrentPosition() {
		if (mediaPlayer != null) {
			return this.mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	/**
	 * Same layout as formatTime, but the input is whole seconds: 245 gives 4 minutes and 5
	 * seconds, so "00:04:05".
	 */
	private String formatDuration(int duration) {
		String min = duration / 60 + "";
		String sec = duration % 60 + "";
		int t = Integer.valueOf(min).intValue() / 60;

		String hr = "00:";
		if (t > 0)
			hr = (t >= 10 ? t : "0" + t) + ":";

		t = Integer.valueOf(min).intValue() % 60;
		min = (t > 0 ? (t >= 10 ? t : ("0" + t)) + ":" : "00:") + "";
		sec = (Integer.valueOf(sec).intValue() > 0 ? ((Integer.valueOf(sec)
				.intValue()) >= 10 ? (Integer.valueOf(sec).intValue())
				: "0" + (Integer.valueOf(sec).intValue()))
				+ "" : "00")
				+ "";
		return hr + min + sec;

	}

	/**
	 * mode picks the action in doInBackground: 1 loads and starts musiclist[playIndex], 2 pauses,
	 * 3 resumes. The pre and post hooks show and hide the spinner and set the duration text.
	 */
	public class PlayMusiceAsyn extends AsyncTask<String, Integer, Integer> {
		int mode;

		public PlayMusiceAsyn(int playmode) {
			mode = playmode;
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Read before the mode check, so every mode needs a valid playIndex.
			String currentpath = musiclist.get(playIndex).get("path");
			try {
				// The ticker is stopped before the old player is released, so no tick reads a
				// player that is being torn down.
				if (mode == 1) {
					// 停止更新进度
					if (scheduler != null) {
						scheduler.shutdownNow();
						scheduler = null;
						if (progressTask != null) {
							progressTask = null;
						}
					}
					// The field is nulled after release; ProgressTask and getCurrentPosition both
					// check for null.
					MediaPlayer oldPlayer = mediaPlayer;
					if (oldPlayer != null) {
						oldPlayer.reset();
						oldPlayer.release();
						mediaPlayer = null;
					}
					progressTask = new ProgressTask();
					// 创建一个ScheduledExecutorService
					scheduler = new ScheduledThreadPoolExecutor(1);
					// First tick after one second, then one each second.
					scheduler.scheduleAtFixedRate(progressTask, 1, 1,
							TimeUnit.SECONDS);
					MediaPlayer player = new MediaPlayer();
					mediaPlayer = player;
					// The stored path is URL-decoded twice, so a doubly encoded "%2520" becomes
					// "%20" and then a space.
					player
							.setDataSource(URLDecoder
									.decode(URLDecoder
											.decode(currentpath)));

					// prepare() blocks until the source is ready, so start() can follow at once.
					player.prepare();
					player.start();
					isPlaying = true;
					player
							.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

								@Override
								public void onPrepared(MediaPlayer mp) {
									isPlaying = true;
									playButton
											.setImageResource(R.drawable.play);
								}
							});
					player
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {

									// When the list gives a duration, the bar and time text are
									// first filled to the full length, e.g. "185" becomes 185000
									// ms.
									if (musiclist.get(playIndex).get("duration").length() > 0) {
										timeSeekBar.setProgress(Integer
												.valueOf(musiclist.get(playIndex)
														.get("duration")) * 1000);
										currentTimeView
												.setText(formatTime(Integer
														.valueOf(musiclist.get(
																playIndex).get(
																"duration")) * 1000));
									}
									playButton
											.setImageResource(R.drawable.stop);
									timeSeekBar.setProgress(0);
									isPlaying = false;
									// This flag, together with the stopped ticker and null
									// progressTask, lets onStopTrackingTouch reschedule progress
									// updates after a seek.
									isCompleted = true;
									try {
										progressTask = null;
										scheduler.shutdownNow();
									} catch (Exception e) {

									}

								}
							});

					// Seek bar units are milliseconds: the list duration times 1000, or the
					// player's own duration when the list has none.
					if (musiclist.get(playIndex).get("duration").length() > 0) {
						timeSeekBar.setMax(Integer.valueOf(musiclist.get(
								playIndex).get("duration")) * 1000);
					} else {
						if (mediaPlayer != null) {
							timeSeekBar.setMax(player.getDuration());
						}
					}

				} else if (mode == 2) {// 暂停播放
					isPlaying = false;
					mediaPlayer.pause();
				} else if (mode == 3) {// 继续播放
					mediaPlayer.start();
				}
			} catch (IllegalArgumentException e2) {
				e2.printStackTrace();
			} catch (SecurityException e2) {
				e2.printStackTrace();
			} catch (IllegalStateException e2) {
				e2.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();

			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Hides the spinner shown by onPreExecute in mode 1.
			progressBar.setVisibility(View.GONE);
			if (mode == 1) {
				playButton.setImageResource(R.drawable.play);
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			if (mode == 1) {
				isCompleted = false;
				progressBar.setVisibility(View.VISIBLE);
				timeSeekBar.setProgress(0);

			}
			// A list duration is in seconds and goes through formatDuration. Otherwise the
			// player's milliseconds go through formatTime.
			if (musiclist.get(playIndex).get("duration").length() > 0)
				durationView.setText(formatDuration(Integer.valueOf(musiclist
						.get(playIndex).get("duration"))));
			else {
				if (mediaPlayer != null)
					durationView.setText(formatTime((long) mediaPlayer
							.getDuration()));
			}
			super.onPreExecute();
		}

	}

	/**
	 * At the end the index steps back, so it stays on the last item: with 3 items, index 2 becomes
	 * 3, shows a toast, and returns to 2.
	 */
	public void NextMusic() {
		playIndex++;
		if (playIndex >= musiclist.size()) {
			Toast.makeText(
					this,
					DateUtil.getString(ResourceAudio.this, R.string.last_audio),
					0).show();
			playIndex--;
		} else {
			timeSeekBar.setProgress(0);
			adapter.notifyDataSetChanged();
			playButton.setImageResource(R.drawable.stop);
			new PlayMusiceAsyn(1).execute("");
		}
	}

	// 播放链表中上一首歌曲
	private void playPreviousMusic() {
		// Below zero it shows a toast and resets to 0, so the first track stays current.
		playIndex--;
		if (playIndex >= 0) {// 播放链表中上一首歌曲
			timeSeekBar.setProgress(0);
			adapter.notifyDataSetChanged();
			playButton.setImageResource(R.drawable.stop);
			new PlayMusiceAsyn(1).execute("");
		} else {
			Toast.makeText(ResourceAudio.this,
					DateUtil.getString(this, R.string.first_audio),
					Toast.LENGTH_SHORT).show();
			playIndex = 0;
		}
	}

	/**
	 * Handles each tick on the handler's thread. reachedEnd compares whole seconds with the list
	 * duration: 185400 ms gives 185, which matches "185". Then the icon changes and the ticker
	 * stops.
	 */
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			int currentPostion = getCurrentPosition();
			if (currentPostion > 0) {
				boolean reachedEnd = musiclist.get(playIndex).get("duration").length() > 0
						&& (currentPostion / 1000) == Integer.valueOf(musiclist.get(
						playIndex).get("duration"));
				if (reachedEnd)
					playButton.setImageResource(R.drawable.stop);
				currentTimeView.setText(formatTime((long) currentPostion));
				timeSeekBar.setProgress(currentPostion);
				if (reachedEnd && progressTask != null) {
					progressTask = null;
					scheduler.shutdownNow();
				}
			}
		}
	};

	/**
	 * Makes the clicked row current, refreshes the highlight, and starts that track.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			isPlaying = false;
			playIndex = position;
			adapter.notifyDataSetChanged();
			new PlayMusiceAsyn(1).execute("");
			playButton.setImageResource(R.drawable.stop);

		}
	};

	/**
	 * Runs on the scheduler thread and touches no views; it only posts message 0 so
	 * progressHandler does the UI work.
	 */
	class ProgressTask implements Runnable {
		public void run() {
			if (mediaPlayer != null)
				progressHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * onProgressChanged fires for both code and user changes, but only user changes seek. Dragging
	 * pauses playback, and releasing seeks and resumes.
	 */
	public SeekBar.OnSeekBarChangeListener mySeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			currentTimeView.setText(formatTime((long) progress));
			if (fromUser == true) {
				mediaPlayer.seekTo(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mediaPlayer.pause();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int dest = timeSeekBar.getProgress();
			currentTimeView.setText(formatTime(dest));
			mediaPlayer.seekTo(dest);
			mediaPlayer.start();
			playButton.setImageResource(R.drawable.play);
			// progressTask is null when the ticker was stopped at the end of a track. A new task
			// is then scheduled, on a new scheduler if the old one was shut down.
			if (progressTask == null) {
				progressTask = new ProgressTask();
				if (scheduler == null || scheduler.isShutdown()) {
					scheduler = new ScheduledThreadPoolExecutor(1);
				}
				scheduler.scheduleAtFixedRate(progressTask, 1, 1,
						TimeUnit.SECONDS);
			}
		}
	};

	/**
	 * R.drawable.play is shown while audio runs and R.drawable.stop while it is paused or
	 * finished. Play pauses when running, resumes when paused, and restarts the track when it has
	 * completed.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
			// The player is released before finish so audio stops with the screen.
			if (mediaPlayer != null) {
				// 停止播放音乐
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			finish();
			break;
		case R.id.lastmusic:
			playPreviousMusic();
			break;
		case R.id.play:
			if (isPlaying == true && !isCompleted) {
				playButton.setImageResource(R.drawable.stop);
				new PlayMusiceAsyn(2).execute("");
				isPlaying = false;
			} else {
				if (!isCompleted) {
					// 继续播放
					playButton.setImageResource(R.drawable.play);
					new PlayMusiceAsyn(3).execute("");
					isPlaying = true;

				} else {
					if (isCompleted) {
						playButton.setImageResource(R.drawable.play);
						new PlayMusiceAsyn(1).execute("");
					}
				}
			}

			break;
		case R.id.nextmusic:
			NextMusic();
			break;
		default:
			break;
		}

	}

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_resource_audio);
		path = getIntent().getStringExtra("path");
		// Reads the "paly_num" extra, 0 when absent.
		playIndex = getIntent().getIntExtra("paly_num", 0);
		listView = (ListView) findViewById(R.id.list);
		timeSeekBar = (SeekBar) findViewById(R.id.seekbar);
		playButton = (ImageView) findViewById(R.id.play);
		lastButton = (ImageView) findViewById(R.id.lastmusic);
		nextButton = (ImageView) findViewById(R.id.nextmusic);
		currentTimeView = (TextView) findViewById(R.id.music_current_time);
		durationView = (TextView) findViewById(R.id.music_longth);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		((TextView) findViewById(R.id.content_info)).setText("资源音频");
		playButton.setOnClickListener(this);
		lastButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		timeSeekBar.setOnSeekBarChangeListener(mySeekBarChangeListener);
		// Placeholder range until PlayMusiceAsyn sets the real maximum.
		timeSeekBar.setMax(1);
		timeSeekBar.setProgress(0);
		String[] strs = path.split(";");
		// Clearing is needed because the static list may still hold an earlier instance's tracks.
		musiclist.clear();
		for (int i = 0; i < strs.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", strs[i].split(",")[0]);
			map.put("path", strs[i].split(",")[1]);
			// Limit -1 keeps a trailing empty field, so "Song,a.mp3," gives duration "". Without
			// it, index 2 would not exist.
			map.put("duration", strs[i].split(",", -1)[2]);
			musiclist.add(map);
		}
		// An index past the end of the list starts again from the first item.
		if (playIndex >= musiclist.size()) {
			playIndex = 0;
		}
		adapter = new MusicListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		new PlayMusiceAsyn(1).execute("");
	}

	@Override
	protected void onDestroy() {
		// Stops the ticker before releasing the player, so no tick runs against a released player.
		if (scheduler != null) {
			scheduler.shutdownNow();
		}
		if (mediaPlayer != null) {
			// 停止播放音乐
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {

		// Pauses through mode 2 only when audio is running and not finished, leaving the track
		// ready to resume.
		if (mediaPlayer != null && isPlaying == true && !isCompleted) {
			playButton.setImageResource(R.drawable.stop);
			new PlayMusiceAsyn(2).execute("");
			isPlaying = false;
		}
		super.onStop();
	}

	/**
	 * One row per musiclist entry. Each view keeps its name TextView as a tag to skip repeated
	 * lookups.
	 */
	private class MusicListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return musiclist.size();
		}

		@Override
		public Object getItem(int position) {
			return musiclist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView musicname;
			Map<String, String> map = musiclist.get(position);
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.resource_audio_item, null);
				musicname = (TextView) convertView.findViewById(R.id.music_name);
				convertView.setTag(musicname);
			} else {
				musicname = (TextView) convertView.getTag();
			}
			// Recycled rows keep their old background, so non-current rows must clear it
			// explicitly.
			if (position == playIndex) {
				convertView.setBackgroundResource(R.drawable.andr_player_nowplaying);
				musicname.setSelected(true);
			} else {
				convertView.setBackgroundDrawable(null);
				musicname.setSelected(false);
			}
			musicname.setText(map.get("name"));
			return convertView;
		}
	}

}
