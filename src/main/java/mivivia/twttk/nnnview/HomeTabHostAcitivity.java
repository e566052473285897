/*
 * Main screen after login: two tabs hosting HomeSetHomeActivity and AboutUS, plus a receiver for
 * the app-wide "TabDo" broadcast. The receiver is registered in onCreate and unregistered in
 * onDestroy, so it acts only while this screen exists. On DoType "sip_offline_zhuxiao" it blanks
 * User_Phone, opens New_Login and finishes.
 */
package mivivia.twttk.nnnview;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TabHost;

import mivivia.twttk.R;

public class HomeTabHostAcitivity extends TabActivity {
	// HomeSetHomeActivity.Show_Dialog_EXIT 发出的 "TabDo" 广播
	BroadcastReceiver TabDo = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("sip_offline_zhuxiao".equals(intent.getStringExtra("DoType"))) {
				// 注销：清除手机号，回到登录
				getSharedPreferences(getResources().getString(R.string.app_spname), MODE_PRIVATE).edit()
						.putString("User_Phone", "").commit();
				startActivity(new Intent(HomeTabHostAcitivity.this, New_Login.class));
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("my").setIndicator("我的")
				.setContent(new Intent(this, HomeSetHomeActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("about").setIndicator("关于")
				.setContent(new Intent(this, AboutUS.class)));
		registerReceiver(TabDo, new IntentFilter("TabDo"));
	}

	@Override
	protected void onDestroy() {
		// This pairs with the single registration in onCreate. Unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		unregisterReceiver(TabDo);
		super.onDestroy();
	}
}
