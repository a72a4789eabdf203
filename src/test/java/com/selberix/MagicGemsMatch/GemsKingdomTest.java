/*
 * Robolectric tests of what GemsKingdom sets up on start. They cover the game view and banner
 * layout, the banner unit id kept in shared preferences, and a Play Games client built only with
 * Play services. They also cover lifecycle calls reaching the banner and analytics, and the
 * interstitial order between AdMob and Facebook ads. Results come from views, preferences and the
 * ad libraries' log lines; noNetwork clears the active network so ad loads fail.
 */
package com.selberix.MagicGemsMatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

public class GemsKingdomTest extends GameTestBase {
	private static void noNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the ad loads report failure and checkNetWork report false.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void startShowsGameViewWithBannerAtBottomAndPreparesInterstitial() {
		start();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The game view sits inside the content frame's first child, and the banner is its second
		// child.
		assertTrue(((FrameLayout) content.getChildAt(0)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		AdView banner = (AdView) content.getChildAt(1);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) banner.getLayoutParams();
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// The top margin must equal screen height minus dip2px(activity, 50), so a 50 dp banner
		// fills the bottom edge.
		assertEquals(height - GemsKingdom.dip2px(activity, 50), lp.topMargin);
		assertTrue(logged("AdMob", "interstitial loaded"));
	}

	@Test
	public void bannerUnitIdPickedOnFirstStartIsKept() {
		start();
		String unitId = activity.getSharedPreferences("MobData", Context.MODE_PRIVATE).getString("UNIT_ID", "");
		// The trailing space makes the match end at the whole stored id, since the banner's log
		// line continues with the ad size.
		assertTrue(logged("AdMob", "banner loadAd ca-app-pub-") && logged("AdMob", "banner loadAd " + unitId + " "));
		// Five more starts in the same test must reuse the stored id rather than pick a new one.
		for (int i = 0; i < 5; i++) {
			ShadowLog.clear();
			start();
			assertTrue(logged("AdMob", "banner loadAd " + unitId));
		}
	}

	@Test
	public void apiClientBuiltOnlyWithPlayServices() throws Exception {
		start();
		// No Play services yet, so no client is built.
		assertNull(GemsKingdom.getCustomApiClient());
		installPlayServices();
		start();
		assertNotNull(GemsKingdom.getCustomApiClient());
	}

	@Test
	public void lifecycleReachesBannerAndAnalytics() {
		start();
		// Resume is expected to reach both the banner and the analytics session; stop and destroy
		// should end them.
		assertTrue(logged("AdMob", "banner resume") && logged("MobclickAgent", "session start"));
		controller.pause();
		assertTrue(logged("AdMob", "banner pause"));
		controller.stop().destroy();
		assertTrue(logged("AdMob", "banner destroy") && logged("MobclickAgent", "session end"));
	}

	@Test
	public void showAdFullShowsAdMobUntilFacebookIsLoaded() {
		start();
		// With Facebook's ad not yet loaded, the first call is expected to show AdMob's ad and
		// request another, two AdMob loads in all.
		GemsKingdom.showAdFull();
		ShadowLooper.idleMainLooper();
		assertTrue(logged("AdMob", "interstitial show") && logged("FacebookAds", "loaded"));
		assertEquals(2, logCount("AdMob", "interstitial loadAd"));
		ShadowLog.clear();
		// Once Facebook's ad is loaded it must be shown instead, followed by one new Facebook load
		// and another AdMob request.
		GemsKingdom.showAdFull();
		ShadowLooper.idleMainLooper();
		assertTrue(logged("FacebookAds", "show"));
		assertFalse(logged("AdMob", "interstitial show"));
		assertEquals(1, logCount("FacebookAds", "loadAd"));
		assertTrue(logged("AdMob", "interstitial loadAd"));
	}

	@Test
	public void showAdFullWithoutNetworkShowsNothing() {
		noNetwork();
		start();
		GemsKingdom.showAdFull();
		ShadowLooper.idleMainLooper();
		assertFalse(logged("AdMob", "interstitial show") || logged("FacebookAds", "show"));
		// 1000 is AdError.NETWORK_ERROR_CODE, the code Facebook's load reports without a network.
		assertTrue(logged("GemsKingdom", "Ad Error1000"));
	}

	@Test
	public void checkNetWorkFollowsTheNetwork() {
		start();
		// checkNetWork is expected to read the active network on each call, so clearing it flips
		// the result.
		assertTrue(GemsKingdom.checkNetWork());
		noNetwork();
		assertFalse(GemsKingdom.checkNetWork());
	}

	@Test
	public void rateAppOpensStorePage() {
		start();
		GemsKingdom.rateApp();
		// rateApp is expected to open the store page of the game's own package.
		assertEquals("market://details?id=com.selberix.MagicGemsMatch", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void showLeaderboardWithoutPlayServicesAlerts() {
		start();
		// Play services is not installed in this test, so an alert with that message is expected.
		GemsKingdom.showLeaderboard();
		assertEquals(activity.getString(R.string.fail_no_google_play_services),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void displayAlertShowsMessageWithOk() {
		start();
		GemsKingdom.displayAlert("Level complete");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Level complete", shadowOf(dialog).getMessage().toString());
		// The dialog's single button is the neutral one, labelled OK.
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
	}
}
