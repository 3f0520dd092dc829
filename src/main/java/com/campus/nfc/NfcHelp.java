/*
 * Extracts the text of the first record of the first NDEF message in an NFC intent and passes it
 * through Tool.julongInspectionDecoding. An empty string signals no adapter, NFC off, a non-NFC
 * intent or no message; null signals a parse failure.
 */
package com.campus.nfc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import com.mx.garrano.utils.Tool;

public class NfcHelp {

	private Context context;
	private NfcAdapter nfcAdapter;
	private NdefMessage lastMessage;

	public NfcHelp(Context context) {
		this.context = context;
		try {
			nfcAdapter = NfcAdapter.getDefaultAdapter(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取nfc Message
	 * @return
	 * null表示解析失败；
	 * length为0表示nfc为空；
	 */
	public String getNfcMessage(Intent intent){
		if(nfcAdapter == null){
			return "";
		}else if(!nfcAdapter.isEnabled()){
			return "";
		}else if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())
				|| NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())
				|| NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {

			Parcelable[] rawmsgs = intent
					.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			if(rawmsgs == null){
				return "";
			}
			lastMessage = (NdefMessage) rawmsgs[0];
			NdefRecord nfcRecord = lastMessage.getRecords()[0];
			if(nfcRecord==null){
				return "";
			}

			try {
				byte[] payload = nfcRecord.getPayload();
				String text = "";
				// The first payload byte is the NDEF Text status byte: bit 7 picks the encoding
				// and its low six bits give the language code length, which is skipped. For
				// example, status 0x02 means UTF-8 with a two-byte language code, so text starts
				// at offset 3.
				String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";

				int languageCodeLength = payload[0] & 0x3f; //00111111
				int offset = languageCodeLength + 1;
				text = new String(payload, offset, payload.length
						- offset, textEncoding);

				return Tool.julongInspectionDecoding(text);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		return "";
	}

	public boolean hasNFC(){
		PackageManager pm = context.getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_NFC);
	}

}
