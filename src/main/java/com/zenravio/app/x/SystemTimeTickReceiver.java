/*
 * Restarts NotificationService when it has stopped. On each time-tick broadcast it scans the
 * running services for that class name and calls startService only if none matches.
 */
package com.zenravio.app.x;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenravio.app.s.NotificationService;

public class SystemTimeTickReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals(Intent.ACTION_TIME_TICK)){
			Log.i("timeTickReceiver", "received");
			
			// Integer.MAX_VALUE asks for every running service, so no cap can hide the one being
			// checked.
			ActivityManager  manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			boolean isServiceRunning = false;
		    for (ActivityManager.RunningServiceInfo service :  manager.getRunningServices(Integer.MAX_VALUE)) {
		       // Matches by the full class name as a string, so this literal must follow any
		       // rename or move of the service class.
		       if ("com.zenravio.app.s.NotificationService".equals(service.service.getClassName())) {
		           isServiceRunning = true;
		       }
		    }
		    if (!isServiceRunning) {
		       Intent intentService = new Intent(context,NotificationService.class);
		       context.startService(intentService);
		    }
			
		}
	}

}
