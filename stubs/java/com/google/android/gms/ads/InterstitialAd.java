// Stand-in for AdMob's InterstitialAd: a load answers on the main thread, loaded when the
// device has an active network; show() shows nothing but logs and uses the ad up.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
	private final Context mContext;
	private String mAdUnitId;
	private boolean mLoaded;

	public InterstitialAd(Context context) {
		mContext = context;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		Log.d("AdMob", "interstitial loadAd " + mAdUnitId);
		new Handler(Looper.getMainLooper()).post(() -> {
			NetworkInfo info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			mLoaded = info != null && info.isConnected();
			Log.d("AdMob", "interstitial " + (mLoaded ? "loaded " : "failed to load ") + mAdUnitId);
		});
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		Log.d("AdMob", "interstitial show " + mAdUnitId);
		mLoaded = false;
	}
}
