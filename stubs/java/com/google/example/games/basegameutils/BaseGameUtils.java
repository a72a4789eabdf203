// Stand-in for the BaseGameUtils helper of Google's Play Games samples.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {
	// Starts the failure's resolution; true when it was started
	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
			int requestCode, String fallbackErrorMessage) {
		Log.d("BaseGameUtils", "resolveConnectionFailure " + result);
		if (!result.hasResolution()) {
			// Always the fallback text, without the sample's Play services error dialog.
			showAlert(activity, fallbackErrorMessage);
			return false;
		}
		try {
			result.startResolutionForResult(activity, requestCode);
			return true;
		} catch (IntentSender.SendIntentException e) {
			client.connect();
			return false;
		}
	}

	public static void showActivityResultError(Activity activity, int requestCode, int actResp, int errorDescription) {
		// Ignores actResp, which the sample uses to choose the message.
		showAlert(activity, activity.getString(errorDescription));
	}

	private static void showAlert(Activity activity, String message) {
		Log.d("BaseGameUtils", message);
		new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).create().show();
	}
}
