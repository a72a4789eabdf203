/*
 * Robolectric tests of the cross-promotion as GemsKingdom drives it, against a local server whose
 * base URL the cp.server property carries. The tests wait for data loads by polling and open the
 * pop window and exit alert through GemsKingdom's static calls. They then inspect the newest
 * window's views, plus what a click starts and reports to the server. Failure cases point
 * cp.server at a closed port or at a second server that serves bad JSON.
 */
package com.selberix.MagicGemsMatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.zaldeto.crosspromotion.CPManager;
import com.zaldeto.crosspromotion.ZYCrossPromotion;

import cpserver.CPServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

public class CrossPromotionTest extends GameTestBase {
	/**
	 * Links the sample data is expected to carry for the exit promotion and the pop promotion.
	 */
	private static final String EXIT_LINK = "market://details?id=com.zaldeto.jewels";
	private static final String POP_LINK = "market://details?id=com.zaldeto.puzzle";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Windows are listed oldest first, so the last one is the window just shown; an empty list
	 * makes this throw.
	 */
	private static View lastWindow() {
		View[] windows = windows();
		return windows[windows.length - 1];
	}

	private ViewGroup showExit() throws Exception {
		// Reads ZYCrossPromotion's private manager by reflection, so the test can wait until the
		// exit data is loaded before opening the alert.
		Field field = ZYCrossPromotion.class.getDeclaredField("mCPManager");
		field.setAccessible(true);
		waitFor(((CPManager) field.get(null))::isExitCPLoaded);
		GemsKingdom.exitAlert();
		// Runs anything exitAlert posted to the main thread before the new window is read.
		ShadowLooper.idleMainLooper();
		return (ViewGroup) lastWindow();
	}

	private static View exitButton(ViewGroup exit, int tag) {
		// Expects the exit window's second child to be a row of holders, each holding its button
		// first. The tests use tag 1 as cancel and tag 2 as more games.
		return ((ViewGroup) ((LinearLayout) exit.getChildAt(1)).getChildAt(tag)).getChildAt(0);
	}

	private void assertClickOpensAndReports(View promo, String link) throws Exception {
		promo.performClick();
		// The click must start an activity whose data is the link. After that the server must
		// receive a click report with key=link; waitFor allows for the report arriving after the
		// click returns.
		assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());
		waitFor(() -> server.clicks.contains("key=" + link));
	}

	@Test
	public void popWindowShownOnceAfterItsDataAndImage() throws Exception {
		start();
		// Showing before the pop data and image have loaded would open nothing, so the test waits
		// for the flag first.
		waitFor(ZYCrossPromotion::isPopWindowDataLoaded);
		int before = windows().length;
		// Two calls add only one window, because a loaded pop window shows once.
		GemsKingdom.showPopWindow();
		GemsKingdom.showPopWindow();
		assertEquals(before + 1, windows().length);
		// The pop window's first child is the clickable promo.
		assertClickOpensAndReports(((ViewGroup) lastWindow()).getChildAt(0), POP_LINK);
	}

	@Test
	public void popWindowPlacedAtSetPosition() throws Exception {
		start();
		// A separate manager, so this test's listener and position stay apart from the game's own
		// manager.
		CPManager manager = new CPManager(activity);
		boolean[] loaded = { false };
		manager.setOnPopWindowRequestListener(new CPManager.OnRequestListener() {
			public void OnLoaded() {
				loaded[0] = true;
			}

			public void OnFailLoaded() {
			}

			public void OnClosed() {
			}
		});
		// Set before the request. Show is expected to use 30 and 40 as the window's x and y,
		// without scaling.
		manager.setPopWindowPosition(30, 40);
		manager.requestNewPopWindow();
		waitFor(() -> loaded[0]);
		manager.showPopWindow();
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) lastWindow().getLayoutParams();
		assertEquals(30, lp.x);
		assertEquals(40, lp.y);
	}

	@Test
	public void exitAlertShowsPromoForOrientationAndAgainCloses() throws Exception {
		start();
		int before = windows().length;
		ViewGroup exit = showExit();
		ImageView promo = (ImageView) exit.getChildAt(2);
		// Portrait configuration: a bitmap height of 88 shows the portrait image was chosen, while
		// the landscape test expects 54.
		assertEquals(88, ((BitmapDrawable) promo.getDrawable()).getBitmap().getHeight());
		// The first child's width scales 210 from the 540-wide design, using integer division. For
		// example, a 1080-wide window gives 210 * 1080 / 540 = 420.
		assertEquals(210 * exit.getWidth() / 540, exit.getChildAt(0).getLayoutParams().width);
		// A second exitAlert while the alert is shown closes it. The window is hidden and removed,
		// so the count returns to what it was before.
		GemsKingdom.exitAlert();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, exit.getVisibility());
		assertEquals(before, windows().length);
		// The click is tried after closing, and the promo view must still open the link and report
		// it.
		assertClickOpensAndReports(promo, EXIT_LINK);
	}

	/**
	 * The land qualifier gives a landscape configuration, so the promo should be the landscape
	 * image.
	 */
	@Test
	@Config(qualifiers = "land")
	public void exitPromoInLandscapeIsTheLandscapeImage() throws Exception {
		start();
		ImageView promo = (ImageView) showExit().getChildAt(2);
		assertEquals(54, ((BitmapDrawable) promo.getDrawable()).getBitmap().getHeight());
	}

	@Test
	public void exitCancelClosesAndMoreOpensMoreGamesPage() throws Exception {
		start();
		ViewGroup exit = showExit();
		// Cancel hides the window, and the exit listener's OnClosed writes the closed log line.
		exitButton(exit, 1).performClick();
		assertEquals(View.GONE, exit.getVisibility());
		assertTrue(logged("ZYCrossPromotion", "Exit CP closed"));
		// The alert can be opened again after a cancel.
		exit = showExit();
		exitButton(exit, 2).performClick();
		assertEquals(View.GONE, exit.getVisibility());
		// More games opens a new window whose first child holds a WebView at index 1. It must load
		// the more page for this package.
		WebView web = (WebView) ((ViewGroup) ((ViewGroup) lastWindow()).getChildAt(0)).getChildAt(1);
		assertEquals(server.getUrl() + "/more/com.selberix.MagicGemsMatch.html", shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * Shared check for failed loads. Both failure log lines must appear and no pop window may
	 * open. The exit alert is then expected to fall back to a banner AdView as child 2.
	 */
	private void assertNothingLoaded() throws Exception {
		start();
		waitFor(() -> logged("ZYCrossPromotion", "Exit CP not loaded") && logged("ZYCrossPromotion", "PopWindow not loaded"));
		assertFalse(ZYCrossPromotion.isPopWindowDataLoaded());
		int before = windows().length;
		GemsKingdom.showPopWindow();
		assertEquals(before, windows().length);
		GemsKingdom.exitAlert();
		ShadowLooper.idleMainLooper();
		assertTrue(((ViewGroup) lastWindow()).getChildAt(2) instanceof AdView);
	}

	@Test
	public void unreachableServerLoadsNothingAndExitShowsBanner() throws Exception {
		// Nothing is expected to listen on port 1, so each request fails; resetGame points
		// cp.server back before the next test.
		System.setProperty("cp.server", "http://127.0.0.1:1");
		assertNothingLoaded();
		assertTrue(logged("CPManager", "Data fails"));
	}

	private void assertNothingLoadedFrom(String json) throws Exception {
		for (String kind : new String[] { "exit", "pop" }) {
			// Both files get the same content, so the exit and pop requests fail alike.
			File file = new File(folder.getRoot(), kind + "/com.selberix.MagicGemsMatch.json");
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), json);
		}
		CPServer bad = new CPServer(folder.getRoot(), 0);
		System.setProperty("cp.server", bad.getUrl());
		assertNothingLoaded();
		bad.stop();
	}

	@Test
	public void badJsonLoadsNothing() throws Exception {
		// Malformed JSON must fail to parse, and the test expects a Gson message in the CPManager
		// log.
		assertNothingLoadedFrom("{\"link\": [bad");
		assertTrue(logged("CPManager", "Gson"));
	}

	@Test
	public void dataWithoutImageLoadsNothing() throws Exception {
		// Valid JSON with a link but no image URL must still count as not loaded.
		assertNothingLoadedFrom("{\"link\": \"" + EXIT_LINK + "\"}");
	}
}
