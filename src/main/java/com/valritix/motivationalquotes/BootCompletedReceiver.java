/*
 * Starts ResetAlarmsService when the boot broadcast arrives and does nothing else.
 */
package com.valritix.motivationalquotes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// start resets service
		Intent service = new Intent(context, ResetAlarmsService.class);
		context.startService(service);
	}
}
