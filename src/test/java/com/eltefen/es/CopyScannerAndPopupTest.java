/*
 * Tests the clipboard scanner service and the meaning popup together. A copy made while
 * CopyScannerService runs is simulated by setting the primary clip and draining the main looper,
 * and the test then reads which activity, if any, the service started. The popup gets its content
 * as a JSON string array in EXTRA_TEXT of an ACTION_SEND intent: element 0 is the word and the
 * rest are its meanings. Both the scanner and the popup read the default shared preferences, so
 * tests steer them by writing keys there, starting from the clean application Robolectric builds
 * for each test.
 */
package com.eltefen.es;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CopyScannerAndPopupTest {

	/**
	 * Popup payload for "house": the word first, then its three meanings, in the form the scanner
	 * sends and the popup shows.
	 */
	private static final String HOUSE = "[\"house\",\"casa\",\"hogar\",\"vivienda\"]";

	private Application app;
	private SharedPreferences prefs;
	private ClipboardManager clipboard;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	private void startScanner() {
		// The service has to be created and started before copy(), because only then does a
		// clipboard change reach it.
		Robolectric.buildService(CopyScannerService.class).create().startCommand(0, 0);
	}

	/** Copies the text and returns the activity the scanner started, or null. */
	private Intent copy(String text) {
		clipboard.setPrimaryClip(ClipData.newPlainText("", text));
		// Draining the main looper delivers the clip change, and whatever it triggers, before the
		// started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity consumes the recorded intent, so each call sees only what this
		// copy started.
		return shadowOf(app).getNextStartedActivity();
	}

	private Intent shared(String json) {
		return new Intent(app, PopupActivity.class).setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, json);
	}

	private ActivityController<PopupActivity> popup(String json) {
		ActivityController<PopupActivity> controller = Robolectric.buildActivity(PopupActivity.class, shared(json)).setup();
		// Setting up the popup starts a voice data check activity; clearing it keeps that intent
		// from being mistaken for one a later click started.
		shadowOf(app).clearNextStartedActivities(); // the speech data check
		return controller;
	}

	private String text(PopupActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void copiedWordOpensThePopupWithItsMeanings() {
		startScanner();
		// The spaces around the copied text are trimmed before lookup, since the extra holds the
		// bare word.
		Intent intent = copy(" house ");
		assertEquals(PopupActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(HOUSE, intent.getStringExtra(Intent.EXTRA_TEXT));
		// Spanish words: one in Latin letters only, one outside the English pattern
		assertEquals("[\"casa\",\"house\",\"home\"]", copy("casa").getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("[\"pequeño\",\"small\",\"little\"]", copy("pequeño").getStringExtra(Intent.EXTRA_TEXT));

		// Building the popup from the scanner's own intent checks that both sides agree on the
		// JSON format.
		ActivityController<PopupActivity> controller = Robolectric.buildActivity(PopupActivity.class, intent).setup();
		// The word is shown with its first letter upper-cased, and the meanings are joined with ",
		// ".
		assertEquals("House", text(controller.get(), R.id.tv_word));
		assertEquals("casa, hogar, vivienda", text(controller.get(), R.id.tv_meaning));
		// newIntent on the running popup replaces what it shows with the new payload.
		controller.newIntent(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "[\"casa\",\"house\",\"home\"]"));
		assertEquals("Casa", text(controller.get(), R.id.tv_word));
		assertEquals("house, home", text(controller.get(), R.id.tv_meaning));
	}

	@Test
	public void scannerIgnoresNonWordsUnknownWordsAndItsOwnSwitch() {
		startScanner();
		// A copy with no dictionary entry starts nothing, even with the popup setting at its
		// default of on.
		assertNull(copy("zzxq"));
		// without the popup any word would open the dictionary
		prefs.edit().putBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", false).commit();
		// With the popup off, "big house" is still ignored, because COPY_SCAN_ONLY_ON_WORD, left
		// at its default, rejects text that is not a single word.
		assertNull(copy("big house"));
		prefs.edit().putBoolean("COPY_SCANNER_ON_OFF", false).commit();
		// Switching COPY_SCANNER_ON_OFF off silences even a known single word.
		assertNull(copy("big"));
	}

	@Test
	public void withoutThePopupTheCopyOpensTheDictionary() {
		// Both switches are turned off before the scanner starts, so any copied text, even two
		// words, opens the dictionary.
		prefs.edit().putBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", false).putBoolean("COPY_SCAN_ONLY_ON_WORD", false).commit();
		startScanner();
		Intent intent = copy(" big house ");
		assertEquals(DictionaryActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		// The text arrives trimmed but otherwise unchanged and without JSON wrapping, unlike the
		// popup payload.
		assertEquals("big house", intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void popupCopyFillsTheClipboardAndTheScannerLetsItPass() {
		// settings under which any other copy opens the dictionary
		prefs.edit().putBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", false).putBoolean("COPY_SCAN_ONLY_ON_WORD", false).commit();
		startScanner();
		PopupActivity activity = popup(HOUSE).get();
		// Taken before the click so the stored LAST_COPY_TIME can be checked as no older than the
		// click.
		long before = System.currentTimeMillis();
		// Copy writes "word : meanings" to the clipboard and records LAST_COPY_TIME, which the
		// running scanner checks so the popup's own copy does not open the dictionary.
		activity.findViewById(R.id.button_copy).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("house : casa, hogar, vivienda", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertTrue(prefs.getLong("LAST_COPY_TIME", 0) >= before);
		assertNull(shadowOf(app).getNextStartedActivity());
		// Moving LAST_COPY_TIME 2100 ms into the past ends that pass-through window, so a plain
		// copy of "house" goes to the dictionary again.
		prefs.edit().putLong("LAST_COPY_TIME", System.currentTimeMillis() - 2100).commit();
		assertEquals("house", copy("house").getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void detailsOpensTheWordAndCloseLeaves() {
		PopupActivity activity = popup(HOUSE).get();
		// Details hands the word to DictionaryActivity as an ACTION_SEND and finishes the popup.
		activity.findViewById(R.id.button_details).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(DictionaryActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("house", intent.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(activity.isFinishing());

		activity = popup(HOUSE).get();
		// Close finishes the popup as well.
		activity.findViewById(R.id.button_close).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void speakButtonSpeaksTheWordOnceTheVoiceDataIsThere() {
		// Registered before the activity is built, so the engine created later reports US English
		// as available.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		PopupActivity activity = Robolectric.buildActivity(PopupActivity.class, shared(HOUSE)).setup().get();
		View speak = activity.findViewById(R.id.button_text_to_speech);
		// Not cleared as in popup(), because this test needs the data check intent; answering it
		// with CHECK_VOICE_DATA_PASS leads the popup to create its TextToSpeech engine.
		Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the engine is ready
		// The speak button is visible once the data check has passed and onInit has reported
		// success.
		assertEquals(View.VISIBLE, speak.getVisibility());
		speak.performClick();
		assertEquals("house", engine.getLastSpokenText());
	}

	@Test
	public void disablingScanningAsksFirst() {
		PopupActivity activity = popup(HOUSE).get();
		// Disabling first asks in an alert dialog; the negative answer leaves COPY_SCANNER_ON_OFF
		// at its default of true.
		activity.findViewById(R.id.button_disable_copy_scanning).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(prefs.getBoolean("COPY_SCANNER_ON_OFF", true));

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, CopyScannerService.class);
		// The activity manager now lists the scanner as running, so the positive answer below has
		// a service to stop.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		activity.findViewById(R.id.button_disable_copy_scanning).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(prefs.getBoolean("COPY_SCANNER_ON_OFF", true));
		// Confirming both stores the switch as false and stops the running service.
		assertEquals(CopyScannerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	/**
	 * Clicks one button of the most recent alert dialog, then drains the looper so the button
	 * handler's effects can be seen.
	 */
	private void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bannerHidesInTheRewardedWindowAndOffline() {
		// With no rewarded window and a network present, the banner container is shown and holds
		// one ad view.
		ViewGroup banner = (ViewGroup) popup(HOUSE).get().findViewById(R.id.linearLayout);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(1, banner.getChildCount());

		// A last-seen time of 1 and a finishing time of Long.MAX_VALUE put the present inside the
		// rewarded window, so the banner is hidden and gets no child.
		prefs.edit().putLong("KEY_REWARDED_VIDEO_AD_LAST_SEEN_TIME", 1).putLong("KEY_REWARED_FINISHING_TIME", Long.MAX_VALUE).commit();
		banner = (ViewGroup) popup(HOUSE).get().findViewById(R.id.linearLayout);
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(0, banner.getChildCount());

		// A finishing time of 2 puts the window in the past, so this time only the missing active
		// network can hide the banner.
		prefs.edit().putLong("KEY_REWARED_FINISHING_TIME", 2).commit();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(View.GONE, popup(HOUSE).get().findViewById(R.id.linearLayout).getVisibility());
	}
}
