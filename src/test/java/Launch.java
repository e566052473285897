/*
 * launch turns an intent's component name into an Activity class and runs it through setup, so one
 * helper serves both the launcher intent and whatever the first screen started. print walks the
 * decor view depth first and prints every TextView, including EditText and Button subclasses, with
 * the hint in brackets when one is set.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, an example kept out of the plain test run: with the server stand-in up, launches the
 * manifest's launcher activity under Robolectric, lets its 2 s pass and prints the screen it lands on.
 * Run: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		VoipServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Activity open = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// The two seconds of main-looper time let the first screen's delayed start run. If nothing
		// was started, getNextStartedActivity returns null and launch fails on getComponent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Activity screen = launch(shadowOf(open).getNextStartedActivity());
		System.out.println(open.getLocalClassName() + " led to " + screen.getLocalClassName() + ":");
		print(screen.getWindow().getDecorView());
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException {
		// asSubclass throws ClassCastException when the component is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void print(View view) {
		// TextView is checked before ViewGroup, so a view that is both is printed first and then
		// descended into.
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText()
					+ (text.getHint() == null ? "" : " [" + text.getHint() + "]"));
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
