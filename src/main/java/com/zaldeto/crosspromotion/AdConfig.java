/*
 * Builds each cross-promotion URL from the cp.server property, or the default server, plus a
 * folder and the package name, e.g. <base>/exit/com.example.game.json for exit data.
 */
package com.zaldeto.crosspromotion;

public class AdConfig {
	// The cross-promotion server; the system property "cp.server" points it elsewhere
	private static String getBaseUrl() {
		// Read on each call, so a change to cp.server affects every URL built afterwards.
		return System.getProperty("cp.server", "http://cp.zaldeto.com");
	}

	public static String getExitCPDataUrl(String packageName) {
		return getBaseUrl() + "/exit/" + packageName + ".json";
	}

	public static String getPopWindowUrl(String packageName) {
		return getBaseUrl() + "/pop/" + packageName + ".json";
	}

	public static String getMorePageDataURL(String packageName) {
		return getBaseUrl() + "/more/" + packageName + ".html";
	}

	public static String getPostClickUrl() {
		return getBaseUrl() + "/click";
	}
}
