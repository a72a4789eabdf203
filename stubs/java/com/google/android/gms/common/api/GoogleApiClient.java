// Stand-in for Google Play services' GoogleApiClient: connect() answers on the main thread,
// connected when the device has an account of type com.google, else failed with
// SIGN_IN_REQUIRED and a resolution that opens the sign-in screen.
package com.google.android.gms.common.api;

import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	private static final String TAG = "GoogleApiClient";
	private final Context mContext;
	private ConnectionCallbacks mCallbacks;
	private OnConnectionFailedListener mFailedListener;
	private boolean mConnecting;
	private boolean mConnected;

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient mClient;

		public Builder(Context context) {
			mClient = new GoogleApiClient(context);
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			// Keeps only the last callbacks given, where the real Builder adds each to a list.
			mClient.mCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mClient.mFailedListener = listener;
			return this;
		}

		public Builder addApi(String api) {
			// The API name is only logged, and build() here skips the real check that at least one
			// API was added.
			Log.d(TAG, "addApi " + api);
			return this;
		}

		public Builder addScope(String scope) {
			Log.d(TAG, "addScope " + scope);
			return this;
		}

		public GoogleApiClient build() {
			return mClient;
		}
	}

	private GoogleApiClient(Context context) {
		mContext = context;
	}

	public void connect() {
		Log.d(TAG, "connect");
		mConnecting = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!mConnecting) {
				return;
			}
			mConnecting = false;
			mConnected = AccountManager.get(mContext).getAccountsByType("com.google").length > 0;
			Log.d(TAG, mConnected ? "connected" : "sign-in required");
			if (mConnected) {
				mCallbacks.onConnected(null);
			} else {
				Intent signIn = new Intent("com.google.android.gms.SIGN_IN");
				mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
						PendingIntent.getActivity(mContext, 0, signIn, PendingIntent.FLAG_IMMUTABLE)));
			}
		});
	}

	public void disconnect() {
		Log.d(TAG, "disconnect");
		mConnecting = false;
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public boolean isConnecting() {
		return mConnecting;
	}
}
