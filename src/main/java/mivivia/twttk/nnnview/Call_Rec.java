/*
 * Intercepts the outgoing-call broadcast. Unless call_rec reads "关闭" or call_fastcall is "0", it
 * cancels the system's dial and opens CallChoise in a new task, with the dialled number as both
 * CallToName and CallToPhone.
 */
package mivivia.twttk.nnnview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import mivivia.twttk.R;

// 拨号时弹出 CallChoise；call_rec 为 "关闭"（直接拨打后的 3 秒）或呼叫方式为直接拨打时放行
public class Call_Rec extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences settings = context.getSharedPreferences(context.getResources().getString(R.string.app_spname), Context.MODE_PRIVATE);
		if (settings.getString("call_rec", "开启").equals("关闭") || settings.getString("call_fastcall", "1").equals("0"))
			return;
		String phone = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		// Setting the result data of the ordered NEW_OUTGOING_CALL broadcast to null cancels the
		// call. CallTest checks this by reading null in the last receiver.
		setResultData(null);
		Intent choise = new Intent(context, CallChoise.class);
		// Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK.
		choise.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		choise.putExtra("CallToName", phone);
		choise.putExtra("CallToPhone", phone);
		context.startActivity(choise);
	}
}
