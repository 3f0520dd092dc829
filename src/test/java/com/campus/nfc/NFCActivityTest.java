package com.campus.nfc;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.widget.EditText;

import com.campus.conmon.Constants;
import com.campus.inspection.activity.PointDetailActivity;
import com.mx.garrano.R;
import com.mx.garrano.activity.LoginActivity;
import com.mx.garrano.activity.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

import stubserver.Host;
import stubserver.Servers;

@RunWith(RobolectricTestRunner.class)
public class NFCActivityTest {

	private Servers servers;
	private Host host;
	private Activity main;

	@Before
	public void setUp() throws Exception {
		servers = Servers.start();
		Constants.HOST = servers.campus.url();
		host = Host.launch(LoginActivity.class, new Intent());
		((EditText) host.current().findViewById(R.id.user_name)).setText("teacher01");
		EditText passwordEdit = (EditText) host.current().findViewById(R.id.user_pwd);
		Shadows.shadowOf(host.current()).setCurrentFocus(passwordEdit);
		passwordEdit.setText("Abc12345");
		host.current().findViewById(R.id.login_btn).performClick();
		main = host.runUntil(MainTabActivity.class, 20000);
	}

	@After
	public void tearDown() throws Exception {
		servers.stop();
	}

	@Test
	public void pointCardTagOpensThatPointForChecking() {
		// the phone has NFC switched on, and a point card (its encoded code in a text record) is held to it
		ShadowNfcAdapter.setNfcHardwareExists(true);
		Shadows.shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		Shadows.shadowOf(NfcAdapter.getDefaultAdapter(main)).setEnabled(true);
		String card = Base64.getUrlEncoder().encodeToString(
				"11112222333344445555666677778888".getBytes(StandardCharsets.UTF_8));
		Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
		tag.setClass(main, NFCActivity.class);
		tag.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
				new NdefMessage[] {new NdefMessage(NdefRecord.createTextRecord(Locale.CHINA.getLanguage(), card))});
		main.startActivity(tag);
		Activity detail = host.runUntil(PointDetailActivity.class, 5000);
		host.run(2000);
		assertTrue(detail.getClass().getName(), detail instanceof PointDetailActivity);
		assertTrue(Host.texts(detail).toString(), Host.texts(detail).contains("二号楼消防通道"));
		assertTrue(Host.texts(detail).toString(), Host.texts(detail).contains("通道畅通(周检1次)"));
	}
}
