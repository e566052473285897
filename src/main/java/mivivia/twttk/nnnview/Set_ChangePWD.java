/*
 * Changes the account password. do_changepwd checks the three fields, then sends the saved phone
 * with the old and new passwords through New_Login.TryGetUrlThread. The reply Handler either shows
 * an error via Show_Dialog or, on success, stores the new password as User_PWD and closes the
 * screen.
 */
package mivivia.twttk.nnnview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import mivivia.twttk.R;

// 修改密码
public class Set_ChangePWD extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_changepwd);
	}

	@SuppressLint("HandlerLeak")
	public void do_changepwd(View v) {
		String oldpwd = ((EditText) findViewById(R.id.editText_oldpwd)).getText().toString().trim();
		final String newpwd = ((EditText) findViewById(R.id.editText_newpwd)).getText().toString().trim();
		String newpwd2 = ((EditText) findViewById(R.id.editText_newpwd2)).getText().toString().trim();
		// All three fields are trimmed first, so whitespace-only input counts as empty. The
		// non-short-circuit | evaluates every test but gives the same result as ||.
		if (oldpwd.equals("") | newpwd.equals("") | newpwd2.equals("")) {
			Show_Dialog("提示", "请填写原密码和新密码！");
			return;
		}
		// Only the new password and its repeat are compared here. The old one is left to the
		// server, which SettingsTest sees as the "原密码错误" message.
		if (!newpwd.equals(newpwd2)) {
			Show_Dialog("提示", "两次输入的新密码不一致！");
			return;
		}
		final SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.app_spname), MODE_PRIVATE);
		// Both passwords go through Uri.encode so that characters such as & or = stay inside their
		// parameter. The phone is inserted as stored.
		String path = "http://voip.voiceservice.example/app/changepwd.php?regnum=[手机]&oldpwd=[原密码]&newpwd=[新密码]"
				.replace("[手机]", settings.getString("User_Phone", ""))
				.replace("[原密码]", Uri.encode(oldpwd)).replace("[新密码]", Uri.encode(newpwd));
		New_Login.TryGetUrlThread(path, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String GetString0 = msg.getData().getString("GetMsg").trim();
				if (GetString0.equals("x400")) {
					Show_Dialog("失败", "请检查手机网络状态、GPRS模式是否为NAT方式或稍后再试！");
				} else if (GetString0.equals("x500")) {
					Show_Dialog("失败", "服务器忙，请稍后再试……");
				} else if (ASTGOXML.GETXML(GetString0, "<Ret>", "</Ret>").equals("0")) {
					// The local copy is replaced only after the server accepts, so a rejected
					// change leaves User_PWD untouched.
					settings.edit().putString("User_PWD", newpwd).commit();
					finish();
				} else {
					Show_Dialog("失败", ASTGOXML.GETXML(GetString0, "<Msg>", "</Msg>"));
				}
			}
		});
	}

	/**
	 * The OK button has a null listener, so tapping it only dismisses the dialog.
	 */
	public void Show_Dialog(String tit, String txt) {
		new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher_nightly).setTitle(tit).setMessage(txt)
				.setPositiveButton("确定", null).show();
	}
}
