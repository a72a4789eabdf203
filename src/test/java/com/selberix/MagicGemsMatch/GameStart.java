/*
 * Not a check but a printed run: GemsKingdom starts against a local server serving the sample data
 * folder, with debug logging on and Log lines sent to standard output. The run then opens the pop
 * window and the exit alert. Finally it prints every window's view tree with each view's size and
 * tag.
 */
package com.selberix.MagicGemsMatch;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.zaldeto.crosspromotion.LogEx;

import cpserver.CPServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

// The start: GemsKingdom on Robolectric as Android starts it, against the cross-promotion
// server stand-in with its sample data; prints the Log lines and the views in its windows.
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	@Test
	public void start() throws Exception {
		CPServer server = new CPServer(new File("stubs/cpserver"), 0);
		System.setProperty("cp.server", server.getUrl());
		System.setProperty("game.totalScore", "1200");
		ShadowLog.stream = System.out;
		ActivityController<GemsKingdom> controller = Robolectric.buildActivity(GemsKingdom.class).create();
		// Turned on between create and start, so the LogEx.d lines from start onward print.
		LogEx.setDebug(true);
		controller.start().resume().visible();
		// Thirty rounds of idling with 100 ms sleeps, about three seconds, let server replies
		// reach the main looper before the windows are opened.
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		GemsKingdom.showPopWindow();
		GemsKingdom.exitAlert();
		ShadowLooper.idleMainLooper();
		for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
			System.out.println("window " + name);
			print(WindowManagerGlobal.getInstance().getRootView(name), "  ");
		}
		controller.pause().stop().destroy();
		server.stop();
	}

	private static void print(View view, String indent) {
		// Prints the class name and size, plus the tag when one is set; children are indented two
		// more spaces.
		System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight()
				+ (view.getTag() != null ? " tag=" + view.getTag() : ""));
		// The condition ends the loop at once for a view that is not a ViewGroup.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
