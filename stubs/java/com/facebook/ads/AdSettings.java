// Stand-in for Facebook Audience Network's AdSettings.
package com.facebook.ads;

import android.util.Log;

public class AdSettings {
	/**
	 * This only logs, unlike the SDK, which registers the test device.
	 */
	public static void addTestDevice(String deviceIdHash) {
		Log.d("FacebookAds", "addTestDevice " + deviceIdHash);
	}
}
