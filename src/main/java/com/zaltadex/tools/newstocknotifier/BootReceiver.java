/*
 * Reschedules the notification alarm through NotifyUtil.startNotify whenever this receiver gets a
 * broadcast.
 */
package com.zaltadex.tools.newstocknotifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		NotifyUtil.startNotify(context);
	}

}
