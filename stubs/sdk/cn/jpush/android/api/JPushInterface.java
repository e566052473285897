// Stand-in for the JPush push SDK, which no registry serves: it only logs that push was set up.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
	private static boolean debugMode;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		Log.i("JPush", "stand-in: push set up for " + context.getPackageName() + ", debug " + debugMode);
	}
}
