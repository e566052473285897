/*
 * Robolectric tests of HomeSetHomeActivity and the screens it opens, against VoipServer, with
 * PHONE saved as User_Phone before each test. settings builds the page and waits until the
 * server's balance is shown, so every test starts after that first request has answered. opened
 * clicks a button and returns the intent it started. The tests cover the stored switches, dialogs
 * and share intents, where each link leads, and the password, callback-mode, mall, web and QR
 * screens on their own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import mivivia.twttk.R;
import mivivia.twttk.nnnview.HomeSetHomeActivity;
import mivivia.twttk.nnnview.MyViewPay;
import mivivia.twttk.nnnview.New_Login;
import mivivia.twttk.nnnview.Set_ChangePWD;
import mivivia.twttk.nnnview.Set_HuiBo;
import mivivia.twttk.nnnview.Set_TuiGuangZhuCe;
import mivivia.twttk.nnnview.WebCenter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The settings page and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * An account the server knows, with balance 50.00 and end date 2099-12-31, as
	 * pageShowsAccountFromServer expects.
	 */
	private static final String PHONE = "13800000001";

	@BeforeClass
	public static void server() throws Exception {
		VoipServer.start();
	}

	@Before
	public void logIn() {
		Ui.prefs().edit().putString("User_Phone", PHONE).commit();
	}

	private static HomeSetHomeActivity settings() throws Exception {
		HomeSetHomeActivity page = Robolectric.buildActivity(HomeSetHomeActivity.class).setup().get();
		Ui.await("余额：￥ 50.00", () -> Ui.text(page, R.id.textView_yue));
		return page;
	}

	private static Intent opened(HomeSetHomeActivity page, String button) {
		Ui.click(page, button);
		return shadowOf(page).getNextStartedActivity();
	}

	@Test
	public void pageShowsAccountFromServer() throws Exception {
		HomeSetHomeActivity page = settings();
		assertEquals(PHONE, Ui.text(page, R.id.textView_uphone));
		assertEquals("2099-12-31", Ui.text(page, R.id.TextView_endtime));
		assertEquals("v 1.0", Ui.text(page, R.id.textView7));
		// Blanking the saved balance before 刷新 proves the figure comes back from the server rather
		// than from the old pref.
		Ui.prefs().edit().putString("User_Money", "").commit();
		Ui.click(page, "刷新");
		Ui.await("余额：￥ 50.00", () -> Ui.text(page, R.id.textView_yue));
	}

	@Test
	public void withoutSavedPhoneItAsksToLogInAgain() {
		// With all prefs cleared, the page has no phone. Confirming its dialog sends the TabDo
		// broadcast that HomeTabHostAcitivity answers by logging out.
		Ui.prefs().edit().clear().commit();
		Robolectric.buildActivity(HomeSetHomeActivity.class).setup();
		assertEquals("配置异常，请重新登录……", Ui.dialogMessage());
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("TabDo", sent.getAction());
		assertEquals("sip_offline_zhuxiao", sent.getStringExtra("DoType"));
	}

	@Test
	public void areaCodeTogglesAndCallModeAreStored() throws Exception {
		HomeSetHomeActivity page = settings();
		assertEquals("未设置", Ui.text(page, R.id.textView5));
		// The code is set and then cleared, in that order, so the test ends with local_qh empty.
		// An empty code is shown as 未设置.
		for (String code : new String[] { "010", "" }) {
			Ui.click(page, "本地区号");
			((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.username_edit)).setText(code);
			Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
			assertEquals(code, Ui.prefs().getString("local_qh", null));
			assertEquals(code.isEmpty() ? "未设置" : code, Ui.text(page, R.id.textView5));
		}

		// Each box starts ticked and one click unticks it. Together, the three clicks leave
		// call_autocallmode at "1" and both callback booleans false.
		int[] boxes = { R.id.imageView_zdjt, R.id.imageView_ychm, R.id.ImageView03mu };
		for (int box : boxes) {
			assertEquals(R.drawable.checkboxyes, shadowOf(((ImageView) page.findViewById(box)).getDrawable()).getCreatedFromResId());
			page.findViewById(box).performClick();
			assertEquals(R.drawable.checkboxno, shadowOf(((ImageView) page.findViewById(box)).getDrawable()).getCreatedFromResId());
		}
		assertEquals("1", Ui.prefs().getString("call_autocallmode", null));
		assertEquals(false, Ui.prefs().getBoolean("call_hb_touchuan", true));
		assertEquals(false, Ui.prefs().getBoolean("call_hb_bgmusic", true));

		// Picking item 2 saves "2". Reopening and confirming without a new pick keeps "2", so
		// confirming alone does not reset the mode.
		Ui.click(page, "呼叫方式");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("2", Ui.prefs().getString("call_fastcall", null));
		Ui.click(page, "呼叫方式");
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("2", Ui.prefs().getString("call_fastcall", null));
	}

	@Test
	public void updateCheckOffersTheServersNewerRelease() throws Exception {
		HomeSetHomeActivity page = settings();
		Ui.click(page, "检查更新");
		// The server's newer version and its notes fill the message, and confirming opens the
		// download link in an ACTION_VIEW intent.
		Ui.await("发现新版本：1.1\n修复回拨问题", Ui::dialogMessage);
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		Intent download = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://update.service.example/down/twttk-1.1.apk", download.getDataString());
	}

	@Test
	public void shareCarriesTheShortLinkAndTheImageOnlyToMoments() throws Exception {
		HomeSetHomeActivity page = settings();
		// The expected link ends in the phone written in base 36. It is compared with the page's
		// SHARE_URL field, read by reflection, once the server has answered.
		String link = "http://service.example/t/" + Long.toString(Long.parseLong(PHONE), 36);
		Ui.await(link, () -> ReflectionHelpers.getField(page, "SHARE_URL"));
		// Items 0 and 1 both send the link text through a chooser, and only item 1 adds an
		// EXTRA_STREAM image.
		for (int platform = 0; platform < 2; platform++) {
			Ui.click(page, "分享");
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(platform);
			Intent chooser = shadowOf(page).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(link));
			assertEquals(platform == 1, send.hasExtra(Intent.EXTRA_STREAM));
		}
	}

	@Test
	public void linksOpenTheirPagesAndScreens() throws Exception {
		HomeSetHomeActivity page = settings();
		String app = "http://voip.voiceservice.example/app/";
		// Each row pairs a button label with the OpenUrl that WebCenter should get. The app pages
		// carry the phone as a query parameter; the last two rows do not.
		String[][] pages = { { "充值", app + "cz.php?phone=" + PHONE }, { "官网", app + "gw.php?phone=" + PHONE },
				{ "活动", app + "hd.php?phone=" + PHONE }, { "使用说明", app + "sysm.php?phone=" + PHONE },
				{ "资费", app + "zf.php?phone=" + PHONE }, { "帮助", app + "help.php?phone=" + PHONE },
				{ "关于我们", app + "about.php?phone=" + PHONE }, { "最新优惠", "http://203.0.113.10:8080/chs/rj/zf.htm" },
				{ "产品介绍", "http://203.0.113.10:8080/chs/rj/bz.htm" } };
		for (String[] p : pages) {
			Intent intent = opened(page, p[0]);
			assertEquals(WebCenter.class.getName(), intent.getComponent().getClassName());
			assertEquals(p[1], intent.getStringExtra("OpenUrl"));
		}
		// These labels open an outside browser with ACTION_VIEW instead of WebCenter.
		String[][] browser = { { "公司网站", "http://www.company.example" }, { "在线客服", "http://203.0.113.20:1733/kf.htm" },
				{ "关于本通", "http://203.0.113.20:1733/gy.htm" }, { "网店", "http://shop.example/shop/view_shop.htm" } };
		for (String[] p : browser) {
			Intent intent = opened(page, p[0]);
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(p[1], intent.getDataString());
		}
		// These start app screens and are checked by class name only.
		String[][] screens = { { "注销", New_Login.class.getName() }, { "修改密码", Set_ChangePWD.class.getName() },
				{ "回拨设置", Set_HuiBo.class.getName() }, { "扫一扫", Set_TuiGuangZhuCe.class.getName() },
				{ "套餐商城", MyViewPay.class.getName() } };
		for (String[] p : screens)
			assertEquals(p[1], opened(page, p[0]).getComponent().getClassName());
	}

	@Test
	public void webCenterShowsTheGivenPage() {
		String url = "http://voip.voiceservice.example/app/help.php?phone=" + PHONE;
		WebCenter web = Robolectric.buildActivity(WebCenter.class, new Intent().putExtra("OpenUrl", url)).setup().get();
		WebView view = webView(web);
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		assertTrue(view.getSettings().getJavaScriptEnabled());
		assertTrue(shadowOf(view).getWebViewClient() != null);
	}

	/**
	 * WebCenter sets its WebView as the content view, which makes it the first child of
	 * android.R.id.content.
	 */
	private static WebView webView(Activity activity) {
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void mallShowsTheUsersPage() {
		MyViewPay mall = Robolectric.buildActivity(MyViewPay.class).setup().get();
		assertEquals("http://voip.voiceservice.example/app/taocan.php?phone=" + PHONE, shadowOf(webView(mall)).getLastLoadedUrl());
	}

	@Test
	public void changePasswordChecksFieldsThenChangesItOnServer() throws Exception {
		// A separate account, so changing its password leaves the one the other tests use
		// unchanged.
		Ui.prefs().edit().putString("User_Phone", "13800000004").commit();
		Set_ChangePWD change = Robolectric.buildActivity(Set_ChangePWD.class).setup().get();
		// Each row holds the old password, the new one, the repeat and the expected message. The
		// first two rows fail locally, the third fails at the server, and the last succeeds with
		// no message.
		String[][] tries = { { "444444", "555555", "", "请填写原密码和新密码！" }, { "444444", "555555", "555556", "两次输入的新密码不一致！" },
				{ "000000", "555555", "555555", "原密码错误" }, { "444444", "555555", "555555", null } };
		for (String[] t : tries) {
			((EditText) change.findViewById(R.id.editText_oldpwd)).setText(t[0]);
			((EditText) change.findViewById(R.id.editText_newpwd)).setText(t[1]);
			((EditText) change.findViewById(R.id.editText_newpwd2)).setText(t[2]);
			Ui.click(change, "确定");
			if (t[3] != null)
				Ui.await(t[3], Ui::dialogMessage);
		}
		// Success closes the screen, after which the new password is both in User_PWD and at index
		// 0 of the server's account entry.
		Ui.await(true, change::isFinishing);
		assertEquals("555555", Ui.prefs().getString("User_PWD", null));
		assertEquals("555555", VoipServer.accounts.get("13800000004")[0]);
	}

	@Test
	public void callbackSettingShowsAndStoresTheAnswerMode() {
		// A saved "1" checks the second row. Tapping row 0 then stores "0" and closes the screen.
		Ui.prefs().edit().putString("call_autocallmode", "1").commit();
		Set_HuiBo huibo = Robolectric.buildActivity(Set_HuiBo.class).setup().get();
		ListView list = huibo.getListView();
		assertEquals(1, list.getCheckedItemPosition());
		assertEquals("自动接听", list.getItemAtPosition(0));
		list.performItemClick(null, 0, 0);
		assertEquals("0", Ui.prefs().getString("call_autocallmode", null));
		assertTrue(huibo.isFinishing());
	}

	@Test
	public void scanPageShowsTheLinkAndItsQrCode() throws Exception {
		Set_TuiGuangZhuCe scan = Robolectric.buildActivity(Set_TuiGuangZhuCe.class).setup().get();
		String link = "http://service.example/t/" + Long.toString(Long.parseLong(PHONE), 36);
		Ui.await(link, () -> Ui.text(scan, R.id.textView_url));
		// The shown bitmap is decoded with ZXing's reader, so the assertion holds only if QrCode
		// drew every cell in place.
		Bitmap qr = ((BitmapDrawable) ((ImageView) scan.findViewById(R.id.imageView_qr)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
		assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
	}
}
