package com.IxleLio.JNICommon;

/**
 * No Java body: calling it before a native library binds it throws UnsatisfiedLinkError.
 */
public class GameServicesHelper {

    // Returns the player's total score from the native game code
    public static native int getUserTotalScore();
}
