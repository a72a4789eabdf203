// Stand-in for the Cocos2d-x engine's Cocos2dxActivity: it only puts the game's view on screen.
package org.cocos2dx.lib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Cocos2d-x's class extends plain Activity instead.
 */
public abstract class Cocos2dxActivity extends FragmentActivity {
	public abstract Cocos2dxGLSurfaceView onCreateView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.addView(onCreateView());
		setContentView(frameLayout);
		Log.d("Cocos2dxActivity", "game view set");
	}
}
