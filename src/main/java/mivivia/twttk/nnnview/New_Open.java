/*
 * Splash screen: it initialises JPush, waits 2 seconds, then opens the login screen or the home
 * screen depending on whether a phone number was saved in the app's SharedPreferences. Both routes
 * finish this activity so it leaves the back stack.
 */
package mivivia.twttk.nnnview;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import mivivia.twttk.R;

import cn.jpush.android.api.JPushInterface;

public class New_Open extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layopenwin);
		// for JPUSH
		JPushInterface.setDebugMode(false);
		// JPush is initialised here, at app start, before either route is taken.
		JPushInterface.init(this);
		//read from sp
		SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.app_spname), MODE_PRIVATE);
		// An empty or whitespace-only User_Phone, which is also the default when the key is
		// missing, sends the user to New_Login after 2 000 ms; any other value goes straight to
		// HomeTabHostAcitivity.
		String Ustrphone=settings.getString("User_Phone", "").trim();
		//判断是否已登录
		if (Ustrphone.equals("")) {
		//跳入登录
		new Handler().postDelayed(new Runnable() {
				public void run() {
				Intent i = new Intent(New_Open.this, New_Login.class);
				New_Open.this.startActivity(i);
				New_Open.this.finish();
				}
		}, 2000);
		}else{
			//跳入主页
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent i = new Intent(New_Open.this, HomeTabHostAcitivity.class);
					New_Open.this.startActivity(i);
					New_Open.this.finish();
				}
			}, 2000);
		}
	}
	// Show_Toast
	public void Show_Toast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	// 设置参数内容
	public void Prs_Set_String(String Pname, String Pvlaue) {
		// These helpers use the same preferences file name, R.string.app_spname, as New_Login, so
		// keys written in either activity are visible in the other.
		SharedPreferences MyPreferences = getSharedPreferences(getResources().getString(R.string.app_spname), MODE_PRIVATE);
		SharedPreferences.Editor editor = MyPreferences.edit();
		editor.putString(Pname, Pvlaue);
		editor.commit();
	}

	// 设置参数内容--bollean
	public void Prs_Set_Bollean(String Pname, Boolean Pvlaue) {
		SharedPreferences MyPreferences = getSharedPreferences(getResources().getString(R.string.app_spname), MODE_PRIVATE);
		SharedPreferences.Editor editor = MyPreferences.edit();
		editor.putBoolean(Pname, Pvlaue);
		editor.commit();
	}

	// 取得bollean
	public boolean Prs_Get_Bollean(String Pname, Boolean Pdefvlaue) {
		SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.app_spname), MODE_PRIVATE);
		return settings.getBoolean(Pname, Pdefvlaue);
	}

	// 取得参数内容
	public String Prs_Get_String(String Pname, String Pdefvlaue) {
		SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.app_spname), MODE_PRIVATE);
		return settings.getString(Pname, Pdefvlaue);

	}

}
