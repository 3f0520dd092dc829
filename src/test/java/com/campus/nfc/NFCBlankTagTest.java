package com.campus.nfc;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.nfc.NfcAdapter;

import com.campus.inspection.PatrolTest;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.List;

/**
 * A blank NFC tag (no NDEF message on it) held to the phone: the system hands the bare tag to the app's tag screen,
 * which says it read nothing. A class of its own, as NFCActivityTest signs in already.
 */
public class NFCBlankTagTest extends PatrolTest {

	@Test
	public void blankTagSaysNothingWasRead() {
		login("teacher01", "Abc12345");
		Activity home = host.current();
		ShadowNfcAdapter.setNfcHardwareExists(true);
		Shadows.shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		Shadows.shadowOf(NfcAdapter.getDefaultAdapter(home)).setEnabled(true);

		// what the system sends for a tag that carries no NDEF message: TAG_DISCOVERED without the messages extra
		Intent tag = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
		tag.addCategory(Intent.CATEGORY_DEFAULT);
		List<ResolveInfo> takers = home.getPackageManager().queryIntentActivities(tag, 0);
		assertTrue(takers.toString(), takers.size() == 1
				&& NFCActivity.class.getName().equals(takers.get(0).activityInfo.name));
		tag.setClassName(home, takers.get(0).activityInfo.name);
		home.startActivity(tag);
		await("nfc读取失败");
	}
}
