package com.campus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.campus.scan.ScanActivity;
import com.mx.garrano.AppTest;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import stubserver.Host;

/** Job tests that feed the QR scanner what its camera decoded and pick photos. */
public abstract class TileTest extends AppTest {

	/** Runs until a view on the screen shows exactly the text (await takes a text that holds it). */
	protected void awaitExactly(String text) {
		long end = Host.now() + 20000;
		while (!host.texts().contains(text)) {
			if (Host.now() > end) {
				throw new AssertionError("\"" + text + "\" not shown exactly on " + host.current().getClass().getSimpleName() + " " + host.texts());
			}
			host.run(100);
		}
	}

	/** What the scanner's decoder hands its screen for a plate that carries the text (the stand-in codec). */
	protected void scan(String plate) throws ReflectiveOperationException {
		Activity scanner = host.runUntil(ScanActivity.class, 10000);
		Field field = ScanActivity.class.getDeclaredField("resultHandler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(scanner);
		String code = Base64.getUrlEncoder().encodeToString(plate.getBytes(StandardCharsets.UTF_8));
		handler.sendMessage(handler.obtainMessage(1, code));
		host.run(0);
	}

	/** A small JPEG in the app's cache, as the camera or album leaves one; returns its path. */
	protected static String picture(String name) throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		return file.getAbsolutePath();
	}

	/** Runs until the text shows, swiping the lists on the screen down to their last rows as a person looks for it. */
	protected void awaitBelow(String text) {
		long end = Host.now() + 20000;
		while (!host.shows(text)) {
			if (Host.now() > end) {
				await(text);
			}
			for (View root : host.roots()) {
				scrollDown(root);
			}
			host.run(100);
		}
	}

	private static void scrollDown(View view) {
		if (view instanceof AbsListView && view.getVisibility() == View.VISIBLE) {
			((AbsListView) view).setSelection(((AbsListView) view).getCount() - 1);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				scrollDown(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
