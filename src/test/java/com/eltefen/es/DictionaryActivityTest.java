/*
 * Checks DictionaryActivity's start-up work and its settings-driven getters under Robolectric,
 * building a fresh activity through start() or an ActivityController. Preferences in the default
 * shared file decide what a start does: the notification icon, the copy scanner service, the
 * word-of-the-day alarm, keep-screen-on, fonts, background theme and ad placement. Some tests
 * change a preference after start and read the views again, which shows the activity reacting
 * without a restart; others build a second activity to show that a choice is kept. Shadow managers
 * count notifications, alarms and started services in place of a device.
 */
package com.eltefen.es;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.android.gms.ads.InterstitialAd;
import com.zalnotor.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DictionaryActivityTest {

	/**
	 * Animator ids in tab index order, so TABS[i] is the tab that setCurrentTab(i) selects, and
	 * only index 0 is visible at start.
	 */
	private static final int[] TABS = {R.id.tab_animator_search, R.id.tab_animator_study_plan, R.id.tab_animator_history,
			R.id.tab_animator_quiz, R.id.tab_animator_settings, R.id.tab_animator_add_word};

	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	private DictionaryActivity start() {
		return Robolectric.buildActivity(DictionaryActivity.class).setup().get();
	}

	private Intent send(String word) {
		return new Intent(app, DictionaryActivity.class).setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, word);
	}

	private String shownWord(DictionaryActivity activity) {
		// Drains the looper first, so a lookup started by the intent has reached word_view before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) activity.findViewById(R.id.word_view)).getText().toString();
	}

	private int visibility(DictionaryActivity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	private InterstitialAd interstitial(DictionaryActivity activity) {
		// Reads the private interstitialAd field by reflection; it is null on an activity where no
		// interstitial was set up.
		return ReflectionHelpers.getField(activity, "interstitialAd");
	}

	/**
	 * Counts alarms scheduled with the system AlarmManager; a default start is expected to leave
	 * exactly one.
	 */
	private int alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
	}

	private int notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
	}

	@Test
	public void startBuildsSixTabsAndDoesTheStartUpDuties() {
		DictionaryActivity activity = start();
		// Every tab starts with only its root screen, and only the search tab at index 0 is
		// visible.
		for (int i = 0; i < TABS.length; i++) {
			assertEquals(1, ((ViewAnimator) activity.findViewById(TABS[i])).getChildCount());
			assertEquals(i == 0 ? View.VISIBLE : View.GONE, visibility(activity, TABS[i]));
		}
		assertNotNull(activity.findViewById(R.id.search_field));
		// With default settings, start posts the icon notification, starts the scanner service,
		// records the word-of-the-day schedule with one alarm and sends a launcher shortcut
		// broadcast.
		assertEquals(1, notifications());
		assertEquals(CopyScannerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(prefs.getBoolean(Constants.KEY_IS_WORD_OF_THE_DAY_SCHEDULE, false));
		assertEquals(1, alarms());
		boolean isShortcutSent = false;
		// The shortcut request may sit among other broadcasts, so the loop ORs a match across all
		// of them.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			isShortcutSent |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction());
		}
		assertTrue(isShortcutSent);
	}

	@Test
	public void startHonoursTheStoredChoices() {
		// A stored KEY_IS_WORD_OF_THE_DAY_SCHEDULE of true marks the schedule as already set, so
		// start adds no alarm, while the other flags turn off the icon and the scanner.
		prefs.edit().putBoolean(Constants.KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF, false).putBoolean(Constants.COPY_SCANNER_ON_OFF, false)
				.putBoolean(Constants.KEY_IS_WORD_OF_THE_DAY_SCHEDULE, true).putBoolean("KEY_KEEP_SCREEN_ON", true).commit();
		DictionaryActivity activity = start();
		assertEquals(0, notifications());
		assertEquals(null, shadowOf(app).getNextStartedService());
		assertEquals(0, alarms());
		assertTrue(activity.isKeepScreenOn());
		int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// Masking with the flag separates FLAG_KEEP_SCREEN_ON from the other window flags.
		assertEquals(flag, activity.getWindow().getAttributes().flags & flag);
		// keepScreenOn(false) clears the flag on the live window.
		activity.keepScreenOn(false);
		assertEquals(0, activity.getWindow().getAttributes().flags & flag);
	}

	@Test
	public void sharedWordIsLookedUpOnTheSearchTab() {
		// A word sent with ACTION_SEND at creation is looked up at once and shown on the search
		// tab.
		ActivityController<DictionaryActivity> controller = Robolectric.buildActivity(DictionaryActivity.class, send("house")).setup();
		DictionaryActivity activity = controller.get();
		assertEquals("house", shownWord(activity));

		activity.setCurrentTab(2);
		// A new intent that arrives while another tab is current switches back to tab 0, and "
		// casa " is trimmed before lookup.
		controller.newIntent(send(" casa "));
		assertEquals(0, activity.getCurrentTab());
		assertEquals("casa", shownWord(activity));
	}

	@Test
	public void fontAndBackgroundSettingsReachTheGetters() {
		DictionaryActivity activity = start();
		// The unscaled English size is kept so the factor preferences below can be checked as
		// plain multiples of it.
		float base = activity.getEnglishFontSize();
		// With no font preference stored, the translation typeface is not Typeface.DEFAULT.
		assertNotEquals(Typeface.DEFAULT, activity.getToTypeface());
		assertEquals(0, activity.getThemeStyle());
		assertEquals(Color.BLACK, activity.getMainTextColor());

		prefs.edit().putFloat(Constants.KEY_FONT_FACTOR_ENGLISH, 1.5f).putFloat(Constants.KEY_FONT_FACTOR_OTHER, 0.5f)
				.putInt(Constants.KEY_APP_FONT, Constants.FONT_DEFAUT).commit();
		// Applying background 0 also picks up the stored font factors, so the sizes become 1.5 and
		// 0.5 times base, and this background gives style 1 with white text.
		activity.setBackgroundIndex(0, false);
		assertEquals(base * 1.5f, activity.getEnglishFontSize(), 0.01f);
		assertEquals(base * 0.5f, activity.getOtherFontSize(), 0.01f);
		assertEquals(1, activity.getThemeStyle());
		assertEquals(Color.WHITE, activity.getMainTextColor());

		activity = start();
		// After a restart, the stored FONT_DEFAUT choice gives Typeface.DEFAULT.
		assertEquals(Typeface.DEFAULT, activity.getToTypeface());
		// Expected theme style for background indexes 0 to 3; each index also sets main_container
		// to the drawable at BACKGROUND_RESOURCES[i].
		int[] styles = {1, 0, 4, 7};
		for (int i = 0; i < styles.length; i++) {
			activity.setBackgroundIndex(i, true);
			assertEquals(styles[i], activity.getThemeStyle());
			assertEquals(DictionaryActivity.BACKGROUND_RESOURCES[i], shadowOf(activity.findViewById(R.id.main_container).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void adTypeAndRewardedWindowDecideTheBanner() {
		DictionaryActivity activity = start();
		// By default the banner container is shown with one ad view in it.
		ViewGroup banner = (ViewGroup) activity.findViewById(R.id.ad_container);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(1, banner.getChildCount());

		// chosen on the settings screen: no interstitial over it, but one at the next start
		activity.setCurrentTab(4);
		// Switching to interstitial hides the banner at once.
		activity.setAdType(Constants.AD_TYPE_INTERSTITIAL);
		assertEquals(View.GONE, banner.getVisibility());
		assertNull(interstitial(activity));
		// A fresh start reads the stored ad type: no banner, and an interstitial object is
		// created.
		DictionaryActivity next = start();
		assertEquals(View.GONE, visibility(next, R.id.ad_container));
		assertFalse(interstitial(next).isLoaded()); // loaded, then shown
		// Switching back to banner shows the container again on the same activity.
		activity.setAdType(Constants.AD_TYPE_BANNER);
		assertEquals(View.VISIBLE, banner.getVisibility());

		// onRewarded stores the current time as last seen and last seen plus REWARED_AMOUNT as the
		// finishing time, and hides the banner at once.
		activity.onRewarded(null);
		assertEquals(View.GONE, banner.getVisibility());
		long lastSeen = prefs.getLong(Constants.KEY_REWARDED_VIDEO_AD_LAST_SEEN_TIME, 0);
		assertNotEquals(0, lastSeen);
		assertEquals(lastSeen + Constants.REWARED_AMOUNT, prefs.getLong(Constants.KEY_REWARED_FINISHING_TIME, 0));

		// inside the window a new start shows no banner
		prefs.edit().putLong(Constants.KEY_REWARDED_VIDEO_AD_LAST_SEEN_TIME, 1).commit();
		// Only the last-seen time was rewritten; the finishing time stored by onRewarded is left
		// as it was.
		activity = start();
		assertEquals(View.GONE, visibility(activity, R.id.ad_container));
	}

	@Test
	public void videoAdButtonFollowsItsSetting() {
		DictionaryActivity activity = start();
		assertEquals(View.GONE, visibility(activity, R.id.button_video_ad)); // default: never

		// VIDEO_AD_ALWAYS_RESULT_NOT_SHOWN shows the button until a result is shown, and the
		// activity follows the change without a restart.
		prefs.edit().putInt(Constants.KEY_VIDEO_AD_BUTTON_VISIBILITY, Constants.VIDEO_AD_ALWAYS_RESULT_NOT_SHOWN).commit();
		assertEquals(View.VISIBLE, visibility(activity, R.id.button_video_ad));
		activity.setResultShown(true);
		assertEquals(View.GONE, visibility(activity, R.id.button_video_ad));

		// VIDEO_AD_WHEN_NOT_AD_FREE shows the button; the next edit puts the present inside a
		// rewarded window and picks the RESULT_NOT_SHOWN variant while a result is shown, so the
		// button goes away.
		prefs.edit().putInt(Constants.KEY_VIDEO_AD_BUTTON_VISIBILITY, Constants.VIDEO_AD_WHEN_NOT_AD_FREE).commit();
		assertEquals(View.VISIBLE, visibility(activity, R.id.button_video_ad));
		prefs.edit().putLong(Constants.KEY_REWARDED_VIDEO_AD_LAST_SEEN_TIME, 1).putLong(Constants.KEY_REWARED_FINISHING_TIME, Long.MAX_VALUE)
				.putInt(Constants.KEY_VIDEO_AD_BUTTON_VISIBILITY, Constants.VIDEO_AD_WHEN_NOT_AD_FREE_RESULT_NOT_SHOWN).commit();
		assertEquals(View.GONE, visibility(activity, R.id.button_video_ad));

		// VIDEO_AD_ALWAYS shows the button even inside the rewarded window with a result shown.
		prefs.edit().putInt(Constants.KEY_VIDEO_AD_BUTTON_VISIBILITY, Constants.VIDEO_AD_ALWAYS).commit();
		assertEquals(View.VISIBLE, visibility(activity, R.id.button_video_ad));
	}
}
