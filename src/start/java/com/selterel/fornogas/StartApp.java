/*
 * A single Robolectric run that enables the adapter and sets up a paired oven with its lamp on and
 * 20 gas minutes. It launches the app and prints the screen and the activity's name after each
 * step; nothing is asserted.
 */
package com.selterel.fornogas;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.OvenStandIn;
import stubs.Phone;

/**
 * The start: opens the app from its launcher entry, as a phone's launcher would, with the oven's
 * stand-in switched on and paired, and writes out each screen on the way to the control screen.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		OvenStandIn oven = new OvenStandIn(true);
		oven.lamp = true;
		oven.gas.minutes = 20;
		Phone phone = new Phone();
		phone.launch();
		show("Splash", phone);
		// The waits move time past the splash, and later through the scan, connection and
		// discovery.
		phone.wait(3000);
		show("Product menu", phone);
		phone.tap(phone.activity().findViewById(R.id.product_forno_gas));
		show("Scanning screen", phone);
		phone.wait(3000);
		show("Control screen", phone);
	}

	private static void show(String title, Phone phone) {
		System.out.println("== " + title + " (" + phone.activity().getClass().getSimpleName() + ")\n" + phone.screen());
	}
}
