/*
 * Robolectric tests for the call path: the outgoing-call receiver, the CallChoise chooser and the
 * Call_Calling callback screen, run against VoipServer started once for the class. dial plays the
 * system's ordered broadcast and returns the number left in its result data. chooser and callback
 * build the activities with the 10086 extras. Within a test, later steps depend on the pref
 * switches changed by earlier ones.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import mivivia.twttk.R;
import mivivia.twttk.nnnview.CallChoise;
import mivivia.twttk.nnnview.Call_Calling;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The call chooser, the dialled number reaching it, and the callback. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
	@BeforeClass
	public static void server() throws Exception {
		VoipServer.start();
	}

	/** Dials as the system does: an ordered NEW_OUTGOING_CALL whose result data is the number to call. */
	private static String dial(String number) {
		Application app = RuntimeEnvironment.getApplication();
		// A one-element array lets the anonymous final receiver hand its reading back. "unset"
		// remains only if that receiver never ran.
		String[] result = { "unset" };
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number), null,
				new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// The final receiver runs after every other one, Call_Rec included, so
						// this is the number that would be dialled, or null when Call_Rec
						// cancelled the call.
						result[0] = getResultData();
					}
				}, null, Activity.RESULT_OK, number, null);
		// Ordered broadcasts are delivered through the main looper, so it must be idled before
		// result[0] is read.
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}

	@Test
	public void dialledNumberGoesToTheChooserUnlessSwitchedOff() {
		Application app = RuntimeEnvironment.getApplication();
		// With default prefs, the call is cancelled and CallChoise is started from the receiver,
		// which requires FLAG_ACTIVITY_NEW_TASK.
		assertNull(dial("10086"));
		Intent choise = shadowOf(app).getNextStartedActivity();
		assertEquals(CallChoise.class.getName(), choise.getComponent().getClassName());
		assertEquals("10086", choise.getStringExtra("CallToPhone"));
		assertTrue((choise.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// Both pass-through cases leave the number intact, and the final null check shows neither
		// of them started the chooser.
		Ui.prefs().edit().putString("call_rec", "关闭").commit();
		assertEquals("10086", dial("10086"));
		Ui.prefs().edit().putString("call_rec", "开启").putString("call_fastcall", "0").commit();
		assertEquals("10086", dial("10086"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private static CallChoise chooser() {
		Intent intent = new Intent().putExtra("CallToName", "10086").putExtra("CallToPhone", "10086");
		return Robolectric.buildActivity(CallChoise.class, intent).setup().get();
	}

	@Test
	public void chooserCallsDirectlyWithTheReceiverOffForThreeSeconds() {
		CallChoise choise = chooser();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("选择拨打方式", shadowOf(dialog).getTitle().toString());
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		// Item 0 dials directly and switches call_rec to "关闭", so the receiver lets that dial
		// through. After three seconds of main-looper time, it reads "开启" again.
		shadowOf(dialog).clickOnItem(0);
		Intent call = shadowOf(choise).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
		assertEquals("关闭", Ui.prefs().getString("call_rec", null));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("开启", Ui.prefs().getString("call_rec", null));
	}

	@Test
	public void chooserOpensCallbackOnSecondItemOrAtOnceInCallbackMode() {
		CallChoise choise = chooser();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent callback = shadowOf(choise).getNextStartedActivity();
		assertEquals(Call_Calling.class.getName(), callback.getComponent().getClassName());
		assertEquals("10086", callback.getStringExtra("CallToPhone"));

		// reset drops the first chooser's dialog, so the null check sees only dialogs shown
		// afterwards. With call_fastcall "2", the chooser skips its dialog and opens the callback
		// at once.
		ShadowAlertDialog.reset();
		Ui.prefs().edit().putString("call_fastcall", "2").commit();
		choise = chooser();
		assertEquals(Call_Calling.class.getName(), shadowOf(choise).getNextStartedActivity().getComponent().getClassName());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static Call_Calling callback(String phone) {
		// The caller phone must be saved before building, because Call_Calling reads User_Phone in
		// onCreate.
		Ui.prefs().edit().putString("User_Phone", phone).commit();
		Intent intent = new Intent().putExtra("CallToName", "10086").putExtra("CallToPhone", "10086");
		return Robolectric.buildActivity(Call_Calling.class, intent).setup().get();
	}

	@Test
	public void callbackAsksTheServerAndShowsItsAnswer() throws Exception {
		// The server answers per caller: 13800000001 gets a success <Ret>, and 13800000002 gets
		// the balance message shown from <Msg>.
		Call_Calling calling = callback("13800000001");
		assertEquals("10086", Ui.text(calling, R.id.textView_callto));
		Ui.await("回拨成功，请注意接听来电", () -> Ui.text(calling, R.id.textView_state));
		Call_Calling noMoney = callback("13800000002");
		Ui.await("余额不足，请充值", () -> Ui.text(noMoney, R.id.textView_state));

		// With the server stopped, the reply takes the x400 branch. The server is restarted in
		// finally so a failure here does not leave the rest of the class without it.
		VoipServer.stop();
		try {
			Call_Calling down = callback("13800000001");
			Ui.await("请检查手机网络状态、GPRS模式是否为NAT方式或稍后再试！", () -> Ui.text(down, R.id.textView_state));
		} finally {
			VoipServer.start();
		}
		// The first screen is still alive, so its back button is checked last, after the other
		// callbacks.
		Ui.click(calling, "返回");
		assertTrue(calling.isFinishing());
	}
}
