package com.campus.pattern;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.campus.activity.LockSettingActivity;
import com.campus.camera.CameraActivity;
import com.campus.view.LockPatternView;
import com.mx.garrano.AppTest;
import com.mx.garrano.R;

import org.junit.Test;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app's gesture lock (Me, settings): set with a pattern drawn twice, asked for back from the background, then
 * switched off. The cloud eye's lock password (tile 云眼): set on first use on its keypad, then asked for.
 */
public class GestureLockTest extends AppTest {

	private static LockPatternView patternView(View view) {
		if (view instanceof LockPatternView) {
			return (LockPatternView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				LockPatternView found = patternView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A finger drawn over the dots, numbered 0-8 row by row. */
	private void draw(int... dots) {
		LockPatternView view = patternView(host.current().getWindow().getDecorView());
		float w = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
		float h = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < dots.length; i++) {
			float x = view.getPaddingLeft() + (dots[i] % 3) * w + w / 2;
			float y = view.getPaddingTop() + (dots[i] / 3) * h + h / 2;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == dots.length - 1) {
				view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50 + 10, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		host.run(0);
	}

	@Test
	public void lockIsSetAskedForAndSwitchedOff() {
		login("teacher01", "Abc12345");
		host.tap("我的");
		await("设置");
		host.tap("设置");
		await("校园锁");
		host.tap("校园锁");
		await("锁屏密码");
		host.tap("锁屏密码");
		await("请绘制手势密码");
		draw(0, 1);
		await("至少连接4个点，请重新绘制");
		draw(0, 1, 2, 5);
		await("请再次绘制手势密码");
		draw(0, 1, 2, 5);
		await("手势密码设置成功");
		host.runUntil(LockSettingActivity.class, 5000);
		assertTrue(((CheckBox) host.find("锁屏密码")).isChecked());

		// back from the background the app asks for the pattern: five wrong ones lock it for 30 s
		host.homeAndBack();
		host.runUntil(UnlockGesturePasswordActivity.class, 5000);
		await("忘记手势密码");
		for (int left = 4; left >= 0; left--) {
			draw(0, 1, 2, 4);
			await("密码错误，还可以输入" + left + "次");
		}
		assertTrue(host.toasts().toString(), host.toasts().contains("输入错误次数过多，请30秒后重试"));
		await(" 秒后重试"); // the count-down of the tip, e.g. "29 秒后重试"
		draw(0, 1, 2, 5); // the right one, while locked out
		assertTrue(host.current() instanceof UnlockGesturePasswordActivity);
		// 忘记手势密码 asks for the account's password
		host.tap("忘记手势密码");
		await("请输入密码");
		host.enter("", "Abc00000");
		host.tap("确定");
		await("密码输入错误");
		await("请绘制手势密码"); // the 30 s are nearly over: the dots take a finger again a second later
		LockPatternView dots = patternView(host.current().getWindow().getDecorView());
		for (long end = Host.now() + 10000; !dots.isEnabled() && Host.now() < end; ) {
			host.run(100);
		}
		draw(0, 1, 2, 5);
		host.runUntil(LockSettingActivity.class, 5000);
		await("锁屏密码");

		host.tap("锁屏密码");
		// the switch shows the stored flag each time the screen comes back
		host.back();
		await("校园锁");
		host.tap("校园锁");
		host.runUntil(LockSettingActivity.class, 5000);
		await("锁屏密码");
		assertFalse(((CheckBox) host.find("锁屏密码")).isChecked());

		// the cloud eye's lock password: the title, the four boxes (a mask a digit) and the keypad under them
		host.back();
		host.back();
		host.tap("首页");
		openTile("云眼");
		await("设置锁屏密码");
		keys("129删除");
		assertEquals("00", boxes());
		keys("34");
		await("上一步");
		assertEquals("", boxes());
		keys("1235确定");
		await("两次输入的密码不一致");
		keys("删除4确定");
		await("密码设置成功");
		await("校门监控");
		// next time it is asked for
		leaveScreen();
		host.tap("云眼");
		await("输入锁屏密码");
		keys("9999确定");
		await("密码错误");
		keys("删除删除删除删除1234确定");
		host.runUntil(CameraActivity.class, 5000);
		await("校门监控");
	}

	/** Taps the keys of the lock-password pad: digits and the words 删除 and 确定. */
	private void keys(String keys) {
		for (String key : keys.split("(?<=\\d|删除|确定)")) {
			host.tap(key);
		}
	}

	/** The four boxes of the lock-password pad, each reachable on the screen. */
	private String boxes() {
		StringBuilder out = new StringBuilder();
		for (int id : new int[] {R.id.first, R.id.second, R.id.three, R.id.four}) {
			EditText box = host.current().findViewById(id);
			assertTrue(box.isShown() && box.getGlobalVisibleRect(new Rect()) && box.getHeight() > 0);
			out.append(box.getText());
		}
		return out.toString();
	}
}
