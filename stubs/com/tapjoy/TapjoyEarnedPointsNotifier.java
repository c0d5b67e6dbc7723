/*
 * Stand-in for the Tapjoy SDK's TapjoyEarnedPointsNotifier: told of points earned from an offer.
 */
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
	void earnedTapPoints(int amount);
}
