/*
 * Tests the path from "Forno a gás" to the control screen. A paired oven's state shows on the
 * control screen, and an unpaired oven leads to the Bluetooth settings. With Bluetooth off, SIM
 * turns it on and the scan goes on. Unanswered reads and a dropped link both show DESCONECTADO and
 * a toast, then return to scanning, which reconnects once the oven answers. Back, and Conectar,
 * are tapped at awkward moments and checked to land on the right screen.
 */
package com.selterel.fornogas;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Color;
import android.provider.Settings;
import android.widget.ListView;

import com.selterel.fornogas.CommonFragments.ProfileScanningFragment;
import com.selterel.fornogas.GATTDBFragments.GattDetailsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** From "Forno a gás" to the control screen, and back when the connection is lost. */
public class ConnectionTest extends AppRun {

	@Test
	public void scanFindsTheOvenAndTheControlScreenReadsItsState() {
		// The lamp on and 20 gas minutes should show as a yellow lamp button and 20:00. The grill
		// time is expected at 05:00 with nothing set for it here.
		oven.lamp = true;
		oven.gas.minutes = 20;
		scanning();
		assertTrue(fragment() instanceof ProfileScanningFragment);
		phone.wait(2000);
		assertTrue(fragment() instanceof GattDetailsFragment);
		assertEquals("FORNO GÁS VENAX", text(R.id.textViewaction));
		assertEquals(Color.YELLOW, color(R.id.circle_Btn_Lamp));
		assertEquals(Color.WHITE, color(R.id.circle_Btn_Espeto));
		assertEquals("20:00", text(R.id.textView1));
		assertEquals("05:00", text(R.id.textView2));
	}

	@Test
	public void unpairedOvenSendsTheUserToTheBluetoothSettings() {
		oven.setPaired(false);
		scanning();
		phone.wait(1000);
		assertThat(phone.screen(), containsString("não está pareado"));
		phone.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
		// phone.outside records intents sent outside the app. The first must be the settings
		// intent, and the oven must not have been connected.
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, phone.outside.get(0).getAction());
		assertFalse(oven.isConnected());
	}

	@Test
	public void bluetoothOffIsTurnedOnWithSimAndTheScanGoesOn() {
		BluetoothAdapter.getDefaultAdapter().disable();
		scanning();
		// The screen text lists the dialog's buttons in the order NÃO, then SIM.
		assertThat(phone.screen(), containsString("Deseja ativá-lo? | NÃO | SIM |"));
		phone.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		phone.wait(2000);
		assertTrue(fragment() instanceof GattDetailsFragment);
	}

	@Test
	public void unansweredReadsMeanLostConnectionAndTheAppReconnects() {
		control();
		oven.setAnswering(false);
		phone.tap(view(R.id.circle_Btn_Lamp));
		phone.wait(500);
		// A second tap while a reply is awaited restarts the wait; it adds no second read loop.
		phone.tap(view(R.id.circle_Btn_Espeto));
		phone.wait(3000);
		// At 3000 ms after the second tap (3500 ms after the first) the title still reads FORNO
		// GÁS VENAX. By 3300 ms it reads DESCONECTADO, so the timeout runs from the latest tap and
		// ends between those two times.
		assertEquals("FORNO GÁS VENAX", text(R.id.textViewaction));
		phone.wait(300);
		assertEquals("DESCONECTADO", text(R.id.textViewaction));
		assertEquals("Perda de conexão!", ShadowToast.getTextOfLatestToast());
		phone.wait(1000);
		// One second after the loss, the scanning screen is showing again.
		assertTrue(fragment() instanceof ProfileScanningFragment);
		oven.setAnswering(true);
		phone.wait(2000);
		assertTrue(fragment() instanceof GattDetailsFragment);
	}

	@Test
	public void backWhileAReplyIsAwaitedEndsTheReadLoop() {
		control();
		oven.setAnswering(false);
		phone.tap(view(R.id.circle_Btn_Lamp));
		// Back comes right after the tap, while the reply is awaited. Four seconds later the
		// menu's text must be all that is on screen.
		phone.back();
		phone.wait(4000);
		assertEquals("VENAX CONNECT | Forno a gás |", phone.screen());
	}

	@Test
	public void droppedLinkMeansLostConnectionAndTheAppReconnects() {
		control();
		oven.dropLink();
		// wait(0) runs the pending work, so the loss shows at once, with no timeout.
		phone.wait(0);
		assertEquals("DESCONECTADO", text(R.id.textViewaction));
		assertEquals("Perda de conexão!", ShadowToast.getTextOfLatestToast());
		phone.wait(1000);
		assertTrue(fragment() instanceof ProfileScanningFragment);
		// The scanning screen keeps the DESCONECTADO title until the oven is connected again.
		assertEquals("DESCONECTADO", text(R.id.textViewaction));
		phone.wait(2000);
		assertEquals("FORNO GÁS VENAX", text(R.id.textViewaction));
		assertTrue(fragment() instanceof GattDetailsFragment);
	}

	@Test
	public void backRightAfterConectarOpensNoOtherScreen() {
		oven.setAnswering(false);
		scanning();
		openDrawer();
		((ListView) view(R.id.navigation_drawer)).performItemClick(null, 0, 0);
		phone.back();
		HomePageActivity after = (HomePageActivity) phone.activity();
		phone.wait(1000);
		// A second after Back, the same activity must still be showing; the Conectar tap must not
		// bring up another one.
		assertSame(after, phone.activity());
	}

	@Test
	public void conectarOnTheScanningScreenReconnects() {
		oven.setAnswering(false);
		scanning();
		phone.wait(2000);
		HomePageActivity before = (HomePageActivity) phone.activity();
		drawerRow("Conectar");
		phone.wait(1000);
		// Conectar is expected to recreate the activity, which lands on the scanning screen again.
		assertNotSame(before, phone.activity());
		assertTrue(fragment() instanceof ProfileScanningFragment);
		oven.setAnswering(true);
		phone.wait(2000);
		assertTrue(fragment() instanceof GattDetailsFragment);
	}
}
