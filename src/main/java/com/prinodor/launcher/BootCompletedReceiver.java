/*
 * Starts OnDeviceStartService on each received broadcast, passing the broadcast's action in the
 * "action" extra.
 */
package com.prinodor.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, OnDeviceStartService.class);
		service.putExtra("action", intent.getAction());
		context.startService(service);
	}
}
