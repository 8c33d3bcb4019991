/*
 * Drives the control screen through AppRun's phone and oven: each test opens it with control(),
 * taps buttons or the setup panel, lets simulated time pass with phone.wait, then checks both the
 * oven's state and the screen. Countdowns advance only on that clock, so a one-minute timer ends
 * only once more than 60 s have been waited.
 */
package com.selterel.fornogas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.ProgressBar;

import com.selterel.fornogas.CommonFragments.ProfileScanningFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The control screen's buttons, its setup panel, its read-back loop, the timers and Back. */
public class ControlTest extends AppRun {

	/** Taps, then lets the oven answer and the tap lock (400 ms) run out. */
	private void tap(int id) {
		phone.tap(view(id));
		phone.wait(500);
	}

	/** Sets these minutes through the setup panel; returns the time that OK shows. */
	private String setup(int timeId, int minutes, int max) {
		tap(timeId);
		assertEquals(View.VISIBLE, view(R.id.Relative_setup).getVisibility());
		NumberPicker picker = (NumberPicker) view(R.id.np);
		// The maximum tells the two panels apart: 99 for the gas time, 15 for the grill.
		assertEquals(max, picker.getMaxValue());
		picker.setValue(minutes);
		phone.tap(view(R.id.circle_Btn_ok));
		assertEquals(View.GONE, view(R.id.Relative_setup).getVisibility());
		// Read before the wait, while it still shows the value OK set rather than one a later
		// countdown tick has lowered.
		String shown = text(timeId);
		phone.wait(500);
		return shown;
	}

	@Test
	public void lampAndEspetoFollowTheOven() {
		control();
		tap(R.id.circle_Btn_Lamp);
		assertTrue(oven.lamp);
		assertEquals(Color.YELLOW, color(R.id.circle_Btn_Lamp));
		tap(R.id.circle_Btn_Espeto);
		assertTrue(oven.espeto);
		assertEquals(Color.YELLOW, color(R.id.circle_Btn_Espeto));
		tap(R.id.circle_Btn_Lamp);
		tap(R.id.circle_Btn_Espeto);
		assertFalse(oven.lamp || oven.espeto);
		assertEquals(Color.WHITE, color(R.id.circle_Btn_Lamp));
		assertEquals(Color.WHITE, color(R.id.circle_Btn_Espeto));
	}

	@Test
	public void gasAndGrillTurnOnAndOffWithTheirCountdowns() {
		control();
		tap(R.id.circle_Btn_Start);
		tap(R.id.circle_Btn_Grill);
		assertTrue(oven.gas.isOn() && oven.grill.isOn());
		assertNotNull(HomePageActivity.countDownTimer_Gas);
		assertNotNull(HomePageActivity.countDownTimer_Grill);
		// At 2 s the texts read 29:58 and 04:58; checking only four characters leaves room for a
		// tick either way.
		phone.wait(2000);
		assertTrue(text(R.id.textView1).startsWith("29:5"));
		assertTrue(text(R.id.textView2).startsWith("04:5"));
		tap(R.id.circle_Btn_Start);
		tap(R.id.circle_Btn_Grill);
		assertFalse(oven.gas.isOn() || oven.grill.isOn());
		// Off clears the static timer fields and shows the full 30:00 again, not the time where
		// the countdown stopped.
		assertNull(HomePageActivity.countDownTimer_Gas);
		assertNull(HomePageActivity.countDownTimer_Grill);
		assertEquals("30:00", text(R.id.textView1));
		assertEquals(Color.WHITE, color(R.id.circle_Btn_Start));
	}

	@Test
	public void setupSendsTheMinutesAndTurnsTheHeaterOn() {
		control();
		assertEquals("45:00", setup(R.id.textView1, 45, 99));
		assertEquals("12:00", setup(R.id.textView2, 12, 15));
		assertTrue(oven.gas.isOn() && oven.grill.isOn());
		assertEquals(45, oven.gas.minutes);
		assertEquals(12, oven.grill.minutes);
		// A new time on a heater that is already running must replace the oven's minutes.
		assertEquals("07:00", setup(R.id.textView1, 7, 99));
		assertEquals("03:00", setup(R.id.textView2, 3, 15));
		assertEquals(7, oven.gas.minutes);
		assertEquals(3, oven.grill.minutes);
	}

	@Test
	public void readBackLoopResendsWhatTheOvenMissed() {
		control();
		// The first replies after connecting set the screen from the oven; the loop checks later ones.
		tap(R.id.circle_Btn_Lamp);
		tap(R.id.circle_Btn_Lamp);
		// While it is not answering, the oven drops the espeto write.
		oven.setAnswering(false);
		tap(R.id.circle_Btn_Espeto);
		assertFalse(oven.espeto);
		oven.setAnswering(true);
		// Within 600 ms of the oven answering again, the read-back loop must see that the oven
		// differs from the screen and send the packet again.
		phone.wait(600);
		assertTrue(oven.espeto);
	}

	@Test
	public void countdownEndsWithAToastInFront() {
		control();
		setup(R.id.textView1, 1, 99);
		// At 30 s the fragment's static gas views must mirror the screen, with the progress
		// strictly between 25 and 35.
		phone.wait(30000);
		assertEquals(text(R.id.textView1), ProfileScanningFragment.time_gas.getText().toString());
		int progress = ((ProgressBar) view(R.id.progressBar)).getProgress();
		assertTrue(progress > 25 && progress < 35);
		assertEquals(progress, ProfileScanningFragment.mprogressBar_gas.getProgress());
		// After 61 s in all the minute is over; with the app in front it ends with a toast, and
		// the text goes back to the set 01:00.
		phone.wait(31000);
		assertEquals("Fim do Timer do Gás!", ShadowToast.getTextOfLatestToast());
		assertEquals("01:00", text(R.id.textView1));
		assertEquals(Color.WHITE, color(R.id.circle_Btn_Start));
		assertFalse(oven.gas.isOn());
	}

	@Test
	public void countdownEndsWithANotificationBehindThatOpensTheApp() throws Exception {
		control();
		setup(R.id.textView2, 1, 15);
		// When the grill's minute ends with the app behind, the app must notify instead of showing
		// a toast.
		phone.home();
		phone.wait(61000);
		assertNull(ShadowToast.getTextOfLatestToast());
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Fim do Timer do Grill!", notification.extras.getString(Notification.EXTRA_TEXT));
		// Following the notification's intent opens GattDetailsFragmentTest, which is already
		// finishing when it is checked.
		notification.contentIntent.send();
		phone.follow();
		assertTrue(phone.activity() instanceof GattDetailsFragmentTest);
		assertTrue(phone.activity().isFinishing());
	}

	@Test
	public void backClosesTheDrawerThenGoesToTheMenu() {
		control();
		openDrawer();
		// The first Back only closes the drawer and stays on the control screen.
		phone.back();
		slide();
		assertFalse(drawer().isDrawerOpen(Gravity.START));
		assertEquals("FORNO GÁS VENAX", text(R.id.textViewaction));
		phone.back();
		assertEquals("VENAX CONNECT | Forno a gás |", phone.screen());
		// Back from the gas product returns to the same menu.
		phone.tap(view(R.id.product_forno_gas));
		phone.back();
		assertEquals("VENAX CONNECT | Forno a gás |", phone.screen());
	}
}
