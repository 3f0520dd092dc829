// The host's part of running the app under Robolectric: lets the main looper and the clock run while the
// app's background work answers, and keeps the activity stack the way Android would: it opens each activity
// the app starts (pausing and stopping the one below), closes finished ones (handing their result to the
// activity that asked for it, and resuming the one below), starts the services the app asks for, and lets a
// test read and tap what the screen shows (the activity's window and its dialogs and pop-ups) by its text.
package stubserver;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Host {

	/** One activity on the stack: its controller, and who asked for its result (null if nobody). */
	private static class Entry {
		final ActivityController<? extends Activity> controller;
		final Activity caller;
		final Intent intent;
		final int requestCode;

		Entry(ActivityController<? extends Activity> controller, Activity caller, Intent intent, int requestCode) {
			this.controller = controller;
			this.caller = caller;
			this.intent = intent;
			this.requestCode = requestCode;
		}
	}

	/**
	 * How many times longer than asked the waits for a screen or a text may take: the test classes run side by side,
	 * so the app runs slower here than on a phone (a wait still ends as soon as what it waits for shows).
	 */
	private static final int PATIENCE = 4;

	private final List<Entry> stack = new ArrayList<>();
	/** The running services by class name (a stopped one is destroyed; a start of a running one is one more command). */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private int startId;

	/** Follows an activity the test built itself, and what it starts. */
	public Host(ActivityController<? extends Activity> first) {
		stack.add(new Entry(first, null, first.getIntent(), -1));
	}

	public static Host launch(Class<? extends Activity> type, Intent intent) {
		startGraphics();
		// Android keeps the last connectivity change as a sticky broadcast and hands it to each new receiver
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host host = new Host(build(type, intent));
		host.run(0);
		return host;
	}

	/**
	 * Lets the platform's native graphics look up the Java classes they use, here on the main thread, as a phone's
	 * runtime does before an app starts: done first by the app's picture threads, the lookup failed now and then
	 * (the process aborted with "Class not found: java/nio/FloatBuffer", or hung).
	 */
	private static void startGraphics() {
		try {
			File file = File.createTempFile("start", ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			BitmapFactory.decodeFile(file.getPath());
			file.delete();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The activity on top. */
	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** The activities on the stack, bottom first. */
	public List<Activity> activities() {
		List<Activity> out = new ArrayList<>();
		for (Entry e : stack) {
			out.add(e.controller.get());
		}
		return out;
	}

	/** Runs the app for about the given time, keeping the activity stack as Android would; returns the one on top. */
	public Activity run(long millis) {
		long start = now();
		long clockStart = SystemClock.uptimeMillis();
		ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
		do {
			// one message at a time, so that each started activity exists before the next message runs
			if (!looper.isIdle()) {
				looper.runOneTask();
			} else if (millis > 0) {
				looper.idleFor(Duration.ofMillis(10));
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return current();
				}
			}
			// the app's clock goes on while its main thread is busy, as a phone's does
			long behind = (now() - start) - (SystemClock.uptimeMillis() - clockStart);
			if (behind > 10) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(behind));
			}
			follow();
			scrollFrame();
		} while (now() - start < millis);
		return current();
	}

	/** What a drawn frame does for scrolling views: lets each running scroll (a pager turning a page) move on. */
	private void scrollFrame() {
		for (View root : roots()) {
			computeScroll(root);
		}
	}

	private static void computeScroll(View view) {
		view.computeScroll();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				computeScroll(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** The real time in milliseconds (Robolectric gives the app's code, and the tests', a clock of its own). */
	public static long now() {
		return Clock.systemUTC().millis();
	}

	private void follow() {
		for (boolean changed = true; changed; ) {
			changed = openStarted() | closeFinished();
		}
		// after the screens: a finished screen is gone before a service it stopped is destroyed
		startServices();
	}

	/** Opens the activities the app started, in the order it started them. */
	private boolean openStarted() {
		List<ShadowActivity.IntentForResult> started = new ArrayList<>();
		for (ShadowActivity.IntentForResult next; (next = nextStarted()) != null; ) {
			started.add(next);
		}
		while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the same starts, kept in a second list
		}
		// Robolectric hands the started activities back newest first
		Collections.reverse(started);
		// a phone settles each start when the app asks for it, against the screens as they are then; here the batch
		// opens afterwards, and Robolectric runs the app's queued messages while it shows a screen (visible() idles the
		// looper): a screen that finishes meanwhile is still the one the later starts of the batch find (on top and
		// single-top, it gets them as new intents instead of a second copy opening over it)
		List<Activity> finished = new ArrayList<>();
		for (Entry e : stack) {
			if (e.controller.get().isFinishing()) {
				finished.add(e.controller.get());
			}
		}
		boolean opened = false;
		for (ShadowActivity.IntentForResult next : started) {
			// An intent without a component (an implicit one) is dropped here. Android would
			// resolve it against the intent filters and open the activity that matches.
			if (next.intent.getComponent() == null) {
				continue;
			}
			open(next.intent, next.requestCode, finished);
			opened = true;
		}
		return opened;
	}

	/** The next start the app asked for (from an activity or any other context), with its request code. */
	private static ShadowActivity.IntentForResult nextStarted() {
		try {
			Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
			Method next = ShadowInstrumentation.class.getDeclaredMethod("getNextStartedActivityForResult");
			next.setAccessible(true);
			return (ShadowActivity.IntentForResult) next.invoke(instrumentation);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private void open(Intent intent, int requestCode, List<Activity> finished) {
		Class<? extends Activity> type;
		try {
			type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		int flags = intent.getFlags();
		int launchMode = launchMode(intent);
		if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
			while (!stack.isEmpty()) {
				trace("clear task");
				destroy(stack.remove(stack.size() - 1));
			}
		} else {
			int existing = -1;
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (type.isInstance(stack.get(i).controller.get()) && !finished.contains(stack.get(i).controller.get())) {
					existing = i;
					break;
				}
			}
			boolean reuseTop = existing == stack.size() - 1 && (launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
					|| (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
			boolean clearTop = existing >= 0 && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
					|| launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE);
			if (reuseTop || clearTop) {
				while (stack.size() - 1 > existing) {
					destroy(stack.remove(stack.size() - 1));
				}
				Entry kept = stack.get(existing);
				if (reuseTop || launchMode != ActivityInfo.LAUNCH_MULTIPLE || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
					kept.controller.pause().newIntent(intent).resume();
					return;
				}
				// a standard activity under CLEAR_TOP is itself finished and started again
				destroy(stack.remove(existing));
			}
		}
		Activity caller = requestCode >= 0 ? callerOf(current()) : null;
		Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) {
			below.controller.pause();
		}
		trace("open " + type.getSimpleName() + " flags=" + Integer.toHexString(flags) + " request=" + requestCode);
		stack.add(new Entry(build(type, intent), caller, intent, requestCode));
		// The one below is always stopped here unless it is finishing. Android leaves it only
		// paused when the new activity is translucent or dialog-themed.
		if (below != null && !below.controller.get().isFinishing()) {
			below.controller.stop();
		}
	}

	/** Creates the activity and shows it, as Android does; one that finished in onCreate goes no further than that. */
	private static ActivityController<? extends Activity> build(Class<? extends Activity> type, Intent intent) {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
		if (!controller.get().isFinishing()) {
			controller.start().postCreate(null).resume().visible();
		}
		return controller;
	}

	/** Closes finished activities, handing their result to who asked for it and resuming the one below. */
	private boolean closeFinished() {
		boolean closed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			Activity activity = e.controller.get();
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				continue;
			}
			boolean top = i == stack.size() - 1;
			trace("close " + activity.getClass().getSimpleName());
			stack.remove(i);
			destroy(e);
			if (e.caller != null && e.requestCode >= 0) {
				ShadowActivity finished = Shadows.shadowOf(activity);
				Shadows.shadowOf(e.caller).receiveResult(e.intent, finished.getResultCode(), finished.getResultIntent());
			}
			if (top && !stack.isEmpty()) {
				Entry below = stack.get(stack.size() - 1);
				if (!below.controller.get().isFinishing()) {
					below.controller.restart().resume();
				}
			}
			closed = true;
		}
		return closed;
	}

	private static void trace(String what) {
		if (Boolean.getBoolean("host.trace")) {
			System.out.println("[host] " + what);
		}
	}

	private static void destroy(Entry e) {
		Activity activity = e.controller.get();
		if (activity.isDestroyed()) {
			return;
		}
		try {
			e.controller.pause().stop().destroy();
		} catch (IllegalStateException | NullPointerException ignored) {
			// an activity that never got past onCreate
		}
	}

	/** The activity that asks: the shown tab's activity inside a tab host, else the activity itself. */
	private static Activity callerOf(Activity top) {
		if (top instanceof ActivityGroup) {
			Activity tab = ((ActivityGroup) top).getLocalActivityManager().getCurrentActivity();
			if (tab != null) {
				return tab;
			}
		}
		return top;
	}

	private static int launchMode(Intent intent) {
		try {
			return RuntimeEnvironment.getApplication().getPackageManager()
					.getActivityInfo(intent.getComponent(), 0).launchMode;
		} catch (PackageManager.NameNotFoundException e) {
			// An activity missing from the manifest opens here as a standard one. Android refuses
			// to start it and throws ActivityNotFoundException.
			return ActivityInfo.LAUNCH_MULTIPLE;
		}
	}

	/**
	 * Starts and stops the services as the app asks, as Android would (Robolectric only records them): the first
	 * start creates a service, each start delivers a command, a stop destroys it.
	 */
	private void startServices() {
		for (Intent stopped; (stopped = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
			ServiceController<? extends Service> running = stopped.getComponent() == null ? null
					: services.remove(stopped.getComponent().getClassName());
			if (running != null) {
				// A stop here destroys the service at once. Android keeps a stopped service alive
				// while clients are still bound to it.
				running.destroy();
			}
		}
		for (Intent next; (next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			String name = next.getComponent() == null ? null : next.getComponent().getClassName();
			if (name == null) {
				continue;
			}
			try {
				ServiceController<? extends Service> service = services.get(name);
				if (service == null) {
					service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), next).create();
					services.put(name, service);
				}
				// One start id counter runs over all services here. Android numbers each service's
				// starts on their own, from 1 for each newly created instance.
				service.withIntent(next).startCommand(0, ++startId);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs until an activity of the given type is on top, or the time is up. */
	public Activity runUntil(Class<? extends Activity> type, long millis) {
		long end = now() + millis * PATIENCE;
		while (now() < end && !type.isInstance(current())) {
			run(100);
		}
		return current();
	}

	/** Runs until the screen (or a toast) shows the text, or the time is up; returns whether it does. */
	public boolean waitFor(String text, long millis) {
		long end = now() + millis * PATIENCE;
		while (!shows(text)) {
			if (now() > end) {
				return false;
			}
			run(100);
		}
		return true;
	}

	/** Whether the screen shows a text that holds the given one, or a toast said it. */
	public boolean shows(String text) {
		for (String shown : texts()) {
			if (shown.contains(text)) {
				return true;
			}
		}
		return toasts().stream().anyMatch(t -> t.contains(text));
	}

	/** The texts of every toast shown so far, oldest first. */
	public List<String> toasts() {
		List<String> out = new ArrayList<>();
		for (Toast toast : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			View view = toast.getView();
			if (view != null) {
				List<String> inner = new ArrayList<>();
				collect(view, inner, false);
				out.add(String.join(" ", inner));
				continue;
			}
			try {
				// a toast made with makeText keeps its text in the shadow
				Field text = ShadowToast.class.getDeclaredField("text");
				text.setAccessible(true);
				Object value = text.get(Shadows.shadowOf(toast));
				out.add(value == null ? "" : value.toString());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return out;
	}

	/** Taps the view that shows the text (exactly), as a person would; fails if no such view shows within 15 s (times the patience). */
	public Activity tap(String text) {
		click(shown(text));
		return run(0);
	}

	/**
	 * Taps a view that shows no text of its own (a key in one row of several), as a person would; fails if a finger
	 * can't reach it (see find).
	 */
	public Activity tap(View view) {
		if (!reachable(view)) {
			throw new AssertionError("a finger can't reach " + view + " on " + describe());
		}
		click(view);
		return run(0);
	}

	/** The view that shows the text (exactly); a screen just opened may not be laid out yet: waits for it, as a person does. */
	public View shown(String text) {
		View view = find(text);
		for (long end = now() + 15000 * PATIENCE; view == null && now() < end; view = find(text)) {
			run(50);
		}
		if (view == null) {
			throw new AssertionError("no view shows \"" + text + "\" on " + describe());
		}
		return view;
	}

	/** Presses the view that shows the text (exactly) for long. */
	public Activity longPress(String text) {
		View view = shown(text);
		for (View v = view; v != null; v = parent(v)) {
			if (parent(v) instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent(v);
				int position = list.getPositionForView(v);
				if (list.getOnItemLongClickListener() != null) {
					list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
					return run(0);
				}
			}
			if (v.isLongClickable()) {
				// the touched view takes the long press whatever its listener returns
				v.performLongClick();
				return run(0);
			}
		}
		throw new AssertionError("\"" + text + "\" can't be pressed for long on " + describe());
	}

	/** Holds a finger on the view that shows the text for the given time, then lifts it (a press-to-talk button). */
	public void hold(String text, long millis) {
		View v = shown(text);
		long down = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		run(millis);
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
				v.getWidth() / 2f, v.getHeight() / 2f, 0));
		run(0);
	}

	/** Types into the entry field that shows the hint (or holds the text), giving it the focus first. */
	public void enter(String hintOrText, String input) {
		EditText field = null;
		// a page just switched to may not be laid out yet, as with tap
		for (long end = now() + 15000 * PATIENCE; field == null && now() < end; ) {
			for (View root : roots()) {
				field = findField(root, hintOrText);
				if (field != null) {
					break;
				}
			}
			if (field == null) {
				run(50);
			}
		}
		if (field == null) {
			throw new AssertionError("no entry field shows \"" + hintOrText + "\" on " + describe());
		}
		field.requestFocus();
		Activity owner = activityOf(field);
		if (owner != null) {
			Shadows.shadowOf(owner).setCurrentFocus(field);
		}
		field.setText(input);
		run(0);
	}

	/** Presses Back, as a person would: the window on top (a dialog, a pop-up or the activity) takes the key. */
	public Activity back() {
		List<View> roots = roots();
		Activity top = current();
		if (!roots.isEmpty() && top != null && roots.get(0) == top.getWindow().getDecorView() && !readsBack(top.getClass())) {
			// Android's Activity.onBackPressed finishes an activity above the task's root through its own finish();
			// Robolectric's stand-in for onBackPressed would pass by an override of finish()
			top.finish();
		} else if (!roots.isEmpty()) {
			long now = SystemClock.uptimeMillis();
			roots.get(0).dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
			roots.get(0).dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
		}
		return run(0);
	}

	/** Whether the activity's own classes (below the framework's) take the Back key themselves. */
	private static boolean readsBack(Class<?> type) {
		for (Class<?> c = type; c != null && !c.getName().startsWith("android.app."); c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals("onBackPressed") || m.getName().equals("onKeyDown") || m.getName().equals("onKeyUp")
						|| m.getName().equals("dispatchKeyEvent")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Presses Home and comes back by the app's icon, as a person does: the screen on top stops while the app's process
	 * is in the background, then shows again with the process in the foreground.
	 */
	public Activity homeAndBack() {
		Entry top = stack.get(stack.size() - 1);
		processImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
		// The activity is stopped without saving its state. Android calls onSaveInstanceState on
		// an activity that goes to the background.
		top.controller.pause().stop();
		run(0);
		processImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		top.controller.restart().resume();
		return run(0);
	}

	/** What the activity manager tells the app of its own process. */
	private static void processImportance(int importance) {
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
				android.os.Process.myPid(), new String[] {app.getPackageName()});
		process.importance = importance;
		Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
	}

	/** Touches the middle of the screen once (a tap on a picture or a page that has no text). */
	public Activity touch() {
		Activity top = current();
		long now = SystemClock.uptimeMillis();
		View root = top.getWindow().getDecorView();
		float x = root.getWidth() / 2f;
		float y = root.getHeight() / 2f;
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		top.dispatchTouchEvent(down);
		top.dispatchTouchEvent(up);
		return run(0);
	}

	/** Drags a finger down the screen from its upper quarter, as a person pulls a list to refresh it. */
	public Activity pullDown() {
		View root = current().getWindow().getDecorView();
		return dragDown(root.getWidth() / 2f, root.getHeight() / 4f);
	}

	/** Drags a finger down from just inside the top of the view, as a person pulls a list that stands below a header. */
	public Activity pullDown(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return dragDown(at[0] + view.getWidth() / 2f, at[1] + 10);
	}

	/** A finger dragged 300 px down from (x, y) of the window on top. */
	private Activity dragDown(float x, float y) {
		Activity top = current();
		long now = SystemClock.uptimeMillis();
		top.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			top.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, x, y + i * 30, 0));
		}
		top.dispatchTouchEvent(MotionEvent.obtain(now, now + 240, MotionEvent.ACTION_UP, x, y + 300, 0));
		return run(0);
	}

	/** The visible view that shows exactly the text, searching the top window first; null if none. */
	public View find(String text) {
		for (View root : roots()) {
			View found = find(root, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof ViewGroup) {
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		boolean shows = view instanceof TextView && text.contentEquals(((TextView) view).getText())
				|| view.getContentDescription() != null && text.contentEquals(view.getContentDescription());
		return shows && reachable(view) ? view : null;
	}

	/**
	 * Whether a finger can reach the view: a part of it at least 12 dp wide and high lies on the screen, inside every
	 * container that holds it, after the scrolling views that hold it have scrolled it into sight (as a person scrolls
	 * to it). A view beside the screen (another page of a pager), below a screen that does not scroll, a sliver, or a
	 * view inside a container of no size can't be reached.
	 */
	private static boolean reachable(View view) {
		float finger = 12 * view.getResources().getDisplayMetrics().density;
		if (!draws(view) || view.getWidth() < finger || view.getHeight() < finger) {
			return false;
		}
		Rect shown = new Rect();
		if (!view.getGlobalVisibleRect(shown) || shown.width() < finger || shown.height() < finger) {
			view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		}
		return view.getGlobalVisibleRect(shown) && shown.width() >= finger && shown.height() >= finger;
	}

	/**
	 * Whether the view shows a person something to find it by: a background, an image, a text, a hint or a compound
	 * image, or a visible child that does; a plain View or an empty ImageView or TextView with no background draws
	 * nothing, whatever its description says. A view of the app's own or a library's kind draws itself.
	 */
	private static boolean draws(View view) {
		Drawable background = view.getBackground();
		if (background != null && !(background instanceof ColorDrawable && ((ColorDrawable) background).getAlpha() == 0)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View child = ((ViewGroup) view).getChildAt(i);
				if (child.getVisibility() == View.VISIBLE && draws(child)) {
					return true;
				}
			}
			return false;
		}
		if (view instanceof ImageView) {
			return ((ImageView) view).getDrawable() != null;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			for (Drawable d : text.getCompoundDrawables()) {
				if (d != null) {
					return true;
				}
			}
			return text.getText().length() > 0 || text.getHint() != null && text.getHint().length() > 0;
		}
		return view.getClass() != View.class;
	}

	private static EditText findField(View view, String hintOrText) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof EditText) {
			EditText field = (EditText) view;
			if ((hintOrText.contentEquals(field.getHint() == null ? "" : field.getHint())
					|| hintOrText.contentEquals(field.getText())) && reachable(field)) {
				return field;
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = findField(((ViewGroup) view).getChildAt(i), hintOrText);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Clicks the view the way a finger would: the nearest view that takes clicks, or the list row it is in; where none
	 * does, a touch at the view's place on the window.
	 */
	private static void click(View view) {
		for (View v = view; v != null; v = parent(v)) {
			if (hasOnTouchListener(v)) {
				// a view that reads the finger itself gets the finger's touch, down and up
				press(v, v.getWidth() / 2f, v.getHeight() / 2f);
				return;
			}
			if (v.hasOnClickListeners() || (v.isClickable() && v instanceof android.widget.CompoundButton)) {
				v.performClick();
				return;
			}
			ViewParent p = v.getParent();
			if (p instanceof ExpandableListView || p instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p;
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			if (v.isClickable()) {
				v.performClick();
				return;
			}
		}
		// nothing that holds the view takes the click (a word drawn over a key): the finger's touch goes to the window
		// at that spot, and reaches what lies under it, as on a phone
		int[] at = new int[2];
		view.getLocationInWindow(at);
		press(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
	}

	/** A finger put down on the view at the point and lifted. */
	private static void press(View target, float x, float y) {
		long now = SystemClock.uptimeMillis();
		target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		target.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static boolean hasOnTouchListener(View v) {
		try {
			Field info = View.class.getDeclaredField("mListenerInfo");
			info.setAccessible(true);
			Object listeners = info.get(v);
			if (listeners == null) {
				return false;
			}
			Field touch = listeners.getClass().getDeclaredField("mOnTouchListener");
			touch.setAccessible(true);
			return touch.get(listeners) != null;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static View parent(View v) {
		return v.getParent() instanceof View ? (View) v.getParent() : null;
	}

	/** The texts of the visible text views on the current screen (the activity, then its dialogs), top to bottom. */
	public List<String> texts() {
		List<String> out = new ArrayList<>();
		List<View> roots = roots();
		Collections.reverse(roots);
		for (View root : roots) {
			collect(root, out, true);
		}
		return out;
	}

	/** The texts of the visible text views of the given activity's screen, top to bottom. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), out, true);
		return out;
	}

	private static void collect(View view, List<String> out, boolean visibleOnly) {
		if (visibleOnly && view.getVisibility() != View.VISIBLE) {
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
				collect(((ViewGroup) view).getChildAt(i), out, visibleOnly);
			}
		}
	}

	/** The windows of the screen, top first: dialogs and pop-ups of the activity on top, then its own window. */
	@SuppressWarnings("unchecked")
	public List<View> roots() {
		List<View> out = new ArrayList<>();
		Activity top = current();
		if (top == null) {
			return out;
		}
		try {
			Class<?> globalType = Class.forName("android.view.WindowManagerGlobal");
			Object global = globalType.getMethod("getInstance").invoke(null);
			Field field = globalType.getDeclaredField("mViews");
			field.setAccessible(true);
			List<View> views = new ArrayList<>((List<View>) field.get(global));
			Collections.reverse(views);
			View decor = top.getWindow().getDecorView();
			for (View v : views) {
				if (v == decor || v.getVisibility() != View.VISIBLE || !v.isAttachedToWindow()) {
					continue;
				}
				Activity owner = activityOf(v);
				if (owner == top || (owner != null && owner.getParent() == top) || (owner != null && callerOf(top) == owner)) {
					out.add(v);
				}
			}
			out.add(decor);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return out;
	}

	private static Activity activityOf(View view) {
		for (Context c = view.getContext(); c != null; c = c instanceof ContextWrapper ? ((ContextWrapper) c).getBaseContext() : null) {
			if (c instanceof Activity) {
				return (Activity) c;
			}
		}
		return null;
	}

	private String describe() {
		return (current() == null ? "no screen" : current().getClass().getSimpleName()) + " " + texts();
	}

	/** Draws the current screen into a PNG file. */
	public void screenshot(String path) throws IOException {
		View root = current().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
