/*
 * Static front for a single CPManager. setCurrentContext must come before init, which builds the
 * manager from that context and registers the pop-window and exit listeners. Every other call
 * forwards to that manager, so calling one before init throws a NullPointerException, and a second
 * init replaces the manager. The pop-window listener's OnLoaded sets the flag that
 * isPopWindowDataLoaded reports.
 */
package com.zaldeto.crosspromotion;

import android.content.Context;

// The game's entry to the cross-promotion: one CPManager for the current context
public class ZYCrossPromotion {
	private static final String TAG = "ZYCrossPromotion";
	private static Context mContext;
	private static CPManager mCPManager;
	private static boolean mIsPopWindowDataLoaded = false;

	public static void setCurrentContext(Context context) {
		mContext = context;
	}

	public static void init() {
		mCPManager = new CPManager(mContext);
		mIsPopWindowDataLoaded = false;
		mCPManager.setOnPopWindowRequestListener(new CPManager.OnRequestListener() {
			public void OnLoaded() {
				mIsPopWindowDataLoaded = true;
			}

			public void OnFailLoaded() {
				LogEx.e(TAG, "PopWindow not loaded");
			}

			public void OnClosed() {
			}
		});
		mCPManager.setOnExitRequestListener(new CPManager.OnRequestListener() {
			public void OnLoaded() {
				LogEx.d(TAG, "Exit CP loaded");
			}

			public void OnFailLoaded() {
				LogEx.e(TAG, "Exit CP not loaded");
			}

			public void OnClosed() {
				LogEx.d(TAG, "Exit CP closed");
			}
		});
	}

	public static void requestExitCP() {
		mCPManager.requestExitCP();
	}

	public static void requestNewPopWindow() {
		// Cleared before the request so a flag left from an earlier load cannot report the new pop
		// window as ready.
		mIsPopWindowDataLoaded = false;
		mCPManager.requestNewPopWindow();
	}

	public static boolean isPopWindowDataLoaded() {
		return mIsPopWindowDataLoaded;
	}

	public static void showPopWindow() {
		mCPManager.showPopWindow();
	}

	public static boolean onBackPressed() {
		return mCPManager.onBackPressed();
	}

	public static void showExitCP() {
		mCPManager.showExitCP();
	}
}
