/*
 * Builds the main dictionary screen on the tab framework: onCreate opens the database, applies
 * window and background settings, creates one TabRootManager per tab, then runs startup duties,
 * ads and text-to-speech. Most settings are read by getters that query the default preferences on
 * every call, so the screens see a write as soon as it is committed; only the font typeface is
 * read once. Ads are worked out from the ad type, whether the device is online, and a rewarded
 * window kept as two timestamps. Video button visibility also depends on whether a search result
 * is shown. Shared text from the launching or a new intent is broadcast to the screens.
 */
package com.eltefen.es;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import com.custom.tab.AbstractTabActivity;
import com.zalnotor.db.DatabaseAccessor;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.Utils;
import com.zalnotor.viewcontroller.TabRootManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * Main screen: six tabs (0 search, 1 study plan, 2 history, 3 quiz, 4 settings, 5 add words), a
 * banner container and a video-ad button. The view controllers read their settings through it.
 */
public class DictionaryActivity extends AbstractTabActivity implements RewardedVideoAdListener {

	/**
	 * Row 0 is the dark one. BACKGROUND_RESOURCES, BACKGROUND_NAMES and THEME_STYLES share the index.
	 */
	public static final String[] BACKGROUND_NAMES = {"Super Hero", "Ceruleon", "Flatly 1", "Flatly 2"};
	/**
	 * Its length bounds the indices getBackgroundIndex accepts.
	 */
	public static final int[] BACKGROUND_RESOURCES = {R.drawable.background_super_hero, R.drawable.background_ceruleon, R.drawable.background_flatly1, R.drawable.background_flatly2};
	/**
	 * Looked up by getThemeStyle at the background index; the values are passed on unchanged.
	 */
	private static final int[] THEME_STYLES = {1, 0, 4, 7};

	/**
	 * Position i is tab i for both arrays: the manager built on TAB_ANIMATOR_IDS[i] and the button
	 * TAB_BUTTON_IDS[i] share it, so the arrays must stay the same length.
	 */
	private static final int[] TAB_ANIMATOR_IDS = {R.id.tab_animator_search, R.id.tab_animator_study_plan, R.id.tab_animator_history,
			R.id.tab_animator_quiz, R.id.tab_animator_settings, R.id.tab_animator_add_word};
	private static final int[] TAB_BUTTON_IDS = {R.id.button_tab_search, R.id.button_tab_study_plan, R.id.button_tab_history,
			R.id.button_tab_quiz, R.id.button_tab_settings, R.id.button_tab_add_word};
	/**
	 * Lives in getFilesDir(); written by setBackgroundImage and read by applyBackground.
	 */
	private static final String BACKGROUND_IMAGE_FILE_NAME = "background.png";
	/**
	 * Turned into pixels with the display metrics, then scaled by a per-language factor.
	 */
	private static final float BASE_FONT_SIZE_SP = 18f;

	private DatabaseAccessor databaseAccessor;
	private View mainContainer;
	private View tabBar;
	private LinearLayout adContainer;
	private View buttonVideoAd;
	private Typeface toTypeface;
	private TextToSpeech textToSpeech;
	/**
	 * Both flags stay false until the speech engine reports a successful init.
	 */
	private boolean isFromLanguageTTSAvailable;
	private boolean isToLanguageTTSAvailable;
	private RewardedVideoAd rewardedVideoAd;
	private InterstitialAd interstitialAd;
	/**
	 * Set on restart and after a database reset; screens read it through isHistoryChanged.
	 */
	private boolean isHistoryChanged;
	/**
	 * Read only by handleAds, to hold back an interstitial on the settings tab.
	 */
	private boolean isShowingSettings;
	/**
	 * Loaded from KEY_KEEP_SCREEN_ON at creation; setKeepScreenOn changes only this field.
	 */
	private boolean isKeepScreenOn;
	/**
	 * Two of the video button options depend on it.
	 */
	private boolean isResultShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		try {
			// Old database files are moved before the accessor opens its file.
			((DictionaryApp) getApplication()).managePreviousDatabaseFile();
			databaseAccessor = new DatabaseAccessor(this);
			// Read once here; keepScreenOn applies it to this window.
			isKeepScreenOn = getSharedPreferences().getBoolean("KEY_KEEP_SCREEN_ON", false);
			keepScreenOn(isKeepScreenOn);
			toTypeface = createToTypeface();

			// applyBackground draws on mainContainer, so the views are found before it runs.
			mainContainer = findViewById(R.id.main_container);
			tabBar = findViewById(R.id.tab_bar);
			adContainer = (LinearLayout) findViewById(R.id.ad_container);
			buttonVideoAd = findViewById(R.id.button_video_ad);
			applyBackground();

			// The controllers call this activity in their constructors, so the accessor and the
			// settings above come first.
			LayoutInflater inflater = getLayoutInflater();
			for (int i = 0; i < TAB_ANIMATOR_IDS.length; i++) {
				// The constructor registers the manager with this activity, so loop order fixes
				// the tab indices and no reference has to be kept.
				new TabRootManager(this, inflater, (ViewAnimator) findViewById(TAB_ANIMATOR_IDS[i]), i);
				// Copied to a final local so each listener captures its own tab number.
				final int index = i;
				findViewById(TAB_BUTTON_IDS[i]).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setCurrentTab(index);
					}
				});
			}
			// Tab 0 is already current, so super returns early, but the override still styles the
			// tab buttons.
			setCurrentTab(0);

			buttonVideoAd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRewardedVideoAd();
				}
			});
			doStartUpDuties();
			// The first rewarded video is requested at once, so it can be ready before the button
			// is tapped.
			MobileAds.initialize(this, Constants.REWARDED_VIDEO_AD_APP_ID);
			rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
			rewardedVideoAd.setRewardedVideoAdListener(this);
			rewardedVideoAd.loadAd(Constants.REWARDED_VIDEO_AD_UNIT_ID, new AdRequest.Builder().build());
			// Runs after rewardedVideoAd exists, since it also refreshes the video button.
			handleAds();
			initTextToSpeech();
			// Covers the launching intent; later ones arrive through onNewIntent.
			handleSharedText(getIntent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * What BootReceiver does, the word-of-the-day schedule only once, and the shortcut.
	 */
	private void doStartUpDuties() {
		try {
			SharedPreferences sharedPreferences = getSharedPreferences();
			// Each branch brings the notification and the service in line with the stored switch,
			// whether on or off.
			if (sharedPreferences.getBoolean(Constants.KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF, Constants.DEFAULT_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF)) {
				Utils.showNotification(this);
			} else {
				Utils.cancelNotification(this);
			}
			if (sharedPreferences.getBoolean(Constants.COPY_SCANNER_ON_OFF, Constants.DEFAULT_COPY_SCANNER_ON_OFFF)) {
				// The running check means a running service is not started twice and a stopped one
				// is not stopped.
				if (!Utils.isServiceRunning(this, CopyScannerService.class))
					startService(new Intent(this, CopyScannerService.class));
			} else {
				if (Utils.isServiceRunning(this, CopyScannerService.class))
					stopService(new Intent(this, CopyScannerService.class));
			}
			// scheduleWordOfTheDay sets KEY_IS_WORD_OF_THE_DAY_SCHEDULE itself.
			if (!sharedPreferences.getBoolean(Constants.KEY_IS_WORD_OF_THE_DAY_SCHEDULE, Constants.DEFAULT_WORD_OF_THE_DAY_SCHEDULE)) {
				Utils.scheduleWordOfTheDay(this, sharedPreferences);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Outside the try, so it runs even if a preference step throws.
		Utils.createShortCut(this, DictionaryActivity.class);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so later getIntent() calls return this intent and not the launching one.
		setIntent(intent);
		handleSharedText(intent);
	}

	/**
	 * The copy scanner's popup may have recorded words in the history meanwhile.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		setHistoryChanged(true);
	}

	/**
	 * A shared text is looked up on the search tab.
	 */
	private void handleSharedText(Intent intent) {
		try {
			// Only ACTION_SEND with a text extra starts a lookup; a normal launch is ignored.
			if (Intent.ACTION_SEND.equals(intent.getAction())) {
				String word = intent.getStringExtra(Intent.EXTRA_TEXT);
				if (word != null) {
					// Every controller receives it; "  hello " arrives as "hello", and then the
					// search tab is selected.
					sendBroadcastMessage("BROADCAST_SEARCH_KEY", word.trim());
					setCurrentTab(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setCurrentTab(int index) {
		super.setCurrentTab(index);
		// Runs even when super ignored the index, so the highlight always follows getCurrentTab();
		// an out-of-range index leaves the previous tab highlighted.
		for (int i = 0; i < TAB_BUTTON_IDS.length; i++) {
			Button button = (Button) findViewById(TAB_BUTTON_IDS[i]);
			button.setSelected(i == getCurrentTab());
			button.setTypeface(null, i == getCurrentTab() ? Typeface.BOLD : Typeface.NORMAL);
			button.setTextColor(i == getCurrentTab() ? Color.rgb(0, 90, 180) : Color.DKGRAY);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Controllers get the change first; only the video button key is handled here.
		super.onSharedPreferenceChanged(sharedPreferences, key);
		if (Constants.KEY_VIDEO_AD_BUTTON_VISIBILITY.equals(key)) {
			updateVideoAdButton();
		}
	}

	@Override
	protected void onDestroy() {
		// super destroys every controller first, while the speech engine and database are still
		// open.
		super.onDestroy();
		try {
			if (textToSpeech != null) {
				textToSpeech.shutdown();
				// Nulled so a late init callback and speak() both skip the engine.
				textToSpeech = null;
			}
			if (databaseAccessor != null) {
				databaseAccessor.closeDB();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public File getDatabasePath(String name) {
		// Resolved through the application, so this activity and the application give the same
		// database path.
		return getApplication().getDatabasePath(name);
	}

	public DatabaseAccessor getDatabaseAccessor() {
		return databaseAccessor;
	}

	/**
	 * "a|b|c" gives "a, b, c".
	 */
	public String getFormattedString(String rawTranslation) {
		// Null gives an empty string.
		return rawTranslation == null ? "" : rawTranslation.replace("|", ", ");
	}

	public boolean isCharsetSimilarToEnglish() {
		return endsWithOneOf(Constants.ENGLISH_LIKE_CHAR_SET);
	}

	public boolean isBuiltInKeyboardAvailble() {
		return endsWithOneOf(Constants.BUILT_IN_KEYBOARD);
	}

	/**
	 * Compares suffixes of the package name, so the answer is fixed per build; an empty array
	 * gives false.
	 */
	private boolean endsWithOneOf(String[] suffixes) {
		for (String suffix : suffixes) {
			if (getPackageName().endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}

	public String getLanguageCode() {
		String packageName = getPackageName();
		// A package "a.b.fr" gives "fr"; a name with no dot is returned whole, since lastIndexOf
		// gives -1.
		return packageName.substring(packageName.lastIndexOf('.') + 1);
	}

	// ---- fonts and colours

	private Typeface createToTypeface() {
		try {
			// An unknown stored value falls through to Roboto; a missing asset lands in the catch
			// and gives the platform default.
			switch (getSharedPreferences().getInt(Constants.KEY_APP_FONT, Constants.FONT_ROBOTO)) {
			case Constants.FONT_CENTURY_GOTHIC:
				return Typeface.createFromAsset(getAssets(), "fonts/century_gothic.ttf");
			case Constants.FONT_DEFAUT:
				return Typeface.DEFAULT;
			default:
				return Typeface.createFromAsset(getAssets(), "fonts/roboto.ttf");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return Typeface.DEFAULT;
		}
	}

	/**
	 * The font of KEY_APP_FONT, read at start (a change restarts the app).
	 */
	public Typeface getToTypeface() {
		// The preference is read on every call, while toTypeface is built only in onCreate.
		return isUseDefaultFontForOtherLanguage() ? Typeface.DEFAULT : toTypeface;
	}

	public int getGravity() {
		return Gravity.LEFT;
	}

	public float getEnglishFontSize() {
		// With a scaled density of 2 the base is 36 px, and a factor of 1.5 gives 54 px.
		return getBaseFontSize() * getSharedPreferences().getFloat(Constants.KEY_FONT_FACTOR_ENGLISH, Constants.DEFAULT_FONT_FACTOR_ENGLISH);
	}

	public float getOtherFontSize() {
		return getBaseFontSize() * getSharedPreferences().getFloat(Constants.KEY_FONT_FACTOR_OTHER, Constants.DEFAULT_FONT_FACTOR_OTHER);
	}

	private float getBaseFontSize() {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, BASE_FONT_SIZE_SP, getResources().getDisplayMetrics());
	}

	public boolean isUseDefaultFontForOtherLanguage() {
		return getSharedPreferences().getBoolean(Constants.KEY_USE_DEFAULT_FONT_FOR_OTHER_LANGUAGE, false);
	}

	private boolean isDarkBackground() {
		// Only the index is checked, so a custom image counts as dark only if index 0 is stored.
		return getBackgroundIndex() == 0;
	}

	public int getMainTextColor() {
		return isDarkBackground() ? Color.WHITE : Color.BLACK;
	}

	public int getSecondaryTextColor() {
		return isDarkBackground() ? Color.rgb(220, 220, 220) : Color.rgb(60, 60, 60);
	}

	public int getCorrenctTextColor() {
		return Color.rgb(60, 180, 75);
	}

	public int getWrongTextColor() {
		return Color.rgb(230, 50, 50);
	}

	// ---- background

	public int getThemeStyle() {
		// getBackgroundIndex keeps the index inside the arrays, so this lookup stays in bounds.
		return THEME_STYLES[getBackgroundIndex()];
	}

	public int getBackgroundIndex() {
		int index = getSharedPreferences().getInt(Constants.KEY_BACKGROUND_INDEX, Constants.DEFAULT_BACKGROUND_INDEX);
		// A stored 9 or -1, with four entries, falls back to DEFAULT_BACKGROUND_INDEX.
		return index >= 0 && index < BACKGROUND_RESOURCES.length ? index : Constants.DEFAULT_BACKGROUND_INDEX;
	}

	/**
	 * Stores the choice; it is shown now when isApplyNow, else at the next start.
	 */
	public void setBackgroundIndex(int index, boolean isApplyNow) {
		// Setting the type back to resource makes applyBackground ignore a saved image, which
		// stays on disk; commit writes at once, so applyBackground reads the new values.
		getSharedPreferences().edit().putInt(Constants.KEY_BACKGROUND_TYPE, Constants.BACKGROUND_TYPE_RES)
				.putInt(Constants.KEY_BACKGROUND_INDEX, index).commit();
		if (isApplyNow) {
			applyBackground();
		}
	}

	/**
	 * Kept as a file so the picture is the background after a restart too.
	 */
	public void setBackgroundImage(Bitmap bitmap) {
		try {
			// Overwrites any earlier picture under the same name.
			FileOutputStream fos = new FileOutputStream(new File(getFilesDir(), BACKGROUND_IMAGE_FILE_NAME));
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			// The type is switched only after the file is written, so a failed write leaves the
			// previous setting.
			getSharedPreferences().edit().putInt(Constants.KEY_BACKGROUND_TYPE, Constants.BACKGROUND_TYPE_IMG).commit();
			applyBackground();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void applyBackground() {
		File file = new File(getFilesDir(), BACKGROUND_IMAGE_FILE_NAME);
		// The image type with no file on disk falls back to the stored resource.
		if (getSharedPreferences().getInt(Constants.KEY_BACKGROUND_TYPE, Constants.DEFAULT_BACKGROUND_TYPE) == Constants.BACKGROUND_TYPE_IMG && file.exists()) {
			mainContainer.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(file.getAbsolutePath())));
		} else {
			mainContainer.setBackgroundResource(BACKGROUND_RESOURCES[getBackgroundIndex()]);
		}
	}

	public int getMainContainerWidth() {
		// Before the first layout the width is 0, so the full display width is returned.
		return mainContainer.getWidth() > 0 ? mainContainer.getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	public int getMainContainerHeight() {
		// Same fallback as the width, using the display height.
		return mainContainer.getHeight() > 0 ? mainContainer.getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	// ---- screen state

	public void hideTabWidget() {
		tabBar.setVisibility(View.GONE);
	}

	public void showTabWidget() {
		tabBar.setVisibility(View.VISIBLE);
	}

	public boolean isHistoryChanged() {
		return isHistoryChanged;
	}

	public void setHistoryChanged(boolean isHistoryChanged) {
		this.isHistoryChanged = isHistoryChanged;
	}

	public void setShowingSettings(boolean isShowingSettings) {
		this.isShowingSettings = isShowingSettings;
	}

	public boolean isKeepScreenOn() {
		return isKeepScreenOn;
	}

	/**
	 * Stores the flag only; the window changes through keepScreenOn.
	 */
	public void setKeepScreenOn(boolean isKeepScreenOn) {
		this.isKeepScreenOn = isKeepScreenOn;
	}

	public void keepScreenOn(boolean isKeepScreenOn) {
		if (isKeepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * The search screen tells whether a result is on screen.
	 */
	public void setResultShown(boolean isResultShown) {
		this.isResultShown = isResultShown;
		// Two video button options depend on this flag, so the button is refreshed.
		updateVideoAdButton();
	}

	public void restartApp() {
		// The new instance runs onCreate again, rebuilding the typeface, tabs and ads.
		finish();
		startActivity(new Intent(this, DictionaryActivity.class));
	}

	public void resetDatabase() {
		try {
			getDatabaseAccessor().resetDatabase();
			// Raised so screens that read isHistoryChanged reload after the reset.
			setHistoryChanged(true);
			// The message is null; the key alone tells the screens that listen for it to refresh.
			sendBroadcastMessage(Constants.KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME, null);
			Utils.showAlertMessage(this, getString(R.string.important_information), getString(R.string.message_database_reset_done));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---- settings the screens read

	public boolean isShowDef() {
		return getSharedPreferences().getBoolean(Constants.KEY_DEF_ON_OFF, Constants.DEFAULT_DEF_ON_OFF_VALUE);
	}

	public void setShowDef(boolean isShowDef) {
		getSharedPreferences().edit().putBoolean(Constants.KEY_DEF_ON_OFF, isShowDef).commit();
	}

	public boolean isShowExample() {
		return getSharedPreferences().getBoolean(Constants.KEY_EXAMPLE_ON_OFF, Constants.DEFAULT_EXAMPLE_ON_OFF_VALUE);
	}

	public void setShowExample(boolean isShowExample) {
		getSharedPreferences().edit().putBoolean(Constants.KEY_EXAMPLE_ON_OFF, isShowExample).commit();
	}

	public boolean isShowAntonyms() {
		return getSharedPreferences().getBoolean(Constants.KEY_ANTONYM_ON_OFF, Constants.DEFAULT_ANTONYM_ON_OFF_VALUE);
	}

	public void setShowAntonyms(boolean isShowAntonyms) {
		getSharedPreferences().edit().putBoolean(Constants.KEY_ANTONYM_ON_OFF, isShowAntonyms).commit();
	}

	public boolean isEnableLinks() {
		return getSharedPreferences().getBoolean(Constants.KEY_ENABLE_LINKS, Constants.DEFAULT_ENABLE_LINKS);
	}

	public void setEnableLinks(boolean isEnableLinks) {
		getSharedPreferences().edit().putBoolean(Constants.KEY_ENABLE_LINKS, isEnableLinks).commit();
	}

	public boolean isWordAdded() {
		return getSharedPreferences().getBoolean(Constants.KEY_IS_WORD_ADDED, Constants.DEFAULT_IS_WORD_ADDED);
	}

	/**
	 * Until set, follows isWordAdded() as the settings screen does.
	 */
	public boolean isShowAddedWordInWordSuggestion() {
		return getSharedPreferences().getBoolean(Constants.KEY_SHOW_ADDED_WORDS_IN_SUGGESTION, isWordAdded());
	}

	public void setShowAddedWordInWordSuggestion(boolean isShow) {
		getSharedPreferences().edit().putBoolean(Constants.KEY_SHOW_ADDED_WORDS_IN_SUGGESTION, isShow).commit();
	}

	public int getNumberOfWordsInSuggestion() {
		return getSharedPreferences().getInt(Constants.KEY_MAX_NUM_WORDS_IN_SUGGESTION, Constants.MAX_NUM_WORDS_IN_SUGGESTION_DEFAULT);
	}

	public void setNumberOfWordsInSuggestion(int numberOfWords) {
		getSharedPreferences().edit().putInt(Constants.KEY_MAX_NUM_WORDS_IN_SUGGESTION, numberOfWords).commit();
	}

	public boolean isAutoSearch() {
		return getSharedPreferences().getBoolean(Constants.KEY_AUTO_SEARCH_ON_OFF, Constants.DEFAULT_AUTO_SEARCH_ON_OFF_VALUE);
	}

	public int getMaximimNumberOfHistoryEntries() {
		return getSharedPreferences().getInt(Constants.KEY_MAX_NUMBER_OF_HISTORY_ENTRY, Constants.DEFAULT_MAX_NUMBER_OF_HISTORY_ENTRY);
	}

	public void setMaximimNumberOfHistoryEntries(int maxEntries) {
		getSharedPreferences().edit().putInt(Constants.KEY_MAX_NUMBER_OF_HISTORY_ENTRY, maxEntries).commit();
	}

	// ---- speech

	private void initTextToSpeech() {
		// onInit may arrive well after construction, and the null check skips it once onDestroy
		// has shut the engine down.
		textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS && textToSpeech != null) {
					isFromLanguageTTSAvailable = isAvailable(Locale.ENGLISH);
					// The second language comes from the package name suffix.
					isToLanguageTTSAvailable = isAvailable(new Locale(getLanguageCode()));
					// Tells the screens the availability flags now hold real values.
					sendBroadcastMessage("BROADCAST_TTS_READY", null);
				}
			}
		});
	}

	private boolean isAvailable(Locale locale) {
		// LANG_AVAILABLE and the country-level results are at or above it; missing data and
		// unsupported languages are negative.
		return textToSpeech.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE;
	}

	public boolean isFromLanguageTTSAvailable() {
		return isFromLanguageTTSAvailable;
	}

	public boolean isToLanguageTTSAvailable() {
		return isToLanguageTTSAvailable;
	}

	public void speak(String text, boolean isEnglish) {
		try {
			if (textToSpeech != null) {
				// One engine serves both languages, so the language is set before each utterance.
				textToSpeech.setLanguage(isEnglish ? Locale.ENGLISH : new Locale(getLanguageCode()));
				// QUEUE_FLUSH drops whatever is still being spoken.
				textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isOnlineTTSEnabled() {
		return getSharedPreferences().getBoolean(Constants.KEY_ENABLE_ONLINE_TTS, Constants.DEFAULT_ENABLE_ONLINE_TTS);
	}

	public void showOfflineAlert() {
		Utils.showAlertMessage(this, getString(R.string.important_information), getString(R.string.message_device_offline));
	}

	// ---- ads

	public void setAdType(int adType) {
		// Applied at once by running handleAds again.
		getSharedPreferences().edit().putInt(Constants.KEY_AD_TYPE, adType).commit();
		handleAds();
	}

	/**
	 * No banner when offline or inside the rewarded window; otherwise KEY_AD_TYPE picks banner,
	 * interstitial or, for random, an interstitial one time in INTERSTIAL_AD_RANDOM_MULTIPLIER.
	 */
	private void handleAds() {
		int adType = getSharedPreferences().getInt(Constants.KEY_AD_TYPE, Constants.AD_TYPE_DEFAULT);
		if (adType == Constants.AD_TYPE_RANDOM) {
			// Math.random() lies in [0, 1), so with a multiplier of 4 only values below 0.25
			// truncate to 0: an interstitial one time in four, a banner otherwise.
			adType = (int) (Math.random() * Constants.INTERSTIAL_AD_RANDOM_MULTIPLIER) == 0 ? Constants.AD_TYPE_INTERSTITIAL : Constants.AD_TYPE_BANNER;
		}
		// Offline or inside the rewarded window, neither a banner nor an interstitial is loaded.
		if (!Utils.isDeviceOnline(this) || isInRewardedWindow()) {
			hideBannerAd();
		} else if (adType == Constants.AD_TYPE_INTERSTITIAL) {
			hideBannerAd();
			// Not over the settings screen (tab 4), where the ad type has just been chosen.
			if (!isShowingSettings || getCurrentTab() != 4) {
				loadInterstitialAd();
			}
		} else {
			showBannerAd();
		}
		// Runs on every path, since the online state and rewarded window may have changed.
		updateVideoAdButton();
	}

	private boolean isInRewardedWindow() {
		long lastRewardTime = getSharedPreferences().getLong(Constants.KEY_REWARDED_VIDEO_AD_LAST_SEEN_TIME, Constants.DEFAULT_REWARDED_VIDEO_AD_LAST_SEEN_TIME);
		long rewardFinishingTime = getSharedPreferences().getLong(Constants.KEY_REWARED_FINISHING_TIME, Constants.DEFAULT_REWARED_FINISHING_TIME);
		long currentTime = System.currentTimeMillis();
		// Both bounds are strict: at exactly the finishing time the window is over, and a clock
		// set back before the last reward also ends it.
		return currentTime > lastRewardTime && currentTime < rewardFinishingTime;
	}

	private void showBannerAd() {
		try {
			// Any earlier AdView is cleared, so repeated calls leave a single banner.
			adContainer.removeAllViews();
			adContainer.setVisibility(View.VISIBLE);
			AdView adView = new AdView(this);
			adView.setAdUnitId(Constants.BANNER_AD_UNIT_ID);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLeftApplication() {
					// After the user leaves through the banner it stays hidden until handleAds
					// runs again.
					hideBannerAd();
				}
			});
			adContainer.addView(adView);
			adView.loadAd(new AdRequest.Builder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideBannerAd() {
		adContainer.removeAllViews();
		adContainer.setVisibility(View.GONE);
	}

	private void loadInterstitialAd() {
		try {
			// A new object on each call; the field keeps only the latest.
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(Constants.INTERSTITIAL_AD_UNIT_ID);
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// Shown as soon as it loads, whatever screen is then open.
					interstitialAd.show();
				}
			});
			interstitialAd.loadAd(new AdRequest.Builder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * KEY_VIDEO_AD_BUTTON_VISIBILITY: always, never, only while no result is shown, only outside
	 * the rewarded window, or both of the last two.
	 */
	private void updateVideoAdButton() {
		// The preference listener registered in super.onCreate can fire before onCreate has found
		// the button.
		if (buttonVideoAd == null) {
			return;
		}
		int option = getSharedPreferences().getInt(Constants.KEY_VIDEO_AD_BUTTON_VISIBILITY, Constants.VIDEO_AD_BUTTON_VISIBILITY_DEFAULT);
		boolean isAdFree = isInRewardedWindow();
		// With the result-not-shown option, the button hides while a result is on screen and
		// returns after setResultShown(false).
		boolean isShow = option == Constants.VIDEO_AD_ALWAYS
				|| (option == Constants.VIDEO_AD_ALWAYS_RESULT_NOT_SHOWN && !isResultShown)
				|| (option == Constants.VIDEO_AD_WHEN_NOT_AD_FREE && !isAdFree)
				|| (option == Constants.VIDEO_AD_WHEN_NOT_AD_FREE_RESULT_NOT_SHOWN && !isAdFree && !isResultShown);
		buttonVideoAd.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	private void showRewardedVideoAd() {
		// Without a loaded ad, the tap only starts a load, and a later tap shows it.
		if (rewardedVideoAd.isLoaded()) {
			rewardedVideoAd.show();
		} else {
			rewardedVideoAd.loadAd(Constants.REWARDED_VIDEO_AD_UNIT_ID, new AdRequest.Builder().build());
		}
	}

	@Override
	public void onRewarded(RewardItem reward) {
		long now = System.currentTimeMillis();
		// The window runs from now for REWARED_AMOUNT milliseconds, the unit of currentTimeMillis;
		// a reward at 1,000,000 with 3,600,000 ends at 4,600,000.
		getSharedPreferences().edit().putLong(Constants.KEY_REWARDED_VIDEO_AD_LAST_SEEN_TIME, now)
				.putLong(Constants.KEY_REWARED_FINISHING_TIME, now + Constants.REWARED_AMOUNT).commit();
		// Only the banner is removed here; later handleAds calls see the window and keep ads off.
		hideBannerAd();
		updateVideoAdButton();
	}

	@Override
	public void onRewardedVideoAdLoaded() {
	}

	@Override
	public void onRewardedVideoAdOpened() {
	}

	@Override
	public void onRewardedVideoAdClosed() {
		// Requests the next video, so a later tap can show it.
		rewardedVideoAd.loadAd(Constants.REWARDED_VIDEO_AD_UNIT_ID, new AdRequest.Builder().build());
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
	}
}
