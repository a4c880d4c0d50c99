// Stand-in for the old AdMob banner SDK, which no registry serves: only the members this app calls.
package com.google.ads;

public class AdSize {
	/**
	 * BANNER has no size here; the SDK's BANNER is 320x50.
	 */
	public static final AdSize BANNER = new AdSize();
}
