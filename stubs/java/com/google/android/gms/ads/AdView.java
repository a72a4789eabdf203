// Stand-in for AdMob's banner view: an empty view of the ad's size that logs what it is asked to do.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	private String mAdUnitId;
	private AdSize mAdSize;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (mAdSize.mWidth * density), (int) (mAdSize.mHeight * density));
	}

	public void loadAd(AdRequest request) {
		Log.d("AdMob", "banner loadAd " + mAdUnitId + " " + mAdSize);
	}

	public void pause() {
		Log.d("AdMob", "banner pause " + mAdUnitId);
	}

	public void resume() {
		Log.d("AdMob", "banner resume " + mAdUnitId);
	}

	public void destroy() {
		Log.d("AdMob", "banner destroy " + mAdUnitId);
	}
}
