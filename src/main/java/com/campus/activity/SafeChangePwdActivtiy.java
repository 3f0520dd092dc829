/*
 * Changes the four-digit lock code kept in shared preferences for the current account. The screen
 * starts by checking the old code: the fourth digit is compared with the stored value at once, and
 * a match switches mode to 0 for entering a new code. In mode 0, step 0 collects four new digits,
 * then step 1 collects the confirmation, and Enter stores the code only if the two match.
 * pwdDigits, confirmDigits, mode and step together hold the whole input state, and the four digit
 * boxes only show a "0" mask for each digit typed.
 */
package com.campus.activity;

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

import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class SafeChangePwdActivtiy extends BaseActivity implements View.OnClickListener {

	// 验证原密码模式(0 为设置新密码)
	private static final int SIDE = 1;
	private TextView titleText;
	private TextView hintText;
	// 取消与确定按钮
	private Button cancelButton, enterButton;
	// 密码数字
	private Button oneButton, twoButton, threeButton;
	private Button fourButton, fiveButton, sixButton;
	private Button sevenButton, eightButton, nineButton;
	private Button zeroButton;
	private CheckBox lockCheckBox;

	/**
	 * onCreate appends the account user name, so each account keeps its own code, e.g. user "u1"
	 * reads and writes "lock_pwdu1".
	 */
	private String lockKey = "lock_pwd";
	// 密码
	private List<Integer> pwdDigits = new ArrayList<Integer>();// 存放密码
	private List<Integer> confirmDigits = new ArrayList<Integer>();// 存放确认密码

	/**
	 * SIDE (1) means checking the old code and 0 means setting a new one; step 0 is new-code entry
	 * and step 1 its confirmation.
	 */
	private int mode = SIDE;
	private int step = 0;// 标志哪个步骤
	// 密码显示框
	private List<EditText> digitBoxes = new ArrayList<EditText>();
	/**
	 * Taken from the "from" extra; only the value 1 lets the input layout be hidden or shown and
	 * the checkbox layout come back on cancel.
	 */
	private int from = 0;
	


	// 初始化界面
	private void initViews() {
		try {
			findViewById(R.id.forget_pwd).setOnClickListener(this);
			zeroButton = (Button) findViewById(R.id.zero_btn);
			zeroButton.setOnClickListener(this);
			oneButton = (Button) findViewById(R.id.one_btn);
			oneButton.setOnClickListener(this);
			twoButton = (Button) findViewById(R.id.two_btn);
			twoButton.setOnClickListener(this);
			threeButton = (Button) findViewById(R.id.three_btn);
			threeButton.setOnClickListener(this);
			fourButton = (Button) findViewById(R.id.four_btn);
			fourButton.setOnClickListener(this);
			fiveButton = (Button) findViewById(R.id.five_btn);
			fiveButton.setOnClickListener(this);
			sixButton = (Button) findViewById(R.id.six_btn);
			sixButton.setOnClickListener(this);
			sevenButton = (Button) findViewById(R.id.seven_btn);
			sevenButton.setOnClickListener(this);
			eightButton = (Button) findViewById(R.id.eight_btn);
			eightButton.setOnClickListener(this);
			nineButton = (Button) findViewById(R.id.nine_btn);
			nineButton.setOnClickListener(this);
			cancelButton = (Button) findViewById(R.id.chanel_btn);
			cancelButton.setOnClickListener(this);
			enterButton = (Button) findViewById(R.id.enter_btn);
			enterButton.setOnClickListener(this);
			findViewById(R.id.back_delete_btn).setOnClickListener(this);

			lockCheckBox = (CheckBox) findViewById(R.id.pwd_lockstate_btn);
			lockCheckBox.setOnClickListener(this);
			// 初始化四个文本框
			digitBoxes.add((EditText) findViewById(R.id.first));
			digitBoxes.add((EditText) findViewById(R.id.second));
			digitBoxes.add((EditText) findViewById(R.id.three));
			digitBoxes.add((EditText) findViewById(R.id.four));

			titleText = (TextView) findViewById(R.id.content_info);
			findViewById(R.id.pwd_checkox_layout).setVisibility(View.GONE);
			titleText.setText(R.string.v_l_s_m);
			findViewById(R.id.pwd_change_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.forget_pwd).setVisibility(View.GONE);
			hintText = (TextView) findViewById(R.id.change_txt_pwd);
			hintText.setText(R.string.input_src_password);
			// Enter stays disabled until the confirm step enables it.
			disableEnter();
			findViewById(R.id.left_back_layout).setOnClickListener(this);
			findViewById(R.id.back_btn).setOnClickListener(this);
			findViewById(R.id.content_info).setOnClickListener(this);
		} catch (Exception e) {

		}
	}
	
	/**
	 * 输入密码功能
	 * @param password
	 */
	private void inputDigit(int password) {
		try {
			// In new-code entry, the fourth digit clears the boxes and moves to the confirm step
			// on its own.
			if (mode == 0 && step == 0) {// 设置新密码
				if (pwdDigits.size() < 4) {
					pwdDigits.add(password);
					digitBoxes.get(pwdDigits.size() - 1).setText("0");// 在文本框显示
					if (pwdDigits.size() == 4) {
						clearDigitBoxes();
						enterConfirmStep();
					}
				}
			} else if (mode == 0 && step == 1) {// 确认新密码
				// Confirmation digits are only collected; checking them waits for the Enter
				// button.
				if (confirmDigits.size() < 4) {// 密码大小
					confirmDigits.add(password);
					digitBoxes.get(confirmDigits.size() - 1).setText("0");
				}
			}
			// This separate check runs after the mode 0 branches; since mode becomes 0 only at its
			// end, one tap never runs both.
			if (mode == SIDE) {// 验证原密码
				if (pwdDigits.size() < 4) {
					pwdDigits.add(password);
					digitBoxes.get(pwdDigits.size() - 1).setText("0");
				}
				if (pwdDigits.size() == 4) {
					String pwd = "";// 保存密码
					// Digits are joined in order, e.g. [1, 0, 2, 9] gives "1029", which is
					// compared with the stored string.
					for (int i = 0; i < 4; i++) {
						pwd = pwd + String.valueOf(pwdDigits.get(i));
					}
					if (pwd.equals(PreferencesUtils.getSharePreStr(this,lockKey))) {// 判断输入密码与存的是否一样
						resetForNewPassword();
						clearDigitBoxes();// 为下次输入清零
						pwdDigits.clear();
						mode = 0;
					} else {
						// On a mismatch the four digits stay, so each further digit tap only
						// re-checks them and repeats the error until Delete removes one.
						showToast(R.string.l_p_error);
					}
				}
			}

		} catch (Exception e) {

		}
	}
   /**
    * 删除一个数字功能
    * @param digits
    */
	private void removeLastDigit(List<Integer> digits) {
		try {
			// The boxes are shared by both lists, so the last digit's index in the active list is
			// also the box to clear.
			if (digits.size() >= 1) {
				int size = digits.size();
				digitBoxes.get(size - 1).setText("");
				digits.remove(size - 1);
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * 禁用下一步按钮
	 */
	private void disableEnter() {
		try {
			enterButton.setText(R.string.next);
			enterButton.setEnabled(false);
		} catch (Exception e) {

		}
	}
	
    /**
     * 显示toast
     */
	private void showToast(int holder) {
		try {
			// Builds the toast around a bare TextView centered on screen instead of using the
			// standard layout.
			Toast toast = new Toast(this);
			TextView toastView = new TextView(this);
			toastView.setText(holder);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(toastView);
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏输入布局
	 */
	private void hideInputLayout() {
		try {
			if (from == 1) {
				findViewById(R.id.input_pwd_layout).setVisibility(View.GONE);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 显示输入布局
	 */
	private void showInputLayout() {
		try {
			if (from == 1) {
				findViewById(R.id.input_pwd_layout).setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {

		}
	}
	/**
	 * 为新输入密码
	 */
	private void resetForNewPassword() {
		// Returns to step 0 with Enter disabled, ready for a new code.
		try {
			cancelButton.setEnabled(true);
			cancelButton.setText(R.string.chanel);
			enterButton.setText(R.string.next);
			enterButton.setEnabled(false);
			step = 0;
			hintText.setText(R.string.input_new_password);
		} catch (Exception e) {

		}
	}
	
	/**
	 * 输入确认步骤
	 */
	private void enterConfirmStep() {
		// Cancel turns into a back button and Enter becomes active for the confirm step.
		try {
			cancelButton.setText(R.string.last);
			cancelButton.setEnabled(true);
			enterButton.setText(R.string.enter);
			enterButton.setEnabled(true);
			step = 1;
			hintText.setText(R.string.fix_password);
		} catch (Exception e) {

		}
	}
	
	/**
	 * 清除文本内容清零
	 */
	private void clearDigitBoxes() {
		try {
			for (int i = 0; i < digitBoxes.size(); i++) {
				digitBoxes.get(i).setText("");
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * 重置输入
	 */
	private void resetInput() {
		// Clears both lists and boxes, so going back from confirmation means typing the new code
		// again as well.
		try {
			clearDigitBoxes();
			confirmDigits.clear();
			pwdDigits.clear();
			resetForNewPassword();
		} catch (Exception e) {

		}
	}
	
	// 密码设置成功
	private void onPasswordSet() {
	}
	
	// 上一步
	private void onCancel() {
		try {
			// With from 1 in set mode, cancel hides the input and shows the unchecked lock
			// checkbox; otherwise it steps back from confirmation or closes the screen.
			if (mode == 0 && from == 1) {
				hideInputLayout();
				findViewById(R.id.pwd_checkox_layout).setVisibility(
						View.VISIBLE);
				lockCheckBox.setChecked(false);
			} else {
				if (mode == 0 && step == 1) {
					resetInput();
				} else if (mode == 0) {
					finish();
				}
				if (mode == SIDE) {
					finish();
				}
			}
		} catch (Exception e) {

		}
	}
	
	// 确定按钮
	private void onEnter() {
		try {
			if (mode == 0 && step == 1) {
				// pwdDigits holds four digits by this step, so a short confirmation fails this
				// size check and the loop below always reads four entries from each list.
				if (pwdDigits.size() != confirmDigits.size()) {
					showToast(R.string.l_i_error);
				} else {
					String pwd = "";
					String confirmpwd = "";
					for (int i = 0; i < 4; i++) {
						pwd = pwd + String.valueOf(pwdDigits.get(i));
						confirmpwd = confirmpwd
								+ String.valueOf(confirmDigits.get(i));
					}
					if (pwd.equals(confirmpwd)) {
						showToast(R.string.l_s_change_set);
						// The code is stored as a four-character string under the account's key
						// before the screen closes.
						PreferencesUtils.putSharePre(this, lockKey, pwd);
						onPasswordSet();
						finish();
					} else {
						showToast(R.string.l_i_error);
					}
				}
			}
			if (mode == SIDE) {
				if (pwdDigits.size() < 4) {
					showToast(R.string.l_no_get);
				} else {
					String pwd = "";
					for (int i = 0; i < 4; i++) {
						pwd = pwd + String.valueOf(pwdDigits.get(i));
					}
					if (pwd.equals(PreferencesUtils.getSharePreStr(this, lockKey))) {
						onPasswordSet();
						finish();
					} else {
						showToast(R.string.l_erro);
					}
				}
			}
		} catch (Exception e) {

		}
	}
	
	// 锁
	private void onLockToggle() {
		try {
			// While checking the old code, tapping an unchecked box re-checks it and shows the
			// input layout.
			if (mode == SIDE) {
				if (!lockCheckBox.isChecked()) {
					lockCheckBox.setChecked(true);
					showInputLayout();
				}
			}
			if (mode == 0 && from == 1) {
				findViewById(R.id.pwd_checkox_layout).setVisibility(View.GONE);
				showInputLayout();
			}
		} catch (Exception e) {

		}
	}
	
	// 删除最后一个
	private void onDelete() {
		try {
			// step is 0 while checking the old code, so Delete then works on pwdDigits too.
			if (step == 0) {
				removeLastDigit(pwdDigits);
			}
			if (step == 1) {
				removeLastDigit(confirmDigits);
			}
		} catch (Exception e) {

		}
	}
	
	@Override
	public void onClick(View v) {
		// The back area, back button and title all close the screen.
		switch (v.getId()) {
		case R.id.left_back_layout:
		case R.id.back_btn:
		case R.id.content_info:
			finish();
			break;
		case R.id.pwd_lockstate_btn:
			onLockToggle();
			break;
		case R.id.zero_btn:
			inputDigit(0);
			break;
		case R.id.back_delete_btn:
			onDelete();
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
		case R.id.five_btn:
			inputDigit(5);
			break;
		case R.id.six_btn:
			inputDigit(6);
			break;
		case R.id.one_btn:
			inputDigit(1);
			break;
		case R.id.two_btn:
			inputDigit(2);
			break;
		case R.id.three_btn:
			inputDigit(3);
			break;
		case R.id.chanel_btn:
			onCancel();
			break;
		case R.id.enter_btn:
			onEnter();
			break;
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Keeps the screen on while this screen is shown.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setContentView(R.layout.campus_input_pwd);
			from = getIntent().getIntExtra("from", 0);
			String userName = PreferencesUtils.getSharePreStr(this, "account_username");
			// Must run before initViews and any digit input, since every stored-code read and
			// write uses this key.
			lockKey = lockKey + userName;
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
