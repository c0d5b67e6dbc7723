/*
 * Stand-in for the Tapjoy SDK's TapjoyDailyRewardAdNotifier: told whether a daily reward ad is ready.
 */
package com.tapjoy;

public interface TapjoyDailyRewardAdNotifier {
	void getDailyRewardAdResponse();

	void getDailyRewardAdResponseFailed(int error);
}
