package com.campus.inspection;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.campus.TileTest;
import com.campus.nfc.NFCActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;


/** Job tests of inspection, hazards and tracks: the seed's cards, a place the phone stands at, what the stand-in keeps. */
public abstract class PatrolTest extends TileTest {

	/** Cards of the seed (campus-seed.json "patrol"): p1's QR, p2's NFC tag, the school's blank QR cards. */
	protected static final String CARD_P1 = "0123456789abcdef0123456789abcdef";
	protected static final String TAG_P2 = "11112222333344445555666677778888";
	protected static final String BLANK_CARD = "99998888777766665555444433332222";
	protected static final String BLANK_CARD2 = "aaaabbbbccccddddeeeeffff00001111";

	/** The text shown right after a label (a count under its label), or null. */
	protected String after(String label) {
		List<String> texts = host.texts();
		int i = texts.indexOf(label);
		// Returns null when the label is missing or is the last text.
		return i < 0 || i + 1 >= texts.size() ? null : texts.get(i + 1);
	}

	/** Holds a tag to the phone: with NFC on, the system hands the tag's intent to the app's one tag screen. */
	protected void holdTag(Intent tag) {
		Activity home = host.current();
		// NFC is reported present and on at all three levels: hardware, package feature and
		// adapter.
		ShadowNfcAdapter.setNfcHardwareExists(true);
		Shadows.shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		Shadows.shadowOf(NfcAdapter.getDefaultAdapter(home)).setEnabled(true);
		// startActivity adds CATEGORY_DEFAULT to an implicit intent. Adding it here makes the
		// query match only the activities that start would reach.
		tag.addCategory(Intent.CATEGORY_DEFAULT);
		List<ResolveInfo> takers = home.getPackageManager().queryIntentActivities(tag, 0);
		// Exactly one taker is required. A second matching filter would make the system offer a
		// choice.
		assertTrue(takers.toString(), takers.size() == 1
				&& NFCActivity.class.getName().equals(takers.get(0).activityInfo.name));
		// The intent is made explicit for the resolved activity before it is started.
		tag.setClassName(home, takers.get(0).activityInfo.name);
		home.startActivity(tag);
	}

	/** Puts the phone at a place: a GPS fix that the location service reports. */
	protected void standAt(double latitude, double longitude) {
		Application app = RuntimeEnvironment.getApplication();
		// Both location permissions are granted, so the app's permission checks pass.
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// The fix carries the current time. A time of 0 would make it look decades old.
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Shadows.shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Asks the campus stand-in an action as the user (what it keeps), e.g. ask("x.action", "usercode", "u1"). */
	protected JsonObject ask(String action, String... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		// fields are name, value pairs. An odd count throws on fields[i + 1].
		for (int i = 0; i < fields.length; i += 2) {
			// Only the values are URL-encoded as UTF-8, so names must be plain form tokens.
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection http = (HttpURLConnection) new URL(servers.campus.url() + action).openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		http.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		// HttpURLConnection throws on an error status. An answer that is not a JSON object throws
		// in getAsJsonObject.
		try (InputStream in = http.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** The address the web page on the screen was asked to load. */
	protected String pageAddress() {
		// The decor view holds the whole window, dialogs' content aside.
		WebView page = webView(host.current().getWindow().getDecorView());
		return page == null ? null : Shadows.shadowOf(page).getLastLoadedUrl();
	}

	/**
	 * Depth-first search that returns the first WebView in child order, or null when there is
	 * none.
	 */
	protected static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
