/*
 * Stand-in for the phone's launcher and activity manager under Robolectric, the app's host here:
 * it opens the app from its launcher entry in the manifest, runs the clock, destroys the
 * activities that finish and opens the app's activities that are started, as a phone would, and
 * turns the phone, which makes the activity anew; an intent for another app (such as the Bluetooth
 * settings) is kept in `outside`. screen() writes out what the user sees: the top dialog, or the
 * activity's texts and its round buttons' colours.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import at.markushi.ui.CircleButton;

public class Phone {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<? extends Activity> current;
	private boolean inFront;
	public final List<Intent> outside = new ArrayList<>();

	/** Taps the app's icon. */
	public Activity launch() {
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		return activity();
	}

	public Activity activity() {
		return current.get();
	}

	/** Lets this much time pass, doing what the system does meanwhile. */
	public Activity wait(int millis) {
		for (int left = millis; left > 0; left -= 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, left)));
			follow();
		}
		shadowOf(Looper.getMainLooper()).idle();
		follow();
		return activity();
	}

	public void tap(View view) {
		view.performClick();
		wait(0);
	}

	public void back() {
		// Back goes straight to the activity's onBackPressed, even while a dialog shows, whereas
		// on a phone a showing dialog takes the Back key first.
		activity().onBackPressed();
		wait(0);
	}

	/** Turns the phone: the activity is made anew, as for a change of configuration it does not handle. */
	public void rotate() {
		Configuration turned = new Configuration(activity().getResources().getConfiguration());
		turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE
				? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
		current.configurationChange(turned);
		wait(0);
	}

	/** Home key: the app goes behind. */
	public void home() {
		current.pause().stop();
		inFront = false;
	}

	/** Opens what an intent (such as a notification's) starts. */
	public void follow() {
		if (current != null && activity().isFinishing() && !activity().isDestroyed()) {
			if (inFront) {
				current.pause();
			}
			current.stop().destroy();
			inFront = false;
		}
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
				open(next);
			} else {
				outside.add(next);
			}
		}
	}

	private void open(Intent intent) {
		if (current != null && !activity().isDestroyed() && inFront) {
			current.pause().stop();
		}
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// Only one activity is kept: the one replaced here is stopped and never resumed, so
			// when the new one finishes, no earlier activity comes back as it would from a phone's
			// back stack.
			current = Robolectric.buildActivity(type, intent).setup();
			inFront = true;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
		follow();
	}

	/** What the user sees: the dialog on top, else the activity's texts. */
	public String screen() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity().getWindow().getDecorView();
		StringBuilder out = new StringBuilder();
		texts(root, out);
		return out.toString().trim();
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof CircleButton) {
			out.append(String.format("(#%06X) ", 0xFFFFFF & (int) ReflectionHelpers.getField(view, "defaultColor")));
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
