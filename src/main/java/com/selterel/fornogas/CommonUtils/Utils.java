/*
 * Stateless static helpers. The preference methods always use the context's default shared
 * preferences.
 */
package com.selterel.fornogas.CommonUtils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.preference.PreferenceManager;

import com.selterel.fornogas.BLEConnectionServices.BluetoothLeService;

/**
 * Helpers shared by the screens: preferences, packet strings and the GATT broadcast filter.
 */
public class Utils {

	public static boolean ifContainsSharedPreference(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).contains(key);
	}

	public static void setBooleanSharedPreference(Context context, String key, boolean value) {
		// apply() returns at once and writes in the background.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
	}

	/**
	 * Turns "0x01 0x1e 0x01 0x00 0x00 0x00" (tokens of one or two hex digits, the 0x optional)
	 * into its bytes.
	 */
	public static byte[] convertingTobyteArray(String result) {
		// Trimming and splitting on runs of whitespace allow extra spaces between tokens; each
		// token becomes one byte.
		String[] tokens = result.trim().split("\\s+");
		byte[] bytes = new byte[tokens.length];
		for (int i = 0; i < tokens.length; i++) {
			String token = tokens[i].toLowerCase();
			if (token.startsWith("0x")) {
				token = token.substring(2);
			}
			// The cast keeps the low eight bits, so "1e" gives 30 and "ff" gives -1. A token that
			// is not hex throws NumberFormatException.
			bytes[i] = (byte) Integer.parseInt(token, 16);
		}
		return bytes;
	}

	/**
	 * The actions that GattDetailsFragment's receiver handles.
	 */
	public static IntentFilter makeGattUpdateIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
		filter.addAction(BluetoothLeService.ACTION_GATT_CHARACTERISTIC_ERROR);
		// ACL disconnects come from the system rather than from BluetoothLeService, so a dropped
		// link is seen even when the GATT callback reports nothing.
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		return filter;
	}
}
