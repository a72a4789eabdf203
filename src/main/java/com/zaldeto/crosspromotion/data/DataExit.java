/*
 * One exit promotion; the transient bitmap is left out when the object is serialized.
 */
package com.zaldeto.crosspromotion.data;

import android.graphics.Bitmap;

public class DataExit {
	public String adId;
	public String link;
	public String imageUrl;
	public String landscapeImageUrl;
	public String portraitImageUrl;
	public transient Bitmap imageBitmap;
}
