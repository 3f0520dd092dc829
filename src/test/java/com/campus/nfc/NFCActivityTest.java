package com.campus.nfc;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import com.campus.inspection.PatrolTest;

import org.junit.Test;

import java.util.Locale;

/** A point's NFC tag held to the phone: the system hands it to the app's tag screen, which opens the point. */
public class NFCActivityTest extends PatrolTest {

	@Test
	public void pointTagOpensThePoint() {
		login("teacher01", "Abc12345");

		// what the system sends for a tag whose first record is text: NDEF_DISCOVERED with the MIME type text/plain
		Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
		// A text record is announced with the MIME type text/plain. holdTag checks that only
		// NFCActivity takes it.
		tag.setType("text/plain");
		tag.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {
				new NdefMessage(NdefRecord.createTextRecord(Locale.CHINA.getLanguage(), printed(TAG_P2)))});
		holdTag(tag);
		await("二号楼消防通道");
		await("通道畅通(周检1次)");
	}
}
