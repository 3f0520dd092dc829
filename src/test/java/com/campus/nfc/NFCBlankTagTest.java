package com.campus.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;

import com.campus.inspection.PatrolTest;

import org.junit.Test;

/**
 * A blank NFC tag (no NDEF message on it) held to the phone: the system hands the bare tag to the app's tag screen,
 * which says it read nothing. A class of its own, as NFCActivityTest signs in already.
 */
public class NFCBlankTagTest extends PatrolTest {

	@Test
	public void blankTagSaysNothingWasRead() {
		login("teacher01", "Abc12345");
		// what the system sends for a tag that carries no NDEF message: TAG_DISCOVERED without the messages extra
		holdTag(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED));
		await("nfc读取失败");
	}
}
