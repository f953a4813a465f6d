// Stand-in for the MobclickAgent analytics SDK, which can't be had here: only the members the app
// calls, doing nothing. Nothing is reported.
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
