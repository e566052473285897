/*
 * Robolectric tests for the launch screen, the main tab host and the about screen, sharing state
 * only through the app's preferences via Ui.prefs. after2s launches the start activity, lets two
 * seconds pass, and returns the class it handed over to, so each launch reads the saved phone as
 * it stands at that moment.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import java.time.Duration;

import mivivia.twttk.nnnview.AboutUS;
import mivivia.twttk.nnnview.HomeSetHomeActivity;
import mivivia.twttk.nnnview.HomeTabHostAcitivity;
import mivivia.twttk.nnnview.New_Login;
import mivivia.twttk.nnnview.New_Open;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Launch, the main screen and the about tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private static String after2s() {
		New_Open open = Robolectric.buildActivity(New_Open.class).setup().get();
		// Advancing the looper clock runs what the launch screen posted within the next two
		// seconds; its finish and hand-off must fall inside that window or both checks below fail.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(open.isFinishing());
		// getNextStartedActivity is null when nothing was started, which surfaces here as a
		// NullPointerException rather than an assertion message.
		return shadowOf(open).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void launchOpensLoginWithoutSavedPhoneElseMainScreen() {
		assertEquals(New_Login.class.getName(), after2s());
		// commit writes synchronously, so the second launch already sees the saved phone.
		Ui.prefs().edit().putString("User_Phone", "13800000001").commit();
		assertEquals(HomeTabHostAcitivity.class.getName(), after2s());
	}

	@Test
	public void mainScreenHasBothTabsAndLogsOutOnTabDo() {
		Ui.prefs().edit().putString("User_Phone", "13800000001").commit();
		HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
		TabHost tabs = home.getTabHost();
		TabHost.TabSpec my = shadowOf(tabs).getSpecByTag("my"), about = shadowOf(tabs).getSpecByTag("about");
		assertEquals("我的", shadowOf(my).getIndicatorLabel());
		assertEquals(HomeSetHomeActivity.class.getName(), shadowOf(my).getContentAsIntent().getComponent().getClassName());
		assertEquals("关于", shadowOf(about).getIndicatorLabel());
		assertEquals(AboutUS.class.getName(), shadowOf(about).getContentAsIntent().getComponent().getClassName());

		// The tab host's receiver only gets the broadcast once the looper idles; afterwards the
		// phone must be an empty string, not removed, since the null default would then show.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("TabDo").putExtra("DoType", "sip_offline_zhuxiao"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", Ui.prefs().getString("User_Phone", null));
		assertEquals(New_Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void aboutShowsAndClosesOnExit() {
		AboutUS about = Robolectric.buildActivity(AboutUS.class).setup().get();
		Ui.click(about, "返回");
		assertTrue(about.isFinishing());
	}
}
