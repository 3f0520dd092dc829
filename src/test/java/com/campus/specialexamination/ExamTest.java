package com.campus.specialexamination;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.TileTest;

import java.io.IOException;

import stubserver.Host;

/** Base of the special examination job tests: the principal's examination and school check, and taps on a row's own box or button. */
public abstract class ExamTest extends TileTest {

	/** Signs in as the principal and opens the spring examination's check of his school (its 确认检查信息 screen). */
	protected void openSchoolCheck() {
		login("principal01", "Abc12345");
		openTile("检查任务");
		await("2026年春季校园安全专项检查");
		host.tap("2026年春季校园安全专项检查");
		await("确认检查信息");
	}

	/** Signs in as the principal and opens the spring examination's schools (专项检查, his school among them). */
	protected void openExamSchools() {
		login("principal01", "Abc12345");
		openTile("专项检查");
		await("2026年春季校园安全专项检查");
		host.tap("2026年春季校园安全专项检查");
		await("城东实验小学");
	}

	/** A photo as the camera or album leaves one in the app's cache (a phone camera's size, larger than its slot); returns its path. */
	protected static String photo(String name) throws IOException {
		// 480 by 640 pixels, larger than the slot, so the slot must scale it down.
		return picture(name, 480, 640);
	}

	/** Runs until the picture slot described so shows a picture (not the add icon), where a person can reach it. */
	protected void awaitPhoto(String slot) {
		long end = Host.now() + 20000;
		// find runs again on every pass, since the slot's view may change while the picture loads;
		// 20 s, then the screen's texts are the failure message.
		while (!(host.find(slot) instanceof ImageView && ((ImageView) host.find(slot)).getDrawable() instanceof BitmapDrawable)) {
			if (Host.now() > end) {
				throw new AssertionError("no picture in \"" + slot + "\" on " + host.texts());
			}
			host.run(100);
		}
	}

	/**
	 * Runs until the check's items are saved after a tap that saves them, as a person waits before the next tap: the
	 * app puts up 正在保存... at once (looked for step by step, as it may show only briefly), takes no other save
	 * until it goes and then loads the items again (加载中...); the scores show before the save ends.
	 */
	protected void awaitSaved() {
		long end = Host.now() + 20000;
		while (!host.shows("正在保存...")) {
			if (Host.now() > end) {
				throw new AssertionError("no 正在保存... on " + host.texts());
			}
			// run(0) takes the smallest step per look, so a 正在保存... shown only briefly is not
			// stepped past.
			host.run(0);
		}
		// The save ends first, then the reload; only after both does the app take the next tap.
		awaitGone("正在保存...");
		awaitGone("加载中...");
	}

	/** Taps the view that shows the text (or is described by it) in the row that shows the row's text. */
	protected void tapIn(String rowText, String text) {
		// Searches outward from the row's view through its parents, so the nearest ancestor
		// holding the text wins and the row's own control is found before another row's.
		for (View row = row(rowText); row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null) {
			View target = find(row, text);
			if (target != null) {
				// The matched label may not be clickable itself, so the first ancestor with a
				// click listener takes the tap.
				for (View v = target; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
					if (v.hasOnClickListeners()) {
						v.performClick();
						// 300 ms for the click's effects before the next step.
						host.run(300);
						return;
					}
				}
			}
		}
		throw new AssertionError("no \"" + text + "\" beside \"" + rowText + "\" on " + host.texts());
	}

	/** Ticks the check box of the row that shows the text (the box a person taps beside a name). */
	protected void tick(String rowText) {
		// Same outward search as tapIn; box does not descend into an AdapterView, so it never
		// reaches a box in another row.
		for (View row = row(rowText); row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null) {
			View box = box(row);
			if (box != null) {
				box.performClick();
				host.run(300);
				return;
			}
		}
		throw new AssertionError("no box beside \"" + rowText + "\" on " + host.texts());
	}

	private View row(String text) {
		// Waits up to 60 s for the text to appear, then fails with the screen's texts.
		long end = Host.now() + 60000;
		while (host.find(text) == null && Host.now() < end) {
			host.run(100);
		}
		View view = host.find(text);
		if (view == null) {
			throw new AssertionError("no view shows \"" + text + "\" on " + host.texts());
		}
		return view;
	}

	private static View find(View view, String text) {
		// A hidden view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The whole text or content description must match; depth-first, and the first match in
		// child order wins.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
				|| view.getContentDescription() != null && text.contentEquals(view.getContentDescription())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View box(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Only a clickable ImageView or CompoundButton counts as the box.
		if ((view instanceof ImageView || view instanceof android.widget.CompoundButton) && view.hasOnClickListeners()) {
			return view;
		}
		if (view instanceof ViewGroup && !(view instanceof android.widget.AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = box(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
