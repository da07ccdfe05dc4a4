/*
 * Re-applies saved preferences whenever this receiver gets a broadcast, without checking the
 * intent's action. The notification-bar icon is shown or cancelled, the copy scanner service is
 * started or stopped to match its on/off setting, and the word of the day is scheduled. Any
 * exception is printed and swallowed.
 */
package com.eltefen.es;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalnotor.utils.Constants;
import com.zalnotor.utils.Utils;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent bootintent) {
		try {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			if(sharedPreferences.getBoolean(Constants.KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF, Constants.DEFAULT_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF)){
				Utils.showNotification(context);
			}else{
				Utils.cancelNotification(context);
			}

			if(sharedPreferences.getBoolean(Constants.COPY_SCANNER_ON_OFF, Constants.DEFAULT_COPY_SCANNER_ON_OFFF)) {
				// Starting only when the service is not running matters, because each
				// onStartCommand registers another clipboard listener.
				if(!Utils.isServiceRunning(context, CopyScannerService.class))
					context.startService(new Intent(context, CopyScannerService.class));
			} else {
				if(Utils.isServiceRunning(context, CopyScannerService.class))
					context.stopService(new Intent(context, CopyScannerService.class));
			}
			Utils.scheduleWordOfTheDay(context, sharedPreferences);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
