/*
 * Stand-in for the Tapjoy SDK's TapjoySpendPointsNotifier: told of the balance after a spend, or why the spend failed.
 */
package com.tapjoy;

public interface TapjoySpendPointsNotifier {
	void getSpendPointsResponse(String currencyName, int pointTotal);

	void getSpendPointsResponseFailed(String error);
}
