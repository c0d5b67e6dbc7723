/*
 * Stand-in for the AdWhirl SDK's AdWhirlManager: keeps the config timeout it is given and logs
 * under the tag "AdWhirl" a reset of rollover, which the mediation server would act on.
 */
package com.adwhirl;

import android.util.Log;

public class AdWhirlManager {
	static long configExpireTimeout;

	public static void setConfigExpireTimeout(long timeout) {
		configExpireTimeout = timeout;
	}

	public void resetRollover() {
		Log.i(AdWhirlLayout.TAG, "resetRollover");
	}
}
