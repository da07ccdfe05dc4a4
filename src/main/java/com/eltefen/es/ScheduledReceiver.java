/*
 * Posts a word-of-the-day notification when its broadcast arrives and the setting is on. The word
 * is read from the database, and tapping the notification opens DictionaryActivity with that word
 * as ACTION_SEND text. On Jelly Bean and later the notification is built with
 * Notification.Builder; older releases use a reflective setLatestEventInfo call.
 */
package com.eltefen.es;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zalnotor.db.DatabaseAccessor;
import com.zalnotor.utils.Constants;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ScheduledReceiver extends BroadcastReceiver {

	@Override
	@SuppressLint("NewApi") 
	public void onReceive(Context context, Intent intent) {
		try {

			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			if(sharedPreferences.getBoolean(Constants.KEY_SHOW_WORD_OF_THE_DAY, Constants.DEFAULT_KEY_SHOW_WORD_OF_THE_DAY)) {
				String title = context.getString(R.string.word_of_the_day_title);
				DatabaseAccessor databaseAccessor = new DatabaseAccessor(context);
				// The database is closed as soon as the word is read, before any notification
				// work.
				String wordOfTheDay = databaseAccessor.getWordOfTheDay();
				databaseAccessor.closeDB();
				
				Intent contentIntent = new Intent(context, DictionaryActivity.class);
				contentIntent.setAction(Intent.ACTION_SEND);
				contentIntent.putExtra(Intent.EXTRA_TEXT, wordOfTheDay);
				// Passes the notification id 111 to the activity along with the word.
				contentIntent.putExtra(Constants.KEY_WORD_OF_THE_DAY_NOTIFICATION_ID, 111);
				String message = String.format(context.getString(R.string.word_of_the_day), "'"+wordOfTheDay+"'");
				
				// Request code 111 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
				// its extras, so a tap carries the latest word. Notifying with the same id 111
				// replaces any earlier notification.
				PendingIntent appIntent = PendingIntent.getActivity(context, 111, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				Notification notification;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					notification = new Notification.Builder(context)
					.setContentTitle(title)
					.setContentText(message)
					.setSmallIcon(R.drawable.icon)
					.setContentIntent(appIntent)
					.setAutoCancel(true)
					.setOngoing(false).build();
				}
				else {
					notification = new Notification(R.drawable.icon, title, System.currentTimeMillis());
					// setLatestEventInfo is called reflectively since it is gone from newer SDKs
					try {
						Method deprecatedMethod = notification.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
						deprecatedMethod.invoke(notification, context, title, message, appIntent);  
					} catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
						Log.i("DREG", "Method not found", e);  
					}
					// contentIntent is also assigned directly, so the tap target is set even when
					// the reflective call fails.
					notification.contentIntent = appIntent;
				}
				((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(111, notification);	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
