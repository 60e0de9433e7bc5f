// Stand-in for AdMob's banner (not served): a plain View that fetches and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Real AdView is a ViewGroup.
 */
public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
