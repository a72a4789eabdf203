// Stand-in for AdMob's AdMobExtras.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public class AdMobExtras {
	/**
	 * Drops the bundle; AdMob's class keeps it.
	 */
	public AdMobExtras(Bundle extras) {
	}
}
