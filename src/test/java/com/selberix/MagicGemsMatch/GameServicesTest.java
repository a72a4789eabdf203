/*
 * Robolectric tests of GemsKingdom's Google Play Games sign-in. Each test installs Play services
 * and sets the total score through the game.totalScore property; most also add a Google account.
 * They then drive the link dialog, sign-in, score submission and leaderboard through GemsKingdom's
 * static calls. Results are read from log lines, shared preferences, dialogs and activities
 * started for result. Tests without an account exercise the failed sign-in, whose resolution uses
 * request code 9001.
 */
package com.selberix.MagicGemsMatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

public class GameServicesTest extends GameTestBase {
	/**
	 * Leaderboard id that submitted scores and the shown board are expected to carry.
	 */
	private static final String LEADERBOARD = "CgkIleaderboardTopScore";

	@Before
	public void playServices() {
		installPlayServices();
		// Total score the link flow is expected to submit, here 4321.
		System.setProperty("game.totalScore", "4321");
	}

	private void clickLinkDialog(int button) {
		// Opens the link dialog and lets it show, then clicks the given button. The idle after the
		// click lets the sign-in the button starts finish.
		GemsKingdom.popLinkGoogleGameServices();
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void firstInstallLinkDialogOkSignsInAndSubmitsTotalScore() {
		addGoogleAccount();
		start();
		clickLinkDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(GemsKingdom.isSignedInM());
		assertTrue(logged("Games", "submitScore " + LEADERBOARD + " 4321"));
		// OK is expected to store AutoStartSignInFlow, the flag that lets later launches sign in
		// without the dialog.
		assertTrue(activity.getSharedPreferences("GoogleGamesConfig", Context.MODE_PRIVATE).getBoolean("AutoStartSignInFlow", false));
		// Stopping the activity is expected to disconnect the client.
		controller.pause().stop();
		assertFalse(GemsKingdom.isSignedInM());
	}

	@Test
	public void firstInstallLinkDialogCancelDoesNotSignIn() {
		addGoogleAccount();
		start();
		clickLinkDialog(AlertDialog.BUTTON_NEGATIVE);
		// Cancel must not even start a connection.
		assertFalse(logged("GoogleApiClient", "connect"));
	}

	@Test
	public void laterLaunchSignsInByItselfAndStartStopFollow() throws Exception {
		addGoogleAccount();
		start();
		clickLinkDialog(AlertDialog.BUTTON_POSITIVE);
		// Resets the statics as a new process would, while the shared preferences written by the
		// first launch stay.
		resetGame();
		// Forgets the first launch's dialog, so assertNull sees only dialogs from the second
		// launch.
		ShadowAlertDialog.reset();
		start();
		GemsKingdom.popLinkGoogleGameServices();
		ShadowLooper.idleMainLooper();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(GemsKingdom.isSignedInM());
		controller.pause().stop();
		assertFalse(GemsKingdom.isSignedInM());
		// Starting again must reconnect with no call from the game.
		controller.start();
		ShadowLooper.idleMainLooper();
		assertTrue(GemsKingdom.isSignedInM());
	}

	@Test
	public void signInAndOutFollowTheClient() {
		addGoogleAccount();
		start();
		// A launch without the link stays signed out until sign-in is asked for.
		assertFalse(GemsKingdom.isSignedInM());
		GemsKingdom.gameServicesSignIn();
		ShadowLooper.idleMainLooper();
		assertTrue(GemsKingdom.isSignedInM());
		GemsKingdom.gameServicesSignOut();
		assertFalse(GemsKingdom.isSignedInM());
	}

	@Test
	public void submitScoreOnlyWhileSignedIn() {
		addGoogleAccount();
		start();
		// Not signed in, so no score may reach the Games log.
		GemsKingdom.submitScore(700);
		assertFalse(logged("Games", "submitScore"));
		GemsKingdom.gameServicesSignIn();
		ShadowLooper.idleMainLooper();
		GemsKingdom.submitScore(700);
		assertTrue(logged("Games", "submitScore " + LEADERBOARD + " 700"));
	}

	@Test
	public void showLeaderboardSignsInThenShowsTheBoard() {
		addGoogleAccount();
		start();
		// The first call only signs in. The second, once connected, starts the leaderboard for
		// result with code 10002.
		GemsKingdom.showLeaderboard();
		ShadowLooper.idleMainLooper();
		assertTrue(GemsKingdom.isSignedInM());
		GemsKingdom.showLeaderboard();
		ShadowActivity.IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(10002, board.requestCode);
		assertEquals(LEADERBOARD, board.intent.getStringExtra("leaderboardId"));
	}

	@Test
	public void failedSignInStartsResolutionAndOkConnectsAgain() {
		start();
		GemsKingdom.showLeaderboard();
		ShadowLooper.idleMainLooper();
		// With no account the connection fails, and a resolution activity is started for result
		// with code 9001.
		assertEquals(9001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		// The account is added before the OK result, so the retried connection succeeds.
		addGoogleAccount();
		activity.onActivityResult(9001, Activity.RESULT_OK, new Intent());
		ShadowLooper.idleMainLooper();
		assertTrue(GemsKingdom.isSignedInM());
	}

	@Test
	public void failedSignInOtherResultShowsError() {
		start();
		GemsKingdom.showLeaderboard();
		ShadowLooper.idleMainLooper();
		// Clears the logs so the check below sees only what the cancelled result does.
		ShadowLog.clear();
		// A result other than OK must not reconnect; it shows the other-error message instead.
		activity.onActivityResult(9001, Activity.RESULT_CANCELED, null);
		ShadowLooper.idleMainLooper();
		assertFalse(logged("GoogleApiClient", "connect"));
		assertEquals(activity.getString(R.string.signin_other_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
