package com.campus.pattern;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.campus.conmon.PreferencesUtils;
import com.campus.view.LockPatternView;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置手势密码：连续画两次相同的图案（至少连接 4 个点），保存后打开手势锁（LOCK_IS_OPEN）。
 * 中途退出则手势锁保持关闭。
 */
public class CreateGesturePasswordActivity extends Activity implements View.OnClickListener {
	private static final int MIN_CELLS = 4;
	private LockPatternView patternView;
	private TextView tipView;
	private Button resetButton;
	/** 第一次画出的图案，确认时与第二次比较 */
	private List<LockPatternView.Cell> firstPattern;

	private Runnable clearPatternRunnable = new Runnable() {
		public void run() {
			patternView.clearPattern();
		}
	};

	private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
		public void onPatternStart() {
			// A new stroke cancels a pending clear so it cannot wipe the pattern being drawn.
			patternView.removeCallbacks(clearPatternRunnable);
		}

		public void onPatternCleared() {
			patternView.removeCallbacks(clearPatternRunnable);
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern == null) {
				return;
			}
			if (firstPattern == null) {
				// The minimum is checked only on the first drawing. The second must equal the
				// first, so it is long enough too.
				if (pattern.size() < MIN_CELLS) {
					showWrong("至少连接" + MIN_CELLS + "个点，请重新绘制");
					return;
				}
				// Copied so the stored first pattern does not depend on the list the view passes
				// in.
				firstPattern = new ArrayList<LockPatternView.Cell>(pattern);
				patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
				tipView.setTextColor(Color.DKGRAY);
				tipView.setText("请再次绘制手势密码");
				resetButton.setVisibility(View.VISIBLE);
				// Shows the accepted pattern for half a second, then clears it for the second
				// drawing.
				patternView.postDelayed(clearPatternRunnable, 500);
			} else if (samePattern(firstPattern, pattern)) {
				patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
				// The pattern is saved before LOCK_IS_OPEN is set, so this path never opens the
				// lock without a saved pattern.
				MyApplication.getInstance().getLockPatternUtils().saveLockPattern(pattern);
				PreferencesUtils.putSharePre(CreateGesturePasswordActivity.this, "LOCK_IS_OPEN", true);
				// Marks the current session as already unlocked.
				UnlockGesturePasswordActivity.isAlreadyUnlocked = true;
				Toast.makeText(CreateGesturePasswordActivity.this, "手势密码设置成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// firstPattern is kept, so only the second drawing is retried. The reset button
				// starts over from the first.
				showWrong("与上次绘制不一致，请重新绘制");
			}
		}
	};

	private void showWrong(String tip) {
		patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		tipView.setTextColor(Color.RED);
		tipView.setText(tip);
		// A wrong pattern stays shown for one second before clearing.
		patternView.postDelayed(clearPatternRunnable, 1000);
	}

	/**
	 * Order matters: cells are compared pairwise by row and column.
	 */
	private boolean samePattern(List<LockPatternView.Cell> a, List<LockPatternView.Cell> b) {
		if (a.size() != b.size()) {
			return false;
		}
		for (int i = 0; i < a.size(); i++) {
			if (a.get(i).getRow() != b.get(i).getRow() || a.get(i).getColumn() != b.get(i).getColumn()) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(padding, padding, padding, padding);

		TextView titleView = new TextView(this);
		titleView.setText("设置手势密码");
		titleView.setTextSize(18);
		titleView.setGravity(Gravity.CENTER);
		root.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		tipView = new TextView(this);
		tipView.setText("请绘制手势密码");
		tipView.setGravity(Gravity.CENTER);
		tipView.setPadding(0, padding, 0, padding);
		root.addView(tipView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		patternView = new LockPatternView(this);
		patternView.setOnPatternListener(patternListener);
		patternView.setTactileFeedbackEnabled(true);
		// A square as wide as the screen minus the padding on both sides.
		int size = getResources().getDisplayMetrics().widthPixels - padding * 2;
		root.addView(patternView, new LinearLayout.LayoutParams(size, size));

		resetButton = new Button(this);
		resetButton.setText("重新绘制");
		// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
		// it appears.
		resetButton.setVisibility(View.INVISIBLE);
		resetButton.setOnClickListener(this);
		root.addView(resetButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		if (v == resetButton) {
			firstPattern = null;
			patternView.clearPattern();
			tipView.setTextColor(Color.DKGRAY);
			tipView.setText("请绘制手势密码");
			resetButton.setVisibility(View.INVISIBLE);
		}
	}
}
