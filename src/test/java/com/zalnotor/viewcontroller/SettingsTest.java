/*
 * Exercises the settings tab: each control must write its preference key, change what the running
 * activity does, and show the stored value when the activity is built again. start() builds a
 * fresh activity on tab 4 over the same default shared preferences, which is how persistence is
 * checked. Side effects are read from Robolectric shadows of the alarm, notification, activity and
 * application services, and from the next started activity, which tells a requested restart apart.
 * Clicks idle the main looper so that listeners and posted work have run before a preference or
 * view is read.
 */
package com.zalnotor.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.eltefen.es.CopyScannerService;
import com.eltefen.es.DictionaryActivity;
import com.eltefen.es.R;
import com.eltefen.es.ScheduledReceiver;
import com.zalnotor.utils.Constants;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Application app;
	private SharedPreferences prefs;
	private DictionaryActivity activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Default shared preferences of the application; the tests read the stored keys from here
		// and expect the activity to use the same store.
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	private DictionaryActivity start() {
		// Calling start() again replaces the field with a new activity, so later clicks and
		// isRestarting() refer to the rebuilt screen.
		activity = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
		activity.setCurrentTab(4);
		idle();
		return activity;
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private void select(int spinnerId, int index) {
		((Spinner) activity.findViewById(spinnerId)).setSelection(index);
		idle();
	}

	private List<ScheduledAlarm> alarms() {
		// Alarms scheduled on the shadow alarm manager since the test began, across every start()
		// in it.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void answerLatestAlert(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	private boolean isRestarting() {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// A restart counts only when the activity is finishing and has started another
		// DictionaryActivity; either alone is not enough.
		return activity.isFinishing() && next != null && DictionaryActivity.class.getName().equals(next.getComponent().getClassName());
	}

	@Test
	public void eachCheckBoxStoresItsKeyAndTheAppReadsIt() {
		start();
		int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// Each row is the check box id, the preference key it writes and a probe of what the
		// running activity actually does with that setting.
		Object[][] rows = {
				{R.id.check_box_auto_suggestion, Constants.KEY_AUTO_SEARCH_ON_OFF, (BooleanSupplier) activity::isAutoSearch},
				{R.id.check_box_show_def, Constants.KEY_DEF_ON_OFF, (BooleanSupplier) activity::isShowDef},
				{R.id.check_box_show_example, Constants.KEY_EXAMPLE_ON_OFF, (BooleanSupplier) activity::isShowExample},
				{R.id.check_box_show_antonyms, Constants.KEY_ANTONYM_ON_OFF, (BooleanSupplier) activity::isShowAntonyms},
				{R.id.check_box_show_added_word_in_word_suggestion, Constants.KEY_SHOW_ADDED_WORDS_IN_SUGGESTION, (BooleanSupplier) activity::isShowAddedWordInWordSuggestion},
				{R.id.check_box_enable_link, Constants.KEY_ENABLE_LINKS, (BooleanSupplier) activity::isEnableLinks},
				{R.id.check_box_enable_online_text_to_speech, Constants.KEY_ENABLE_ONLINE_TTS, (BooleanSupplier) activity::isOnlineTTSEnabled},
				{R.id.check_box_keep_screen_on, "KEY_KEEP_SCREEN_ON",
						(BooleanSupplier) () -> activity.isKeepScreenOn() && (activity.getWindow().getAttributes().flags & flag) != 0},
				{R.id.check_box_show_on_notification_bar, Constants.KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF,
						(BooleanSupplier) () -> notifications().getActiveNotifications().length == 1},
		};
		for (Object[] row : rows) {
			CheckBox box = (CheckBox) activity.findViewById((Integer) row[0]);
			BooleanSupplier effect = (BooleanSupplier) row[2];
			boolean before = box.isChecked();
			assertEquals(row[1].toString(), before, effect.getAsBoolean());
			box.performClick();
			// The default passed is the old state, so the assertion also fails when the click
			// stores nothing.
			assertEquals(row[1].toString(), !before, prefs.getBoolean(row[1].toString(), before));
			assertEquals(row[1].toString(), !before, effect.getAsBoolean());
		}
		// the stored choices are what the screen shows when it is built again
		start();
		for (Object[] row : rows) {
			// After the rebuild each box must show what the clicks stored.
			assertEquals(row[1].toString(), prefs.getBoolean(row[1].toString(), false), ((CheckBox) activity.findViewById((Integer) row[0])).isChecked());
		}
	}

	@Test
	public void wordOfTheDaySlotsAndTimesScheduleTheirAlarms() {
		int[] boxes = {R.id.check_box_notification_time_1, R.id.check_box_notification_time_2, R.id.check_box_notification_time_3,
				R.id.check_box_notification_time_4, R.id.check_box_notification_time_5};
		int[] buttons = {R.id.button_set_notification_time_1, R.id.button_set_notification_time_2, R.id.button_set_notification_time_3,
				R.id.button_set_notification_time_4, R.id.button_set_notification_time_5};
		String[] hourKeys = {Constants.KEY_WORD_OF_THE_DAY_HOUR_1, Constants.KEY_WORD_OF_THE_DAY_HOUR_2, Constants.KEY_WORD_OF_THE_DAY_HOUR_3,
				Constants.KEY_WORD_OF_THE_DAY_HOUR_4, Constants.KEY_WORD_OF_THE_DAY_HOUR_5};
		String[] minuteKeys = {Constants.KEY_WORD_OF_THE_DAY_MIN_1, Constants.KEY_WORD_OF_THE_DAY_MIN_2, Constants.KEY_WORD_OF_THE_DAY_MIN_3,
				Constants.KEY_WORD_OF_THE_DAY_MIN_4, Constants.KEY_WORD_OF_THE_DAY_MIN_5};
		start();
		// Slot 1 starts with a time and is on by default; slots 2 to 5 are switched on here so
		// that all five schedule alarms.
		assertEquals("11:00 AM", ((TextView) activity.findViewById(buttons[0])).getText().toString());
		for (int i = 1; i < 5; i++) {
			click(boxes[i]);
		}
		for (int i = 0; i < 5; i++) {
			click(buttons[i]);
			TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
			// Slot i is set to 13+i hours and 5*i minutes, e.g. slot 4 becomes 17:20.
			picker.updateTime(13 + i, 5 * i);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals(13 + i, prefs.getInt(hourKeys[i], -1));
			assertEquals(5 * i, prefs.getInt(minuteKeys[i], -1));
			// Afternoon times show in 12-hour form: 13:00 as 01:00 PM and 17:20 as 05:20 PM.
			assertEquals(String.format("%02d:%02d PM", i + 1, 5 * i), ((TextView) activity.findViewById(buttons[i])).getText().toString());
		}
		assertEquals(5, alarms().size());
		Calendar calendar = Calendar.getInstance();
		for (ScheduledAlarm alarm : alarms()) {
			// Slot alarms use consecutive request codes from 111, so subtracting 111 gives the
			// slot index that decides the expected hour and minute.
			int slot = shadowOf(alarm.operation).getRequestCode() - 111;
			calendar.setTimeInMillis(alarm.triggerAtTime);
			assertEquals(13 + slot, calendar.get(Calendar.HOUR_OF_DAY));
			assertEquals(5 * slot, calendar.get(Calendar.MINUTE));
			// Each slot repeats daily.
			assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		}
		// Unchecking slot 1 stores its flag as false and cancels exactly its alarm, leaving four.
		click(boxes[0]);
		assertFalse(prefs.getBoolean(Constants.KEY_WORD_OF_THE_DAY_1_ENABLED, true));
		assertEquals(4, alarms().size());

		// the switch hides the slots; ScheduledReceiver reads its key when an alarm fires
		click(R.id.check_box_notify_word_of_the_day);
		assertFalse(prefs.getBoolean(Constants.KEY_SHOW_WORD_OF_THE_DAY, true));
		assertEquals(View.GONE, activity.findViewById(R.id.container_word_of_the_day_button).getVisibility());

		long now = System.currentTimeMillis();
		click(R.id.button_show_test_notification);
		// The test notification is the alarm with request code 116, separate from the five slot
		// alarms.
		ScheduledAlarm test = alarms().stream().filter(a -> shadowOf(a.operation).getRequestCode() == 116).findFirst().get();
		assertEquals(ScheduledReceiver.class.getName(), shadowOf(test.operation).getSavedIntent().getComponent().getClassName());
		// It is set about a minute ahead; the ten-second window allows for the time the click
		// takes.
		assertTrue(test.triggerAtTime >= now + 60000 && test.triggerAtTime < now + 70000);
	}

	@Test
	public void copyScannerStartsAndStopsWithItsOptions() {
		start();
		// Clears the services recorded during start() so that the next started or stopped service
		// is the one a click caused.
		shadowOf(app).clearStartedServices();
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, CopyScannerService.class);
		// Reports the scanner service as running, so unchecking the box leads to a stop request
		// rather than nothing.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));

		click(R.id.check_box_copy_scanner);
		assertFalse(prefs.getBoolean(Constants.COPY_SCANNER_ON_OFF, true));
		assertEquals(CopyScannerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(View.GONE, activity.findViewById(R.id.radio_group_copy_scanner).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.check_box_show_copied_as_popup).getVisibility());

		// With no running services reported, checking the box has to start the scanner.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList());
		click(R.id.check_box_copy_scanner);
		assertTrue(prefs.getBoolean(Constants.COPY_SCANNER_ON_OFF, false));
		assertEquals(CopyScannerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.radio_group_copy_scanner).getVisibility());

		click(R.id.rb_any_text);
		assertFalse(prefs.getBoolean(Constants.COPY_SCAN_ONLY_ON_WORD, true));
		click(R.id.check_box_show_copied_as_popup);
		assertFalse(prefs.getBoolean(Constants.SHOW_MEANING_AS_POPUP_ON_COPY, true));
		// A rebuilt screen has to keep the any-text choice stored before it.
		start();
		assertTrue(((CompoundButton) activity.findViewById(R.id.rb_any_text)).isChecked());
		click(R.id.rb_only_word);
		assertTrue(prefs.getBoolean(Constants.COPY_SCAN_ONLY_ON_WORD, false));
	}

	@Test
	public void spinnersStoreWhatTheAppReads() {
		start();
		// Spinner positions map to stored values: question count position 4 is 50, history
		// position 1 is 100 entries, suggestion position 4 is 10 words.
		select(R.id.number_of_question_in_test, 4);
		assertEquals(50, prefs.getInt(Constants.KEY_NUMBER_OF_QUESTIONS_IN_TEST, -1));
		select(R.id.spinner_max_number_of_entry_in_history, 1);
		assertEquals(100, activity.getMaximimNumberOfHistoryEntries());
		select(R.id.spinner_max_number_of_words_in_suggestion, 4);
		assertEquals(10, activity.getNumberOfWordsInSuggestion());
		// Constants.VIDEO_AD_ALWAYS is used as a spinner position, so that position must keep the
		// video ad button visible.
		select(R.id.spinner_video_ad_button_option, Constants.VIDEO_AD_ALWAYS);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.button_video_ad).getVisibility());

		// ad type: index 0 random, 1 interstitial, 2 banner
		int[] types = {Constants.AD_TYPE_RANDOM, Constants.AD_TYPE_INTERSTITIAL, Constants.AD_TYPE_BANNER};
		for (int i = 0; i < types.length; i++) {
			select(R.id.spinner_ad_type, i);
			assertEquals(types[i], prefs.getInt(Constants.KEY_AD_TYPE, -1));
		}
		select(R.id.spinner_ad_type, 1);
		// Choosing interstitial hides the banner container.
		assertEquals(View.GONE, activity.findViewById(R.id.ad_container).getVisibility());

		// a new screen shows the stored choices
		start();
		assertEquals(4, ((Spinner) activity.findViewById(R.id.number_of_question_in_test)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) activity.findViewById(R.id.spinner_max_number_of_entry_in_history)).getSelectedItemPosition());
		assertEquals(4, ((Spinner) activity.findViewById(R.id.spinner_max_number_of_words_in_suggestion)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) activity.findViewById(R.id.spinner_ad_type)).getSelectedItemPosition());
		// None of these spinners asks for a restart, not even when the rebuilt screen restores
		// their positions.
		assertFalse(isRestarting());

		select(R.id.spinner_font, Constants.FONT_CENTURY_GOTHIC);
		assertEquals(Constants.FONT_CENTURY_GOTHIC, prefs.getInt(Constants.KEY_APP_FONT, -1));
		// Changing the font stores it and restarts the activity.
		assertTrue(isRestarting());
	}

	@Test
	public void backgroundRowClickStoresTheChoiceAndOffersARestart() {
		start();
		Spinner spinner = (Spinner) activity.findViewById(R.id.spinner_background);
		// The background spinner opens on the index the activity reports.
		assertEquals(activity.getBackgroundIndex(), spinner.getSelectedItemPosition());
		View row = spinner.getAdapter().getDropDownView(2, null, spinner);
		assertEquals(DictionaryActivity.BACKGROUND_NAMES[2], ((TextView) row.findViewById(R.id.tv_theme_name)).getText().toString());
		// A tap on a drop-down row stores the background at once, before the restart question is
		// answered.
		row.performClick();
		assertEquals(2, activity.getBackgroundIndex());
		answerLatestAlert(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(isRestarting());
		// The row view is reused as convertView for position 0; the adapter has to rebind both its
		// label and its click target.
		spinner.getAdapter().getDropDownView(0, row, spinner).performClick();
		assertEquals(0, activity.getBackgroundIndex());
		answerLatestAlert(DialogInterface.BUTTON_POSITIVE);
		assertTrue(isRestarting());
	}

	@Test
	public void resetDatabaseAsksFirstAndRestoreDefaultsClearsThePreferences() {
		start();
		// A broadcast search puts an entry in the history, so the reset has something to clear.
		activity.sendBroadcastMessage("BROADCAST_SEARCH_KEY", "house");
		idle();
		click(R.id.button_reset_database);
		answerLatestAlert(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.getDatabaseAccessor().getHistoryWidthWord("add_time DESC").isEmpty());
		click(R.id.button_reset_database);
		// Cleared here so the next assertion shows that confirming the reset set the flag again.
		activity.setHistoryChanged(false);
		answerLatestAlert(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.getDatabaseAccessor().getHistoryWidthWord("add_time DESC").isEmpty());
		assertTrue(activity.isHistoryChanged());
		TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_message);
		assertEquals(activity.getString(R.string.message_database_reset_done), message.getText().toString());

		prefs.edit().putInt(Constants.KEY_AD_TYPE, 0).putBoolean(Constants.KEY_DEF_ON_OFF, false).commit();
		click(R.id.button_restore_default);
		// Restore defaults removes every stored key, including the two written just above, and
		// restarts the activity.
		assertTrue(prefs.getAll().isEmpty());
		assertTrue(isRestarting());
	}
}
