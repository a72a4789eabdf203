/*
 * Shows cross-promotion overlays on top of an Activity's window: an exit screen with three buttons
 * and an ad area, a full-screen "more games" web page, and a small clickable pop window.
 * requestExitCP and requestNewPopWindow fetch JSON through the shared static AsyncHttpClient,
 * parse it into DataExit with Gson, then download an image, and report the result through
 * onRequestDone to the matching OnRequestListener. showExitCP reads the mDataExit and bitmap that
 * requestExitCP stored, and falls back to a default banner when none arrived; showPopWindow only
 * shows something after requestNewPopWindow has built the view. The context must be an Activity,
 * because every show and hide path casts it to reach its WindowManager.
 */
package com.zaldeto.crosspromotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaldeto.crosspromotion.data.DataExit;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * Owns every overlay view it creates. rlRootExit is the one handle shared by the exit screen and
 * the more page, so only one of them can be tracked and closed at a time.
 */
public class CPManager {

	private static final String TAG = "CPManager";

	/**
	 * Static, so every CPManager instance and the static PingUrlRunnable send their requests
	 * through the same client.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	private Context mContext;
	/**
	 * The leading slash makes getResourceAsStream look the path up from the classpath root; the
	 * asset fallback strips it with substring(1), so "/com/.../ic_yes.png" becomes
	 * "com/.../ic_yes.png".
	 */
	private static final String BaseResourceRoot = "/com/zaldeto/crosspromotion/resimage/";
	private static int mBgColor = Color.parseColor("#df000000");

	/**
	 * Filled once by init with one bitmap per ButtonType and read by showExitCP when it builds the
	 * buttons.
	 */
	private HashMap<ButtonType, Bitmap> mButtonBitmap;
	private Bitmap mBitmapExitGameFlag;

	/**
	 * Non-null exactly while an overlay from showExitCP or showMorePage is attached to the window;
	 * hideExitCP and onBackPressed test it to decide whether there is anything to remove.
	 */
	private RelativeLayout rlRootExit;
	private String mDefaultBannerAdId;
	private OnRequestListener mOnExitRequestListener;
	private OnRequestListener mOnPopWindowRequestListener;
	/**
	 * Both flags are reset at the start of requestExitCP and set one by one as the JSON and then
	 * the image arrive; isExitCPLoaded needs both.
	 */
	private boolean mIsExitDataLoaded = false;
	private boolean mIsExitImageLoaded = false;
	/**
	 * Replaced by each successful parse in requestExitCP; if a later fetch fails before parsing,
	 * the previous value stays and showExitCP still uses it.
	 */
	private DataExit mDataExit;
	private Handler handler = new Handler();
	/**
	 * The array index becomes each button's tag, so the order here must match the switch in
	 * clickExitButtonEvent: 0 is Yes, 1 is Cancel, 2 is More.
	 */
	private ButtonType[] mButtonTypes = new ButtonType[] { ButtonType.Yes, ButtonType.Cancel, ButtonType.More };

	/**
	 * Read only when the pop image finishes downloading, so setPopWindowPosition must be called
	 * before that callback runs to take effect.
	 */
	private int mPopWindowX = 0;
	private int mPopWindowY = 0;
	/**
	 * Holds a built but not yet shown pop view; showPopWindow clears it after adding it, so a
	 * second call shows nothing until another request completes.
	 */
	private RelativeLayout mPopWindow;
	private WindowManager.LayoutParams mPopWindowParams;

	public interface OnRequestListener {
		void OnLoaded();

		void OnFailLoaded();
		
		void OnClosed();
	}

	/**
	 * Button and banner bitmaps are decoded synchronously here, before the constructor returns.
	 */
	public CPManager(Context context) {
		this.mContext = context;
		init();
	}

	public void setDefaultBannerAdId(String bannerId) {
		mDefaultBannerAdId = bannerId;
	}
	/**
	 * Each bitmap is looked up first as a classpath resource and, when that decode gives null, as
	 * an asset at the same path without the leading slash.
	 */
	private void init() {
		// Button bitmap
		mButtonBitmap = new HashMap<ButtonType, Bitmap>();
		// load button bitmap
		HashMap<ButtonType, String> hmImageName = new HashMap<ButtonType, String>();
		hmImageName.put(ButtonType.Yes, "ic_yes.png");
		hmImageName.put(ButtonType.Cancel, "ic_cancel.png");
		hmImageName.put(ButtonType.More, "ic_more.png");
		// Iterates every ButtonType constant, so a new constant also needs a file name in
		// hmImageName; without one, the path ends in "null".
		for (ButtonType key : ButtonType.values()) {
			String file = BaseResourceRoot + hmImageName.get(key);
			Bitmap ic = BitmapFactory.decodeStream(getClass().getResourceAsStream(file));
			if (ic == null) {
				ic = CommonUtils.getBitmapFromAsset(mContext, file.substring(1));
			}
			mButtonBitmap.put(key, ic);
		}
		// load exit game flag
		String file = BaseResourceRoot + "ic_exitgame.png";
		Bitmap ic = BitmapFactory.decodeStream(getClass().getResourceAsStream(file));
		if (ic == null) {
			ic = CommonUtils.getBitmapFromAsset(mContext, file.substring(1));
		}
		mBitmapExitGameFlag = ic;
	}

	public void showExitCP() {
		Activity act = (Activity) mContext;

		rlRootExit = new RelativeLayout(mContext);
		rlRootExit.setBackgroundColor(mBgColor);
		rlRootExit.setFocusable(true);
		rlRootExit.requestFocus();

		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Exit Game flag at top
		ImageView iv = new ImageView(mContext);
		// Ids 1 and 2 are the anchors for the BELOW and ABOVE rules that put the ad area between
		// the banner and the button row.
		iv.setId(1);
		iv.setImageBitmap(mBitmapExitGameFlag);
		iv.setScaleType(ScaleType.FIT_XY);
		int hWidth = dm.widthPixels;
		int vHeight = dm.heightPixels;
		// In landscape the two sides are swapped, so the sizes below are always computed from the
		// portrait width and height; for example, a 1920x1080 landscape display gives hWidth 1080
		// and vHeight 1920.
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hWidth = dm.heightPixels;
			vHeight = dm.widthPixels;
		}
		int w = CommonUtils.transformValue(210, 540, hWidth);
		int h = CommonUtils.transformValue(40, 888, vHeight);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlRootExit.addView(iv, params);

		// buttons
		// button size
		int ibWidth = CommonUtils.transformValue(140, 540, hWidth);
		int ibHeight = CommonUtils.transformValue(65, 888, vHeight);
		LinearLayout llFun = new LinearLayout(mContext);
		llFun.setId(2);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = CommonUtils.transformValue(22, 888, vHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Each button sits in its own weight-1 wrapper, so the three wrappers split the row width
		// equally and each button is centred in its third.
		for (int i = 0; i < mButtonTypes.length; i++) {
			ButtonType bt = mButtonTypes[i];
			LinearLayout ll = new LinearLayout(mContext);
			ll.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams llParentParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			llParentParams.weight = 1f;
			llParentParams.gravity = Gravity.CENTER_HORIZONTAL;

			LinearLayout.LayoutParams ibparams = new LinearLayout.LayoutParams(ibWidth, ibHeight);
			ibparams.gravity = Gravity.CENTER_HORIZONTAL;
			ImageButton ib = new ImageButton(mContext);
			ib.setBackgroundColor(Color.TRANSPARENT);
			ib.setScaleType(ScaleType.FIT_XY);
			ib.setImageBitmap(mButtonBitmap.get(bt));
			ib.setOnClickListener(new clickExitButtonEvent());
			ib.setTag(i);
			ll.addView(ib, ibparams);

			llFun.addView(ll, llParentParams);
		}
		rlRootExit.addView(llFun, params);

		// AdView
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ABOVE, llFun.getId());
		params.addRule(RelativeLayout.BELOW, iv.getId());
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Create an ad request.
		Bundle bundle = new Bundle();
		bundle.putString("color_bg", "AAAAFF");
		bundle.putString("color_bg_top", "FFFFFF");
		bundle.putString("color_border", "FFFFFF");
		bundle.putString("color_link", "000080");
		bundle.putString("color_text", "808080");
		bundle.putString("color_url", "008000");
		AdMobExtras extras = new AdMobExtras(bundle);

		AdRequest adRequest = new AdRequest.Builder().addNetworkExtras(extras).build();

		// Picks the ad source. With no data, or data that has neither an adId nor a downloaded
		// image, the AdView uses mDefaultBannerAdId. A downloaded image wins over an adId when
		// both exist; otherwise the adId from the data is used.
		if (mDataExit == null || (TextUtils.isEmpty(mDataExit.adId) && mDataExit.imageBitmap == null)) {
			// Create ad view
			AdView adView = new AdView(mContext);
			adView.setAdUnitId(mDefaultBannerAdId);
			adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
			rlRootExit.addView(adView, params);
			// Start loading the ad.
			adView.loadAd(adRequest);
		} else if (mDataExit.imageBitmap != null) {
			params.topMargin = CommonUtils.transformValue(10, 888, hWidth);
			params.bottomMargin = CommonUtils.transformValue(10, 888, vHeight);
			ImageView ivAd = new ImageView(mContext);
			ivAd.setImageBitmap(mDataExit.imageBitmap);
			ivAd.setScaleType(ScaleType.CENTER_INSIDE);
			ivAd.setTag(mDataExit.link);
			ivAd.setOnClickListener(new clickAdImageEvent());
			rlRootExit.addView(ivAd, params);
			// Posting defers ImageRunnable until after layout, when the view's getWidth and
			// getHeight report the measured size of the space between the banner and the buttons.
			ivAd.post(new ImageRunnable(ivAd));
		} else {
			// Create ad view
			AdView adView = new AdView(mContext);
			adView.setAdUnitId(mDataExit.adId);
			adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
			rlRootExit.addView(adView, params);
			// Start loading the ad.
			adView.loadAd(adRequest);
		}
		WindowManager.LayoutParams contentparams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, 5,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		// The overlay goes straight into the window manager rather than the activity's content
		// view, so hideExitCP must remove it through the same window manager.
		act.getWindowManager().addView(rlRootExit, contentparams);
	}

	/**
	 * Does nothing when no overlay is attached. Nulling the field afterwards makes a later
	 * onBackPressed return false.
	 */
	public void hideExitCP() {
		LogEx.d(TAG, " hideExitCP ");
		if (rlRootExit != null) {
			rlRootExit.removeAllViews();
			rlRootExit.setVisibility(View.GONE);
			((Activity) mContext).getWindowManager().removeView(rlRootExit);
			rlRootExit = null;
		}
	}

	public void showLayerCP() {

	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public void showMorePage() {

		LogEx.d(TAG, " showMorePage ");
		Activity act = (Activity) mContext;

		rlRootExit = new RelativeLayout(mContext);
		rlRootExit.setBackgroundColor(mBgColor);
		rlRootExit.setFocusable(true);
		rlRootExit.requestFocus();

		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		LinearLayout llRoot = new LinearLayout(mContext);
		llRoot.setOrientation(LinearLayout.VERTICAL);
		llRoot.setBackgroundColor(Color.WHITE);
		rlRootExit.addView(llRoot, rootParams);

		// add title bar 
		RelativeLayout llTitle = new RelativeLayout(mContext);
		GradientDrawable bgTitle = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { Color.parseColor("#4dc4ff"),
				Color.parseColor("#177daf") });
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				CommonUtils.dip2px(mContext, 50));
		titleParams.gravity = Gravity.CENTER;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			llTitle.setBackground(bgTitle);
		} else {
			llTitle.setBackgroundDrawable(bgTitle);
		}
		llTitle.setGravity(Gravity.CENTER);
		llRoot.addView(llTitle, titleParams);

		TextView tvMoreTitle = new TextView(mContext);
		tvMoreTitle.setText("MoreGame");
		tvMoreTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		tvMoreTitle.setTextColor(Color.parseColor("#003b58"));
		tvMoreTitle.setGravity(Gravity.CENTER);
		tvMoreTitle.setShadowLayer(1, CommonUtils.dip2px(mContext, 1), CommonUtils.dip2px(mContext, 1), 0x68FFFFFF);
		RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		llTitle.addView(tvMoreTitle, tvParams);

		// add Load web view  
		WebView mWebView = new WebView(mContext);
		LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		llRoot.addView(mWebView, webParams);
		mWebView.setDrawingCacheEnabled(false);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		// disable hardware acceleration
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// setLayerType is called through reflection with a software layer; any failure is
			// swallowed, and the WebView keeps its default layer.
			try {
				Method method = mWebView.getClass().getMethod("setLayerType", int.class, Paint.class);
				method.invoke(mWebView, View.LAYER_TYPE_SOFTWARE, null);
			} catch (Throwable e) {
			}
		}
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAppCacheEnabled(false);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView webview, String url) {
				super.onPageFinished(webview, url);
			}

			public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				LogEx.d(TAG, failingUrl + ",errorCode=" + errorCode + ",description=" + description);
			};

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			};

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				// Only the more-page URL itself loads inside the WebView. Every other link is
				// handed to openUrl, and returning true stops the WebView from also navigating to
				// it.
				if (url.equalsIgnoreCase(AdConfig.getMorePageDataURL(mContext.getPackageName()))) {
					view.loadUrl(url);
				} else {
					openUrl(url);
				}
				return true;
			}
		});
		mWebView.loadUrl(AdConfig.getMorePageDataURL(mContext.getPackageName()));

		WindowManager.LayoutParams contentparams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, 5,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		act.getWindowManager().addView(rlRootExit, contentparams);
	}

	/**
	 * Only stores the offsets; they are applied to window params built later in
	 * requestNewPopWindow.
	 */
	public void setPopWindowPosition(int x, int y) {
		mPopWindowX = x;
		mPopWindowY = y;
	}

	/**
	 * Adds the view prepared by requestNewPopWindow using the params built with it.
	 */
	public void showPopWindow() {
		if (mPopWindow != null) {
			((Activity) mContext).getWindowManager().addView(mPopWindow, mPopWindowParams);
			mPopWindow = null;
		}
	}

	/**
	 * A null listener is silently skipped; otherwise exactly one of OnLoaded or OnFailLoaded is
	 * called.
	 */
	private void onRequestDone(OnRequestListener listener, boolean loaded) {
		if (listener != null && loaded) {
			listener.OnLoaded();
		} else if (listener != null) {
			listener.OnFailLoaded();
		}
	}

	/**
	 * Two chained requests: the JSON describing the pop item, then its image. The listener hears
	 * of success only after the image is decoded and the view is built; any missing step reports
	 * failure.
	 */
	public void requestNewPopWindow() {
		client.get(AdConfig.getPopWindowUrl(mContext.getPackageName()), null, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int responsecode, Header[] header, byte[] data, Throwable throwable) {
				if (data != null) {
					LogEx.e(TAG, "Fetch PopWindow data fails. ResponseCode:" + responsecode + "," + new String(data));
				} else {
					LogEx.e(TAG, "Fetch PopWindow Data fails. ResponseCode:" + responsecode);
				}
				onRequestDone(mOnPopWindowRequestListener, false);
			}

			@Override
			public void onSuccess(int responsecode, Header[] header, byte[] data) {

				// Only status 200 counts as success; other success-range codes take the failure
				// path below.
				if (responsecode == 200) {
					String json = new String(data);
					LogEx.d(TAG, "Fetch PopWindow data secc.");
					LogEx.d(TAG, "Data:" + json);

					// Kept local and final so the image callback can read its link; unlike the
					// exit data, it is not stored in a field.
					final DataExit mPopData;
					// parser json
					try {
						Gson gson = new Gson();
						mPopData = gson.fromJson(json, new TypeToken<DataExit>() {
						}.getType());
					} catch (Exception e) {
						LogEx.e(TAG, "Gson PopWindow error.", e);
						onRequestDone(mOnPopWindowRequestListener, false);
						return;
					}

					if (mPopData != null && !TextUtils.isEmpty(mPopData.imageUrl)) {
						client.get(mPopData.imageUrl, new BinaryHttpResponseHandler() {
							@Override
							public void onFailure(int responsecode, Header[] header, byte[] data, Throwable ex) {
								LogEx.e(TAG, "Load PopWindow Image Fails. ResponseCode:" + responsecode, ex);
								onRequestDone(mOnPopWindowRequestListener, false);
							}

							@Override
							public void onSuccess(int responsecode, Header[] header, byte[] data) {
								final Bitmap imageBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
								LogEx.d(TAG, "Load PopWindow Image Secc");

								RelativeLayout popRoot = new RelativeLayout(mContext);
								popRoot.setBackgroundColor(Color.WHITE);

								// A 72dp square window anchored at the top-left corner, so x and y
								// are offsets from that corner.
								WindowManager.LayoutParams contentparams = new WindowManager.LayoutParams(CommonUtils
										.dip2px(mContext, 72), CommonUtils.dip2px(mContext, 72),
										5, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
										PixelFormat.TRANSLUCENT);
								contentparams.gravity = Gravity.LEFT | Gravity.TOP;
								contentparams.x = mPopWindowX;
								contentparams.y = mPopWindowY;

								ImageView iv = new ImageView(mContext);
								iv.setScaleType(ScaleType.FIT_XY);
								iv.setImageBitmap(imageBitmap);
								iv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
										RelativeLayout.LayoutParams.MATCH_PARENT));
								popRoot.addView(iv);

								iv.setTag(mPopData.link);
								iv.setOnClickListener(new clickAdImageEvent());

								// Nothing is attached yet; the caller decides when to show it by
								// calling showPopWindow after OnLoaded.
								mPopWindow = popRoot;
								mPopWindowParams = contentparams;
								onRequestDone(mOnPopWindowRequestListener, true);
							}
						});
					} else {
						onRequestDone(mOnPopWindowRequestListener, false);
					}
				} else {
					LogEx.d(TAG, "Fetch PopWindow data secc. ResponseCode:" + responsecode);
					onRequestDone(mOnPopWindowRequestListener, false);
				}
			}
		});
	}

	public void setOnPopWindowRequestListener(OnRequestListener listener) {
		mOnPopWindowRequestListener = listener;
	}

	public void setOnExitRequestListener(OnRequestListener listener) {
		mOnExitRequestListener = listener;
	}

	/**
	 * True only after both the JSON and the orientation-specific image have loaded for the latest
	 * request.
	 */
	public boolean isExitCPLoaded() {
		return (mIsExitDataLoaded && mIsExitImageLoaded);
	}

	/**
	 * Resetting the flags first makes isExitCPLoaded return false for as long as this request is
	 * in flight.
	 */
	public void requestExitCP() {
		mIsExitDataLoaded = false;
		mIsExitImageLoaded = false;
		client.get(AdConfig.getExitCPDataUrl(mContext.getPackageName()), null, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int responsecode, Header[] header, byte[] data, Throwable throwable) {
				if (data != null) {
					LogEx.e(TAG, "Fetch Exit CP data fails. ResponseCode:" + responsecode + "," + new String(data));
				} else {
					LogEx.e(TAG, "Fetch Exit CP Data fails. ResponseCode:" + responsecode);
				}
				onRequestDone(mOnExitRequestListener, false);
			}

			@Override
			public void onSuccess(int responsecode, Header[] header, byte[] data) {

				if (responsecode == 200) {
					String json = new String(data);
					LogEx.d(TAG, "Fetch Exit CP data secc.");
					LogEx.d(TAG, "Data:" + json);

					// parser json
					try {
						Gson gson = new Gson();
						mDataExit = gson.fromJson(json, new TypeToken<DataExit>() {
						}.getType());
						// Set before the null check below, so a body that parses to null still
						// marks the data as loaded; isExitCPLoaded stays false because the image
						// flag is never set.
						mIsExitDataLoaded = true;
					} catch (Exception e) {
						LogEx.e(TAG, "Gson DataExit error.", e);
						onRequestDone(mOnExitRequestListener, false);
						return;
					}
					if (mDataExit == null) {
						onRequestDone(mOnExitRequestListener, false);
						return;
					}
					// load image
					String imageUrl;
					// The orientation at the moment the response arrives decides which image is
					// fetched; showExitCP later shows that bitmap whatever the orientation is
					// then.
					if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						imageUrl = mDataExit.landscapeImageUrl;
					} else {
						imageUrl = mDataExit.portraitImageUrl;
					}

					if (!TextUtils.isEmpty(imageUrl)) {
						client.get(imageUrl, new BinaryHttpResponseHandler() {
							@Override
							public void onFailure(int responsecode, Header[] header, byte[] data, Throwable ex) {
								LogEx.e(TAG, "Load Image Fails. ResponseCode:" + responsecode, ex);
								onRequestDone(mOnExitRequestListener, false);
							}

							@Override
							public void onSuccess(int responsecode, Header[] header, byte[] data) {
								// Storing the bitmap on mDataExit is what makes showExitCP take
								// its image branch instead of an AdView.
								mDataExit.imageBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
								LogEx.d(TAG, "Load Image Secc");
								mIsExitImageLoaded = true;
								onRequestDone(mOnExitRequestListener, true);
							}
						});
					} else {
						onRequestDone(mOnExitRequestListener, false);
					}
				} else {
					LogEx.d(TAG, "Fetch Exit CP data secc. ResponseCode:" + responsecode);
					onRequestDone(mOnExitRequestListener, false);
				}
			}
		});
	}

	/**
	 * Dispatches on the tag set in showExitCP. Yes ends the process with System.exit, Cancel
	 * closes and notifies OnClosed, and More hides the exit screen before showMorePage, which
	 * otherwise would overwrite rlRootExit and leave the exit overlay with no handle to remove it.
	 */
	private class clickExitButtonEvent implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (Integer.parseInt(v.getTag().toString())) {
			case 0:
				System.exit(0);
				break;
			case 1:
				hideExitCP();
				if (mOnExitRequestListener != null) {
					mOnExitRequestListener.OnClosed();
				}
				break;
			case 2:
				hideExitCP();
				showMorePage();
				break;
			}
		}
	}

	/**
	 * The clicked view's tag holds the promotion link. It is opened at once, and the click is
	 * reported by posting a PingUrlRunnable to handler.
	 */
	private class clickAdImageEvent implements OnClickListener {
		@Override
		public void onClick(View v) {
			String url = v.getTag().toString();
			openUrl(url);
			handler.post(new PingUrlRunnable(url));
		}
	}

	/**
	 * The intent carries only data and no action. FLAG_ACTIVITY_NEW_TASK allows starting it from
	 * any context, and any exception, for example when no activity handles the URI, is only
	 * logged.
	 */
	private void openUrl(String url) {
		try {
			Intent intent = new Intent();
			intent.setData(Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} catch (Exception ex) {
			LogEx.e(TAG, "Open Ad error. ", ex);
		}
	}

	/**
	 * Static, so it reaches the static client directly; it posts the clicked URL as the "key"
	 * parameter to AdConfig.getPostClickUrl.
	 */
	static class PingUrlRunnable implements Runnable {
		private String url;

		public PingUrlRunnable(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			RequestParams params = new RequestParams();
			params.put("key", url);

			client.post(AdConfig.getPostClickUrl(), params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int responseCode, Header[] header, byte[] data, Throwable ex) {
					// data can be null on failure, and building a String from it would throw; the
					// catch keeps that from escaping the callback.
					try {
						LogEx.d(TAG, "send click fails. ResponseCode:" + responseCode + " " + new String(data));
					} catch (Exception e) {
					}
				}

				@Override
				public void onSuccess(int responseCode, Header[] header, byte[] data) {
					LogEx.d(TAG, "send click secc");
				}
			});
		}
	}

	/**
	 * Resizes the ad image view so it fits the laid-out space while keeping the bitmap's aspect
	 * ratio. For example, a 600x400 space (1.5) and a 300x300 bitmap (1.0) give 400x400 from the
	 * first branch; a 400x600 space (0.67) gives 400x400 from the second. The view is then grown
	 * horizontally from 0 to full width over 300 ms.
	 */
	private class ImageRunnable implements Runnable {
		private ImageView ivAd;

		public ImageRunnable(ImageView iv) {
			this.ivAd = iv;
		}

		@Override
		public void run() {
			ivAd.setScaleType(ScaleType.FIT_XY);
			float rateConWH = (float) ivAd.getWidth() / (float) ivAd.getHeight();
			float rateBitmap = (float) mDataExit.imageBitmap.getWidth() / (float) mDataExit.imageBitmap.getHeight();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivAd.getLayoutParams();

			LogEx.d(TAG, "rateConWH[w=" + ivAd.getWidth() + ",h=" + ivAd.getHeight() + "," + rateConWH + "]");
			LogEx.d(TAG,
					"rateBitmap[w=" + mDataExit.imageBitmap.getWidth() + ",h=" + mDataExit.imageBitmap.getHeight() + ","
							+ rateBitmap + "]");

			if (rateConWH > rateBitmap) {
				params.height = ivAd.getHeight();
				params.width = (int) (params.height * rateBitmap);
			} else {
				params.width = ivAd.getWidth();
				params.height = (int) (params.width / rateBitmap);
			}
			ivAd.setLayoutParams(params);
			AnimatorSet set = new AnimatorSet();
			set.play(ObjectAnimator.ofFloat(ivAd, "scaleX", new float[] { 0f, 1f }));
			set.setDuration(300);
			set.start();
		}

	}

	/**
	 * Declaration order doesn't drive the button layout; mButtonTypes does.
	 */
	private enum ButtonType {
		Yes, Cancel, More
	}
	
	/**
	 * Closes whichever overlay rlRootExit tracks, the exit screen or the more page, and calls
	 * OnClosed in both cases. Returns true when something was closed, so the caller can skip its
	 * own back handling.
	 */
	public boolean onBackPressed() {
		boolean isExitClosed = false;
		if (rlRootExit != null) {
			hideExitCP();
			if (mOnExitRequestListener != null) {
				mOnExitRequestListener.OnClosed();
			}
			isExitClosed = true;
		}
		return isExitClosed;
	}
}
