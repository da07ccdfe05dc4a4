/*
 * Holds the app's shared constants: settings key strings, most paired with a DEFAULT_ value,
 * integer codes for options such as video ads, fonts, backgrounds and ad types, file names, and
 * lists of package-name suffixes and language codes. Two helpers read from here: isGDriveSupported
 * tests a package name against G_DRIVE_CLIENT_IDS, and DEFAULT_VALUE_DETECT_LANGUAGE derives a
 * default from the activity. The primitive and String constants are compile-time constants that
 * Java copies into the classes using them, so a changed value needs those classes rebuilt too.
 */
package com.zalnotor.utils;

import com.eltefen.es.DictionaryActivity;

public class Constants {

	/**
	 * Five distinct codes, 0 to 4, that together make up one video-ad option; keep each number
	 * unique when adding another.
	 */
	public static final int VIDEO_AD_ALWAYS = 0;
	public static final int VIDEO_AD_NEVER = 1;
	public static final int VIDEO_AD_ALWAYS_RESULT_NOT_SHOWN = 2;
	public static final int VIDEO_AD_WHEN_NOT_AD_FREE = 3;
	public static final int VIDEO_AD_WHEN_NOT_AD_FREE_RESULT_NOT_SHOWN = 4;
	
	public static final int VIDEO_AD_BUTTON_VISIBILITY_DEFAULT = 1;
	
	
	public static final int MAX_NUM_WORDS_IN_SUGGESTION_DEFAULT = 5;
	/**
	 * CURRENT_POPUP_MESSAGE_ID is 4 and the last-shown default is 0, so with the default the two
	 * values never match.
	 */
	public static final int CURRENT_POPUP_MESSAGE_ID = 4;
	public static final int DEFAULT_LAST_SHOWN_POPUP_MESSAGE_ID = 0;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000, one day in milliseconds. The product is computed in int
	 * before widening to long, which this value fits, but multiplying further, e.g. by 30, gives
	 * 2,592,000,000 and would overflow int first.
	 */
	public static final long REWARED_AMOUNT = 24 * 60 * 60 * 1000;
	public static final long DEFAULT_REWARED_FINISHING_TIME = 0;
	public static final long DEFAULT_REWARDED_VIDEO_AD_LAST_SEEN_TIME = 0;
	
	
	public static final String BACKUP_FILE_NAME = "backup.txt";
	public static final String ADDED_WORD_FILE_NAME = "added.txt";
	
	/**
	 * Fixed flags rather than settings: unlike the KEY_..._ON_OFF entries they have no key, so
	 * changing one needs a rebuild.
	 */
	public static final boolean EXAMPLE_ENABLED = true;
	public static final boolean PHONETIC_SYMBOL_ENABLED = false;
	public static final boolean DEFINATION_ENABLED = true;
	
	public static final int FONT_CENTURY_GOTHIC = 0;
	public static final int FONT_DEFAUT = 1;
	public static final int FONT_ROBOTO = 2;

	public static final int BACKGROUND_TYPE_RES = 0;
	public static final int BACKGROUND_TYPE_IMG = 1;
	
	
	/**
	 * 0 equals BACKGROUND_TYPE_RES but is written as a literal, so renumbering BACKGROUND_TYPE_RES
	 * would not move this default with it.
	 */
	public static final int DEFAULT_BACKGROUND_TYPE = 0;
	public static final int DEFAULT_BACKGROUND_INDEX = 1;	

	public static final float DEFAULT_FONT_FACTOR_ENGLISH = 1.0f;
	public static final float DEFAULT_FONT_FACTOR_OTHER = 1.0f;

	
	public static final float BENGALI_SPACING_FACTOR = 0.4f;
	
	/**
	 * Most key strings equal their constant names, so the stored name can be read off the
	 * constant; the exceptions are noted where they occur.
	 */
	public static final String LAST_COPY_SCANNER_START_TIME = "LAST_COPY_SCANNER_START_TIME";
	public static final String LAST_COPY_TIME = "LAST_COPY_TIME";
	
	public static final String KEY_IS_WORD_ADDED = "KEY_IS_WORD_ADDED";
	public static final boolean DEFAULT_IS_WORD_ADDED = false;
	
	public static final String KEY_USE_DEFAULT_FONT_FOR_OTHER_LANGUAGE = "KEY_USE_DEFAULT_FONT_FOR_OTHER_LANGUAGE";
	public static final String KEY_SHOW_ADDED_WORDS_IN_SUGGESTION = "KEY_SHOW_ADDED_WORDS_IN_SUGGESTION";
	

	public static final String KEY_BACKGROUND_TYPE = "KEY_BACKGROUND_TYPE";	
	/**
	 * The string ends in _NEW, which the constant name lacks, so a value kept under the plain
	 * "KEY_BACKGROUND_INDEX" string is not reached through this constant.
	 */
	public static final String KEY_BACKGROUND_INDEX = "KEY_BACKGROUND_INDEX_NEW";
	public static final String KEY_USERNAME = "KEY_USERNAME";
	public static final String KEY_AUTO_SEARCH_ON_OFF= "KEY_AUTO_SEARCH_ON_OFF";
	public static final boolean DEFAULT_AUTO_SEARCH_ON_OFF_VALUE = true;
	
	
	public static final String KEY_BUILT_IN_KEYBOARD_ON_OFF= "KEY_BUILT_IN_KEYBOARD_ON_OFF";
	public static final boolean DEFAULT_BUILT_IN_KEYBOARD_ON_OFF_VALUE = true;
	
	
	
	
	public static final String KEY_AUTO_DETECT_LANGUAGE_ON_OFF= "KEY_AUTO_DETECT_LANGUAGE_ON_OFF";	
	public static final boolean DEFAULT_AUTO_DETECT_LANGUAGE_ON_OFF_VALUE = true;
	
	public static final String KEY_PHONETICS_SYMBOL_ON_OFF= "KEY_PHONETICS_SYMBOL_ON_OFF";
	public static final boolean DEFAULT_PHONETICS_SYMBOL_ON_OFF_VALUE = true;
	
	public static final String KEY_DEF_ON_OFF = "KEY_DEF_ON_OFF";
	public static final boolean DEFAULT_DEF_ON_OFF_VALUE = true;
	
	public static final String KEY_EXAMPLE_ON_OFF = "KEY_EXAMPLE_ON_OFF";
	public static final boolean DEFAULT_EXAMPLE_ON_OFF_VALUE = true;
	
	public static final String KEY_ANTONYM_ON_OFF = "KEY_ANTONYM_ON_OFF";
	public static final boolean DEFAULT_ANTONYM_ON_OFF_VALUE = true;
	
	public static final String KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF = "KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF";
	public static final boolean DEFAULT_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF = true;
	
	public static final String KEY_MAX_NUM_WORDS_IN_SUGGESTION = "KEY_MAX_NUM_WORDS_IN_SUGGESTION";
	public static final String KEY_ENABLE_LINKS = "KEY_ENABLE_LINKS";
	public static final String KEY_LAST_SHOWN_POPUP_MESSAGE_ID = "KEY_LAST_SHOWN_POPUP_MESSAGE_ID";
	public static final String KEY_REWARED_FINISHING_TIME = "KEY_REWARED_FINISHING_TIME";
	
	public static final String KEY_REWARDED_VIDEO_AD_LAST_SEEN_TIME = "KEY_REWARDED_VIDEO_AD_LAST_SEEN_TIME";
	public static final String KEY_REWARDED_VIDEO_AD_EVENT = "KEY_REWARDED_VIDEO_AD_EVENT";
	public static final String KEY_APP_FONT = "KEY_APP_FONT";
	
	public static final String KEY_VIDEO_AD_BUTTON_VISIBILITY = "KEY_VIDEO_AD_BUTTON_VISIBILITY";

	public static final String KEY_MAX_NUMBER_OF_HISTORY_ENTRY = "KEY_MAX_NUMBER_OF_HISTORY_ENTRY";
	
	public static final String KEY_ENABLE_ONLINE_TTS = "KEY_ENABLE_ONLINE_TTS";
	
	public static final int DEFAULT_MAX_NUMBER_OF_HISTORY_ENTRY = 1000;

	public static final String KEY_NUMBER_OF_QUESTIONS_IN_TEST = "KEY_NUMBER_OF_QUESTIONS_IN_TEST";
	
	public static final int DEFAULT_NUMBER_OF_QUESTIONS_IN_TEST = 20;
	
	public static final boolean DEFAULT_ENABLE_LINKS = true;
	public static final boolean DEFAULT_ENABLE_ONLINE_TTS = false;
	
	// keys for copy translate service
	public static final String COPY_SCANNER_ON_OFF = "COPY_SCANNER_ON_OFF";
	public static final boolean DEFAULT_COPY_SCANNER_ON_OFFF = true;
	
	public static final String COPY_SCAN_ONLY_ON_WORD = "COPY_SCAN_ONLY_ON_WORD";
	public static final boolean DEFAULT_COPY_SCAN_ONLY_ON_WORD = true;
	
	
	public static final String SHOW_MEANING_AS_POPUP_ON_COPY = "SHOW_MEANING_AS_POPUP_ON_COPY";
	public static final boolean DEFAULT_SHOW_MEANING_AS_POPUP_ON_COPY = true;
	
	public static final String KEY_SELECTED_KEYBOARD_INDEX = "KEY_SELECTED_KEYBOARD_INDEX";
	public static final int DEFAULT_SELECTED_KEYBOARD_INDEX= 2 ;
	
	// built-in keyboard popup
	public static final String KEY_SHOW_BUILTIN_KEYBOARD_POPUP = "KEY_SHOW_BUILTIN_KEYBOARD";
	/**
	 * The key above is stored as "KEY_SHOW_BUILTIN_KEYBOARD", without the _POPUP that its constant
	 * name carries.
	 */
	public static final boolean DEFAULT_SHOW_BUILTIN_KEYBOARD_POPUP= true;
	// study plan
	public static final String KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME = "KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME";
	
	public static final String KEY_WORD_OF_THE_DAY_NOTIFICATION_ID = "KEY_WORD_OF_THE_DAY_NOTIFICATION_ID";
	
	
	
	public static final String KEY_IS_WORD_OF_THE_DAY_SCHEDULE = "KEY_IS_WORD_OF_THE_DAY_SCHEDULE";
	public static final boolean DEFAULT_WORD_OF_THE_DAY_SCHEDULE = false;
	
	public static final String KEY_SHOW_WORD_OF_THE_DAY = "KEY_SHOW_WORD_OF_THE_DAY";
	public static final boolean DEFAULT_KEY_SHOW_WORD_OF_THE_DAY = true;
	
	
	/**
	 * Five reminder slots share one pattern of minute, hour and enabled keys; slot 1's minute and
	 * hour strings drop the _1 suffix, reading "KEY_WORD_OF_THE_DAY_MIN" and
	 * "KEY_WORD_OF_THE_DAY_HOUR".
	 */
	public static final String KEY_WORD_OF_THE_DAY_MIN_1 = "KEY_WORD_OF_THE_DAY_MIN";
	public static final int DEFAULT_WORD_OF_THE_DAY_MIN_1 = 0;
	
	public static final String KEY_WORD_OF_THE_DAY_MIN_2 = "KEY_WORD_OF_THE_DAY_MIN_2";
	public static final int DEFAULT_WORD_OF_THE_DAY_MIN_2 = 0;
	
	public static final String KEY_WORD_OF_THE_DAY_MIN_3 = "KEY_WORD_OF_THE_DAY_MIN_3";
	public static final int DEFAULT_WORD_OF_THE_DAY_MIN_3 = 0;
	
	public static final String KEY_WORD_OF_THE_DAY_MIN_4 = "KEY_WORD_OF_THE_DAY_MIN_4";
	public static final int DEFAULT_WORD_OF_THE_DAY_MIN_4 = 0;
	
	public static final String KEY_WORD_OF_THE_DAY_MIN_5 = "KEY_WORD_OF_THE_DAY_MIN_5";
	public static final int DEFAULT_WORD_OF_THE_DAY_MIN_5 = 0;
	
	
	
	/**
	 * Hours use a 24-hour range, as 21 shows; with minutes 0, slots 1 to 5 default to 11:00,
	 * 15:00, 9:00, 21:00 and 7:00.
	 */
	public static final String KEY_WORD_OF_THE_DAY_HOUR_1 = "KEY_WORD_OF_THE_DAY_HOUR";
	public static final int DEFAULT_WORD_OF_THE_DAY_HOUR_1 = 11;
	
	public static final String KEY_WORD_OF_THE_DAY_HOUR_2 = "KEY_WORD_OF_THE_DAY_HOUR_2";
	public static final int DEFAULT_WORD_OF_THE_DAY_HOUR_2 = 15;
	
	public static final String KEY_WORD_OF_THE_DAY_HOUR_3 = "KEY_WORD_OF_THE_DAY_HOUR_3";
	public static final int DEFAULT_WORD_OF_THE_DAY_HOUR_3 = 9;
	
	public static final String KEY_WORD_OF_THE_DAY_HOUR_4 = "KEY_WORD_OF_THE_DAY_HOUR_4";
	public static final int DEFAULT_WORD_OF_THE_DAY_HOUR_4 = 21;
	
	public static final String KEY_WORD_OF_THE_DAY_HOUR_5 = "KEY_WORD_OF_THE_DAY_HOUR_5";
	public static final int DEFAULT_WORD_OF_THE_DAY_HOUR_5 = 7;
	
	
	
	
	
	/**
	 * Only slot 1 is on by default; slots 2 to 5 start off.
	 */
	public static final String KEY_WORD_OF_THE_DAY_1_ENABLED = "KEY_WORD_OF_THE_DAY_1_ENABLED";
	public static final boolean DEFAULT_VALUE_WORD_OF_THE_DAY_1_ENABLED = true;
	
	public static final String KEY_WORD_OF_THE_DAY_2_ENABLED = "KEY_WORD_OF_THE_DAY_2_ENABLED";
	public static final boolean DEFAULT_VALUE_WORD_OF_THE_DAY_2_ENABLED = false;
	
	public static final String KEY_WORD_OF_THE_DAY_3_ENABLED = "KEY_WORD_OF_THE_DAY_3_ENABLED";
	public static final boolean DEFAULT_VALUE_WORD_OF_THE_DAY_3_ENABLED = false;
	
	public static final String KEY_WORD_OF_THE_DAY_4_ENABLED = "KEY_WORD_OF_THE_DAY_4_ENABLED";
	public static final boolean DEFAULT_VALUE_WORD_OF_THE_DAY_4_ENABLED = false;
	
	public static final String KEY_WORD_OF_THE_DAY_5_ENABLED = "KEY_WORD_OF_THE_DAY_5_ENABLED";
	public static final boolean DEFAULT_VALUE_WORD_OF_THE_DAY_5_ENABLED = false;
			
	
	

	
	/**
	 * Six consecutive ids, 111 to 116.
	 */
	public static final int WORD_OF_THE_DAY_ALARM_ID_1 = 111;
	public static final int WORD_OF_THE_DAY_ALARM_ID_2 = 112;
	public static final int WORD_OF_THE_DAY_ALARM_ID_3 = 113;
	public static final int WORD_OF_THE_DAY_ALARM_ID_4 = 114;
	public static final int WORD_OF_THE_DAY_ALARM_ID_5 = 115;
	public static final int WORD_OF_THE_DAY_ALARM_ID_6 = 116;
	
	
	
	
	
	/**
	 * String.format fills the %s; e.g. "2" gives "dictionary_backup_2.zip".
	 */
	public static final String GOOGLE_DRIVE_FILE_NAME_FORMAT = "dictionary_backup_%s.zip";
	
	
	
	public static final String IN_APP_PURCHASE_REMOVE_ADS = "removeads";
	
	/**
	 * Plain two-letter language codes, without the leading dot that the suffix lists in this class
	 * carry.
	 */
	public final static String TO_FONT_IN_SEARCH_FIELD [] = {"lo", "gu", "ta", "mr", "ne", "pa", "th", "hi", "te", "ka", "kn", "km"};
	
	/**
	 * Package-name endings checked by isGDriveSupported. The leading dot pins a match to a whole
	 * segment: "a.b.hdictionary.ta" ends with ".hdictionary.ta" but "a.bhdictionary.ta" does not,
	 * and ".dictionary.hi" misses "a.hdictionary.hi" because an h, not a dot, precedes
	 * "dictionary".
	 */
	public final static String [] G_DRIVE_CLIENT_IDS = 
			{".hdictionary.ta",
			".hdictionary.mr",
			".hdictionary.bn",
			".hdictionary.hi",
			".hdictionary.ur",
			".hdictionary.gu",
			".hdictionary.te",
			".hdictionary.kn",
			".hdictionary.ne",
			".hdictionary.ar",
			".hdictionary.pa",
			".hdictionary.my",
			".hdictionary.tl",
			".hdictionary.fa",
			".hdictionary.lo",
			".hdictionary.so",
			".hdictionary.sw",
			".hdictionary.km",
			".hdictionary.af",
			".hdictionary.el",
			".dictionary.pa",
			".dictionary.hi",
			".dictionary.bn",
			".dictionary.fr",
			".dictionary.de",
			".dictionary.es",
			".dictionary.el",
			".dictionary.ko",
			".dictionary.my",
			".dictionary.lo",
			".dictionary.so",
			".dictionary.sw",
			".dictionary.km",
			".dictionary.af",
			".dictionary.ig",
			".dictionary.ht",
			".dictionary.id",
			".dictionary.yo",
			".dictionary.ha",
			".dic.bn",
			".dic.hi",
			};
	


	
	/**
	 * True exactly when the activity's isCharsetSimilarToEnglish returns false; the activity must
	 * be non-null.
	 */
	public static final boolean DEFAULT_VALUE_DETECT_LANGUAGE(DictionaryActivity activity) {
		return !activity.isCharsetSimilarToEnglish();
	}
	
	/**
	 * Scans G_DRIVE_CLIENT_IDS in order and stops at the first suffix the name ends with; no match
	 * gives false, and a null name throws at endsWith.
	 */
	public static final boolean isGDriveSupported(String packageName) {
		
		boolean ret = false;
		for(int i = 0 ; i < G_DRIVE_CLIENT_IDS.length ; i ++) {
			if(packageName.endsWith(G_DRIVE_CLIENT_IDS[i])) {				
				ret = true;				
				break;
			}
		}
		return ret;
	}

	/**
	 * Splits English text on any run of characters other than ASCII letters, absorbing nearby
	 * whitespace; e.g. "don't stop" splits into "don", "t" and "stop".
	 */
	public final static String ENG_SPLITTING_REG_EXP = "\\s*[^a-zA-Z]+\\s*";
	/**
	 * Java reads the nested brackets as a union, so this is one character class repeated by the
	 * final +: spaces, commas, periods, colons, slashes, ! ? + and also literal * and |. E.g.
	 * "hello, world!" splits into "hello" and "world".
	 */
	public final static String OTHER_SPLITTING_REG_EXP = "[[ ]*|[,]*|[\\.]*|[:]*|[/]*|[!]*|[?]*|[+]*]+";
	

	public final static String KEY_FONT_FACTOR_ENGLISH = "KEY_FONT_FACTOR_ENGLISH";
	/**
	 * Stored as "KEY_FONT_FACTOR_BENGALI", although the constant is named for other languages.
	 */
	public final static String KEY_FONT_FACTOR_OTHER = "KEY_FONT_FACTOR_BENGALI";
	public final static String FROM_LANGUAGE_CODE = "en";


	
	/**
	 * Package-name suffixes with a leading dot, like the other suffix lists here.
	 */
	public final static String[] ENGLISH_LIKE_CHAR_SET = {".af", ".az", ".be", ".fr", ".ca", 
		".de", ".eo", 
		".el", 
		".hmn", ".it", ".is", ".vi", ".tl", ".id", ".ig", ".ka", ".mi", ".mk", ".ms", ".mt", ".pt", ".ru", ".mn", ".nl", ".tr", ".es", ".id", ".no", ".ha", ".ht", ".hy", ".bs", ".ceb", ".jw", ".yo", ".sl", ".sk", ".sr", ".sw", ".sq", ".so", ".zu"};
	
	
	public final static String[] BUILT_IN_KEYBOARD = {".ar", ".bn", ".gu", ".ur", ".mr", ".ne", ".hi", ".my", ".pa", ".km", ".ta", ".te", ".th", ".kn" };
	

	public static final int INTERSTIAL_AD_RANDOM_MULTIPLIER = 4;
	
	public static final String BANNER_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000001";
	public static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000002";
	public static final String REWARDED_VIDEO_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000003";
	public static final String REWARDED_VIDEO_AD_APP_ID = "ca-app-pub-0000000000000000~0000000000";


	public static final int AD_TYPE_INTERSTITIAL = 0;
	public static final int AD_TYPE_BANNER = 1;
	public static final int AD_TYPE_RANDOM = 2;
	/**
	 * Refers to AD_TYPE_BANNER rather than a literal, so it follows that code if it is renumbered.
	 */
	public static final int AD_TYPE_DEFAULT = AD_TYPE_BANNER;
	public static final String KEY_AD_TYPE = "KEY_AD_TYPE";
	public static final int MINIMUM_START_COUNT_FOR_INTERSTITIAL_AD = 5;
}
