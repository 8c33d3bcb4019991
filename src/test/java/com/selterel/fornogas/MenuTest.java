/*
 * Follows the app from launch to the product menu: the splash's three-second hand-off and how
 * rotation and Back change it, what the home activity starts, the drawer rows, the exit question,
 * the manifest's Bluetooth receiver and the packet-string parser. Tests start with phone.launch()
 * or menu() and check activities, dialogs and screen text through Phone and Robolectric shadows.
 * Time passes only through phone.wait.
 */
package com.selterel.fornogas;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;

import com.google.android.gms.appindexing.AppIndex;
import com.selterel.fornogas.BLEConnectionServices.BluetoothLeService;
import com.selterel.fornogas.CommonUtils.Utils;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start, the product menu, the drawer and the exit question. */
public class MenuTest extends AppRun {

	@Test
	public void splashOpensTheMenuAfterThreeSeconds() {
		phone.launch();
		// At 2.9 s the splash is still up; at 3.0 s the menu has replaced it.
		assertTrue(phone.wait(2900) instanceof SplashPageActivity);
		assertTrue(phone.wait(100) instanceof HomePageActivity);
		assertEquals("VENAX CONNECT | Forno a gás |", phone.screen());
	}

	@Test
	public void turningThePhoneDuringTheSplashOpensTheMenuOnceAfterThreeSeconds() {
		phone.launch();
		phone.wait(1000);
		phone.rotate();
		// The turn at 1 s restarts the delay: at 3.9 s the splash still shows, and at 4.0 s the
		// menu does.
		assertTrue(phone.wait(2900) instanceof SplashPageActivity);
		assertTrue(phone.wait(100) instanceof HomePageActivity);
	}

	@Test
	public void backDuringTheSplashStopsIt() {
		phone.launch();
		phone.back();
		// Back stops the hand-off: even 5 s later no menu has opened.
		assertTrue(phone.wait(5000) instanceof SplashPageActivity);
	}

	@Test
	public void homeStartsTheServiceSetsThePairingCacheAndIndexes() {
		HomePageActivity home = menu();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(BluetoothLeService.class.getName(), service.getComponent().getClassName());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("PREF_PAIR_CACHE_STATUS", false));
		// One App Indexing action is started while the menu is in front, and Home ends it.
		assertEquals(1, AppIndex.AppIndexApi.started.size());
		phone.home();
		assertTrue(AppIndex.AppIndexApi.started.isEmpty());
	}

	@Test
	public void pareamentoOpensTheBluetoothSettings() {
		menu();
		drawerRow("Pareamento");
		// The settings intent belongs to another app, so Phone keeps it in outside instead of
		// opening it.
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, phone.outside.get(0).getAction());
		assertFalse(drawer().isDrawerOpen(Gravity.START));
	}

	@Test
	public void helpRowsShowTheirManuals() {
		menu();
		drawerRow("Ajuda");
		assertThat(phone.screen(), containsString("MANUAL USUÁRIO"));
		ShadowDialog.getLatestDialog().dismiss();
		drawerRow("Manual de pareamento");
		assertThat(phone.screen(), containsString("MANUAL DE PAREAMENTO"));
	}

	@Test
	public void sobreShowsTheAboutDialogUntilOk() {
		menu();
		drawerRow("Sobre");
		// The about dialog's text runs from the name and version to its OK button.
		assertThat(phone.screen(), containsString("Forno Gás\nVersão 1.0 | OK |"));
		Dialog about = ShadowDialog.getLatestDialog();
		phone.tap(about.findViewById(R.id.about_ok));
		assertFalse(about.isShowing());
	}

	@Test
	public void backOnTheMenuAsksBeforeClosingAndNaoStays() {
		HomePageActivity home = menu();
		openDrawer();
		phone.back();
		slide();
		assertFalse(drawer().isDrawerOpen(Gravity.START));
		// The first Back only closes the drawer, and no dialog has appeared yet.
		assertEquals(null, ShadowDialog.getLatestDialog());
		phone.back();
		assertThat(phone.screen(), containsString("VENAX CONNECT | Fechar o aplicativo? | SIM | NÃO |"));
		phone.tap(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
		assertFalse(home.isFinishing());
		assertEquals("VENAX CONNECT | Forno a gás |", phone.screen());
	}

	@Test
	public void statusReceiverIsDeclaredForTheBluetoothBroadcasts() {
		for (String action : new String[] {BluetoothDevice.ACTION_ACL_DISCONNECTED, BluetoothDevice.ACTION_BOND_STATE_CHANGED,
				BluetoothDevice.ACTION_PAIRING_REQUEST, android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED}) {
			List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager()
					.queryBroadcastReceivers(new Intent(action).setPackage("com.selterel.fornogas"), 0);
			// Sent to this package, each of the four broadcasts must reach BLEStatusReceiver
			// first, so the manifest must declare it for all of them.
			assertEquals(BLEStatusReceiver.class.getName(), receivers.get(0).activityInfo.name);
		}
	}

	@Test
	public void packetStringsBecomeTheirBytes() {
		// Tokens are read as hex after their 0x prefix, with one or two digits, so 0x1e gives 30
		// and 0x1 gives 1.
		assertArrayEquals(new byte[] {1, 0x1e, 1, 0, 0, 0}, Utils.convertingTobyteArray("0x01 0x1e 0x01 0x00 0x00 0x00"));
		assertArrayEquals(new byte[] {3, 1, 0, 0, 0, 0}, Utils.convertingTobyteArray("0x03 0x1 0x00 0x00 0x00 0x00"));
	}
}
