/*
 * Stand-in for the Jumptap SDK's JtAdViewListener: the callbacks that Jumptap's ad view makes.
 */
package com.jumptap.adtag;

public interface JtAdViewListener {
	void onBannerClicked(JtAdView widget, int siteId);

	void onBeginAdInteraction(JtAdView widget, int siteId);

	void onContract(JtAdView widget, int siteId);

	void onEndAdInteraction(JtAdView widget, int siteId);

	void onExpand(JtAdView widget, int siteId);

	void onHide(JtAdView widget, int siteId);

	void onLaunchActivity(JtAdView widget, int siteId);

	void onReturnFromActivity(JtAdView widget, int siteId);

	void onAdError(JtAdView widget, int siteId, int code);

	void onFocusChange(JtAdView widget, int siteId, boolean hasFocus);

	void onInterstitialDismissed(JtAdView widget, int exitErrorCode);

	void onNewAd(JtAdView widget, int size, String category);

	void onNoAdFound(JtAdView widget, int category);
}
