/*
 * Helpers shared by the tests, all working on Robolectric's main looper: prefs opens the same
 * named preference file the app uses, await polls a value while posted work runs, and the dialog
 * and click helpers act on whatever the app last showed.
 */
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.Supplier;

import mivivia.twttk.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests share: the app's prefs, waiting for a network answer, the latest dialog, clicks by text. */
class Ui {
	static SharedPreferences prefs() {
		Application app = RuntimeEnvironment.getApplication();
		return app.getSharedPreferences(app.getString(R.string.app_spname), 0);
	}

	/** Idles the main looper while an answer from the server stand-in is on its way. */
	static <T> void await(T expected, Supplier<T> actual) throws InterruptedException {
		// At most 400 rounds of 25 ms, about ten seconds; each idle lets callbacks posted from
		// worker threads run, and the final check reports the last value seen.
		for (int i = 0; i < 400 && !expected.equals(actual.get()); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(expected, actual.get());
	}

	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog has been shown; a missing message passes through String.valueOf and
		// reads as the text null.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	static void clickDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, String text) {
		find(activity.getWindow().getDecorView(), text).performClick();
	}

	/**
	 * Depth-first search for the first TextView, buttons included, whose text matches exactly;
	 * click throws a NullPointerException when none does.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
