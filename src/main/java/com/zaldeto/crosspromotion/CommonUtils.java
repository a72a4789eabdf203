package com.zaldeto.crosspromotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class CommonUtils {
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel. For example, 33 dip at density
		// 1.5 is 49.5, which becomes 50.
		return (int) (dipValue * scale + 0.5f);
	}

	// Scales a size given on the design screen (540x888) to the real screen
	public static int transformValue(int value, int designSize, int screenSize) {
		// Multiplying before dividing keeps integer precision. For example, 210 on a 540 design
		// with a 1080 screen gives 420.
		return value * screenSize / designSize;
	}

	// Returns the bitmap of an asset, or null when it is missing
	public static Bitmap getBitmapFromAsset(Context context, String path) {
		try {
			InputStream is = context.getAssets().open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
