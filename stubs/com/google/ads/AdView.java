/*
 * Stand-in for the old AdMob SDK's AdView: no ad service can be had here. It is an empty view
 * that shows no ad and makes no network call.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}
}
