/*
 * Asks the callback server to ring the saved User_Phone number and then connect it to the
 * CallToPhone extra, and reports progress in textView_state. onCreate builds the request and hands
 * it to New_Login.TryGetUrlThread with a Handler that turns the reply into one of four messages.
 * exit_exit is the back button's click target and only finishes the screen.
 */
package mivivia.twttk.nnnview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import mivivia.twttk.R;

// 网络回拨：请服务器先呼叫本机，再接通被叫
public class Call_Calling extends Activity {
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_calling);
		((TextView) findViewById(R.id.textView_callto)).setText(getIntent().getStringExtra("CallToName"));
		final TextView state = (TextView) findViewById(R.id.textView_state);
		state.setText("正在请求回拨，请稍后……");
		// The caller number goes in as stored, while the called number passes through Uri.encode.
		// With no saved phone, the caller part is empty.
		String path = "http://voip.voiceservice.example/app/callback.php?phone=[主叫]&called=[被叫]"
				.replace("[主叫]", getSharedPreferences(getResources().getString(R.string.app_spname), MODE_PRIVATE).getString("User_Phone", ""))
				.replace("[被叫]", Uri.encode(getIntent().getStringExtra("CallToPhone")));
		New_Login.TryGetUrlThread(path, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The reply is read from the "GetMsg" string in the message data. The "x400" and
				// "x500" codes are checked before any tag parsing.
				String GetString0 = msg.getData().getString("GetMsg").trim();
				if (GetString0.equals("x400")) {
					state.setText("请检查手机网络状态、GPRS模式是否为NAT方式或稍后再试！");
				} else if (GetString0.equals("x500")) {
					state.setText("服务器忙，请稍后再试……");
				} else if (ASTGOXML.GETXML(GetString0, "<Ret>", "</Ret>").equals("0")) {
					state.setText("回拨成功，请注意接听来电");
				} else {
					state.setText(ASTGOXML.GETXML(GetString0, "<Msg>", "</Msg>"));
				}
			}
		});
	}

	public void exit_exit(View v) {
		finish();
	}
}
