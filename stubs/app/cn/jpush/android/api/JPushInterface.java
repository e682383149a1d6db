// Stand-in for the JPush push service SDK (cn.jpush.android.api.JPushInterface): there is no push
// service here, so it only keeps the debug flag and logs what the app asks for.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
	private static final String TAG = "JPushInterface";
	private static boolean debugMode = false;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		if (debugMode) {
			Log.d(TAG, "init (stand-in, no push service) for " + context.getPackageName());
		}
	}
}
