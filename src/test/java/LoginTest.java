/*
 * Robolectric tests of New_Login and New_Reg against VoipServer. They drive the screens through
 * their buttons and dialogs and check the messages shown, the shared preferences and the server's
 * account table. type fills an EditText, and enter confirms the latest dialog and returns the
 * screen the finishing activity opened. Server replies arrive later through the Handler, so their
 * dialogs go through Ui.await, while local input checks are asserted at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import mivivia.twttk.R;
import mivivia.twttk.nnnview.HomeTabHostAcitivity;
import mivivia.twttk.nnnview.New_Login;
import mivivia.twttk.nnnview.New_Reg;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Login and registration against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@BeforeClass
	public static void server() throws Exception {
		VoipServer.start();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Used on the success dialog: its positive button must both finish the current screen and
	 * start the next one.
	 */
	private static String enter(Activity activity) {
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void loginWithSmsCodeSavesAccountAndOpensMainScreen() throws Exception {
		// A saved phone appears prefilled in the ID field when the login screen opens.
		Ui.prefs().edit().putString("User_Phone", "13800000001").commit();
		New_Login login = Robolectric.buildActivity(New_Login.class).setup().get();
		assertEquals("13800000001", Ui.text(login, R.id.editText1_ID));
		assertEquals("v 1.0", Ui.text(login, R.id.textView2));

		Ui.click(login, "获取验证码");
		// button1 is disabled right after the code request.
		assertFalse(login.findViewById(R.id.button1).isEnabled());
		Ui.await("请注意查看短信验证码！", Ui::dialogMessage);
		// VoipServer records the code it sent for each phone, so the test can type that same code
		// as the password.
		String code = VoipServer.smsCodes.get("13800000001");
		type(login, R.id.editText2_PWD, code);
		Ui.click(login, "登录");
		Ui.await("点击确定进入", Ui::dialogMessage);
		assertEquals(HomeTabHostAcitivity.class.getName(), enter(login));
		// After an SMS login, the code is kept as User_PWD, and the account's values land in
		// User_Money ("0") and User_EndDate ("*"), with call_fastcall set to "1".
		assertEquals(code, Ui.prefs().getString("User_PWD", null));
		assertEquals("0", Ui.prefs().getString("User_Money", null));
		assertEquals("*", Ui.prefs().getString("User_EndDate", null));
		assertEquals("1", Ui.prefs().getString("call_fastcall", null));
	}

	@Test
	public void loginChecksInputPasswordAndServer() throws Exception {
		New_Login login = Robolectric.buildActivity(New_Login.class).setup().get();
		// The checks are hit in order: empty phone, a 10-digit number, an unknown account, a
		// two-character password, then a wrong one. Each has its own message.
		Ui.click(login, "找回密码");
		assertEquals("请先填写手机号码！", Ui.dialogMessage());
		type(login, R.id.editText1_ID, "1380000000");
		Ui.click(login, "登录");
		assertEquals("请输入准确的手机号码！", Ui.dialogMessage());
		type(login, R.id.editText1_ID, "13999999999");
		Ui.click(login, "找回密码");
		Ui.await("该号码尚未开户", Ui::dialogMessage);
		type(login, R.id.editText1_ID, "13800000001");
		type(login, R.id.editText2_PWD, "12");
		Ui.click(login, "登录");
		assertEquals("请输入验证码！", Ui.dialogMessage());
		type(login, R.id.editText2_PWD, "000000");
		Ui.click(login, "登录");
		Ui.await("验证码或密码错误", Ui::dialogMessage);

		// With the server down, the message differs from the wrong-password one, so the two
		// failures can be told apart. The restart in finally keeps the rest of the class working.
		VoipServer.stop();
		try {
			Ui.click(login, "登录");
			Ui.await("请检查手机号和密码是否正确！", Ui::dialogMessage);
		} finally {
			VoipServer.start();
		}
		// 123456 is the server's password for 13800000001. The successful login saves both phone
		// and password.
		type(login, R.id.editText2_PWD, "123456");
		Ui.click(login, "登录");
		Ui.await("点击确定进入", Ui::dialogMessage);
		assertEquals(HomeTabHostAcitivity.class.getName(), enter(login));
		assertEquals("13800000001", Ui.prefs().getString("User_Phone", null));
		assertEquals("123456", Ui.prefs().getString("User_PWD", null));
	}

	@Test
	public void registerLinkOpensRegistration() {
		New_Login login = Robolectric.buildActivity(New_Login.class).setup().get();
		Ui.click(login, "注册");
		assertEquals(New_Reg.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registrationWithRechargeCardOpensAccount() throws Exception {
		New_Reg reg = Robolectric.buildActivity(New_Reg.class).setup().get();
		// The SMS request needs the phone field first. 开户 then checks card number and card
		// password locally before any server call.
		Ui.click(reg, "短信获取");
		assertEquals("请输入当前手机的手机号码", Ui.dialogMessage());
		type(reg, R.id.editText1_ID, "13900000001");
		Ui.click(reg, "短信获取");
		Ui.await("请注意接收短信！", Ui::dialogMessage);

		Ui.click(reg, "开户");
		assertEquals("请填写注册卡卡号。", Ui.dialogMessage());
		type(reg, R.id.editText1_PWD, "800001");
		Ui.click(reg, "开户");
		assertEquals("请填写充值卡密码。", Ui.dialogMessage());
		type(reg, R.id.editText1_PWD2, "000000");
		// 000000 is a card password the server rejects, and 111111 one it accepts, crediting the
		// new account.
		Ui.click(reg, "开户");
		Ui.await("开户失败，请检查输入是否正确！", Ui::dialogMessage);
		type(reg, R.id.editText1_PWD2, "111111");
		Ui.click(reg, "开户");
		Ui.await("点击确定登录！", Ui::dialogMessage);
		assertEquals(HomeTabHostAcitivity.class.getName(), enter(reg));
		assertEquals("13900000001", Ui.prefs().getString("User_Phone", null));
		assertEquals("111111", Ui.prefs().getString("User_PWD", null));
		// Index 1 of the server's account entry holds the balance, here 30.00 after the card.
		assertEquals("30.00", VoipServer.accounts.get("13900000001")[1]);
	}

	@Test
	public void registrationClosesOnBack() {
		New_Reg reg = Robolectric.buildActivity(New_Reg.class).setup().get();
		Ui.click(reg, "返回");
		assertTrue(reg.isFinishing());
	}
}
