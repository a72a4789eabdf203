// Stand-in for Google Play Games: Leaderboards keeps the best score each leaderboard was sent.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;

public final class Games {
	public static final String API = "Games.API";
	public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
	public static final Leaderboards Leaderboards = new Leaderboards();

	public static class Leaderboards {
		private final HashMap<String, Long> mBestScores = new HashMap<String, Long>();

		/**
		 * Ignores the client and keeps the best score in memory only, unlike Play Games, which
		 * sends it to the server.
		 */
		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			Long best = mBestScores.get(leaderboardId);
			if (best == null || score > best) {
				mBestScores.put(leaderboardId, score);
			}
			Log.d("Games", "submitScore " + leaderboardId + " " + score + ", best " + mBestScores.get(leaderboardId));
		}

		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
		}
	}
}
