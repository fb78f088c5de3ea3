/*
 * Claims NFC tag discovery for this screen while it is in the foreground, so a scanned card is
 * delivered to it instead of to other apps. onCreate looks up the adapter and builds the pending
 * intent, filters and tech list; onResume turns foreground dispatch on and onPause turns it off.
 * Without an NFC adapter, setup stops early. Subclasses must implement onNewIntent, which is where
 * discovered tags arrive.
 */
package com.ixbelia.eid.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.os.Bundle;

public abstract class BaseEidSupportActivity extends Activity {
	protected final String className = this.getClass().getSimpleName();
	/**
	 * These are static and the same for every subclass; the pending intent names this screen's own
	 * class, so each screen keeps its own.
	 */
	protected static NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private static IntentFilter[] intentFilters;
	private static String[][] techLists;

	public long lastTagTime = -1;

	@SuppressLint("NewApi")
	private void setupNfc() {
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);

		// Without an adapter the other fields are not set here, and onResume/onPause return
		// early.
		if (nfcAdapter == null) { // 无NFC设备
			return;
		}

		// The pending intent targets the concrete subclass with SINGLE_TOP, so when that screen is
		// already on top the tag intent reaches onNewIntent of the running instance rather than a
		// new one.
		Intent intent = new Intent(getApplicationContext(), getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

		IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		IntentFilter tag = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);

		try {
			// Accepting any MIME type lets the NDEF filter match any NDEF tag; the checked
			// exception is rethrown as a RuntimeException, which would abort onCreate.
			ndef.addDataType("*/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new RuntimeException("fail", e);
		}

		intentFilters = new IntentFilter[] { tech, ndef, tag };
		// Classes inside one inner array must all be present, so this entry matches only tags
		// offering both IsoDep and NfcA.
		techLists = new String[][] { new String[] { IsoDep.class.getName(),
				NfcA.class.getName() } };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupNfc();
	}


	@Override
	protected abstract void onNewIntent(Intent intent);

	@Override
	protected void onPause() {
		super.onPause();
		// Unlike onResume, this also returns early when NFC is switched off.
		if (nfcAdapter == null || !nfcAdapter.isEnabled()) {
			return;
		}
		nfcAdapter.disableForegroundDispatch(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nfcAdapter == null) {
			return;
		}
		// Foreground dispatch is valid only while the activity is resumed, which is why it is
		// paired with the disable call in onPause.
		nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters,
				techLists);
	}

}
