// The host's part of running the app under Robolectric: lets the main looper and the clock run while the
// app's background work answers, and follows the activities the app starts, the way Android would.
package stubserver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class Host {

	private Activity current;

	public Host(Activity first) {
		current = first;
	}

	public static Host launch(Class<? extends Activity> type, Intent intent) {
		// Android keeps the last connectivity change as a sticky broadcast and hands it to each new receiver
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host host = new Host(Robolectric.buildActivity(type, intent).setup().get());
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return host;
	}

	public Activity current() {
		return current;
	}

	/** Runs the app for about the given time, opening each activity it starts; returns the one on top. */
	public Activity run(long millis) {
		long end = System.currentTimeMillis() + millis;
		ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
		while (System.currentTimeMillis() < end) {
			// one message at a time, so that each started activity exists before the next message runs
			if (!looper.isIdle()) {
				looper.runOneTask();
			} else {
				looper.idleFor(Duration.ofMillis(10));
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return current;
				}
			}
			// Robolectric hands the started activities back newest first; Android opens them in order
			List<Intent> started = new ArrayList<>();
			for (Intent next; (next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				started.add(0, next);
			}
			for (Intent next : started) {
				if (next.getComponent() == null) {
					continue;
				}
				try {
					Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
							.asSubclass(Activity.class);
					current = Robolectric.buildActivity(type, next).setup().get();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return current;
	}

	/** Runs until an activity of the given type is on top, or the time is up. */
	public Activity runUntil(Class<? extends Activity> type, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end && !type.isInstance(current)) {
			run(100);
		}
		return current;
	}

	/** The texts of the visible text views on the current screen, top to bottom. */
	public List<String> texts() {
		return texts(current);
	}

	/** The texts of the visible text views of the given activity's screen, top to bottom. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Draws the current screen into a PNG file. */
	public void screenshot(String path) throws IOException {
		View root = current.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
