/*
 * Tests work done outside any activity. The boot broadcast reapplies the stored icon, scanner and
 * word-of-the-day choices; the scheduled alarm posts a notification whose intent opens the word;
 * and DictionaryApp decides where its database files live. Boot is simulated by broadcasting
 * ACTION_BOOT_COMPLETED through the application and draining the looper. Shadows of the
 * notification, alarm and activity managers record what the receivers did, and the assertions read
 * that record.
 */
package com.eltefen.es;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ReceiversAndAppTest {

	private DictionaryApp app;
	private SharedPreferences prefs;
	private ShadowNotificationManager notifications;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		// The cast works because the application Robolectric builds is the manifest's
		// DictionaryApp.
		app = (DictionaryApp) RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private void boot() {
		// The broadcast reaches the boot receiver declared in the manifest, and idling runs its
		// onReceive.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Makes the activity manager list CopyScannerService as running, which boot checks before
	 * starting the service.
	 */
	private void scannerRunning() {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, CopyScannerService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
	}

	@Test
	public void bootReappliesIconScannerAndSchedule() {
		boot();
		// Defaults: the icon notification under id 10101, the scanner started and one
		// word-of-the-day alarm.
		assertNotNull(notifications.getNotification(10101));
		assertEquals(CopyScannerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(1, alarms.getScheduledAlarms().size());

		// a running scanner is not started twice
		scannerRunning();
		boot();
		assertNull(shadowOf(app).getNextStartedService());

		// With all three switched off, boot removes the icon, stops the scanner that is still
		// listed as running and schedules no alarm.
		prefs.edit().putBoolean("KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF", false).putBoolean("COPY_SCANNER_ON_OFF", false)
				.putBoolean("KEY_WORD_OF_THE_DAY_1_ENABLED", false).commit();
		boot();
		assertEquals(0, notifications.size());
		assertEquals(CopyScannerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void wordOfTheDayNotificationOpensTheWord() throws Exception {
		boot();
		// Firing the scheduled PendingIntent runs the alarm's receiver the way the system would at
		// the set time.
		alarms.getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = notifications.getNotification(111);
		// The content intent is an ACTION_SEND to DictionaryActivity carrying the chosen word, and
		// the notification body quotes that word in single quotes.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		String word = intent.getStringExtra(Intent.EXTRA_TEXT);
		assertEquals(DictionaryActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("'" + word + "'"));
		// Opening that intent looks the word up, which shows that the notification and the
		// activity agree on the extra.
		DictionaryActivity activity = Robolectric.buildActivity(DictionaryActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(word, ((TextView) activity.findViewById(R.id.word_view)).getText().toString());

		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// With KEY_SHOW_WORD_OF_THE_DAY false, ScheduledReceiver posts nothing; it is called
		// directly because no alarm needs to fire.
		prefs.edit().putBoolean("KEY_SHOW_WORD_OF_THE_DAY", false).commit();
		new ScheduledReceiver().onReceive(app, new Intent(app, ScheduledReceiver.class));
		assertEquals(0, notifications.size());
	}

	@Test
	public void databaseFileFollowsTheAppModeFlag() {
		// Converts megabytes into StatFs blocks, so the external volume reports 1000 MB in total
		// with 500 MB free and available.
		int blocksPerMB = 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000 * blocksPerMB, 500 * blocksPerMB, 500 * blocksPerMB);
		SharedPreferences mode = app.getSharedPreferences("APP_MODE", 0);
		// KEY_IS_ON_SDCARD false in the APP_MODE file keeps getDatabasePath on the internal
		// databases folder.
		mode.edit().putBoolean("KEY_IS_ON_SDCARD", false).commit();
		assertEquals(new File(app.getDataDir(), "databases/a.db"), app.getDatabasePath("a.db"));

		// setOnSdCard(true) both stores the flag and points database paths into the app's external
		// files folder.
		app.setOnSdCard(true);
		assertEquals(new File(app.getExternalFilesDir(null), "a.db"), app.getDatabasePath("a.db"));
		assertTrue(mode.getBoolean("KEY_IS_ON_SDCARD", false));
	}

	@Test
	public void legacyFolderFilesMoveToTheAppFolder() throws Exception {
		// Files in the legacy "es" folder on external storage are moved into the app's external
		// files folder, and the emptied folder is deleted.
		File oldFolder = new File(Environment.getExternalStorageDirectory(), "es");
		oldFolder.mkdirs();
		byte[] data = {1, 2, 3, 4};
		Files.write(new File(oldFolder, "old.db").toPath(), data);

		app.managePreviousDatabaseFile();
		// A byte-for-byte match shows that the content was carried over along with the name.
		assertArrayEquals(data, Files.readAllBytes(new File(app.getExternalFilesDir(null), "old.db").toPath()));
		assertFalse(oldFolder.exists());
	}
}
