// Stand-in for the old AdMob banner SDK, which no registry serves. It shows no ad and fetches
// nothing; it keeps the request it was last asked to load, so a run can see that one arrived.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	private AdRequest _LastRequest = null;

	/**
	 * adSize and adUnitId are ignored, unlike the SDK, which uses them for the banner.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest adRequest) {
		_LastRequest = adRequest;
	}

	/**
	 * The SDK's AdView has no such method; tests read requests through it.
	 */
	public AdRequest getLastRequest() {
		return _LastRequest;
	}
}
