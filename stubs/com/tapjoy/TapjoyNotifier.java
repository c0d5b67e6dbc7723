/*
 * Stand-in for the Tapjoy SDK's TapjoyNotifier: told of the point balance, or why it can't be had.
 */
package com.tapjoy;

public interface TapjoyNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
