/*
 * Opens the package-mall page for the saved User_Phone in WebCenter's WebView.
 */
package mivivia.twttk.nnnview;

import android.os.Bundle;

import mivivia.twttk.R;

// 套餐商城：当前用户的商城页
public class MyViewPay extends WebCenter {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extra must be in the intent before super.onCreate, because WebCenter.onCreate reads
		// OpenUrl there.
		getIntent().putExtra("OpenUrl", "http://voip.voiceservice.example/app/taocan.php?phone="
				+ getSharedPreferences(getResources().getString(R.string.app_spname), MODE_PRIVATE).getString("User_Phone", ""));
		super.onCreate(savedInstanceState);
	}
}
