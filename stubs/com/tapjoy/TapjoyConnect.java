/*
 * Stand-in for the Tapjoy SDK's TapjoyConnect: Tapjoy's server is not here. It keeps a point
 * balance in one currency, answers the plug-in's requests at once, makes a solid placeholder for
 * the display ad, and logs under the tag "Tapjoy" what it was asked to show. A test calls
 * earnPoints in place of the server crediting an offer.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class TapjoyConnect {
	static final String CURRENCY_NAME = "Points";
	private static TapjoyConnect instance;

	private final Context context;
	private final String appId;
	private final String secretKey;
	private String userId;
	private int balance;
	private TapjoyEarnedPointsNotifier earnedPointsNotifier;

	private TapjoyConnect(Context context, String appId, String secretKey) {
		this.context = context;
		this.appId = appId;
		this.secretKey = secretKey;
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		instance = new TapjoyConnect(context, appId, secretKey);
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public String getAppId() {
		return appId;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public String getUserID() {
		return userId;
	}

	public void setUserID(String userId) {
		this.userId = userId;
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
		earnedPointsNotifier = notifier;
	}

	/** In place of Tapjoy's server after a completed offer: credits the points and tells the notifier. */
	public void earnPoints(int amount) {
		balance += amount;
		if (earnedPointsNotifier != null) {
			earnedPointsNotifier.earnedTapPoints(amount);
		}
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY_NAME, balance);
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		if (amount < 0 || amount > balance) {
			notifier.getSpendPointsResponseFailed("Balance " + balance + " " + CURRENCY_NAME + " does not cover " + amount);
			return;
		}
		balance -= amount;
		notifier.getSpendPointsResponse(CURRENCY_NAME, balance);
	}

	public void getDisplayAd(TapjoyDisplayAdNotifier notifier) {
		View banner = new View(context);
		banner.setBackgroundColor(0xFF1565C0); // placeholder for the ad's art: solid blue
		notifier.getDisplayAdResponse(banner);
	}

	public void getFullScreenAdWithCurrencyID(String currencyId, TapjoyFullScreenAdNotifier notifier) {
		notifier.getFullScreenAdResponse();
	}

	public void getDailyRewardAd(TapjoyDailyRewardAdNotifier notifier) {
		notifier.getDailyRewardAdResponse();
	}

	public void getDailyRewardAdWithCurrencyID(String currencyId, TapjoyDailyRewardAdNotifier notifier) {
		notifier.getDailyRewardAdResponse();
	}

	public void showFullScreenAd() {
		Log.i("Tapjoy", "showFullScreenAd");
	}

	public void showDailyRewardAd() {
		Log.i("Tapjoy", "showDailyRewardAd");
	}

	public void showOffers() {
		Log.i("Tapjoy", "showOffers");
	}
}
