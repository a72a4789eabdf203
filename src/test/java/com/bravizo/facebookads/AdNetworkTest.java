/*
 * Robolectric tests of the AdNetwork plugin, called the way a Unity game calls it. Each test
 * resets the plugin's static fields by reflection and builds a fresh activity, then calls init,
 * load and show. It checks the FacebookAds log lines the ad library writes. Load results arrive as
 * tasks posted to the main looper, so the tests idle it before asserting.
 */
package com.bravizo.facebookads;

import static com.selberix.MagicGemsMatch.GameTestBase.logCount;
import static com.selberix.MagicGemsMatch.GameTestBase.logged;
import static com.selberix.MagicGemsMatch.GameTestBase.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

// AdNetwork as a Unity game calls it
@RunWith(RobolectricTestRunner.class)
public class AdNetworkTest {
	private Activity activity;

	// A new process: AdNetwork's static state as it is before Unity's first call
	@Before
	public void resetPlugin() throws Exception {
		// Clears the ad, placement and activity so that init has to build everything again.
		for (String field : new String[] { "interstitialAd", "PlacementID", "mActivity" }) {
			setStatic(AdNetwork.class, field, null);
		}
		setStatic(AdNetwork.class, "isInited", false);
		// Resets the retry budget that load errors draw on, so every test counts retries from the
		// same start.
		setStatic(AdNetwork.class, "retryLoads", 3);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void initWithPlacement() {
		AdNetwork.setActivity(activity);
		AdNetwork.setPlacementId("123_456");
		AdNetwork.init();
		// Runs the posted load, so the loaded or error callback has fired before the test checks
		// anything.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void initAndLoadNeedActivityAndPlacementId() {
		// The first init has no activity and the second has no placement id, and the load that
		// follows has no ad either. None of them may reach loadAd.
		AdNetwork.init();
		AdNetwork.setActivity(activity);
		AdNetwork.init();
		AdNetwork.loadInterstitialAd();
		ShadowLooper.idleMainLooper();
		assertFalse(logged("FacebookAds", "loadAd"));
	}

	@Test
	public void initLoadsOnceShowsLoadedAdAndLoadsNextAfterDismissal() {
		initWithPlacement();
		// A second init must not start another load, so the count below stays at 1.
		AdNetwork.init();
		ShadowLooper.idleMainLooper();
		assertEquals(1, logCount("FacebookAds", "loadAd 123_456"));
		assertTrue(AdNetwork.isAdLoaded());
		AdNetwork.showInterstitialAd();
		assertTrue(logged("FacebookAds", "show 123_456"));
		assertFalse(AdNetwork.isAdLoaded());
		// Idling lets the reload that follows dismissal finish, which brings the count to 2 and
		// leaves an ad ready again.
		ShadowLooper.idleMainLooper();
		assertEquals(2, logCount("FacebookAds", "loadAd 123_456"));
		assertTrue(AdNetwork.isAdLoaded());
	}

	@Test
	public void loadErrorsRetryWhileRetryLoadsAllowsAndNothingShows() {
		// With no active network, every load answers with an error.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		initWithPlacement();
		assertEquals(5, logCount("FacebookAds", "loadAd 123_456"));
		assertFalse(AdNetwork.isAdLoaded());
		// Nothing is loaded, so show must not reach the ad library.
		AdNetwork.showInterstitialAd();
		assertFalse(logged("FacebookAds", "show"));
	}

	@Test
	public void testDeviceReachesAdSettingsAndDebugLogLogsForUnity() {
		// addTestDevice is expected to pass the hash on to AdSettings, and DebugLog to log under
		// the Unity tag.
		AdNetwork.addTestDevice("hash1");
		AdNetwork.DebugLog("from Unity");
		assertTrue(logged("FacebookAds", "addTestDevice hash1"));
		assertTrue(logged("Unity", "from Unity"));
	}
}
