/*
 * Hosts the cocos2d-x game as an Android activity and bridges it to banner and interstitial ads,
 * Google Play Games sign-in and leaderboards, and cross-promotion pop-ups. onCreate stores the
 * activity in the static mContext, which most static methods dereference, so those must run only
 * after onCreate. Ad unit IDs are picked at random once and then pinned in SharedPreferences, so
 * later launches reuse the first pick. Sign-in is steered by three static flags: a user-requested
 * attempt, an auto-start mode that is persisted after the first successful connection, and a guard
 * that blocks a second resolution while one is in progress. Many static entry points post their
 * work with runOnUiThread so they can be called from any thread.
 */
package com.selberix.MagicGemsMatch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.IxleLio.JNICommon.GameServicesHelper;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.zaldeto.crosspromotion.LogEx;
import com.zaldeto.crosspromotion.ZYCrossPromotion;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GemsKingdom extends Cocos2dxActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
	private static String TAG = "GemsKingdom";
	static {
		// Loads the native game library once, when the class initializes, so it is present before
		// any activity method runs.
		System.loadLibrary ("cocos2dcpp");
	}
    /**
     * Request code that onActivityResult matches to recognise the return from the sign-in
     * resolution launched in onConnectionFailed.
     */
    private static final int RC_SIGN_IN = 9001;
    static boolean blADLoaded = false;
    /**
     * Set in onCreate; the static helpers reach resources, preferences and the UI thread through
     * it, so calling them before onCreate throws a NullPointerException.
     */
    static FragmentActivity mContext;
	/**
	 * Candidate pools for banner and interstitial unit IDs; only one entry of each is ever used
	 * per install.
	 */
	private static Vector<String> AD_UNIT_IDList = new Vector<String> ();
	private static Vector<String> AD_UNIT_INTERSTITIAL_IDList = new Vector<String> ();
    static {
		AD_UNIT_IDList.add ("ca-app-pub-0000000000000000/0000000001");
		AD_UNIT_IDList.add ("ca-app-pub-0000000000000000/0000000002");
		AD_UNIT_IDList.add ("ca-app-pub-0000000000000000/0000000003");
		AD_UNIT_IDList.add ("ca-app-pub-0000000000000000/0000000004");
		AD_UNIT_IDList.add ("ca-app-pub-0000000000000000/0000000005");

		AD_UNIT_INTERSTITIAL_IDList.add ("ca-app-pub-0000000000000000/0000000011");
		AD_UNIT_INTERSTITIAL_IDList.add ("ca-app-pub-0000000000000000/0000000012");
		AD_UNIT_INTERSTITIAL_IDList.add ("ca-app-pub-0000000000000000/0000000013");
		AD_UNIT_INTERSTITIAL_IDList.add ("ca-app-pub-0000000000000000/0000000014");
		AD_UNIT_INTERSTITIAL_IDList.add ("ca-app-pub-0000000000000000/0000000015");

	}
	private static String getOneInterstitialID (){
		// nextInt(size) yields an index from 0 to size-1, so 0 to 4 for five entries; the pick
		// only matters on the first launch, because getSaveData returns any value already stored.
		String randomID = AD_UNIT_INTERSTITIAL_IDList.elementAt (new Random ().nextInt (AD_UNIT_INTERSTITIAL_IDList.size ()));
		return getSaveData ("UNIT_INTERSTITIAL",randomID);
	}
	private static String getOneBannerID (){
		String randomID = AD_UNIT_IDList.elementAt (new Random ().nextInt (AD_UNIT_IDList.size ()));
		return getSaveData ("UNIT_ID",randomID);
	}
	// Returns the stored value for the key, storing the given one first if none is saved
	private static String getSaveData (String k,String v){
		SharedPreferences sp = mContext.getSharedPreferences ( "MobData", MODE_PRIVATE);
		String saveid = sp.getString (k, "");
		// An absent key reads back as the "" default, so it is treated the same as an empty saved
		// value; commit writes synchronously, so the pick is on disk before it is returned.
		if (TextUtils.isEmpty (saveid)){
			SharedPreferences.Editor e = sp.edit ();
			e.putString (k, v);
			e.commit ();
			saveid = v;
		}
		return saveid;
	}

	static AdView adView;
	static InterstitialAd interstitial;

    private static final boolean TEST_MODE = false;
    private static final boolean GAMECENTER = true;
	/**
	 * Bound to the looper of the thread that initializes this class; exitAlert posts its work to
	 * it.
	 */
	private static Handler mHandler = new Handler();

	/**
	 * mResolvingConnectionFailure blocks re-entry while a resolution activity is open,
	 * mUserInitiativeClicked marks an attempt the user asked for, and mAutoStartSignInFlow makes
	 * onStart and onStop connect and disconnect automatically.
	 */
	private static boolean mResolvingConnectionFailure = false;
	private static boolean mUserInitiativeClicked = false;
	private static boolean mAutoStartSignInFlow = false;
	/**
	 * Stays null when Play Services were unavailable in onCreate, which is why the sign-in helpers
	 * test it before use.
	 */
	private static GoogleApiClient mGoogleApiClient;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Both ad setups must follow the mContext assignment, because choosing an unit ID reads
		// SharedPreferences through mContext.
		setBanner();
		preloadAdFull();

	    GoogleApiAvailability api = GoogleApiAvailability.getInstance();
		if (api.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
			mGoogleApiClient = new GoogleApiClient.Builder(this)
			        .addConnectionCallbacks(this)
			        .addOnConnectionFailedListener(this)
					.addApi(Plus.API)
                    .addScope(Plus.SCOPE_PLUS_LOGIN)
					.addApi(Games.API)
					.addScope(Games.SCOPE_GAMES).build();
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The context has to be set before init, and init before the two requests, which prefetch
		// the exit and pop-up content later shown by exitAlert and showPopWindow.
		LogEx.setDebug(BuildConfig.DEBUG);
        ZYCrossPromotion.setCurrentContext(this);
        ZYCrossPromotion.init();
        ZYCrossPromotion.requestExitCP();
        ZYCrossPromotion.requestNewPopWindow();

	}

	/**
	 * On the first call after install it shows the link dialog; on later calls it starts sign-in
	 * only if an earlier connection succeeded, since onConnected persists AutoStartSignInFlow.
	 */
	public static void popLinkGoogleGameServices() {
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS) {
			SharedPreferences sp = mContext.getSharedPreferences("GoogleGamesConfig", MODE_PRIVATE);
			mAutoStartSignInFlow = sp.getBoolean("AutoStartSignInFlow", false);
			// A missing key defaults to true, so a fresh install counts as the first run.
			if (sp.getBoolean("isFirstInstall", true)) {
				MyDialogFragment dialogFragment = new MyDialogFragment();
				dialogFragment.setOnDialogFragmentClickListener(new MyDialogFragment.DialogFragmentClickListener() {
					@Override
					public void doPositiveClick() {
						mUserInitiativeClicked = true;
						signInGooglePlay();
					}

					@Override
					public void doNegativeClick() {

					}
				});
				dialogFragment.show(mContext.getSupportFragmentManager(), "dialog");
			}
			else if (mAutoStartSignInFlow) {
	        	gameServicesSignIn();
	        }

			// Written after either branch, so the dialog appears at most once even when the user
			// cancels it.
			sp.edit().putBoolean("isFirstInstall", false).commit();
		}
    }

	/**
	 * Adds 0.5 before truncating to round to the nearest pixel; for example, 50dp at density 1.5
	 * gives 75.5, which becomes 75.
	 */
	public static  int dip2px (Context context,float dipValue){
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * The flag is set only once the pop window is actually shown, so a call made before its data
	 * loads can be retried, while a shown window is never shown again in this process.
	 */
	private static boolean winIsPop = false;
	public static void showPopWindow (){
		if (winIsPop == false){
			mContext.runOnUiThread (new Runnable (){
				public void run (){
					if(ZYCrossPromotion.isPopWindowDataLoaded()) {
						winIsPop = true;
						ZYCrossPromotion.showPopWindow();
					}
				}
			});
		}
	}
	/**
	 * The top margin is the screen height minus 50dp, the height of a standard banner; on a 1920
	 * px screen at density 3.0 that is 1920 - 150 = 1770, so the banner sits on the bottom edge.
	 */
	public void setBanner (){
		adView = new AdView (this);
		adView.setAdUnitId (getOneBannerID ());
		adView.setAdSize (AdSize.BANNER);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int h = dm.heightPixels;

		adView.loadAd (new AdRequest.Builder().build());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams (
		        FrameLayout.LayoutParams.WRAP_CONTENT,
		        FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin =h - GemsKingdom.dip2px (this,50);
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		addContentView (adView,lp);

	}

	public static String getStr (int id){
		return mContext.getResources ().getString (id);
	}

	/**
	 * Connects automatically only after a previous successful connection has set the flag, so a
	 * first launch never opens sign-in by itself.
	 */
	@Override
	protected void onStart (){
		super.onStart ();
		if (mAutoStartSignInFlow && mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}
	}
	@Override
	public void onPause (){
		adView.pause ();
		super.onPause();
	}
	@Override
	public void onResume (){
		super.onResume();
		adView.resume ();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onDestroy (){
		adView.destroy ();
		MobclickAgent.onPause(this);
		super.onDestroy();
	}

	@Override
	protected void onStop (){
		if (mAutoStartSignInFlow && mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
        }
		super.onStop ();
	}


	/**
	 * The AdMob interstitial begins loading at once; the Facebook interstitial is only created
	 * here, and its first load is requested by showAdFull.
	 */
	public void preloadAdFull (){
		interstitial = new InterstitialAd (this);
		interstitial.setAdUnitId (getOneInterstitialID ());
		interstitial.loadAd (new AdRequest.Builder().build ());
		mFacebookIntAd = new com.facebook.ads.InterstitialAd(this, mFacebookIntAdId);
		mFacebookIntAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {
            }

			@Override
			public void onInterstitialDismissed(Ad ad) {
				// Requests the next Facebook ad as soon as one is dismissed, so it can be ready
				// for the next showAdFull.
				mFacebookIntAd.loadAd();
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				Log.d(TAG, "Ad Error" + adError.getErrorCode() + " " + adError.getErrorMessage());
			}

			@Override
			public void onAdLoaded(Ad ad) {
			}

			@Override
			public void onAdClicked(Ad ad) {}
		});
	}


	static com.facebook.ads.InterstitialAd mFacebookIntAd;
	static String mFacebookIntAdId = "000000000000000_000000000000000";
	/**
	 * Returns true at once, before anything is shown, because the work is posted to the UI thread;
	 * it prefers a loaded Facebook ad and falls back to a loaded AdMob ad.
	 */
	public static boolean showAdFull (){
		mContext.runOnUiThread (new Runnable(){
			public void run (){
				if(mFacebookIntAd.isAdLoaded()){
					mFacebookIntAd.show();
				} else {
					// Any exception from the load request is swallowed, so the AdMob fallback
					// still runs.
					try {
						mFacebookIntAd.loadAd();
					} catch (Exception e){}
					if (interstitial.isLoaded()){
						interstitial.show();
					}
				}
				// A fresh AdMob load is requested on every call, whether or not that ad was shown.
				interstitial.loadAd(new AdRequest.Builder().build ());
			}
		});
		return true;
	}


	/**
	 * Returns false when there is no context or no active network, and otherwise reports whether
	 * the active network is available.
	 */
	public static boolean checkNetWork(){
		if( mContext != null){
			ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService (Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

			if (mNetworkInfo != null)
				return mNetworkInfo.isAvailable();
		}

		return false;
	}

	public static void rateApp (){
		try {
			String appName = mContext.getPackageName();
			// The market scheme opens the store page for this package; with no app to handle it,
			// only a console message is printed.
			String url = "market://details?id=" + appName;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			System.out.println("Not this APP");
		}
	}

	public static boolean isSignedInM (){
		return ((mGoogleApiClient != null) && mGoogleApiClient.isConnected());
	}

	public static void signInGooglePlay(){
		// Skips connect while a connection is already pending or made; the outcome arrives later
		// in onConnected or onConnectionFailed.
		if (mGoogleApiClient != null && !mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
			mGoogleApiClient.connect();
		}
	}

	public static void signOutGooglePlay(){
		if (mGoogleApiClient != null && (mGoogleApiClient.isConnecting() || mGoogleApiClient.isConnected())) {
			mGoogleApiClient.disconnect();
		}
	}

	public static GoogleApiClient getCustomApiClient() {
		return mGoogleApiClient;
	}

	public static void gameServicesSignIn(){
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				if (!isSignedInM()){
					signInGooglePlay();
				}
			}
		});
	}

	public static void gameServicesSignOut(){
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				if (isSignedInM()){
					signOutGooglePlay();
				}
			}
		});
	}

	public static void submitScore(int score) {
		// Widened to long for the leaderboard API; a score is silently dropped when the client is
		// not connected.
		final long lScore = score;
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				if (isSignedInM()){
					String leaderboardID = getStr(R.string.leaderboard_top_score);
					Games.Leaderboards.submitScore(mGoogleApiClient,leaderboardID,lScore);
				}
			}
		});
	}

	/**
	 * Builds and shows a dialog directly, so it has to run on the UI thread; the caller in this
	 * class posts it there.
	 */
	public static void displayAlert(String msg) {
		AlertDialog.Builder bld = new AlertDialog.Builder(mContext);
		bld.setMessage(msg);
		bld.setNeutralButton( getStr(android.R.string.ok), null);
		bld.create().show();
	}

	public static void showLeaderboard() {
		// Without Play Services it shows an alert; when not signed in it starts a user-marked
		// sign-in, so the player has to open the leaderboard again once connected.
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext) != ConnectionResult.SUCCESS) {
			mContext.runOnUiThread(new Runnable() {
				public void run() {
					displayAlert( getStr( R.string.fail_no_google_play_services ));
				}
			});
		} else {
			mContext.runOnUiThread(new Runnable() {
				public void run() {
					if (isSignedInM())
					{
						String leaderboardID = getStr(R.string.leaderboard_top_score);
						// Request code 10002 matches no case in onActivityResult, so that result
						// is only passed to the superclass.
						mContext.startActivityForResult(
								Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,leaderboardID),
								10002);
					}
					else
					{
						mUserInitiativeClicked = true; // 主动点击
						gameServicesSignIn();
					}
				}
			});
		}
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Asks for 5-6-5 RGB with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}
	public static void exitAlert (){
		mHandler.post (new Runnable (){
			public void run (){
				// The exit prompt is shown only when ZYCrossPromotion.onBackPressed returns false.
				if(!ZYCrossPromotion.onBackPressed())
					ZYCrossPromotion.showExitCP();
			}
		});
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	    // Tries to resolve only failures from a user-requested or auto-start attempt, and clears
	    // both flags first, so a repeated failure does not open the resolution UI again.
	    if (mResolvingConnectionFailure) {
	        return;
	    }
	    if (mUserInitiativeClicked || mAutoStartSignInFlow) {
	        mAutoStartSignInFlow = false;
	        mUserInitiativeClicked = false;

	        mResolvingConnectionFailure = true;

	        if (!BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient,
	                connectionResult, RC_SIGN_IN,
	                getString(R.string.signin_other_error))) {
	            // resolveConnectionFailure returned false, so no resolution is in progress and the
	            // guard is lifted for later attempts.
	            mResolvingConnectionFailure = false;
	        }
	    }
	}

	@Override
	public void onConnected(Bundle connectionHint) {

		// Turns on auto-start for this run and persists it, so onStart and
		// popLinkGoogleGameServices reconnect on later launches; the native total score is
		// submitted right away.
		mAutoStartSignInFlow = true;

        submitScore(GameServicesHelper.getUserTotalScore());

        SharedPreferences sp = mContext.getSharedPreferences("GoogleGamesConfig", MODE_PRIVATE);
        sp.edit().putBoolean("AutoStartSignInFlow", true).commit();
	}

	@Override
	public void onConnectionSuspended(int cause) {
	    // Reconnects after a suspension only in auto-start mode.
	    if (mAutoStartSignInFlow && mGoogleApiClient != null) {
	        mGoogleApiClient.connect();
	    }
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
	        Intent intent) {
	    super.onActivityResult(requestCode, responseCode, intent);
	    switch (requestCode) {
	        case RC_SIGN_IN:
	            // Clears both flags whatever the result; RESULT_OK retries the connection, and any
	            // other code shows an error dialog.
	            mUserInitiativeClicked = false;
	            mResolvingConnectionFailure = false;
	            if (responseCode == RESULT_OK) {
	                mGoogleApiClient.connect();
	            } else {
	                BaseGameUtils.showActivityResultError(this,requestCode,responseCode, R.string.signin_other_error);
	            }
	            break;
	    }
	}

	/**
	 * Confirmation dialog whose buttons forward to a listener set before show; with no listener,
	 * either button just closes the dialog.
	 */
	public static class MyDialogFragment extends DialogFragment {

	    DialogFragmentClickListener mDialogFragmentClickListener;

	    public void setOnDialogFragmentClickListener(DialogFragmentClickListener dialogFragmentClickListener) {
	        mDialogFragmentClickListener = dialogFragmentClickListener;
	    }

	    public static MyDialogFragment newInstance() {
		    return new MyDialogFragment();
	    }

	    @Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
		    AlertDialog.Builder linkDialog  = new AlertDialog.Builder(getActivity());
	        linkDialog.setTitle("Google Game Services");
	        linkDialog.setMessage("Link Google Play leadboard?");
		    linkDialog.setPositiveButton(android.R.string.ok,
			    new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				    if(mDialogFragmentClickListener != null){
				        mDialogFragmentClickListener.doPositiveClick();
				    }
				}
			    }
		    );
		    linkDialog.setNegativeButton(android.R.string.cancel,
			    new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
	                if(mDialogFragmentClickListener != null){
                        mDialogFragmentClickListener.doNegativeClick();
                    }
				}
			    }
		    );
		    return linkDialog.create();
		}

        public interface DialogFragmentClickListener {
            public void doPositiveClick();
            public void doNegativeClick();
        }
	}

}
