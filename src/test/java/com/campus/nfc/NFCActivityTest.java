package com.campus.nfc;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import com.campus.inspection.PatrolTest;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.List;
import java.util.Locale;

/** A point's NFC tag held to the phone: the system hands it to the app's tag screen, which opens the point. */
public class NFCActivityTest extends PatrolTest {

	@Test
	public void pointTagOpensThePoint() {
		login("teacher01", "Abc12345");
		Activity home = host.current();
		ShadowNfcAdapter.setNfcHardwareExists(true);
		Shadows.shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		Shadows.shadowOf(NfcAdapter.getDefaultAdapter(home)).setEnabled(true);

		// what the system sends for a tag whose first record is text: NDEF_DISCOVERED with the MIME type text/plain
		Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
		tag.setType("text/plain");
		tag.addCategory(Intent.CATEGORY_DEFAULT);
		tag.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {
				new NdefMessage(NdefRecord.createTextRecord(Locale.CHINA.getLanguage(), printed(TAG_P2)))});
		List<ResolveInfo> takers = home.getPackageManager().queryIntentActivities(tag, 0);
		assertTrue(takers.toString(), takers.size() == 1
				&& NFCActivity.class.getName().equals(takers.get(0).activityInfo.name));
		tag.setClassName(home, takers.get(0).activityInfo.name);
		home.startActivity(tag);
		await("二号楼消防通道");
		await("通道畅通(周检1次)");
	}
}
