package com.mx.garrano;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.campus.activity.GuideActivity;
import com.campus.conmon.Constants;
import com.campus.scan.ScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mx.garrano.activity.LoginActivity;
import com.mx.garrano.activity.MainTabActivity;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.menupower.MenuPowerActivity;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import stubserver.Host;
import stubserver.Servers;

/**
 * Base of the job tests: the stand-in servers, and a user signed in through the login screen as a person does it.
 * Each test class runs in a JVM of its own (the app's process, see pom.xml), so a class signs in once: a job that
 * needs a fresh sign-in goes into a class of its own. The screens are drawn and measured with the platform's own
 * graphics, so that text and views take the size they take on a phone (the tests judge what a person can reach).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

	/**
	 * Static, so it lasts as long as the JVM, which is the app's process; a second sign-in in the
	 * same class throws.
	 */
	private static boolean signedIn;

	protected Servers servers;
	protected Host host;

	@Before
	public void startServers() throws Exception {
		servers = Servers.start();
		// Set before any screen is launched, so every request of this test goes to the servers
		// just started.
		Constants.HOST = servers.campus.url();
	}

	@After
	public void stopServers() throws Exception {
		// servers is null when Servers.start threw, and then there is nothing to stop.
		if (servers != null) {
			servers.stop();
		}
	}

	/** Opens the login screen of a fresh install and types the account and password; does not tap 登录 yet. */
	protected Host openLogin(String user, String password) {
		if (signedIn) {
			throw new IllegalStateException("one sign-in per test class: its JVM is the app's process");
		}
		// Set before the launch, so a launch that fails still uses up the class's one sign-in.
		signedIn = true;
		host = Host.launch(LoginActivity.class, new Intent());
		host.enter("请输入账号", user);
		host.enter("请输入密码", password);
		return host;
	}

	/**
	 * Signs in through the login screen, taps through the first-run guide, and waits until the home screen is up
	 * with the chat link online and the user's own address-book entry loaded (what the app's screens rest on).
	 */
	protected Host login(String user, String password) {
		openLogin(user, password).tap("登录");
		// 180 s for the whole sign-in: the request, the guide, the chat link and the address book.
		long end = Host.now() + 180000;
		while (Host.now() < end) {
			// run returns whichever screen is on top after 200 ms. A guide showing up at any point
			// is touched through.
			Activity top = host.run(200);
			if (top instanceof GuideActivity) {
				host.touch();
			} else if (top instanceof MainTabActivity && servers.xmpp.isOnline(user)
					&& KernerHouse.instance().getMyInfo(top) != null) {
				return host;
			}
		}
		throw new AssertionError(user + " not signed in: " + host.current() + " " + host.texts() + " " + host.toasts());
	}

	/** Runs until the screen shows the text; fails with what the screen shows if it does not. */
	protected void await(String text) {
		if (!host.waitFor(text, 20000)) {
			throw new AssertionError("\"" + text + "\" not shown on " + host.current().getClass().getSimpleName()
					+ " " + host.texts() + " toasts " + host.toasts());
		}
	}

	/** Taps the texts in turn, and again while that only brings the toast that says the screen still loads, as a person does. */
	protected void tapUntilReady(String wait, String... texts) {
		for (long end = Host.now() + 20000; Host.now() < end; ) {
			// Counts the toasts before the taps, so only toasts raised by this round are checked
			// for the loading message. After 20 s it stops without failing.
			int told = host.toasts().size();
			for (String text : texts) {
				host.tap(text);
			}
			host.run(100); // the app may answer the tap through its message queue (a popup's item does)
			if (!host.toasts().subList(told, host.toasts().size()).contains(wait)) {
				break;
			}
		}
	}

	/** Runs until the screen no longer shows the text; fails if it still does after 60 s. */
	protected void awaitGone(String text) {
		long end = Host.now() + 60000;
		// Checks before running, so a text that is already gone returns at once.
		while (host.shows(text)) {
			if (Host.now() > end) {
				throw new AssertionError("\"" + text + "\" still shown on " + host.texts());
			}
			host.run(100);
		}
	}

	/**
	 * Opens a tile of my apps from 全部 (the home grid shows only the first ones): taps 全部 unless it is open, taps
	 * through its first-run guide as a person does, and taps the tile once it shows.
	 */
	protected Activity openTile(String name) {
		// The grid may already be on top, for instance after a page's closeweb. The 全部 tap is
		// skipped then.
		if (!(host.current() instanceof MenuPowerActivity)) {
			host.tap("全部");
		}
		open(MenuPowerActivity.class);
		return host.tap(name);
	}

	/** Waits until a screen of the type is on top, tapping through a first-run guide on the way as a user does. */
	protected Activity open(Class<? extends Activity> type) {
		long end = Host.now() + 60000;
		while (Host.now() < end && !type.isInstance(host.current())) {
			// A first-run guide may open on the way. Touching it lets the wait go on toward the
			// wanted screen.
			if (host.run(100) instanceof GuideActivity) {
				host.touch();
			}
		}
		assertTrue(type.getSimpleName() + " not open: " + host.activities() + " " + host.texts() + " " + host.toasts(),
				type.isInstance(host.current()));
		return host.current();
	}

	/**
	 * Presses Back to leave the screen on top once no dialog or pop-up is over it (a loading dialog would take the key),
	 * and waits until another screen is on top; returns it.
	 */
	protected Activity leaveScreen() {
		long end = Host.now() + 80000;
		// More than one window root means a dialog or pop-up is open. This wait and the next one
		// share the same 80 s limit.
		while (host.roots().size() > 1 && Host.now() < end) {
			host.run(100);
		}
		Activity screen = host.current();
		host.back();
		// Compares by identity: a new instance of the same screen class also counts as another
		// screen.
		while (host.current() == screen && Host.now() < end) {
			host.run(100);
		}
		return host.current();
	}

	/** What a printed code carries: the text in the app's code encoding (the native codec's base64url). */
	protected static String printed(String code) {
		// Keeps the '=' padding that Java's URL encoder adds. For example, "a" gives "YQ==".
		return Base64.getUrlEncoder().encodeToString(code.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Holds a QR code with the text in front of the scan screen's camera (the camera is the device's): preview frames
	 * that show it at a few places of the picture, until the screen takes it; returns the screen on top then.
	 */
	protected Activity showToCamera(String text) throws Exception {
		Activity screen = host.runUntil(ScanActivity.class, 10000);
		if (!(screen instanceof ScanActivity)) {
			throw new AssertionError("no scan screen: " + screen + " " + host.texts());
		}
		// The screen's own camera and callback are used, so the frames take the path a real
		// preview takes.
		Camera camera = (Camera) field(screen, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code's side is 5/12 of the shorter preview side. For a 640x480 preview that is 200
		// px.
		int side = Math.min(size.width, size.height) * 5 / 12;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
				Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
		// Three left edges: 1/12 in from the left, centred, and 1/12 in from the right. For a
		// 640-wide preview and 200 px code these are 53, 220 and 386.
		for (int left : new int[] {size.width / 12, (size.width - side) / 2, size.width * 11 / 12 - side}) {
			// An NV21-sized frame: w*h luma bytes, then w*h/2 chroma bytes. Only the luma is
			// drawn, white 255 with dark modules 0, and the code is centred vertically.
			byte[] frame = new byte[size.width * size.height * 3 / 2];
			Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
			int top = (size.height - side) / 2;
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					if (code.get(x, y)) {
						frame[(top + y) * size.width + left + x] = 0;
					}
				}
			}
			((Camera.PreviewCallback) field(screen, "previewCallback")).onPreviewFrame(frame, camera);
			for (long end = Host.now() + 6000; Host.now() < end; ) {
				Activity now = host.run(100);
				// The screen sets scanEnabled false once it has taken a code, so each frame gets 6
				// s before the next position is tried.
				if (!(Boolean) field(screen, "scanEnabled")) {
					return now;
				}
			}
		}
		throw new AssertionError("the scan screen did not take the code");
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		// getDeclaredField looks only at the object's own class, so the field must be declared
		// there and not in a superclass.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
