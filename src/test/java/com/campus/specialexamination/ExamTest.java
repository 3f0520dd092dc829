package com.campus.specialexamination;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.activity.GuideActivity;
import com.mx.garrano.AppTest;

import stubserver.Host;

/** Base of the special examination job tests: the home tiles, and taps on a row's own box or button. */
public abstract class ExamTest extends AppTest {

	/** Opens a tile of the home screen's full list (全部), past its first-use guide. */
	protected void openTile(String name) {
		host.tap("全部");
		long end = Host.now() + 60000;
		while (!host.shows(name) && Host.now() < end) {
			if (host.run(300) instanceof GuideActivity) {
				host.touch();
			}
		}
		press(name);
	}

	/** Taps the view that shows the text, once the screen shows it laid out (a person waits to see it). */
	protected void press(String text) {
		long end = Host.now() + 60000;
		while (host.find(text) == null && Host.now() < end) {
			host.run(100);
		}
		host.tap(text);
	}

	/** Types into the entry field that shows the hint (or holds the text), once the screen shows it. */
	protected void type(String hintOrText, String input) {
		long end = Host.now() + 60000;
		while (true) {
			try {
				host.enter(hintOrText, input);
				return;
			} catch (AssertionError e) {
				if (Host.now() > end) {
					throw e;
				}
				host.run(100);
			}
		}
	}

	/** Taps the view that shows the text (or is described by it) in the row that shows the row's text. */
	protected void tapIn(String rowText, String text) {
		for (View row = row(rowText); row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null) {
			View target = find(row, text);
			if (target != null) {
				for (View v = target; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
					if (v.hasOnClickListeners()) {
						v.performClick();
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
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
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
