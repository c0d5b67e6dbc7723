/*
 * Stand-in for the Tapjoy SDK's TapjoyDisplayAdNotifier: told of a display ad, or why there is none.
 */
package com.tapjoy;

import android.view.View;

public interface TapjoyDisplayAdNotifier {
	void getDisplayAdResponse(View view);

	void getDisplayAdResponseFailed(String error);
}
