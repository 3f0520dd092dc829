/*
 * Shows a gesture-pattern lock screen and closes it when the user draws the saved pattern or types
 * the account password. onCreate attaches the listener to the LockPatternView, loads the shake
 * animation and registers a receiver for the unlock action. A correct pattern or a matching
 * password sends an app-only broadcast that carries a random token made once per process. The
 * receiver finishes the activity only when that token matches. Five wrong patterns of four or more
 * cells disable drawing for about thirty seconds. onResume sends the user to the guide screen
 * whenever no pattern is saved.
 */
package com.campus.pattern;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.application.MyApplication;
import com.campus.broadcast.BroadInterFace;
import com.campus.broadcast.BroadProc;
import com.campus.conmon.PreferencesUtils;
import com.campus.conmon.Utils;
import com.campus.view.LockPatternView;
import com.mx.garrano.R;

import java.util.List;
import java.util.UUID;

public class UnlockGesturePasswordActivity extends BaseActivity implements
		OnClickListener {
	private static String unlockAction = "unlock_name";
	/**
	 * Created once when the class loads, so only intents built by sendUnlockBroadcast in this
	 * process carry a matching value.
	 */
	private static final String UNLOCK_TOKEN = UUID.randomUUID().toString();
	private LockPatternView patternView;
	private TextView tipView;
	public static boolean isOnScreen = true;
	/**
	 * Set true in onCreate and false when an accepted exit broadcast finishes the screen.
	 */
	public static boolean lockRuning = false;
	public static boolean isAlreadyUnlocked = false;
	private Animation shakeAnimation;
	private BroadProc exitReceiver;
	/**
	 * Counts wrong patterns of at least four cells and is reset to 0 only when the lockout timer
	 * finishes.
	 */
	private int failCount = 0;
	private CountDownTimer countDownTimer = null;
	private Toast toast;
	private Handler handler = new Handler();
	/**
	 * Posted 2 seconds after a wrong pattern so the wrong path stays visible for a moment;
	 * onPatternStart and onPatternCleared remove it so it cannot wipe a pattern being drawn.
	 */
	private Runnable clearPatternRunnable = new Runnable() {
		public void run() {
			patternView.clearPattern();
		}
	};

	/**
	 * Reuses one Toast, so quick messages replace the shown text instead of queuing one toast
	 * after another.
	 */
	private void showToast(CharSequence text) {
		if (toast == null) {
			toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

	// 退出广播
	private void registerExitReceiver() {
		try {
			exitReceiver = new BroadProc();
			exitReceiver.setOnProc(new BroadInterFace() {
				@Override
				public void proc() {
				}

				@Override
				public void proc(String flag, Intent intent) {
					// Null intents and intents without the matching token are ignored, so the
					// screen closes only through sendUnlockBroadcast.
					if (intent == null || !UNLOCK_TOKEN.equals(intent.getStringExtra("unlock_token"))) {
						return;
					}
					isOnScreen = true;
					lockRuning = false;
					finish();
				}
			});
			IntentFilter filter = new IntentFilter(unlockAction); // 建立intent过滤器
			this.registerReceiver(exitReceiver, filter);
		} catch (Exception e) {
		}
	}

	// Sends the exit broadcast; registerExitReceiver accepts only one carrying UNLOCK_TOKEN.
	private void sendUnlockBroadcast() {
		Intent i = new Intent(unlockAction);
		i.putExtra("unlock_token", UNLOCK_TOKEN);
		// Limiting the broadcast to this package keeps receivers in other apps from getting it.
		i.setPackage(getPackageName());
		sendBroadcast(i);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the lockout timer so its ticks do not touch views after the activity is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (exitReceiver != null) {
			this.unregisterReceiver(exitReceiver);
		}

	}

	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		boolean ret = false;
		switch (keyCoder) {
		// Back opens the home screen and consumes the key, so the lock activity is not finished.
		case KeyEvent.KEYCODE_BACK:
			// 返回键不关闭锁屏，而是回到桌面
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCoder, event);
			break;
		}
		return ret;
	}

	/**
	 * Runs 2 seconds after the fifth failure: it clears the pattern, disables input and starts a
	 * 30-second countdown.
	 */
	Runnable lockCountdown = new Runnable() {

		@Override
		public void run() {
			patternView.clearPattern();
			patternView.setEnabled(false);
			// The first tick reports about 30001 ms, so 30001 / 1000 - 1 = 29 is shown; later
			// ticks count down, and any tick at 0 or below shows the draw prompt instead.
			countDownTimer = new CountDownTimer(30001, 1000) {
				@Override
				public void onFinish() {
					patternView.setEnabled(true);
					// Re-enabling and resetting the count gives the user five new tries.
					failCount = 0;
				}

				@Override
				public void onTick(long millisUntilFinished) {
					int remainedSecond = (int) (millisUntilFinished / 1000) - 1;
					if (remainedSecond > 0) {
						tipView.setText(remainedSecond + " "
								+ DateUtil.getString(UnlockGesturePasswordActivity.this, R.string.s_after));
					} else {
						tipView.setText(DateUtil.getString(UnlockGesturePasswordActivity.this, R.string.lock_draw));
						tipView.setTextColor(getResources().getColor(
								R.color.lock_txt_show_color));
					}

				}
			}.start();
		}
	};

	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {
		public void onPatternStart() {
			patternView.removeCallbacks(clearPatternRunnable);
			hideTip();

		}

		public void onPatternCleared() {
			patternView.removeCallbacks(clearPatternRunnable);
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern != null) {
				if (MyApplication.getInstance().getLockPatternUtils()
						.checkPattern(pattern)) {
					patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
					// The screen finishes when the receiver handles this broadcast, not here.
					sendUnlockBroadcast();
					isAlreadyUnlocked = true;
				} else {
					patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					// Patterns of fewer than four cells ask for a redraw and do not change
					// failCount.
					if (pattern.size() >= 4) {
						failCount++;
						// The third failure gives 5 - 3 = 2 tries left, and the fifth gives 0,
						// which also shows the warning toast; a negative value skips the tip
						// update.
						int leftTimes = 5 - failCount;
						if (leftTimes >= 0) {
							if (leftTimes == 0) {
								showToast(DateUtil.getString(UnlockGesturePasswordActivity.this, R.string.password_tip));
							}
							tipView.setText(DateUtil.getString(UnlockGesturePasswordActivity.this, R.string.password_last)
									+ leftTimes + DateUtil.getString(UnlockGesturePasswordActivity.this, R.string.times));
							tipView.setTextColor(Color.RED);
							tipView.startAnimation(shakeAnimation);
						}
					} else {
						showToast(DateUtil.getString(UnlockGesturePasswordActivity.this, R.string.input_reset));
					}
					// At five failures the lockout runs after the same 2-second delay instead of
					// only clearing the pattern.
					if (failCount >= 5) {
						handler.postDelayed(lockCountdown, 2000);
					} else {
						patternView.postDelayed(clearPatternRunnable, 2000);
					}
				}
			}

		}

		private void hideTip() {
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		// This is checked on every resume, so a saved pattern that was removed sends the user to
		// set up a new one.
		boolean haspassword = MyApplication.getInstance()
				.getLockPatternUtils().savedPatternExists();
		if (!haspassword) {
			startActivity(new Intent(this, GuideGesturePasswordActivity.class));
			finish();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gesturepassword_unlock);
		patternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
		patternView.setOnPatternListener(mChooseNewLockPatternListener);
		patternView.setTactileFeedbackEnabled(true);
		tipView = (TextView) findViewById(R.id.gesturepwd_unlock_text);
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		findViewById(R.id.gesturepwd_unlock_forget).setOnClickListener(this);
		registerExitReceiver();
		lockRuning = true;
	}

	/**
	 * The dialog reads the saved user name and stored password from the "study" preferences. A
	 * match turns off LOCK_IS_OPEN and sends the unlock broadcast, which finishes this screen.
	 */
	private void showForgetPasswordDialog() {
		try {
			final SharedPreferences preferences = getSharedPreferences("study",
					Context.MODE_PRIVATE);
			String userName = preferences.getString(
					"account_username", "");
			final EditText input = new EditText(this);
			TextView tv = new TextView(this);
			tv.setText("\n  " + userName + DateUtil.getString(this, R.string.input_password) + "\n");
			tv.setTextSize(16);
			// The negative button, labelled enter, runs the check; the positive button has no
			// listener and only closes the dialog.
			AlertDialog dialog = new AlertDialog.Builder(this).setCustomTitle(
					tv).setView(input).setNegativeButton(
					DateUtil.getString(this, R.string.enter), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								String inputString = Utils.getMD5(input
										.getText().toString());
								// The digest is upper-cased before comparing, so the stored value
								// must be upper case to match.
								if (inputString.toUpperCase().equals(
										preferences.getString(
												"account_password", ""))) {
									PreferencesUtils.putSharePre(
											UnlockGesturePasswordActivity.this,
											"LOCK_IS_OPEN", false);
									Toast.makeText(
											UnlockGesturePasswordActivity.this,
											DateUtil.getString(UnlockGesturePasswordActivity.this, R.string.lock_close),
											0).show();
									sendUnlockBroadcast(); // 发送广播

								} else {
									Toast.makeText(
											UnlockGesturePasswordActivity.this,
											DateUtil.getString(UnlockGesturePasswordActivity.this, R.string.input_password_erro),
											0).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).setPositiveButton(DateUtil.getString(this,R.string.chanel),
					null).show();
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gesturepwd_unlock_forget:
			showForgetPasswordDialog();
			break;

		default:
			break;
		}
	}
}
