/*
 * Stand-in for the ad service: no network, no real ads. Only the members the app calls.
 */
package com.google.android.gms.ads;

public class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();
}
