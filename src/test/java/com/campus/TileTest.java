package com.campus;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.mx.garrano.AppTest;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubserver.Host;

/** Job tests that wait for an exact text or one further down a list, pick photos and record a voice. */
public abstract class TileTest extends AppTest {

	/** Runs until a view on the screen shows exactly the text (await takes a text that holds it). */
	protected void awaitExactly(String text) {
		// The wait allows 20 s of host time, checked every 100 ms.
		long end = Host.now() + 20000;
		// texts() holds whole texts, so contains() only matches exactly.
		while (!host.texts().contains(text)) {
			if (Host.now() > end) {
				throw new AssertionError("\"" + text + "\" not shown exactly on " + host.current().getClass().getSimpleName() + " " + host.texts());
			}
			host.run(100);
		}
	}

	/** Records a 3-second voice note from 添加语音: holds the record key, then 完成 shows its length. */
	protected void recordVoice() {
		host.tap("添加语音");
		await("按住开始讲话");
		// A 3000 ms hold is what produces 00:03 and then 3`.
		host.hold("按住说话", 3000);
		await("00:03");
		host.tap("完成");
		await("3`");
	}

	/** A small JPEG in the app's cache, as the camera or album leaves one; returns its path. */
	protected static String picture(String name) throws IOException {
		return picture(name, 40, 30);
	}

	/** A JPEG of the given size in the app's cache, as the camera or album leaves one; returns its path. */
	protected static String picture(String name, int width, int height) throws IOException {
		// Any earlier file of that name in the cache is overwritten.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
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
				// Once the 20 s are past, the check is handed to await.
				await(text);
			}
			for (View root : host.roots()) {
				scrollDown(root);
			}
			host.run(100);
		}
	}

	private static void scrollDown(View view) {
		// Only visible lists are moved. Selecting the last index brings the last row on screen.
		if (view instanceof AbsListView && view.getVisibility() == View.VISIBLE) {
			((AbsListView) view).setSelection(((AbsListView) view).getCount() - 1);
		}
		// The recursion reaches lists nested at any depth.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				scrollDown(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
