// Stand-in for Umeng analytics: it logs where a session starts and ends.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static void onResume(Context context) {
		Log.d("MobclickAgent", "session start");
	}

	public static void onPause(Context context) {
		Log.d("MobclickAgent", "session end");
	}
}
