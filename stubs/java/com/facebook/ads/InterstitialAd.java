// Stand-in for Facebook Audience Network's InterstitialAd: a load answers on the main thread,
// loaded when the device has an active network, else an error; show() reports displayed,
// then dismissed, as there is no ad screen.
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
	private static final String TAG = "FacebookAds";
	private final Context mContext;
	private final String mPlacementId;
	private InterstitialAdListener mListener;
	private boolean mLoaded;

	public InterstitialAd(Context context, String placementId) {
		mContext = context;
		mPlacementId = placementId;
	}

	public void setAdListener(InterstitialAdListener listener) {
		mListener = listener;
	}

	public void loadAd() {
		Log.d(TAG, "loadAd " + mPlacementId);
		new Handler(Looper.getMainLooper()).post(() -> {
			NetworkInfo info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// Loading depends only on the active network, unlike the SDK, which requests an ad.
			mLoaded = info != null && info.isConnected();
			Log.d(TAG, (mLoaded ? "loaded " : "error ") + mPlacementId);
			if (mListener != null && mLoaded) {
				mListener.onAdLoaded(this);
			} else if (mListener != null) {
				mListener.onError(this, new AdError(AdError.NETWORK_ERROR_CODE, "Network Error"));
			}
		});
	}

	public boolean isAdLoaded() {
		return mLoaded;
	}

	public void show() {
		Log.d(TAG, "show " + mPlacementId);
		mLoaded = false;
		mListener.onInterstitialDisplayed(this);
		mListener.onInterstitialDismissed(this);
	}

	public void destroy() {
		Log.d(TAG, "destroy " + mPlacementId);
		mListener = null;
	}
}
