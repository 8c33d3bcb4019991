/*
 * Base for the app's tests. Before each test it puts every non-final static field of the listed
 * classes back to the value it had at first load. It also clears the started app-index records,
 * enables the adapter, and builds a fresh OvenStandIn and Phone. The helpers drive the app to the
 * menu, scanning or control screen, read views of the current activity, and open the drawer and
 * tap its rows.
 */
package com.selterel.fornogas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.appindexing.AppIndex;
import com.selterel.fornogas.BLEConnectionServices.BluetoothLeService;
import com.selterel.fornogas.CommonFragments.ProfileScanningFragment;
import com.selterel.fornogas.GATTDBFragments.GattDetailsFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.OvenStandIn;
import stubs.Phone;

/**
 * Runs the app as a user would, on the phone's and the oven's stand-ins. The app keeps its state
 * in static fields, which outlive a test: each test starts from their first values.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

	/**
	 * A class that gains static state must be added here, or its values carry over from one test
	 * to the next.
	 */
	private static final Class<?>[] STATEFUL = {HomePageActivity.class, GattDetailsFragment.class,
			ProfileScanningFragment.class, BluetoothLeService.class};
	private static Map<Field, Object> firstValues;

	protected Phone phone;
	protected OvenStandIn oven;

	@Before
	public void startFresh() throws Exception {
		// Captured only once, before any test has changed the fields, and reused for every later
		// test.
		if (firstValues == null) {
			firstValues = new HashMap<>();
			for (Class<?> type : STATEFUL) {
				for (Field field : type.getDeclaredFields()) {
					// Final statics are skipped, since they cannot be set and never change.
					if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
						field.setAccessible(true);
						firstValues.put(field, field.get(null));
					}
				}
			}
		}
		for (Map.Entry<Field, Object> entry : firstValues.entrySet()) {
			entry.getKey().set(null, entry.getValue());
		}
		AppIndex.AppIndexApi.started.clear();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		oven = new OvenStandIn(true);
		phone = new Phone();
	}

	protected HomePageActivity menu() {
		phone.launch();
		// 3000 ms takes the app from launch to the menu; the cast fails if another activity is
		// showing by then.
		return (HomePageActivity) phone.wait(3000);
	}

	protected void scanning() {
		menu();
		phone.tap(view(R.id.product_forno_gas));
	}

	protected void control() {
		scanning();
		// Two seconds cover the scan, the connection and discovery before the control screen is
		// checked.
		phone.wait(2000);
		assertTrue(fragment() instanceof GattDetailsFragment);
	}

	protected Fragment fragment() {
		return ((HomePageActivity) phone.activity()).getSupportFragmentManager().findFragmentById(R.id.container);
	}

	protected View view(int id) {
		return phone.activity().findViewById(id);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected int color(int id) {
		// The circle button's color is read from its private defaultColor field.
		return ReflectionHelpers.getField(view(id), "defaultColor");
	}

	protected DrawerLayout drawer() {
		return (DrawerLayout) view(R.id.drawer_layout);
	}

	/** Lets the drawer's slide run, as drawing would. */
	protected void slide() {
		// 60 steps of 16 ms give about 960 ms of frames, letting the drawer's slide finish.
		for (int i = 0; i < 60; i++) {
			phone.wait(16);
			drawer().computeScroll();
		}
	}

	/** Opens the drawer from the top bar's icon. */
	protected void openDrawer() {
		phone.tap(view(R.id.drawer_icon));
		slide();
		assertTrue(drawer().isDrawerOpen(Gravity.START));
	}

	/** Opens the drawer and taps its row with this label. */
	protected void drawerRow(String label) {
		openDrawer();
		ListView rows = (ListView) view(R.id.navigation_drawer);
		for (int row = 0; row < rows.getCount(); row++) {
			if (label.equals(rows.getItemAtPosition(row))) {
				// performItemClick with a null view still calls the list's item click listener
				// with this row.
				rows.performItemClick(null, row, row);
				slide();
				return;
			}
		}
		// Reached only when no row carries the label.
		throw new AssertionError("no drawer row " + label);
	}
}
