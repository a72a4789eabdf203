/*
 * Manages one process-wide Facebook interstitial ad through static state. Callers must supply the
 * activity and placement ID before init, which starts the first load once. The listener reloads
 * the ad after each dismissal, and after errors while retries remain. Showing and the loaded check
 * only report or display an ad that has finished loading.
 */
package com.bravizo.facebookads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class AdNetwork {
    private static InterstitialAd interstitialAd;
    private static String PlacementID;
    private static Activity mActivity = null;
    private static boolean isInited = false;
    /**
     * Retry budget shared across every load; with the start value of 3 and the >= 0 check, errors
     * trigger reloads at 3, 2, 1 and 0, so four retries in total.
     */
    private static int retryLoads = 3;

    public static void setActivity(Activity act) {
        mActivity = act;
    }

    public static void setPlacementId(String id) {
        PlacementID = id;
    }

    public static void addTestDevice(String hashid) {
        AdSettings.addTestDevice(hashid);
    }


    public static void loadInterstitialAd(){
        // Silently does nothing until both setActivity and setPlacementId have supplied values.
        if(mActivity == null || TextUtils.isEmpty(PlacementID)){
            return;
        }

        // The previous ad is destroyed before a new one replaces it, so only one instance is held
        // at a time.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }

        interstitialAd = new InterstitialAd(mActivity, PlacementID);
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Preload the next interstitial once the current one is closed
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if(retryLoads >= 0) {
                    interstitialAd.loadAd();
                    retryLoads = retryLoads - 1;
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        };

        interstitialAd.setAdListener(interstitialAdListener);
        interstitialAd.loadAd();
    }

    public static void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }


    public static void DebugLog(String log) {
        Log.d("Unity", log);
    }

    public static boolean isAdLoaded() {
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }


    public static void init(){
        // isInited becomes true only after a load with valid setup, so an early call made before
        // setup can be repeated later.
        if(isInited || mActivity == null || TextUtils.isEmpty(PlacementID)){
            return;
        }

        loadInterstitialAd();
        isInited = true;
    }

}
