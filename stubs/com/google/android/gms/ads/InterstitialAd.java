/*
 * Stand-in for the ad service: no network, no real ads. Only the members the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Loading succeeds at once; show() shows nothing and reports the ad as opened and closed.
 */
public class InterstitialAd {

	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Never fails and reports onAdLoaded at once; the real ad loads asynchronously.
	 */
	public void loadAd(AdRequest adRequest) {
		loaded = true;
		if (adListener != null) {
			adListener.onAdLoaded();
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		if (adListener != null) {
			adListener.onAdOpened();
			adListener.onAdClosed();
		}
	}
}
