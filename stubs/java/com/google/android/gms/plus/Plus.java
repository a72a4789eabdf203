// Stand-in for Google+ in Google Play services: the names the client is built with.
package com.google.android.gms.plus;

public final class Plus {
	/**
	 * Play services' Plus.API is an Api object.
	 */
	public static final String API = "Plus.API";
	public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
}
