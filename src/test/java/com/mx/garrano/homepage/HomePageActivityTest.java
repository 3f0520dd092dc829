package com.mx.garrano.homepage;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.campus.homework.ViewHomeworkActivity;
import com.mx.garrano.AppTest;
import com.mx.garrano.R;
import com.mx.garrano.news.News;
import com.mx.garrano.notify.adjust.ViewNotificationActivity;

import org.junit.Test;

/** The home tab: the school, today's strip, today's hot content and the pull-down focus panel, each opening its business. */
public class HomePageActivityTest extends AppTest {

	@Test
	public void homeShowsTodayAndOpensWhatItShows() {
		login("teacher01", "Abc12345");
		await("城东实验小学");
		touch(host.find("今日安全"));
		// runUntil returns the current activity; the message names whatever opened instead.
		assertTrue(host.current().toString(), host.runUntil(ViewNotificationActivity.class, 5000) instanceof ViewNotificationActivity);
		await("本周五下午三点全校进行消防疏散演练，请各班做好准备。");
		host.back();
		host.tap("我校开展冬季消防疏散演练");
		assertTrue(host.current().toString(), host.runUntil(News.class, 5000) instanceof News);
		await("校园动态");
		host.back();
		// the item's head: its 更多 opens the more link (the school news as its tile opens them, 学校新闻), not the row's
		tapMore("学校新闻");
		assertTrue(host.current().toString(), host.runUntil(News.class, 5000) instanceof News);
		await("学校新闻");
		host.back();
		View school = host.find("城东实验小学");
		// Climb from the school name to the PullScrollView, the view that takes the pull gesture.
		while (!(school instanceof PullScrollView)) {
			school = (View) school.getParent();
		}
		pullDown((PullScrollView) school);
		await("今日作业 3 项");
		host.tap("今日作业 3 项");
		assertTrue(host.current().toString(), host.runUntil(ViewHomeworkActivity.class, 5000) instanceof ViewHomeworkActivity);
	}

	/** Touches a row of the top strip, as a finger does (the strip takes its taps by gesture, not by click). */
	private void touch(View view) {
		View row = view;
		// The row is the strip's direct child; the strip is the first AdapterView ancestor.
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		View strip = (View) row.getParent();
		int[] rowAt = new int[2];
		int[] stripAt = new int[2];
		row.getLocationOnScreen(rowAt);
		strip.getLocationOnScreen(stripAt);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			// Each event is placed at the row's centre on screen, then shifted into the strip's
			// own coordinates. Example: row at (40, 300), 200×80, strip at (0, 260): (140, 340)
			// becomes (140, 80).
			MotionEvent touch = MotionEvent.obtain(now, now + 50, action, rowAt[0] + row.getWidth() / 2f, rowAt[1] + row.getHeight() / 2f, 0);
			touch.offsetLocation(-stripAt[0], -stripAt[1]);
			strip.dispatchTouchEvent(touch);
		}
		// Gives the gesture handler time to start the next screen.
		host.run(500);
	}

	/** Taps the more key in the head of the hot item with the title (the key shows an image, described as every item's). */
	private void tapMore(String head) {
		// Every item's key has the same id and description, so it is looked up only inside the
		// head holding the title.
		host.tap(((View) host.find(head).getParent()).findViewById(R.id.iv_head_more));
	}

	/** Drags the home page down with a finger until the focus panel opens. */
	private void pullDown(PullScrollView pull) {
		// a page scrolled down (to reach a row below the screen) first scrolls back to its top, then a second pull opens the panel
		for (int pulls = 0; pulls < 3 && pull.getPullState() != PullScrollView.PullState.COVER; pulls++) {
			long now = SystemClock.uptimeMillis();
			// A long downward drag from near the top, in moves 20 ms apart.
			float[] ys = {10, 400, 800, 1200, 1600};
			for (int i = 0; i < ys.length; i++) {
				pull.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
			}
			// UP at the last y ends the drag; then 1 s for the panel to settle before its state is
			// checked.
			pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, 1600, 0));
			host.run(1000);
		}
	}
}
