/*
 * Runs a four-digit PIN lock for the signed-in account, either as a gate before the camera or
 * school screen or, when the "from" extra is 1, as a settings page for turning the lock on or off.
 * onCreate builds per-user preference keys and then calls bindViews, which wires every button and
 * calls initLockState. initLockState reads the stored flag and picks a mode: 0 sets a new PIN in a
 * first stage and a confirm stage, 1 checks an existing PIN, and 2 skips straight on. Digit,
 * delete, cancel and enter clicks all read and change the shared mode, stage and digit lists, and
 * success paths save preferences, then call openNextActivity and finish.
 */
package com.campus.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.camera.CameraActivity;
import com.campus.camera.SchoolActivity;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tool;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置锁Activity
 */

public class SafePwdActivtiy extends BaseActivity implements View.OnClickListener {
	/**
	 * Digit keys; each one's click ends in inputDigit with its own value.
	 */
	private Button zeroButton, oneButton, twoButton, threeButton, fourButton,
			fiveButton, sixButton, sevenButton, eightButton, nineButton;
	/**
	 * Their labels and enabled state change with the mode and stage (resetButtons,
	 * setConfirmStage, showEnterButtons).
	 */
	private Button enterButton, cancelButton;
	private TextView contentInfo;
	/**
	 * Lock on/off switch, shown only on some paths; its checked state is forced back by
	 * onLockStateToggle and verifyUnlockPwd.
	 */
	private CheckBox lockStateBox;
	/**
	 * Base key only; onCreate appends the username, so "u1" gives "islocku1". Values are "yes",
	 * "no", or absent.
	 */
	private String lockKey = "islock";
	/**
	 * Base key for the stored four-digit string, also suffixed with the username in onCreate.
	 */
	private String pwdKey = "lock_pwd";
	/**
	 * Digits typed in the first set-up stage, or in unlock mode.
	 */
	private List<Integer> firstPwd = new ArrayList<Integer>();
	// 确认点中
	private List<Integer> confirmPwd = new ArrayList<Integer>();
	/**
	 * -1 until initLockState runs; then 0 = set up, 1 = unlock, 2 = lock off and leaving.
	 */
	private int mode = -1;
	/**
	 * Only used in set-up: 0 fills firstPwd, 1 fills confirmPwd.
	 */
	private int stage = 0;
	/**
	 * Masked digit boxes in screen order; digit n of a list is shown in box n-1.
	 */
	private List<EditText> pwdBoxes = new ArrayList<EditText>();
	/**
	 * Value of the "from" extra; 1 means the settings page, other values mean the gate before the
	 * next screen.
	 */
	private int source = 0;
	/**
	 * Passed on to the next screen only when not empty.
	 */
	private String fromFlag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The title feature has to be requested before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setContentView(R.layout.campus_input_pwd);
			source = getIntent().getIntExtra("from", 0);
			fromFlag = getIntent().getStringExtra("fromFlag");
			String usn = PreferencesUtils.getSharePreStr(this,
					"account_username");
			// The keys must have the username suffix before bindViews, because bindViews calls
			// initLockState, which reads them.
			lockKey = lockKey + usn;
			pwdKey = pwdKey + usn;
			bindViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 改变锁状态
	 */
	private void initLockState() {
		try {
			String val = PreferencesUtils.getSharePreStr(this, lockKey);
			// An absent or empty flag means no lock was ever set: it is saved as "no" and the
			// screen starts in set-up mode 0; the on/off switch is hidden unless source is 1.
			if (val == null || val.length() <= 0) {
				PreferencesUtils.putSharePre(this, lockKey, "no");
				mode = 0;
				resetButtons();
				contentInfo.setText(R.string.v_l_s);
				if (source != 1)
					findViewById(R.id.pwd_checkox_layout).setVisibility(View.GONE);
			} else if ("yes".equals(val)) {
				// A lock is already set, so the screen asks for the existing PIN.
				lockStateBox.setChecked(true);
				mode = 1;
				showEnterButtons();
				if (source == 1) {
					contentInfo.setText(R.string.v_l_s);
					setPwdChangeVisibility(View.VISIBLE);
				} else {
					contentInfo.setText(R.string.v_l_s_i);
				}
				// Only source 0 hides the switch here; other non-1 sources keep it visible.
				if (source == 0)
					(this.findViewById(R.id.pwd_checkox_layout))
							.setVisibility(View.GONE);
			} else {
				// 设置过，但是关了
				if (source == 1) {
					// In settings, a lock that was switched off starts PIN set-up again.
					lockStateBox.setChecked(false);
					PreferencesUtils.putSharePre(this, lockKey, "no");
					mode = 0;
					resetButtons();
					contentInfo.setText(R.string.v_l_s);
				} else {
					lockStateBox.setChecked(false);
					// On the gate, a lock that is off lets the user straight through to the next
					// screen.
					mode = 2;
					finish();
					openNextActivity();
				}

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Shows or hides the link that opens SafeChangePwdActivtiy.
	 */
	private void setPwdChangeVisibility(int visibility) {
		try {
			findViewById(R.id.pwd_change_layout).setVisibility(visibility);
		} catch (Exception e) {

		}
	}

	/**
	 * 删除上一个
	 */
	private void removeLastDigit(List<Integer> datas) {
		// Clears the box of the last digit, then drops that digit; for example, [3,7] clears the
		// second box and leaves [3]. An empty list is left as it is.
		try {
			if (datas.size() >= 1) {
				int position = datas.size();
				pwdBoxes.get(position - 1).setText("");

				datas.remove(position - 1);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * The order matters: pwdBoxes and contentInfo must be filled before initLockState uses them,
	 * and hideInputLayout runs after it so the settings page starts with the keypad hidden.
	 */
	private void bindViews() {
		try {
			// 忘记密码
			findViewById(R.id.forget_pwd).setOnClickListener(this);
			// 数字0
			zeroButton = (Button) findViewById(R.id.zero_btn);
			zeroButton.setOnClickListener(this);
			// 数字1
			oneButton = (Button) findViewById(R.id.one_btn);
			oneButton.setOnClickListener(this);
			// 数字2
			twoButton = (Button) findViewById(R.id.two_btn);
			twoButton.setOnClickListener(this);

			// 数字3
			threeButton = (Button) findViewById(R.id.three_btn);
			threeButton.setOnClickListener(this);
			// 数字4
			fourButton = (Button) findViewById(R.id.four_btn);
			fourButton.setOnClickListener(this);

			// 数字5
			fiveButton = (Button) findViewById(R.id.five_btn);
			fiveButton.setOnClickListener(this);
			// 数字6
			sixButton = (Button) findViewById(R.id.six_btn);
			sixButton.setOnClickListener(this);
			// 数字7
			sevenButton = (Button) findViewById(R.id.seven_btn);
			sevenButton.setOnClickListener(this);
			// 数字8
			eightButton = (Button) findViewById(R.id.eight_btn);
			eightButton.setOnClickListener(this);
			// 数字9
			nineButton = (Button) findViewById(R.id.nine_btn);
			nineButton.setOnClickListener(this);
			// cancel
			cancelButton = (Button) findViewById(R.id.chanel_btn);
			cancelButton.setOnClickListener(this);

			// enter
			enterButton = (Button) findViewById(R.id.enter_btn);
			enterButton.setOnClickListener(this);

			// back-delete
			findViewById(R.id.back_delete_btn).setOnClickListener(this);

			// lock state
			lockStateBox = (CheckBox) findViewById(R.id.pwd_lockstate_btn);
			lockStateBox.setOnClickListener(this);
			// 密文位数
			pwdBoxes.add((EditText) findViewById(R.id.first));
			pwdBoxes.add((EditText) findViewById(R.id.second));
			pwdBoxes.add((EditText) findViewById(R.id.three));
			pwdBoxes.add((EditText) findViewById(R.id.four));
			// 文字介绍
			contentInfo = (TextView) findViewById(R.id.content_info);
			// 锁状态改变
			initLockState();
			hideInputLayout();
			findViewById(R.id.pwd_change_layout).setOnClickListener(this);
			findViewById(R.id.left_back_layout).setOnClickListener(this);
			findViewById(R.id.back_btn).setOnClickListener(this);
			findViewById(R.id.content_info).setOnClickListener(this);
		} catch (Exception e) {
		}
	}

	/**
	 * 输入数字
	 */
	private void inputDigit(int digit) {
		// Each box shows "0" as a mask, never the digit itself. A fifth digit is ignored. Once the
		// fourth set-up digit arrives, the boxes clear and the confirm stage begins.
		try {
			if (mode == 0 && stage == 0) {
				if (firstPwd.size() < 4) {
					firstPwd.add(digit);
					pwdBoxes.get(firstPwd.size() - 1).setText("0");
					if (firstPwd.size() == 4) {
						// 切换锁模式到确认
						clearPwdBoxes();
						setConfirmStage();
					}
				}
			} else if (mode == 0 && stage == 1) {
				if (confirmPwd.size() < 4) {
					confirmPwd.add(digit);
					pwdBoxes.get(confirmPwd.size() - 1).setText("0");
				}
			}
			if (mode == 1) {
				if (firstPwd.size() < 4) {
					firstPwd.add(digit);
					pwdBoxes.get(firstPwd.size() - 1).setText("0");
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only the settings page hides the keypad; the gate always keeps it visible.
	 */
	private void hideInputLayout() {
		try {
			if (source == 1)
				this.findViewById(R.id.input_pwd_layout).setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	private void showToast(int msg) {
		try {
			// A plain TextView is used as the toast view, centred on screen.
			Toast toast = new Toast(this);
			TextView textView = new TextView(this);
			textView.setText(msg);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(textView);
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showInputLayout() {
		try {
			if (source == 1)
				this.findViewById(R.id.input_pwd_layout).setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * reset to first stage
	 */
	private void resetButtons() {
		// Returns set-up to its first stage; Next stays disabled because moving to confirm happens
		// on the fourth digit.
		try {
			cancelButton.setEnabled(true);
			cancelButton.setText(R.string.chanel);
			enterButton.setText(R.string.next);
			enterButton.setEnabled(false);
			stage = 0;

		} catch (Exception e) {

		}
	}

	/**
	 * switch to confirm stage
	 */
	private void setConfirmStage() {
		try {
			cancelButton.setText(R.string.last);
			cancelButton.setEnabled(true);
			enterButton.setText(R.string.enter);
			enterButton.setEnabled(true);
			stage = 1;
		} catch (Exception e) {

		}
	}

	/**
	 * to enter mode
	 */
	private void showEnterButtons() {
		// Unlock mode allows Enter at any time; handleEnter rejects fewer than four digits.
		try {
			cancelButton.setText(R.string.chanel);
			cancelButton.setEnabled(true);
			enterButton.setText(R.string.enter);
			enterButton.setEnabled(true);
		} catch (Exception e) {

		}
	}

	/**
	 * clear all password boxes
	 */
	private void clearPwdBoxes() {
		try {
			for (int i = 0; i < pwdBoxes.size(); i++) {
				pwdBoxes.get(i).setText("");
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 重新设置
	 */
	private void resetAll() {
		// Clears both digit lists and all boxes, so set-up starts over from the first stage.
		try {
			clearPwdBoxes();
			confirmPwd.clear();
			firstPwd.clear();
			resetButtons();
		} catch (Exception e) {
		}
	}

	/**
	 * 打开正常界面
	 */
	private void openNextActivity() {
		// Does nothing on the settings page. Otherwise it reads the user type through
		// com.campus.conmon.PreferencesUtils, a different helper from the one used for the lock
		// keys. A type of "30" opens SchoolActivity; any other type opens CameraActivity with the
		// ORGID value as "schoolid".
		try {
			if (source != 1) {
				String usertype = com.campus.conmon.PreferencesUtils
						.getSharePreStr(this, "usertype");
				if ("30".equals(usertype)) {
					Intent intent = new Intent(this, SchoolActivity.class);
					if (fromFlag != null && fromFlag.length() > 0)
						intent.putExtra("fromFlag", fromFlag);
					startActivity(intent);
				} else {
					// 打开摄像头列表
					Intent intent = new Intent(this, CameraActivity.class);
					intent.putExtra(
							"schoolid",
							com.campus.conmon.PreferencesUtils.getSharePreStr(
									this, "ORGID"));
					intent.putExtra("shoolname", this.getResources().getString(R.string.cloud_eyes));
					if (fromFlag != null && fromFlag.length() > 0)
						intent.putExtra("fromFlag", fromFlag);
					startActivity(intent);
				}

			}
		} catch (Exception e) {
		}
	}

	/**
	 * In settings set-up, cancel closes the keypad and unchecks the switch. On the gate, cancel in
	 * the confirm stage restarts set-up. Cancel in the first stage asks before going on without a
	 * lock and saves "no". Cancel in unlock mode just closes the screen.
	 */
	private void handleCancel() {
		try {
			if (mode == 0 && source == 1) {
				hideInputLayout();
				(this.findViewById(R.id.pwd_checkox_layout))
						.setVisibility(View.VISIBLE);
				lockStateBox.setChecked(false);
			} else {
				if (mode == 0 && stage == 1) {
					resetAll();
				} else if (mode == 0) {
					new AlertDialog.Builder(this)
							.setTitle(R.string.c_tip)
							.setMessage(R.string.l_enter)
							.setPositiveButton(R.string.enter,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// 继续进入主界面
											finish();
											PreferencesUtils.putSharePre(
													SafePwdActivtiy.this, lockKey,
													"no");
											openNextActivity();
										}
									})
							.setNegativeButton(R.string.chanel, null).show();
				}
				if (mode == 1) {
					finish();
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * On the settings page in unlock mode, a correct PIN turns the lock off (verifyUnlockPwd).
	 * Otherwise, confirming [1,2,3,4] twice stores "1234" and "yes" and moves on, and in unlock
	 * mode a matching four-digit string opens the next screen.
	 */
	private void handleEnter() {
		try {
			if (this.source == 1 && this.mode == 1) {
				verifyUnlockPwd();
			} else {

				if (mode == 0 && stage == 1) {
					// The confirm list can hold fewer than four digits; the size check catches
					// this before the loop reads four entries from each list.
					if (firstPwd.size() != confirmPwd.size()) {
						showToast(R.string.l_i_error);
						return;
					}
					String first = "";
					String second = "";
					for (int i = 0; i < 4; i++) {
						first += String.valueOf(firstPwd.get(i));
						second += String.valueOf(confirmPwd.get(i));
					}
					if (!first.equals(second)) {
						showToast(R.string.l_i_error);
					} else {
						// 记录密码,下次进去时
						showToast(R.string.l_s_set);
						PreferencesUtils.putSharePre(this, pwdKey, first);
						PreferencesUtils.putSharePre(this, lockKey, "yes");
						this.openNextActivity();
						finish();
					}
				}

				if (mode == 1) {
					if (firstPwd.size() < 4) {
						showToast(R.string.l_no_get);
					} else {
						String err = "";
						for (int i = 0; i < 4; i++) {
							err += String.valueOf(firstPwd.get(i));
						}
						if (err.equals(PreferencesUtils.getSharePreStr(this,
								pwdKey))) {
							this.openNextActivity();
							finish();
						} else {
							showToast(R.string.l_erro);
						}
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Asks for the account password, encodes it with Tool.julongPasswordEncoding, upper-cases the
	 * result and compares it with the stored "account_password". A match clears the lock flag and
	 * the PIN, then moves on.
	 */
	private void showForgetDialog() {
		try {
			final EditText et = new EditText(SafePwdActivtiy.this);
			et.setInputType(0x81);
			new AlertDialog.Builder(SafePwdActivtiy.this)
					.setTitle(R.string.l_i_l)
					.setView(et)
					.setPositiveButton(R.string.enter,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									String pwd = et.getText().toString();
									String local = PreferencesUtils
											.getSharePreStr(
													SafePwdActivtiy.this,
													"account_password");
									if (Tool.julongPasswordEncoding(pwd)
											.toUpperCase().equals(local)) {
										PreferencesUtils.putSharePre(
												SafePwdActivtiy.this, lockKey,
												"no");
										PreferencesUtils.putSharePre(
												SafePwdActivtiy.this, pwdKey,
												"");
										openNextActivity();
										finish();
									} else {
										SafePwdActivtiy.this
												.showToast(R.string.input_password_erro);
									}
								}
							}).setNegativeButton(R.string.chanel, null).show();
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		// Back, the title area and the text line all close the screen. The default case placed
		// before enter_btn does not stop that case from matching.
		switch (v.getId()) {
		case R.id.left_back_layout:
		case R.id.back_btn:
		case R.id.content_info:
			this.finish();
			break;
		case R.id.pwd_lockstate_btn:
			onLockStateToggle();
			break;
		case R.id.pwd_change_layout:
			startActivity(new Intent(SafePwdActivtiy.this,
					SafeChangePwdActivtiy.class));
			break;
		case R.id.forget_pwd:
			showForgetDialog();
			break;
		// 数字0
		case R.id.zero_btn:
			inputDigit(0);
			break;
		case R.id.back_delete_btn:
			onDeleteClick();
			break;
		case R.id.seven_btn:
			inputDigit(7);
			break;
		case R.id.eight_btn:
			inputDigit(8);
			break;
		case R.id.nine_btn:
			inputDigit(9);
			break;
		case R.id.four_btn:
			inputDigit(4);
			break;
		// 数字5
		case R.id.five_btn:
			inputDigit(5);
			break;
		// 数字6
		case R.id.six_btn:
			inputDigit(6);
			break;
		// 数字1
		case R.id.one_btn:
			inputDigit(1);
			break;
		// 数字2
		case R.id.two_btn:
			inputDigit(2);
			break;
		// 数字3
		case R.id.three_btn:
			inputDigit(3);
			break;
		// cancel
		case R.id.chanel_btn:
			handleCancel();
			break;
		default:
			break;
		case R.id.enter_btn:
			handleEnter();
			break;
		}

	}

	/**
	 * 锁状态切换
	 */
	private void onLockStateToggle() {
		// The CheckBox changes its checked state before this runs. In unlock mode, unchecking is
		// forced back to checked and the keypad is shown, so switching off needs the PIN in
		// verifyUnlockPwd. Set-up mode on the settings page hides the switch and opens the keypad.
		try {
			if (mode == 1 && !lockStateBox.isChecked()) {
				lockStateBox.setChecked(true);
				showInputLayout();
			}
			if (mode == 0 && source == 1) {
				(this.findViewById(R.id.pwd_checkox_layout))
						.setVisibility(View.GONE);
				showInputLayout();
			}
		} catch (Exception e) {

		}
	}

	private void onDeleteClick() {
		try {
			// In unlock mode stage stays 0, so delete works on firstPwd.
			if (stage == 0)
				removeLastDigit(firstPwd);
			if (stage == 1)
				removeLastDigit(confirmPwd);
		} catch (Exception e) {
		}
	}

	/**
	 * 点中的数字
	 */
	private String getFirstPwdString() {
		// Gives "1234" for [1,2,3,4]; with fewer than four digits get throws and the result falls
		// back to "".
		String first = "";
		try {
			for (int i = 0; i < 4; i++) {
				first += String.valueOf(firstPwd.get(i));
			}
		} catch (Exception e) {
			first = "";
		}
		return first;
	}

	/**
	 * 验证解锁密码
	 */
	private void verifyUnlockPwd() {
		// Used only on the settings page with a lock set. A correct PIN removes the flag and the
		// stored PIN and closes the page, while a short or wrong PIN keeps the switch checked.
		try {
			if (firstPwd.size() < 4) {
				showToast(R.string.l_no_get);
				lockStateBox.setChecked(true);
			} else {
				String first = getFirstPwdString();
				if (PreferencesUtils.getSharePreStr(this, pwdKey)
						.equals(first)) {
					lockStateBox.setChecked(false);
					PreferencesUtils.putSharePre(this, lockKey, "no");
					PreferencesUtils.putSharePre(this, pwdKey, "");
					openNextActivity();
					finish();
				} else {
					showToast(R.string.l_p_error);
					lockStateBox.setChecked(true);
				}
			}
		} catch (Exception e) {

		}
	}

}
