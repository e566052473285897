/*
 * Runs the phone-number login screen: it prefills the number saved from the last login and shows
 * the app version. It also requests an SMS code and sends the login request, each over HTTP on a
 * background thread. Each request builds a URL, runs TryGetUrl on a new thread and posts the reply
 * string to a Handler, which reads the sentinel or the GETXML fields and shows a dialog. Two
 * CountDownTimers drive the UI while a request is pending: MyCount updates the shared progress
 * dialog, and MyCount2 locks the SMS button. On success, Show_Dialog_Loged writes the user keys
 * into the app's SharedPreferences file and opens HomeTabHostAcitivity.
 */
package mivivia.twttk.nnnview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import mivivia.twttk.R;

import java.security.MessageDigest;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class New_Login extends Activity {
	/**
	 * Static and shared: NowLogin creates it, the login handler dismisses it and MyCount updates
	 * or dismisses it, so whichever runs first closes it.
	 */
	static ProgressDialog m_Dialog; // 定义进度条
	/**
	 * MyCount.onTick uses this as the prefix of each progress message, so it must be set before
	 * the timer starts.
	 */
	String ProgressMsg = ""; // 提示占位符msg
	/**
	 * GetVcode disables this button for the countdown; the reply handler or MyCount2.onFinish
	 * enables it again.
	 */
	Button buttonsms;
	AlertDialog dlg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.laynewlogin);
		EditText Uid = (EditText) findViewById(R.id.editText1_ID);
		buttonsms=(Button) findViewById(R.id.button1);
		// User_Phone is written by Show_Dialog_Loged, so after one successful login the number is
		// prefilled here.
		Uid.setText(Prs_Get_String("User_Phone", ""));
		// 获取版本
		PackageInfo pinfo = getCurrentPackageInfos(this);
		// getCurrentPackageInfos returns null when the package lookup fails, so "v 0" is shown
		// instead.
		if (pinfo != null) {
			TextView Text_nowversion = (TextView) this
					.findViewById(R.id.textView2);
			Text_nowversion.setText("v " + pinfo.versionName);
		} else {
			TextView Text_nowversion = (TextView) this
					.findViewById(R.id.textView2);
			Text_nowversion.setText("v 0");
		}

	}

	/**
	 * Returns null rather than throwing when the package name is not found.
	 */
	public static final PackageInfo getCurrentPackageInfos(Context ctx) {
		PackageInfo pinfo = null;
		try {
			pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return pinfo;
	}
	// 获取验证码
	public void getsms(View v) {
		EditText Uid = (EditText) this.findViewById(R.id.editText1_ID);
		// Only the length is checked, exactly 11 characters; non-digit input still passes.
		if (Uid.getText().toString().length() != 11) {
			Show_Dialog("提示", "请输入准确的手机号码！");
			return;
		} else {
			GetVcode(Uid.getText().toString());
			}
	}
	// 注册
	public void do_reg(View v) {
		Intent i = new Intent(this, New_Reg.class);
		this.startActivity(i);
	}

	// 登录
	public void do_login(View v) {
		EditText Uid = (EditText) this.findViewById(R.id.editText1_ID);
		EditText Upwd = (EditText) this.findViewById(R.id.editText2_PWD);
		if (Uid.getText().toString().length() != 11) {
			Show_Dialog("提示", "请输入准确的手机号码！");
			return;
		} else {
			// Any code of 3 or more characters is sent; shorter input stops here.
			if (Upwd.getText().toString().length() < 3) {
				Show_Dialog("提示", "请输入验证码！");
				return;
			} else {
				// 处理登陆
				NowLogin(Uid.getText().toString(), Upwd.getText().toString());

			}
		}
	}

	// 显示只有一个确定的对话框
	public void Show_Dialog(String tit, String txt) {
		Dialog dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.ic_launcher_nightly)
				.setTitle(tit)// 设置窗口标题
				.setMessage(txt)// 设置显示的内容
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {// 添加确定按钮
					public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件

					}

				}).create();// 创建

		// 显示对话框
		dialog.show();
	}

	// 取网路数据，网络异常时返回 x400，非 200 状态返回 x500
	public static String TryGetUrl(String path) {
		// Any exception leaves this default in place, so a bad URL, a timeout or a read failure
		// all return "x400".
		String s = "x400";
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpGet httpGet = new HttpGet(path);
			HttpResponse httpResponse = httpclient
					.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				// Re-encodes the body as UTF-8 bytes and decodes them with the platform default
				// charset.
				s = new String(result.getBytes("UTF-8"));
			} else {
				s = "x500";
			}
		} catch (Exception e) {
		} finally {
			// A new client is built per call, and this finally block shuts it down on every path,
			// including errors.
			httpclient.getConnectionManager().shutdown();
		}

		return s;
	}

	// 在线程中取网路数据，结果以 "GetMsg" 交给 handler
	public static void TryGetUrlThread(final String path, final Handler handler) {
		// TryGetUrl blocks, so it runs here off the calling thread; the Handler then delivers the
		// result on the thread its Looper belongs to.
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("GetMsg", TryGetUrl(path));
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 登录处理
	@SuppressLint({ "HandlerLeak", "DefaultLocale" })
	private void NowLogin(String UserPhone, String Upwd) {
		ProgressMsg = "正在登录，请稍后……";
		// The dialog is indeterminate; it stays until the reply handler or MyCount.onFinish
		// dismisses it.
		m_Dialog = ProgressDialog.show(this, "", ProgressMsg, true);
		m_Dialog.setIcon(android.R.drawable.ic_lock_idle_alarm);
		m_Dialog.show();

		// 30 000 ms with 1 000 ms ticks: the dialog shows elapsed seconds and closes at 30 s even
		// if no reply has come.
		New_Login.MyCount mc = new New_Login.MyCount(1000 * 30, 1000);
		mc.start();

		// 初始化参数
		final String path = "http://[服务器]/app/login.php?phone=[手机]&code=[密码]"
				.replace("[服务器]", "service.example")
				.replace("[手机]", Uri.encode(UserPhone)).replace("[密码]", Uri.encode(Upwd));

		// Created on the UI thread, so handleMessage can touch views and show dialogs.
		final Handler handler = new Handler() {
			@SuppressLint("DefaultLocale")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle b = msg.getData();
				// Dismissing the dialog and cancelling the timer come first, so every outcome,
				// failure included, ends the wait state.
				m_Dialog.dismiss();
				mc.cancel();
				// 拿出数据
				String GetString0 = b.getString("GetMsg").trim();
				// "x400" and "x500" are the sentinels from TryGetUrl; any other text is treated as
				// a server reply.
				if (GetString0.equals("x400")) {
					Show_Dialog("失败", "请检查手机号和密码是否正确！");
				} else if (GetString0.equals("x500")) {
					Show_Dialog("失败", "服务器忙，请稍后再试……");
				} else {
					// 开始解析数据
					if (ASTGOXML.GETXML(GetString0, "<Ret>", "</Ret>").equals(
							"0")
							| ASTGOXML.GETXML(GetString0, "<Ret>", "</Ret>")
									.equals("1")) {
						// A Ret of "0" or "1" counts as success; both GETXML calls run because "|"
						// does not short-circuit. Money "0" and end date "*" are always passed as
						// fixed values.
						Show_Dialog_Loged("登录成功", "点击确定进入", UserPhone, Upwd, "0", "*");
					} else {
						Show_Dialog("失败",
								ASTGOXML.GETXML(GetString0, "<Msg>", "</Msg>"));
					}
				}

			}
		};
		// The request runs on its own thread; only the Handler message carries the result back.
		new Thread() {
			@Override
			public void run() {
				try {
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("GetMsg", TryGetUrl(path));
					msg.setData(b);
					handler.sendMessage(msg);
				} catch (Exception e) {
				}
			}
		}.start();
	}

	// Show_Toast
	public void Show_Toast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	// 显示登录成功对话框
	public void Show_Dialog_Loged(String tit, String txt, final String uphone,
			final String pwd, final String UMoney, final String Uenddate) {
		Dialog dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.ic_launcher_nightly)
				.setTitle(tit)// 设置窗口标题
				.setMessage(txt)// 设置显示的内容
				.setPositiveButton("进入", new DialogInterface.OnClickListener() {// 添加确定按钮
					public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件
						// Writes to the same preferences file that onCreate and New_Open read, so
						// the stored User_Phone marks the user as logged in.
						SharedPreferences MyPreferences = getSharedPreferences(
								getResources().getString(R.string.app_spname),
								MODE_PRIVATE);
						SharedPreferences.Editor editor = MyPreferences.edit();
						editor.putString("User_Phone", uphone);
						editor.putString("User_PWD", pwd);
						editor.putString("User_Money", UMoney);
						editor.putString("User_EndDate", Uenddate);
						// 添加快捷拨号
						editor.putString("call_fastcall", "1");
						// commit writes synchronously, so the values are saved before
						// HomeTabHostAcitivity starts.
						editor.commit();
						final Intent intent_rec = new Intent();
						intent_rec.putExtra("notice_value", "");
						intent_rec.setClass(New_Login.this, HomeTabHostAcitivity.class);
						New_Login.this.startActivity(intent_rec);
						// Finishing removes the login screen, so Back from the home screen does
						// not return here.
						New_Login.this.finish();

					}
				}).create();// 创建

		// 显示对话框
		dialog.show();
	}

	// 设置参数内容
	public void Prs_Set_String(String Pname, String Pvlaue) {
		SharedPreferences MyPreferences = getSharedPreferences(
				getResources().getString(R.string.app_spname), MODE_PRIVATE);
		SharedPreferences.Editor editor = MyPreferences.edit();
		editor.putString(Pname, Pvlaue);
		editor.commit();
	}

	// 设置参数内容--bollean
	public void Prs_Set_Bollean(String Pname, Boolean Pvlaue) {
		SharedPreferences MyPreferences = getSharedPreferences(
				getResources().getString(R.string.app_spname), MODE_PRIVATE);
		SharedPreferences.Editor editor = MyPreferences.edit();
		editor.putBoolean(Pname, Pvlaue);
		editor.commit();
	}

	// 取得bollean
	public boolean Prs_Get_Bollean(String Pname, Boolean Pdefvlaue) {
		SharedPreferences settings = getSharedPreferences(getResources()
				.getString(R.string.app_spname), MODE_PRIVATE);
		return settings.getBoolean(Pname, Pdefvlaue);
	}

	// 取得参数内容
	public String Prs_Get_String(String Pname, String Pdefvlaue) {
		SharedPreferences settings = getSharedPreferences(getResources()
				.getString(R.string.app_spname), MODE_PRIVATE);
		return settings.getString(Pname, Pdefvlaue);

	}

	/**
	 * Returns 32 lowercase hex digits, or "" if MD5 is unavailable. Each char is cast to a byte,
	 * which keeps only its low 8 bits: "a" becomes 0x61, while characters above 0xFF lose their
	 * high byte.
	 */
	public static String MD5(String str) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		char[] charArray = str.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++)
			byteArray[i] = (byte) charArray[i];

		byte[] md5Bytes = md5.digest(byteArray);

		StringBuffer hexValue = new StringBuffer();

		for (int i = 0; i < md5Bytes.length; i++) {
			// The mask turns a signed byte into 0..255: -1 becomes 255, giving "ff". Values below
			// 16 get a leading "0", so 10 gives "0a".
			int val = md5Bytes[i] & 0xff;
			if (val < 16)
				hexValue.append("0");
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}

	// 找回密码
	public void do_getpwd(View v) {
		EditText Uid = (EditText) this.findViewById(R.id.editText1_ID);
		// Accepts any non-empty trimmed number, unlike getsms, which requires exactly 11
		// characters.
		if (Uid.getText().toString().trim().length() > 0) {
			// 处理取验证码
			GetVcode(Uid.getText().toString().trim());
		} else {
			Show_Dialog("提示", "请先填写手机号码！");
		}

	}

	// 取验证码
	@SuppressLint({ "HandlerLeak", "DefaultLocale" })
	private void GetVcode(String UserPhone) {
		// 180秒倒计时
		New_Login.MyCount2 mc2 = new New_Login.MyCount2(1000 * 180, 1000);
		// 180 000 ms with 1 000 ms ticks; the button stays disabled until the reply arrives or the
		// timer ends, which blocks repeat requests.
		mc2.start();
		buttonsms.setEnabled(false);
		// 初始化参数
		final String path = "http://[服务器]/app/sms.php?phone=[手机]"
				.replace("[服务器]", "service.example")
				.replace("[手机]", Uri.encode(UserPhone))
				.replace("[应用ID]", getResources().getString(R.string.app_appid));

		final Handler handler = new Handler() {
			@SuppressLint("DefaultLocale")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle b = msg.getData();
				// Any reply, success or failure, ends the countdown early and restores the button
				// label.
				mc2.cancel();
				buttonsms.setEnabled(true);
				buttonsms.setText("获取验证码");
				// 拿出数据
				String GetString0 = b.getString("GetMsg").trim();
				if (GetString0.equals("x400")) {
					Show_Dialog("失败", "请检查手机网络状态、GPRS模式是否为NAT方式或稍后再试！");
				} else if (GetString0.equals("x500")) {
					Show_Dialog("失败", "服务器忙，请稍后再试……");
				} else {
					// 开始解析数据
					if (ASTGOXML.GETXML(GetString0, "<Ret>", "</Ret>").equals(
							"0")) {
						// Only a Ret of "0" counts as success here; login also accepts "1".
						Show_Dialog("请求成功", "请注意查看短信验证码！");
					} else {
						Show_Dialog("请求失败",
								ASTGOXML.GETXML(GetString0, "<Msg>", "</Msg>"));
					}
				}

			}
		};
		new Thread() {
			@Override
			public void run() {
				try {
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("GetMsg", TryGetUrl(path));
					msg.setData(b);
					handler.sendMessage(msg);
				} catch (Exception e) {
				}
			}
		}.start();
	}

	// 定义缓冲对话框
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Any exception from dismiss is swallowed, so the timer can finish after the dialog is
			// already gone.
			try {
				m_Dialog.dismiss();
			} catch (Exception err) {
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, truncated: 29 500 ms gives 29, so the message shows 1 elapsed
			// second out of 30.
			long a = millisUntilFinished / 1000;
			m_Dialog.setMessage(ProgressMsg + "（" + (30 - a) + " 秒）");
		}
	}	
	class MyCount2 extends CountDownTimer {// 倒计时
		public MyCount2(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			try {
				buttonsms.setEnabled(true);
				buttonsms.setText("获取验证码");
			} catch (Exception err) {
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			long a = millisUntilFinished / 1000;
			// Same arithmetic over 180 s: 179 400 ms left gives 179, so the button reads "等待 1 秒".
			buttonsms.setText("等待 " + (180 - a) + " 秒");
		}
	}
}
