/*
 * Shared setup for the GemsKingdom tests. It starts one server per test class and resets
 * GemsKingdom's statics and cp.server before each test; start() runs the full launch. The static
 * helpers also serve tests in other packages. They write private statics by reflection, install
 * Play services and an account through Robolectric shadows, poll with waitFor and query ShadowLog.
 */
package com.selberix.MagicGemsMatch;

import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.zaldeto.crosspromotion.LogEx;

import cpserver.CPServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

// Starts GemsKingdom as Android does, against the cross-promotion server stand-in's sample data
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected static CPServer server;
	protected ActivityController<GemsKingdom> controller;
	protected GemsKingdom activity;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new CPServer(new File("stubs/cpserver"), 0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	// A new process: GemsKingdom's static state as it is before the first start
	@Before
	public void resetGame() throws Exception {
		// Points the game back at the shared server, undoing tests that set cp.server to a failing
		// one.
		System.setProperty("cp.server", server.getUrl());
		setStatic(GemsKingdom.class, "mGoogleApiClient", null);
		for (String flag : new String[] { "mAutoStartSignInFlow", "mUserInitiativeClicked", "mResolvingConnectionFailure", "winIsPop" }) {
			setStatic(GemsKingdom.class, flag, false);
		}
	}

	protected GemsKingdom start() {
		// setup() runs create, start, postCreate, resume and visible. Calling start() twice in one
		// test builds a new activity and replaces both fields.
		controller = Robolectric.buildActivity(GemsKingdom.class).setup();
		activity = controller.get();
		// Turned on only after setup, so LogEx.d lines written during the launch print only if
		// debug was already on.
		LogEx.setDebug(true);
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/**
	 * Writes a static field even when it is private. A missing field or a static final one makes
	 * this throw.
	 */
	public static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field field = c.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	public static void installPlayServices() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.google.android.gms";
		// Makes the package manager report Play services as installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	public static void addGoogleAccount() {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("player@gmail.com", "com.google"));
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 400 times with 50 ms sleeps, about 20 seconds, idling the main looper each
		// round so posted results run. It fails if the condition still does not hold.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	public static long logCount(String tag, String text) {
		// Matches by substring, so logCount(tag, "loadAd") also counts "loadAd 123_456".
		return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
	}

	public static boolean logged(String tag, String text) {
		return logCount(tag, text) > 0;
	}

	// The root views of the windows, oldest first
	public static View[] windows() {
		String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
		View[] views = new View[names.length];
		for (int i = 0; i < names.length; i++) {
			views[i] = WindowManagerGlobal.getInstance().getRootView(names[i]);
		}
		return views;
	}
}
