package com.mx.garrano.activity;

import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Intent;
import android.widget.EditText;

import com.campus.conmon.Constants;
import com.mx.garrano.R;
import com.mx.garrano.kernel.KernerHouse;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.HashSet;
import java.util.Set;

import stubserver.Host;
import stubserver.Servers;

/**
 * Shared set-up of the chat, contacts and notice tests: the stand-in servers, and teacher01 logged in through
 * the login screen, with the services the home screen starts running (XMPP login, address book load).
 */
public abstract class SignedInTest {

	protected Servers servers;
	private final Set<String> startedServices = new HashSet<>();

	@Before
	public void signIn() throws Exception {
		servers = Servers.start();
		Constants.HOST = servers.campus.url();
		Host host = Host.launch(LoginActivity.class, new Intent());
		((EditText) host.current().findViewById(R.id.user_name)).setText("teacher01");
		EditText passwordEdit = (EditText) host.current().findViewById(R.id.user_pwd);
		Shadows.shadowOf(host.current()).setCurrentFocus(passwordEdit);
		passwordEdit.setText("Abc12345");
		host.current().findViewById(R.id.login_btn).performClick();
		host.runUntil(MainTabActivity.class, 30000);
		long end = System.currentTimeMillis() + 40000;
		while (System.currentTimeMillis() < end && !(servers.xmpp.isOnline("teacher01")
				&& KernerHouse.instance().getMyInfo(host.current()) != null)) {
			host.run(200);
			startServices();
		}
		assertTrue("teacher01 not signed in to XMPP with the address book loaded", servers.xmpp.isOnline("teacher01")
				&& KernerHouse.instance().getMyInfo(host.current()) != null);
	}

	/** Starts the services the app asked for, once each, as Android would (Robolectric only records them). */
	private void startServices() {
		for (Intent next; (next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			String name = next.getComponent() == null ? null : next.getComponent().getClassName();
			if (name == null || !startedServices.add(name)) {
				continue;
			}
			try {
				Robolectric.buildService(Class.forName(name).asSubclass(Service.class), next).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@After
	public void stopServers() throws Exception {
		if (servers != null) {
			servers.stop();
		}
	}

	/** Runs the host until the screen shows the text, or the time is up; returns whether it does. */
	protected static boolean runUntilShown(Host host, String text, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!host.texts().contains(text) && System.currentTimeMillis() < end) {
			host.run(200);
		}
		return host.texts().contains(text);
	}
}
