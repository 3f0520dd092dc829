package com.campus.view;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.util.List;

/**
 * 手势密码的保存与校验(只保存图案的SHA-1摘要)
 */
public class LockPatternUtils {

	private static final String PREFS = "lock_pattern";
	private static final String KEY_PATTERN = "pattern_hash";
	private SharedPreferences preferences;

	public LockPatternUtils(Context context) {
		preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * 是否已设置手势密码
	 */
	public boolean savedPatternExists() {
		// An empty stored string means no pattern is set. An empty list still saves a non-empty
		// hash.
		return preferences.getString(KEY_PATTERN, "").length() > 0;
	}

	/**
	 * 保存手势密码,传入null则清除
	 */
	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		// commit() writes to disk before returning.
		preferences.edit().putString(KEY_PATTERN, pattern == null ? "" : patternToHash(pattern)).commit();
	}

	/**
	 * 校验手势密码
	 */
	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		String saved = preferences.getString(KEY_PATTERN, "");
		// Returns false when nothing is saved or pattern is null.
		return saved.length() > 0 && pattern != null && saved.equals(patternToHash(pattern));
	}

	private static String patternToHash(List<LockPatternView.Cell> pattern) {
		byte[] bytes = new byte[pattern.size()];
		for (int i = 0; i < pattern.size(); i++) {
			LockPatternView.Cell cell = pattern.get(i);
			// Each cell becomes its index 0..8 in row-major order, e.g. row 1, column 2 gives 5.
			// The stored hash is 40 hex characters.
			bytes[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return new String(bytes);
		}
	}
}
