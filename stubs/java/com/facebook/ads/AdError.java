// Stand-in for Facebook Audience Network's AdError.
package com.facebook.ads;

public class AdError {
	public static final int NETWORK_ERROR_CODE = 1000;
	private final int mErrorCode;
	private final String mErrorMessage;

	public AdError(int errorCode, String errorMessage) {
		mErrorCode = errorCode;
		mErrorMessage = errorMessage;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}
