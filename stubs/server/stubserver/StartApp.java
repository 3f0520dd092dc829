// The README's start command: starts the stand-in servers on 127.0.0.1, points the app's server address at
// them, launches the app's StartActivity under Robolectric (its host) through the real manifest and
// Application, lets the screens follow one another, then prints the texts of the screen it ends on and writes
// a PNG of it to target/start-screen.png.
package stubserver;

import android.content.Intent;

import com.campus.conmon.Constants;
import com.mx.garrano.R;
import com.mx.garrano.activity.PresentActivity;
import com.mx.garrano.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartApp.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Servers servers = Servers.start();
		try {
			Constants.HOST = servers.campus.url();
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			Host host = Host.launch(StartActivity.class, launch);
			host.run(5000);
			if (host.current() instanceof PresentActivity) {
				// a person's first tap on a fresh install: the intro's start button
				host.current().findViewById(R.id.btn_start).performClick();
				host.run(3000);
			}
			System.out.println("Screen: " + host.current().getClass().getName());
			for (String text : host.texts()) {
				System.out.println("  " + text);
			}
			host.screenshot("target/start-screen.png");
			System.out.println("Picture: target/start-screen.png");
		} finally {
			servers.stop();
		}
	}
}
