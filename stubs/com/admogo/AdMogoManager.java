// Stand-in for the AdMogo ad SDK, which can't be had here: only the member the app calls, doing
// nothing. The app shows no ads.
package com.admogo;

public class AdMogoManager {
	public static void clear() {
	}
}
