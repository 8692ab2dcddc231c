package com.qt.ld;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the 44755 platform SDK's start-up: it logs the call and starts nothing.
 */
public class LediDialogd {
	public static void quick(Activity activity, String gameId, String channelId){
		Log.d("LediDialogd", "quick " + gameId + " " + channelId);
	}
}
