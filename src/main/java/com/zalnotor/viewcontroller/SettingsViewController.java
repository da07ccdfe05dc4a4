/*
 * Builds the settings page of the dictionary. The constructor loads each setting into its widget,
 * mostly from shared preferences, and only then attaches listeners. Each listener writes a change
 * straight back with a synchronous commit. Some changes also act at once through
 * DictionaryActivity: they reschedule word-of-the-day alarms, start or stop the copy scanner
 * service, pass display options on, or restart the app. The activity's showing-settings flag is
 * raised in the constructor and lowered in onDestroy. Background pictures come from the camera or
 * gallery through startActivityForResult and are handled in onActivityResult. The background list
 * uses the inner SpinAdapter, whose dropdown rows apply a choice when clicked.
 */
package com.zalnotor.viewcontroller;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zalnotor.ui.NumberPicker;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.ImageUtils;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.eltefen.es.CopyScannerService;
import com.eltefen.es.DictionaryActivity;
import com.eltefen.es.R;
import com.eltefen.es.ScheduledReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The settings page shown inside a tab. The tab root manager and the settings layout id are handed
 * to the base controller, and the view built from that layout is read back in the constructor.
 */
public class SettingsViewController extends AbstractViewController {
	/**
	 * Request codes for startActivityForResult. onActivityResult tells a camera result from a
	 * gallery result by comparing against them, so the two values must stay different.
	 */
	private static final int GET_IMAGE_FROM_CAMERA = 2123;
	private static final int GET_IMAGE_FROM_GALLERY = 2122;
	
	/**
	 * Formats a time on a 12-hour clock with an AM/PM marker. The locale is fixed to US, so the
	 * marker reads AM or PM on every device. For hour 18 and minute 5 it gives "06:05 PM". It is
	 * shared by the constructor and all five time-set callbacks.
	 */
	private static final SimpleDateFormat SDF=new SimpleDateFormat("hh:mm aa" , Locale.US);
	/**
	 * Labels for the quiz-length spinner. Position i stands for (i+1)*10 questions, and both the
	 * constructor and the listener rely on that arithmetic. The labels must therefore stay in
	 * steps of ten starting at 10.
	 */
	private static final String[] NUMBER_OF_TEST_OPTIONS={"10", "20", "30", "40", "50", "60", "70", "80", "90", "100"};
	/**
	 * Labels for the history-size spinner. They are not evenly spaced, so positions are turned
	 * back into numbers with Integer.parseInt on the label. Each entry must therefore parse as an
	 * integer.
	 */
	private static final String[] MAX_NUMBER_OF_HISTORY_ENTRIES={"50", "100", "200","500","1000","2000","10000"};
	/**
	 * Content Uri that takePicture creates before the camera starts. onActivityResult falls back
	 * to it when the camera returns no data, so it must still be set when the result arrives.
	 */
	private Uri imageUri;
	/**
	 * The hosting activity, cast once in the constructor. Almost every listener reads or changes
	 * app state through it.
	 */
	private DictionaryActivity dictionaryActivity;
	
	private View v;
	
	/**
	 * Each container is shown or hidden once in the constructor, depending on whether the built-in
	 * keyboard is available and whether the language's charset is similar to English.
	 */
	private View containerKeyboardOptions, containerDetectLanguageOptions;
	private CheckBox checkBoxAutoSearchOnOff;
	/**
	 * Assigned only when the built-in keyboard is available, and stays null otherwise. The
	 * colouring code at the end of the constructor checks for that.
	 */
	private CheckBox checkBoxBuiltinKeyboardOnOff;
	/**
	 * Assigned only when the charset is not similar to English, and null otherwise.
	 */
	private CheckBox checkBoxAutoDetectLanguageOnOff;
	private CheckBox checkBoxIconOnNotificationBarOnOff;
	private CheckBox checkBoxWordOfTheDayNotificationOnOff;
	private CheckBox checkBoxWordOfTheDayNotification1;
	private CheckBox checkBoxWordOfTheDayNotification2;
	private CheckBox checkBoxWordOfTheDayNotification3;
	private CheckBox checkBoxWordOfTheDayNotification4;
	private CheckBox checkBoxWordOfTheDayNotification5;
	/**
	 * Holds the five time buttons. It is visible only while the word-of-the-day master box is
	 * checked.
	 */
	private View containerWordOfTheDayButton;
	private Button buttonWordOfTheDayNotificatioTime1;
	private Button buttonWordOfTheDayNotificatioTime2;
	private Button buttonWordOfTheDayNotificatioTime3;
	private Button buttonWordOfTheDayNotificatioTime4;
	private Button buttonWordOfTheDayNotificatioTime5;
	private CheckBox checkBoxEnableOnlineTextToSpeech;
	private CheckBox checkBoxCopyScannerOnOff;
	private CheckBox checkBoxShowCopiedTextMeaningInPopup;
	private RadioGroup radioGroupCopyScanner;
	private RadioButton radioButtonrOnlyWord,radioButtonrAnyText;
	private CheckBox checkBoxKeepScreenOn;
	private View containerDefinationOptions;
	private CheckBox checkBoxShowDef;
	private View containerExampleOptions;
	private CheckBox checkBoxShowExample;
	
	private View containerPhoneticSymbolOptions;
	
	private CheckBox checkBoxShowPhoneticsSymbols;
	private CheckBox checkBoxShowAntonyms;
	private CheckBox checkBoxShowAddedWordsInSuggestion;
	private CheckBox checkBoxEnableLinks;
	/**
	 * Assigned only for the language codes listed in the constructor, and null for any other
	 * language.
	 */
	private CheckBox checkBoxUseDefaultFontForOtherLanguage;
	private Button buttonResetDatabase;
	private Button buttonBackgroundImage;
	private Spinner spinnerMaxNumHistory;
	private Spinner spinnerTestOption;
	private Spinner spinnerAdType;
	private Spinner spinnerVideoAdButtonOption;
	private Spinner spinnerMaxNumberOfWordsInSuggestion;
	private Spinner spinnerFont;
	private Spinner spinnerBackground;

	private TextView english_font_label, other_font_label;
	/**
	 * Custom pickers whose integer value is ten times the stored font factor.
	 */
	private NumberPicker englishFontSizePicker, otherFontSizePicker;
	
	/**
	 * All setup runs here, in a fixed order: each widget is bound and filled from its stored value
	 * before its listener is attached.
	 */
	public SettingsViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.settings);
		// The whole setup sits in one try block. An exception is printed and the rest of the setup
		// is skipped, so widgets after the failing step keep their layout state and get no
		// listeners.
		try{
			dictionaryActivity=(DictionaryActivity)getActivity();
			v=getView();
			// Raised here and lowered again in onDestroy, so the activity can tell whether this
			// page exists.
			dictionaryActivity.setShowingSettings(true);
			
			containerKeyboardOptions=v.findViewById(R.id.container_keyboard_options);
			containerDetectLanguageOptions=v.findViewById(R.id.container_detect_language_options);
			
			// The checkbox inside each container is looked up and wired only under the same
			// condition that makes the container visible.
			containerKeyboardOptions.setVisibility(dictionaryActivity.isBuiltInKeyboardAvailble()?View.VISIBLE:View.GONE);
			containerDetectLanguageOptions.setVisibility(dictionaryActivity.isCharsetSimilarToEnglish()? View.GONE:View.VISIBLE);
			
			checkBoxAutoSearchOnOff=(CheckBox)v.findViewById(R.id.check_box_auto_suggestion);
			// The stored value is applied before the listener is attached, so restoring the state
			// does not write it back or cause side effects. Every widget below keeps this order.
			checkBoxAutoSearchOnOff.setChecked(getSharedPreferences().getBoolean(Constants.KEY_AUTO_SEARCH_ON_OFF, Constants.DEFAULT_AUTO_SEARCH_ON_OFF_VALUE));
			checkBoxAutoSearchOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
					try{
						// commit writes synchronously on the calling thread. Any code that reads
						// the preference right after this point sees the new value.
						getSharedPreferences().edit().putBoolean(Constants.KEY_AUTO_SEARCH_ON_OFF, isChecked).commit();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			if(dictionaryActivity.isBuiltInKeyboardAvailble()){
				checkBoxBuiltinKeyboardOnOff=(CheckBox)v.findViewById(R.id.check_box_builtin_keyboard);
				// The default applies until the user first changes the box, because nothing is
				// stored until then.
				checkBoxBuiltinKeyboardOnOff.setChecked(getSharedPreferences().getBoolean(Constants.KEY_BUILT_IN_KEYBOARD_ON_OFF, Constants.DEFAULT_BUILT_IN_KEYBOARD_ON_OFF_VALUE));
				checkBoxBuiltinKeyboardOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
						try{
							getSharedPreferences().edit().putBoolean(Constants.KEY_BUILT_IN_KEYBOARD_ON_OFF, isChecked).commit();
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			};
			
			if(!dictionaryActivity.isCharsetSimilarToEnglish()){
				checkBoxAutoDetectLanguageOnOff=(CheckBox)v.findViewById(R.id.check_box_detect_language);
				// The check happens only for languages whose charset differs from English; for
				// other languages the option is neither bound nor shown.
				checkBoxAutoDetectLanguageOnOff.setChecked(getSharedPreferences().getBoolean(Constants.KEY_AUTO_DETECT_LANGUAGE_ON_OFF, Constants.DEFAULT_AUTO_DETECT_LANGUAGE_ON_OFF_VALUE));
				checkBoxAutoDetectLanguageOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
						try{
							getSharedPreferences().edit().putBoolean(Constants.KEY_AUTO_DETECT_LANGUAGE_ON_OFF, isChecked).commit();
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			};
			
			checkBoxIconOnNotificationBarOnOff=(CheckBox)v.findViewById(R.id.check_box_show_on_notification_bar);
			// Because the listener is attached after this call, restoring a checked state does not
			// post the notification again.
			checkBoxIconOnNotificationBarOnOff.setChecked(getSharedPreferences().getBoolean(Constants.KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF, Constants.DEFAULT_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF));
			checkBoxIconOnNotificationBarOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
					try{
						// The notification is shown or cancelled before the flag is saved. If that
						// call throws, the flag keeps its old value.
						if(isChecked){
							Utils.showNotification(getActivity());
							
						}else{
							Utils.cancelNotification(getActivity());
						}
						getSharedPreferences().edit().putBoolean(Constants.KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF, isChecked).commit();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			checkBoxWordOfTheDayNotificationOnOff=(CheckBox)v.findViewById(R.id.check_box_notify_word_of_the_day);
			
			checkBoxWordOfTheDayNotification1=(CheckBox)v.findViewById(R.id.check_box_notification_time_1);
			checkBoxWordOfTheDayNotification2=(CheckBox)v.findViewById(R.id.check_box_notification_time_2);
			checkBoxWordOfTheDayNotification3=(CheckBox)v.findViewById(R.id.check_box_notification_time_3);
			checkBoxWordOfTheDayNotification4=(CheckBox)v.findViewById(R.id.check_box_notification_time_4);
			checkBoxWordOfTheDayNotification5=(CheckBox)v.findViewById(R.id.check_box_notification_time_5);
			
			// All six boxes get their stored values here, but their listeners are attached much
			// later. If the order were reversed, opening the page would call scheduleWordOfTheDay
			// once for each restored box.
			checkBoxWordOfTheDayNotificationOnOff.setChecked(getSharedPreferences().getBoolean(Constants.KEY_SHOW_WORD_OF_THE_DAY, Constants.DEFAULT_KEY_SHOW_WORD_OF_THE_DAY));
			
			checkBoxWordOfTheDayNotification1.setChecked(getSharedPreferences().getBoolean(Constants.KEY_WORD_OF_THE_DAY_1_ENABLED, Constants.DEFAULT_VALUE_WORD_OF_THE_DAY_1_ENABLED));
			checkBoxWordOfTheDayNotification2.setChecked(getSharedPreferences().getBoolean(Constants.KEY_WORD_OF_THE_DAY_2_ENABLED, Constants.DEFAULT_VALUE_WORD_OF_THE_DAY_2_ENABLED));
			checkBoxWordOfTheDayNotification3.setChecked(getSharedPreferences().getBoolean(Constants.KEY_WORD_OF_THE_DAY_3_ENABLED, Constants.DEFAULT_VALUE_WORD_OF_THE_DAY_3_ENABLED));
			checkBoxWordOfTheDayNotification4.setChecked(getSharedPreferences().getBoolean(Constants.KEY_WORD_OF_THE_DAY_4_ENABLED, Constants.DEFAULT_VALUE_WORD_OF_THE_DAY_4_ENABLED));
			checkBoxWordOfTheDayNotification5.setChecked(getSharedPreferences().getBoolean(Constants.KEY_WORD_OF_THE_DAY_5_ENABLED, Constants.DEFAULT_VALUE_WORD_OF_THE_DAY_5_ENABLED));
			
			containerWordOfTheDayButton=v.findViewById(R.id.container_word_of_the_day_button);
			buttonWordOfTheDayNotificatioTime1=(Button)v.findViewById(R.id.button_set_notification_time_1);
			buttonWordOfTheDayNotificatioTime2=(Button)v.findViewById(R.id.button_set_notification_time_2);
			buttonWordOfTheDayNotificatioTime3=(Button)v.findViewById(R.id.button_set_notification_time_3);
			buttonWordOfTheDayNotificatioTime4=(Button)v.findViewById(R.id.button_set_notification_time_4);
			buttonWordOfTheDayNotificatioTime5=(Button)v.findViewById(R.id.button_set_notification_time_5);
			
			// One Calendar is reused for all five labels. Only the hour and minute are
			// overwritten; the date part does not matter because SDF prints only the time.
			Calendar calendar=Calendar.getInstance();
			
			calendar.set(Calendar.HOUR_OF_DAY, getSharedPreferences().getInt(Constants.KEY_WORD_OF_THE_DAY_HOUR_1, Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_1));
			calendar.set(Calendar.MINUTE, getSharedPreferences().getInt(Constants.KEY_WORD_OF_THE_DAY_MIN_1, Constants.DEFAULT_WORD_OF_THE_DAY_MIN_1));
			buttonWordOfTheDayNotificatioTime1.setText(SDF.format(calendar.getTime()));
			
			calendar.set(Calendar.HOUR_OF_DAY, getSharedPreferences().getInt(Constants.KEY_WORD_OF_THE_DAY_HOUR_2, Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_2));
			calendar.set(Calendar.MINUTE, getSharedPreferences().getInt(Constants.KEY_WORD_OF_THE_DAY_MIN_2, Constants.DEFAULT_WORD_OF_THE_DAY_MIN_2));
			buttonWordOfTheDayNotificatioTime2.setText(SDF.format(calendar.getTime()));

			calendar.set(Calendar.HOUR_OF_DAY, getSharedPreferences().getInt(Constants.KEY_WORD_OF_THE_DAY_HOUR_3, Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_3));
			calendar.set(Calendar.MINUTE, getSharedPreferences().getInt(Constants.KEY_WORD_OF_THE_DAY_MIN_3, Constants.DEFAULT_WORD_OF_THE_DAY_MIN_3));
			buttonWordOfTheDayNotificatioTime3.setText(SDF.format(calendar.getTime()));

			calendar.set(Calendar.HOUR_OF_DAY, getSharedPreferences().getInt(Constants.KEY_WORD_OF_THE_DAY_HOUR_4, Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_4));
			calendar.set(Calendar.MINUTE, getSharedPreferences().getInt(Constants.KEY_WORD_OF_THE_DAY_MIN_4, Constants.DEFAULT_WORD_OF_THE_DAY_MIN_4));
			buttonWordOfTheDayNotificatioTime4.setText(SDF.format(calendar.getTime()));

			calendar.set(Calendar.HOUR_OF_DAY, getSharedPreferences().getInt(Constants.KEY_WORD_OF_THE_DAY_HOUR_5, Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_5));
			calendar.set(Calendar.MINUTE, getSharedPreferences().getInt(Constants.KEY_WORD_OF_THE_DAY_MIN_5, Constants.DEFAULT_WORD_OF_THE_DAY_MIN_5));
			buttonWordOfTheDayNotificatioTime5.setText(SDF.format(calendar.getTime()));

			// Initial visibility follows the stored master switch. The master box's listener keeps
			// it in step afterwards.
			if(checkBoxWordOfTheDayNotificationOnOff.isChecked()){
				containerWordOfTheDayButton.setVisibility(View.VISIBLE);
			}else{
				containerWordOfTheDayButton.setVisibility(View.GONE);
			}
			
			buttonWordOfTheDayNotificatioTime1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picker opens at the stored time for slot 1, or its default. The final
					// false asks for a 12-hour picker, which matches the SDF labels.
					TimePickerDialog timePickerDialog=new TimePickerDialog(dictionaryActivity,  new TimePickerDialog.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
							Calendar calendar=Calendar.getInstance();
							calendar.set(Calendar.HOUR_OF_DAY,selectedHour);
							calendar.set(Calendar.MINUTE,selectedMinute);
							
							String stringToDisplay=SDF.format(calendar.getTime());
							buttonWordOfTheDayNotificatioTime1.setText(stringToDisplay);
							
							// The hour and minute are committed before scheduleWordOfTheDay runs,
							// so the rescheduling reads the new time. Each of the other four slots
							// repeats this with its own keys and button.
							getSharedPreferences().edit().putInt(Constants.KEY_WORD_OF_THE_DAY_HOUR_1, selectedHour).commit();
							getSharedPreferences().edit().putInt(Constants.KEY_WORD_OF_THE_DAY_MIN_1, selectedMinute).commit();
							
							// Rescheduling reads every slot from preferences, not only the one
							// just edited.
							Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
						}
					}, getSharedPreferences().getInt(Constants.KEY_WORD_OF_THE_DAY_HOUR_1, Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_1), getSharedPreferences().getInt(Constants.KEY_WORD_OF_THE_DAY_MIN_1, Constants.DEFAULT_WORD_OF_THE_DAY_MIN_1), false);
					timePickerDialog.show();
				}
			});
			
			// Slot 2. Same flow as slot 1, with slot 2's keys and button.
			buttonWordOfTheDayNotificatioTime2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TimePickerDialog timePickerDialog=new TimePickerDialog(dictionaryActivity,  new TimePickerDialog.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
							Calendar calendar=Calendar.getInstance();
							calendar.set(Calendar.HOUR_OF_DAY,selectedHour);
							calendar.set(Calendar.MINUTE,selectedMinute);
							
							String stringToDisplay=SDF.format(calendar.getTime());
							buttonWordOfTheDayNotificatioTime2.setText(stringToDisplay);
							
							getSharedPreferences().edit().putInt(Constants.KEY_WORD_OF_THE_DAY_HOUR_2, selectedHour).commit();
							getSharedPreferences().edit().putInt(Constants.KEY_WORD_OF_THE_DAY_MIN_2, selectedMinute).commit();
							
							Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
						}
					}, getSharedPreferences().getInt(Constants.KEY_WORD_OF_THE_DAY_HOUR_2, Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_2), getSharedPreferences().getInt(Constants.KEY_WORD_OF_THE_DAY_MIN_2, Constants.DEFAULT_WORD_OF_THE_DAY_MIN_2), false);
					timePickerDialog.show();
				}
			});
			
			// Slot 3. Same flow as slot 1, with slot 3's keys and button.
			buttonWordOfTheDayNotificatioTime3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TimePickerDialog timePickerDialog=new TimePickerDialog(dictionaryActivity,  new TimePickerDialog.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
							Calendar calendar=Calendar.getInstance();
							calendar.set(Calendar.HOUR_OF_DAY,selectedHour);
							calendar.set(Calendar.MINUTE,selectedMinute);
							
							String stringToDisplay=SDF.format(calendar.getTime());
							buttonWordOfTheDayNotificatioTime3.setText(stringToDisplay);
							
							getSharedPreferences().edit().putInt(Constants.KEY_WORD_OF_THE_DAY_HOUR_3, selectedHour).commit();
							getSharedPreferences().edit().putInt(Constants.KEY_WORD_OF_THE_DAY_MIN_3, selectedMinute).commit();
							
							Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
						}
					}, getSharedPreferences().getInt(Constants.KEY_WORD_OF_THE_DAY_HOUR_3, Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_3), getSharedPreferences().getInt(Constants.KEY_WORD_OF_THE_DAY_MIN_3, Constants.DEFAULT_WORD_OF_THE_DAY_MIN_3), false);
					timePickerDialog.show();
				}
			});
			
			// Slot 4. Same flow as slot 1, with slot 4's keys and button.
			buttonWordOfTheDayNotificatioTime4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TimePickerDialog timePickerDialog=new TimePickerDialog(dictionaryActivity,  new TimePickerDialog.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
							Calendar calendar=Calendar.getInstance();
							calendar.set(Calendar.HOUR_OF_DAY,selectedHour);
							calendar.set(Calendar.MINUTE,selectedMinute);
							
							String stringToDisplay=SDF.format(calendar.getTime());
							buttonWordOfTheDayNotificatioTime4.setText(stringToDisplay);
							
							getSharedPreferences().edit().putInt(Constants.KEY_WORD_OF_THE_DAY_HOUR_4, selectedHour).commit();
							getSharedPreferences().edit().putInt(Constants.KEY_WORD_OF_THE_DAY_MIN_4, selectedMinute).commit();
							
							Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
						}
					}, getSharedPreferences().getInt(Constants.KEY_WORD_OF_THE_DAY_HOUR_4, Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_4), getSharedPreferences().getInt(Constants.KEY_WORD_OF_THE_DAY_MIN_4, Constants.DEFAULT_WORD_OF_THE_DAY_MIN_4), false);
					timePickerDialog.show();
				}
			});
			
			// Slot 5. Same flow as slot 1, with slot 5's keys and button.
			buttonWordOfTheDayNotificatioTime5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TimePickerDialog timePickerDialog=new TimePickerDialog(dictionaryActivity,  new TimePickerDialog.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
							Calendar calendar=Calendar.getInstance();
							calendar.set(Calendar.HOUR_OF_DAY,selectedHour);
							calendar.set(Calendar.MINUTE,selectedMinute);
							
							String stringToDisplay=SDF.format(calendar.getTime());
							buttonWordOfTheDayNotificatioTime5.setText(stringToDisplay);
							
							getSharedPreferences().edit().putInt(Constants.KEY_WORD_OF_THE_DAY_HOUR_5, selectedHour).commit();
							getSharedPreferences().edit().putInt(Constants.KEY_WORD_OF_THE_DAY_MIN_5, selectedMinute).commit();
							
							Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
						}
					}, getSharedPreferences().getInt(Constants.KEY_WORD_OF_THE_DAY_HOUR_5, Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_5), getSharedPreferences().getInt(Constants.KEY_WORD_OF_THE_DAY_MIN_5, Constants.DEFAULT_WORD_OF_THE_DAY_MIN_5), false);
					timePickerDialog.show();
				}
			});
			
			// Master switch. It shows or hides the time buttons, saves the flag, then reschedules
			// from the full set of preferences. Switching it off reschedules with the flag already
			// stored as false.
			checkBoxWordOfTheDayNotificationOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
					try{
						if(isChecked){
							containerWordOfTheDayButton.setVisibility(View.VISIBLE);
						}else{
							containerWordOfTheDayButton.setVisibility(View.GONE);
						}
						// The flag is saved before rescheduling, so scheduleWordOfTheDay sees the
						// new state.
						getSharedPreferences().edit().putBoolean(Constants.KEY_SHOW_WORD_OF_THE_DAY, isChecked).commit();
						Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
						
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			// Per-slot enable flags. Each change is saved, then every alarm is rescheduled from
			// the complete stored state, not only this slot.
			checkBoxWordOfTheDayNotification1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
					try{
						getSharedPreferences().edit().putBoolean(Constants.KEY_WORD_OF_THE_DAY_1_ENABLED, isChecked).commit();
						Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			checkBoxWordOfTheDayNotification2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
					try{
						getSharedPreferences().edit().putBoolean(Constants.KEY_WORD_OF_THE_DAY_2_ENABLED, isChecked).commit();
						Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			checkBoxWordOfTheDayNotification3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
					try{
						getSharedPreferences().edit().putBoolean(Constants.KEY_WORD_OF_THE_DAY_3_ENABLED, isChecked).commit();
						Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			checkBoxWordOfTheDayNotification4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
					try{
						getSharedPreferences().edit().putBoolean(Constants.KEY_WORD_OF_THE_DAY_4_ENABLED, isChecked).commit();
						Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			checkBoxWordOfTheDayNotification5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
					try{
						getSharedPreferences().edit().putBoolean(Constants.KEY_WORD_OF_THE_DAY_5_ENABLED, isChecked).commit();
						Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			v.findViewById(R.id.button_show_test_notification).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						// schedules the word-of-the-day receiver to fire one minute from now
						Intent intent = new Intent(dictionaryActivity.getApplicationContext(), ScheduledReceiver.class);
				        // FLAG_UPDATE_CURRENT reuses any existing PendingIntent with the same
				        // request code and intent. Setting an alarm with the same PendingIntent
				        // replaces the earlier one, so repeated presses move the alarm instead of
				        // adding new ones.
				        PendingIntent pendingIntent = PendingIntent.getBroadcast(dictionaryActivity.getApplicationContext(), Constants.WORD_OF_THE_DAY_ALARM_ID_6, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				        AlarmManager alarmManager = (AlarmManager)dictionaryActivity.getSystemService(Context.ALARM_SERVICE);
				        // INTERVAL_DAY/24/60 is 86,400,000 / 24 / 60 = 60,000 ms, which is one
				        // minute. RTC_WAKEUP fires by wall-clock time and wakes the device. After
				        // the first firing, the alarm repeats every INTERVAL_DAY.
				        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+AlarmManager.INTERVAL_DAY/24/60 , AlarmManager.INTERVAL_DAY, pendingIntent);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			checkBoxEnableOnlineTextToSpeech=(CheckBox)v.findViewById(R.id.check_box_enable_online_text_to_speech);
			checkBoxEnableOnlineTextToSpeech.setChecked(getSharedPreferences().getBoolean(Constants.KEY_ENABLE_ONLINE_TTS, Constants.DEFAULT_ENABLE_ONLINE_TTS));
			checkBoxEnableOnlineTextToSpeech.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
					try{
						getSharedPreferences().edit().putBoolean(Constants.KEY_ENABLE_ONLINE_TTS, isChecked).commit();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			checkBoxCopyScannerOnOff=(CheckBox)v.findViewById(R.id.check_box_copy_scanner);
			checkBoxShowCopiedTextMeaningInPopup=(CheckBox)v.findViewById(R.id.check_box_show_copied_as_popup);
			radioGroupCopyScanner=(RadioGroup)v.findViewById(R.id.radio_group_copy_scanner);
			radioButtonrOnlyWord=(RadioButton)v.findViewById(R.id.rb_only_word);
			radioButtonrAnyText=(RadioButton)v.findViewById(R.id.rb_any_text);
			
			// The copy scanner is offered only on Honeycomb or newer. On older devices the box is
			// forced unchecked and disabled, its sub-options are hidden, and no listeners are
			// attached.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
				checkBoxCopyScannerOnOff.setChecked(getSharedPreferences().getBoolean(Constants.COPY_SCANNER_ON_OFF, Constants.DEFAULT_COPY_SCANNER_ON_OFFF));
				
				checkBoxShowCopiedTextMeaningInPopup.setChecked(getSharedPreferences().getBoolean(Constants.SHOW_MEANING_AS_POPUP_ON_COPY, Constants.DEFAULT_SHOW_MEANING_AS_POPUP_ON_COPY));
				
				// The word/any-text choice and the popup option are visible only while the scanner
				// box is checked.
				radioGroupCopyScanner.setVisibility(checkBoxCopyScannerOnOff.isChecked()?View.VISIBLE:View.GONE);
				checkBoxShowCopiedTextMeaningInPopup.setVisibility(checkBoxCopyScannerOnOff.isChecked()?View.VISIBLE:View.GONE);
				
				boolean isOnlyForWord=getSharedPreferences().getBoolean(Constants.COPY_SCAN_ONLY_ON_WORD, Constants.DEFAULT_COPY_SCAN_ONLY_ON_WORD);
				// The RadioGroup listener is not attached yet, so checking a button here stores
				// nothing.
				radioGroupCopyScanner.check(isOnlyForWord?R.id.rb_only_word:R.id.rb_any_text);
				
				checkBoxCopyScannerOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
						try{
							if(isChecked){
								// The service is started only if Utils.isServiceRunning reports it
								// stopped, and stopped only if it reports it running. The
								// preference is saved afterwards, so if the start or stop throws,
								// the old value stays stored.
								if(!Utils.isServiceRunning(getActivity(), CopyScannerService.class)){
									getActivity().startService(new Intent(getActivity(), CopyScannerService.class));
								}
							}else{
								if(Utils.isServiceRunning(getActivity(), CopyScannerService.class)){
									getActivity().stopService(new Intent(getActivity(), CopyScannerService.class));
								}
							}
							
							getSharedPreferences().edit().putBoolean(Constants.COPY_SCANNER_ON_OFF, isChecked).commit();
							
							// By the time this listener runs the box already holds the new state,
							// so both visibility checks use the same value.
							radioGroupCopyScanner.setVisibility(isChecked?View.VISIBLE:View.GONE);
							checkBoxShowCopiedTextMeaningInPopup.setVisibility(checkBoxCopyScannerOnOff.isChecked()?View.VISIBLE:View.GONE);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				checkBoxShowCopiedTextMeaningInPopup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
						try{
							getSharedPreferences().edit().putBoolean(Constants.SHOW_MEANING_AS_POPUP_ON_COPY, isChecked).commit();
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				radioGroupCopyScanner.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
						try{
							// Stores true only for the only-word button; any other checked id
							// stores false. Errors here are dropped without logging.
							getSharedPreferences().edit().putBoolean(Constants.COPY_SCAN_ONLY_ON_WORD, checkedId==R.id.rb_only_word).commit();
						}catch (Exception e) {
						}
					}
				});
			} else {
				checkBoxCopyScannerOnOff.setChecked(false);
				checkBoxCopyScannerOnOff.setEnabled(false);
				
				checkBoxShowCopiedTextMeaningInPopup.setVisibility(View.GONE);
				radioGroupCopyScanner.setVisibility(View.GONE);
			}
			
			checkBoxKeepScreenOn=(CheckBox)v.findViewById(R.id.check_box_keep_screen_on);
			// The initial state comes from the activity, not from preferences.
			checkBoxKeepScreenOn.setChecked(dictionaryActivity.isKeepScreenOn());
			checkBoxKeepScreenOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
					try{
						// The value is saved under the literal key "KEY_KEEP_SCREEN_ON" rather
						// than a constant, so any reader must use exactly this string. It is then
						// handed to the activity through two separate calls.
						getSharedPreferences().edit().putBoolean("KEY_KEEP_SCREEN_ON", isChecked).commit();
						dictionaryActivity.setKeepScreenOn(isChecked);
						dictionaryActivity.keepScreenOn(isChecked);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			containerDefinationOptions=v.findViewById(R.id.container_defination_elements);
			// The definition and example containers are forced visible whatever the layout
			// declares.
			containerDefinationOptions.setVisibility(View.VISIBLE);
			checkBoxShowDef=(CheckBox)v.findViewById(R.id.check_box_show_def);
			checkBoxShowDef.setChecked(getSharedPreferences().getBoolean(Constants.KEY_DEF_ON_OFF, Constants.DEFAULT_DEF_ON_OFF_VALUE));
			checkBoxShowDef.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
					try{
						// The flag is saved first and then given to the activity, so the live
						// display changes without waiting for a reload. The example, antonym,
						// added-word and link boxes below follow the same pattern.
						getSharedPreferences().edit().putBoolean(Constants.KEY_DEF_ON_OFF, isChecked).commit();
						dictionaryActivity.setShowDef(isChecked);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			containerExampleOptions=v.findViewById(R.id.container_example_elements);
			containerExampleOptions.setVisibility(View.VISIBLE);
			checkBoxShowExample=(CheckBox)v.findViewById(R.id.check_box_show_example);
			checkBoxShowExample.setChecked(getSharedPreferences().getBoolean(Constants.KEY_EXAMPLE_ON_OFF, Constants.DEFAULT_EXAMPLE_ON_OFF_VALUE));
			checkBoxShowExample.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
					try{
						getSharedPreferences().edit().putBoolean(Constants.KEY_EXAMPLE_ON_OFF, isChecked).commit();
						dictionaryActivity.setShowExample(isChecked);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			containerPhoneticSymbolOptions=v.findViewById(R.id.container_phonetics_symbol_elements);
			// The phonetic-symbol container is always hidden here.
			containerPhoneticSymbolOptions.setVisibility(View.GONE);
			
			checkBoxShowAntonyms=(CheckBox)v.findViewById(R.id.check_box_show_antonyms);
			checkBoxShowAntonyms.setChecked(getSharedPreferences().getBoolean(Constants.KEY_ANTONYM_ON_OFF, Constants.DEFAULT_ANTONYM_ON_OFF_VALUE));
			checkBoxShowAntonyms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
					try{
						getSharedPreferences().edit().putBoolean(Constants.KEY_ANTONYM_ON_OFF, isChecked).commit();
						dictionaryActivity.setShowAntonyms(isChecked);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			checkBoxShowAddedWordsInSuggestion=(CheckBox)v.findViewById(R.id.check_box_show_added_word_in_word_suggestion);
			// With nothing stored, the box's default is dictionaryActivity.isWordAdded(), not a
			// constant.
			checkBoxShowAddedWordsInSuggestion.setChecked(getSharedPreferences().getBoolean(Constants.KEY_SHOW_ADDED_WORDS_IN_SUGGESTION, dictionaryActivity.isWordAdded()));
			checkBoxShowAddedWordsInSuggestion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
					try{
						getSharedPreferences().edit().putBoolean(Constants.KEY_SHOW_ADDED_WORDS_IN_SUGGESTION, isChecked).commit();
						dictionaryActivity.setShowAddedWordInWordSuggestion(isChecked);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			checkBoxEnableLinks=(CheckBox)v.findViewById(R.id.check_box_enable_link);
			checkBoxEnableLinks.setChecked(getSharedPreferences().getBoolean(Constants.KEY_ENABLE_LINKS, Constants.DEFAULT_ENABLE_LINKS));
			checkBoxEnableLinks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
					try{
						getSharedPreferences().edit().putBoolean(Constants.KEY_ENABLE_LINKS, isChecked).commit();
						dictionaryActivity.setEnableLinks(isChecked);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// The language code decides whether the default-font option appears. The listed codes
			// show it; any other code hides its container and leaves the checkbox unbound.
			final String lanCode=dictionaryActivity.getLanguageCode();
			if(lanCode.equals("ar")||lanCode.equals("ps")||lanCode.equals("fa")||lanCode.equals("he")||lanCode.equals("hy")||
					lanCode.equals("bn")||lanCode.equals("ta")||lanCode.equals("te")||lanCode.equals("kn")|| lanCode.equals("ur")||
					lanCode.equals("ka")||lanCode.equals("th")||lanCode.equals("ne")|| lanCode.equals("pa")||lanCode.equals("km")||
					lanCode.equals("lo")||lanCode.equals("mr")||lanCode.equals("hi")|| lanCode.equals("gu")||lanCode.equals("my")||
					lanCode.equals("ml")){
				
				v.findViewById(R.id.container_use_default_font_for_other).setVisibility(View.VISIBLE);
				
				checkBoxUseDefaultFontForOtherLanguage=(CheckBox)v.findViewById(R.id.check_box_use_default_font_for_other);
				// The initial state comes from the activity.
				checkBoxUseDefaultFontForOtherLanguage.setChecked(dictionaryActivity.isUseDefaultFontForOtherLanguage());
				checkBoxUseDefaultFontForOtherLanguage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
						try{
							// The change is saved first. The prompt then only offers to restart
							// now; choosing no keeps the stored value.
							getSharedPreferences().edit().putBoolean(Constants.KEY_USE_DEFAULT_FONT_FOR_OTHER_LANGUAGE, isChecked).commit();
							showFontChangeRestartMessage();
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}else{
				v.findViewById(R.id.container_use_default_font_for_other).setVisibility(View.GONE);
			}
			
			buttonResetDatabase=(Button)v.findViewById(R.id.button_reset_database);
			buttonResetDatabase.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// No data is touched until the user confirms in the dialog.
					showResetDatabaseMessage();
				}
			});
			
			v.findViewById(R.id.button_restore_default).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears every stored preference, including all set on this page. The restart
					// then brings the app back up with nothing stored, so each read falls back to
					// its default.
					getSharedPreferences().edit().clear().commit();
					dictionaryActivity.restartApp();
				}
			});
			
			buttonBackgroundImage=(Button)v.findViewById(R.id.button_background_image);
			buttonBackgroundImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens a chooser dialog; the picture itself arrives later in
					// onActivityResult.
					setBackgroundImage();
				}
			});
			
			spinnerMaxNumHistory=(Spinner)v.findViewById(R.id.spinner_max_number_of_entry_in_history);
			spinnerTestOption=(Spinner)v.findViewById(R.id.number_of_question_in_test);
			spinnerAdType=(Spinner)v.findViewById(R.id.spinner_ad_type);
			
			spinnerVideoAdButtonOption=(Spinner)v.findViewById(R.id.spinner_video_ad_button_option);
			spinnerMaxNumberOfWordsInSuggestion=(Spinner)v.findViewById(R.id.spinner_max_number_of_words_in_suggestion);
			
			spinnerFont=(Spinner)v.findViewById(R.id.spinner_font);
			spinnerBackground=(Spinner)v.findViewById(R.id.spinner_background);
			
			ArrayAdapter<String> testOptionsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, NUMBER_OF_TEST_OPTIONS );
			int numberOfQuestions=getSharedPreferences().getInt(Constants.KEY_NUMBER_OF_QUESTIONS_IN_TEST, Constants.DEFAULT_NUMBER_OF_QUESTIONS_IN_TEST);
			testOptionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerTestOption.setAdapter(testOptionsAdapter);
			// The stored count maps to a position as numberOfQuestions/10-1. For example, 30 gives
			// 2, the "30" label. The listener reverses this, so index 2 stores (2+1)*10 = 30.
			spinnerTestOption.setSelection(numberOfQuestions/10-1);
			
			spinnerTestOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {
					try{
						getSharedPreferences().edit().putInt(Constants.KEY_NUMBER_OF_QUESTIONS_IN_TEST, (index+1)*10).commit();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			
			int maxNumberOfHistoryEntries=dictionaryActivity.getMaximimNumberOfHistoryEntries();
			// Falls back to position 0, the "50" label, when the activity's current maximum
			// matches no label. A label that fails to parse ends the search at the index found so
			// far.
			int selectionIndex=0;
			for(int i=0;i<MAX_NUMBER_OF_HISTORY_ENTRIES.length;i++){
				try{
					if(Integer.parseInt(MAX_NUMBER_OF_HISTORY_ENTRIES[i])==maxNumberOfHistoryEntries) {
						selectionIndex=i;
						break;
					}
				}catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			ArrayAdapter<String> historyEntriesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, MAX_NUMBER_OF_HISTORY_ENTRIES );
			historyEntriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerMaxNumHistory.setAdapter(historyEntriesAdapter);
			spinnerMaxNumHistory.setSelection(selectionIndex);
			
			spinnerMaxNumHistory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {
					try{
						// The value goes to the activity; nothing is written to preferences here.
						dictionaryActivity.setMaximimNumberOfHistoryEntries(Integer.parseInt(MAX_NUMBER_OF_HISTORY_ENTRIES[index]));
					}catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			
			// spinner index 0 <-> random, index 1 <-> interstitial, index 2 <-> banner
			int adType=getSharedPreferences().getInt(Constants.KEY_AD_TYPE, Constants.AD_TYPE_DEFAULT);
			spinnerAdType.setSelection((adType==Constants.AD_TYPE_RANDOM)?0:(adType==Constants.AD_TYPE_INTERSTITIAL)?1:2);
			
			spinnerAdType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {
					// Index 2, and any index other than 0 or 1, maps to the banner. This must stay
					// the inverse of the selection mapping above, or reopening the screen shows a
					// different choice than the one stored.
					int adType=Constants.AD_TYPE_BANNER;
					if(index==0) adType=Constants.AD_TYPE_RANDOM;
					else if(index==1) adType=Constants.AD_TYPE_INTERSTITIAL;
					try{
						// The value is saved first and then passed to the activity, so the running
						// app switches ad type at once.
						getSharedPreferences().edit().putInt(Constants.KEY_AD_TYPE, adType).commit();
						dictionaryActivity.setAdType(adType);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			
			int videoAdButtonVisibility=getSharedPreferences().getInt(Constants.KEY_VIDEO_AD_BUTTON_VISIBILITY, Constants.VIDEO_AD_BUTTON_VISIBILITY_DEFAULT);
			// The stored value is used directly as the spinner position, and the listener stores
			// the position back. The values and the spinner entries therefore share one numbering.
			spinnerVideoAdButtonOption.setSelection(videoAdButtonVisibility);
			
			spinnerVideoAdButtonOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {
					try{
						getSharedPreferences().edit().putInt(Constants.KEY_VIDEO_AD_BUTTON_VISIBILITY, index).commit();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			
			int maxNumberOfWordsInSuggestion=getSharedPreferences().getInt(Constants.KEY_MAX_NUM_WORDS_IN_SUGGESTION, Constants.MAX_NUM_WORDS_IN_SUGGESTION_DEFAULT);
			// Utils converts the stored value to a position here and the position back to a value
			// in the listener. The two converters must stay inverses of each other, or the spinner
			// reopens on a different choice.
			spinnerMaxNumberOfWordsInSuggestion.setSelection(Utils.maximumNumberOfSuggestioValueToIndexConverter(maxNumberOfWordsInSuggestion));
			
			spinnerMaxNumberOfWordsInSuggestion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {
					try{
						int maxNumOfWordsInSuggestion=Utils.maximumNumberOfSuggestioIndexToValueConverter(index);
						getSharedPreferences().edit().putInt(Constants.KEY_MAX_NUM_WORDS_IN_SUGGESTION, maxNumOfWordsInSuggestion).commit();
						dictionaryActivity.setNumberOfWordsInSuggestion(maxNumOfWordsInSuggestion);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			
			// The position in this array is stored as the font value, so the array order must
			// match the font constants in Constants.
			String[] fontNames={getString(R.string.century_gothic), getString(R.string.default_font), getString(R.string.roboto)};
			ArrayAdapter<String> fontAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, fontNames);
			fontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerFont.setAdapter(fontAdapter);
			
			int selectedFont=getSharedPreferences().getInt(Constants.KEY_APP_FONT, Constants.FONT_ROBOTO);
			// FONT_ROBOTO is the fallback when no font is stored yet.
			spinnerFont.setSelection(selectedFont);
			
			spinnerFont.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {
					int newValue=index;
					try {
						// A spinner reports its initial selection to its listener once it is laid
						// out. Comparing with the stored value keeps that first call, and any
						// reselection of the same font, from restarting the app.
						int oldValue=getSharedPreferences().getInt(Constants.KEY_APP_FONT, Constants.FONT_ROBOTO);
						if(oldValue!=newValue){
							getSharedPreferences().edit().putInt(Constants.KEY_APP_FONT, newValue).commit();
							// The font applies only through a restart, which runs right after the
							// commit, with no prompt.
							dictionaryActivity.restartApp();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			
			// This spinner has no item-selected listener. A choice is applied by the click handler
			// that SpinAdapter attaches to each dropdown row.
			SpinAdapter<String> spinAdapter = new SpinAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, DictionaryActivity.BACKGROUND_NAMES);
			spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerBackground.setAdapter(spinAdapter);
			// Opens on the background index the activity currently holds.
			spinnerBackground.setSelection(dictionaryActivity.getBackgroundIndex());
			
			english_font_label=(TextView)v.findViewById(R.id.english_font_label);
			// The format string gets "English" for the first label and the language_name resource
			// for the second.
			english_font_label.setText(String.format(getString(R.string.message_font_size), "English"));
			other_font_label=(TextView)v.findViewById(R.id.other_font_label);
			
			other_font_label.setText(String.format(getString(R.string.message_font_size), getString(R.string.language_name)));
	        // Sixteen labels in the same order as the sixteen picker values 5 to 20, each label
	        // ten times its value. A stored factor of 1.2 becomes 12 and shows as "120".
	        final String[] values={"50", "60", "70", "80", "90", "100", "110", "120", "130", "140", "150", "160", "170", "180", "190", "200"};
	        englishFontSizePicker=(NumberPicker)v.findViewById(R.id.english_font_size);
	        otherFontSizePicker=(NumberPicker)v.findViewById(R.id.other_font_size);
	        
	        englishFontSizePicker.setRange(5, 20, values);
	        otherFontSizePicker.setRange(5, 20, values);
			// The cast to int truncates the scaled factor. The listener below divides by 10f, so a
			// value of 13 is saved as 1.3.
			englishFontSizePicker.setCurrent((int)(10*getSharedPreferences().getFloat(Constants.KEY_FONT_FACTOR_ENGLISH, Constants.DEFAULT_FONT_FACTOR_ENGLISH)));
			otherFontSizePicker.setCurrent((int)(10*getSharedPreferences().getFloat(Constants.KEY_FONT_FACTOR_OTHER, Constants.DEFAULT_FONT_FACTOR_OTHER)));
			
			englishFontSizePicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
				@Override
				public void onChanged(NumberPicker picker, int oldVal,int newVal) {
					try{
						// The factor is only stored here; nothing on this page applies it to the
						// running display.
						getSharedPreferences().edit().putFloat(Constants.KEY_FONT_FACTOR_ENGLISH, newVal/10f).commit();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			 });
			
			otherFontSizePicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
					@Override
					public void onChanged(NumberPicker picker, int oldVal,int newVal) {
						try{
							getSharedPreferences().edit().putFloat(Constants.KEY_FONT_FACTOR_OTHER, newVal/10f).commit();
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
			 });
			
			// Every label gets the activity's secondary text colour. Boxes bound only under a
			// condition are null-checked first, because they may never have been assigned.
			checkBoxAutoSearchOnOff.setTextColor(dictionaryActivity.getSecondaryTextColor());
			checkBoxIconOnNotificationBarOnOff.setTextColor(dictionaryActivity.getSecondaryTextColor());
			checkBoxWordOfTheDayNotificationOnOff.setTextColor(dictionaryActivity.getSecondaryTextColor());
			checkBoxWordOfTheDayNotification1.setTextColor(dictionaryActivity.getSecondaryTextColor());
			checkBoxWordOfTheDayNotification2.setTextColor(dictionaryActivity.getSecondaryTextColor());
			checkBoxWordOfTheDayNotification3.setTextColor(dictionaryActivity.getSecondaryTextColor());
			checkBoxWordOfTheDayNotification4.setTextColor(dictionaryActivity.getSecondaryTextColor());
			checkBoxWordOfTheDayNotification5.setTextColor(dictionaryActivity.getSecondaryTextColor());
			checkBoxEnableOnlineTextToSpeech.setTextColor(dictionaryActivity.getSecondaryTextColor());
			checkBoxCopyScannerOnOff.setTextColor(dictionaryActivity.getSecondaryTextColor());
			radioButtonrOnlyWord.setTextColor(dictionaryActivity.getSecondaryTextColor());
			radioButtonrAnyText.setTextColor(dictionaryActivity.getSecondaryTextColor());
			if(checkBoxBuiltinKeyboardOnOff!=null) checkBoxBuiltinKeyboardOnOff.setTextColor(dictionaryActivity.getSecondaryTextColor());
			if(checkBoxAutoDetectLanguageOnOff!=null) checkBoxAutoDetectLanguageOnOff.setTextColor(dictionaryActivity.getSecondaryTextColor());
			
			
			checkBoxShowAntonyms.setTextColor(dictionaryActivity.getSecondaryTextColor());
			checkBoxShowAddedWordsInSuggestion.setTextColor(dictionaryActivity.getSecondaryTextColor());
			if(checkBoxUseDefaultFontForOtherLanguage!=null) checkBoxUseDefaultFontForOtherLanguage.setTextColor(dictionaryActivity.getSecondaryTextColor());
			checkBoxEnableLinks.setTextColor(dictionaryActivity.getSecondaryTextColor());
			other_font_label.setTextColor(dictionaryActivity.getSecondaryTextColor());
			english_font_label.setTextColor(dictionaryActivity.getSecondaryTextColor());
			
			((TextView)v.findViewById(R.id.tv_ad_type)).setTextColor(dictionaryActivity.getSecondaryTextColor());
			((TextView)v.findViewById(R.id.tv_max_number_of_words_in_suggestion)).setTextColor(dictionaryActivity.getSecondaryTextColor());
			((TextView)v.findViewById(R.id.tv_font)).setTextColor(dictionaryActivity.getSecondaryTextColor());
			((TextView)v.findViewById(R.id.number_of_question_in_test_label)).setTextColor(dictionaryActivity.getSecondaryTextColor());
			((TextView)v.findViewById(R.id.max_number_of_entry_in_history)).setTextColor(dictionaryActivity.getSecondaryTextColor());
			((TextView)v.findViewById(R.id.background_label)).setTextColor(dictionaryActivity.getSecondaryTextColor());
			if(checkBoxShowExample!=null) checkBoxShowExample.setTextColor(dictionaryActivity.getSecondaryTextColor());
			if(checkBoxShowDef!=null) checkBoxShowDef.setTextColor(dictionaryActivity.getSecondaryTextColor());
			if(checkBoxShowPhoneticsSymbols!=null) checkBoxShowPhoneticsSymbols.setTextColor(dictionaryActivity.getSecondaryTextColor());
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		// The flag raised in the constructor is lowered before the base controller tears the page
		// down.
		dictionaryActivity.setShowingSettings(false);
		super.onDestroy();
	}
	
	/**
	 * Called after a background row is clicked. Yes restarts the app; no only closes the dialog.
	 * The background index has already been passed to the activity before this prompt appears.
	 */
	private void showRestartMessage(){
		Utils.showAlertMessage(
	    	  dictionaryActivity, 
	    	  getString(R.string.important_information), 
	    	  getString(R.string.message_theme_effect), 
	    	  getString(R.string.yes), 
	    	  new DialogInterface.OnClickListener() {
	    		  public void onClick(DialogInterface dialog, int id) {
	    			  dictionaryActivity.restartApp();
	    		  }
	    	  }, 
	    	  getString(R.string.no), 
	    	  new DialogInterface.OnClickListener() {
	    		  public void onClick(DialogInterface dialog, int id) {
	    		  }
	    	  }
	    );
	}
	
	/**
	 * Shown after the default-font option changes. Yes restarts the app; no keeps the stored
	 * choice without restarting.
	 */
	private void showFontChangeRestartMessage(){
		Utils.showAlertMessage(
	    	  dictionaryActivity, 
	    	  getString(R.string.important_information), 
	    	  getString(R.string.message_font_effect), 
	    	  getString(R.string.yes), 
	    	  new DialogInterface.OnClickListener() {
	    		  public void onClick(DialogInterface dialog, int id) {
	    			  dictionaryActivity.restartApp();
	    		  }
	    	  }, 
	    	  getString(R.string.no), 
	    	  new DialogInterface.OnClickListener() {
	    		  public void onClick(DialogInterface dialog, int id) {
	    		  }
	    	  }
	    );
	}
	
	/**
	 * Shows a full-screen, transparent, untitled dialog with camera, gallery and cancel buttons.
	 * Each button dismisses the dialog before starting its action, so the dialog is not left
	 * behind the camera or the chooser.
	 */
	private void setBackgroundImage(){
		final Dialog dialog = new Dialog(dictionaryActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().addFlags(LayoutParams.FLAG_FULLSCREEN);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		View view = LayoutInflater.from(dictionaryActivity).inflate(R.layout.image_input_options, null);

		dialog.setContentView(view);
		// FILL_PARENT on both axes makes the window cover the screen. The transparent window
		// background leaves the look to the inflated layout.
		dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		Button cameraButton =(Button)dialog. findViewById(R.id.start_camera);
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				takePicture();
			}
		});

		Button galleryButton =(Button)dialog. findViewById(R.id.open_gallery);
		galleryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				pickFromGallery();
			}
		});

		Button cancelButton =(Button)dialog. findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	/**
	 * Asks for confirmation first. Only the yes button calls resetDatabase; no does nothing.
	 */
	private void showResetDatabaseMessage(){
		Utils.showAlertMessage(
	    	  dictionaryActivity, 
	    	  getString(R.string.important_information), 
	    	  getString(R.string.message_reset_database), 
	    	  getString(R.string.yes), 
	    	  new DialogInterface.OnClickListener() {
	    		  public void onClick(DialogInterface dialog, int id) {
	    			  dictionaryActivity.resetDatabase();
	    		  }
	    	  }, 
	    	  getString(R.string.no), 
	    	  new DialogInterface.OnClickListener() {
	    		  public void onClick(DialogInterface dialog, int id) {
	    		  }
	    	  }
	    );
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try{
			// The keyboard is hidden each time the page resumes. A failure here is only printed.
			Utils.hideKeyboard(getActivity());
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void takePicture(){
		try{
			// An empty MediaStore row is inserted first to get a content Uri. The camera app
			// writes the full picture there through EXTRA_OUTPUT. The Uri is kept in imageUri for
			// onActivityResult.
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, "captured");
			values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.capture_image));
			imageUri = dictionaryActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			// If the insert or the launch throws, the exception is printed and no camera starts.
			startActivityForResult(intent, GET_IMAGE_FROM_CAMERA);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

    private void pickFromGallery(){
		try{
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_image)), GET_IMAGE_FROM_GALLERY);
		}catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
    	// Only RESULT_OK is processed. Any other result code is just logged.
    	if (resultCode == DictionaryActivity.RESULT_OK) {
    		if(reqCode==GET_IMAGE_FROM_CAMERA){
    			try{
    				// When the camera result carries a Uri, that Uri is used; otherwise the saved
    				// imageUri is used. Each failure logs and returns, so the background stays
    				// unchanged.
    				File file=null;
    				// With EXTRA_OUTPUT set, the result intent can be null or carry no Uri. The
    				// saved imageUri is then the only way to find the picture.
    				if(data==null || data.getData()==null){
    					try{
							file=ImageUtils.convertImageUriToFile(imageUri,  dictionaryActivity.getApplicationContext());
    					}catch (Exception e) {
							Log.i("DREG", e.getMessage());
							e.printStackTrace();
							return;
						}
    				}else{
    					try{
							file=ImageUtils.convertImageUriToFile(data.getData(), dictionaryActivity.getApplicationContext());
    					}catch (Exception e) {
							Log.i("DREG", e.getMessage());
							e.printStackTrace();
							return;
    					}
    				}
    				
    				try{
    					// The picture is decoded against the main container's current width and
    					// height, then handed to the activity as the new background.
    					Bitmap backgroundImage = ImageUtils.decodeFile(file, dictionaryActivity.getMainContainerWidth(), dictionaryActivity.getMainContainerHeight());
    					dictionaryActivity.setBackgroundImage(backgroundImage);
    				}catch (Exception e) {
						Log.i("DREG", e.getMessage());
						e.printStackTrace();
						return;
					}
    			}catch (Exception e) {
    				e.printStackTrace();
    			}
    		}else{
    			// The gallery path needs the result intent; a null intent is ignored. Any request
    			// code other than the gallery code does nothing here.
    			if(data!=null){
    				if(reqCode==GET_IMAGE_FROM_GALLERY){
    					try{
    						InputStream is = dictionaryActivity.getContentResolver().openInputStream(data.getData());
    	    				// The picked content is first copied into temp.png beside the app's
    	    				// database files, which gives decodeFile a real File. The parent
    	    				// directory is created if it is missing.
    	    				File file=dictionaryActivity.getDatabasePath("temp.png");
    	    				
    	    				File parent=file.getParentFile();
    	    				if(!parent.exists()){
    	    					parent.mkdirs();
    	    				}
    	    				
    	    				// Both streams are closed when the copy ends, also when it fails.
    	    				try (is; FileOutputStream fos = new FileOutputStream(file)) {
    						// Copies in 2048-byte chunks. read returns -1 at the end of the
    						// stream, and only the len1 bytes actually read from each chunk are
    						// written.
    						byte[] buffer = new byte[2048];
    						int len1 = 0; 
    						while ((len1 = is.read(buffer)) != -1) {
    							fos.write(buffer, 0, len1);
    						}
    	    				}
    						
    	    				Bitmap backgroundImage = ImageUtils.decodeFile(file, dictionaryActivity.getMainContainerWidth(), dictionaryActivity.getMainContainerHeight());
    						dictionaryActivity.setBackgroundImage(backgroundImage);
    						// The temporary file is deleted only after decoding succeeds. After a
    						// failure it stays, and the next pick overwrites it, because
    						// FileOutputStream truncates the file.
    						file.delete();
    					}catch (Exception e) {
    						// A failure is logged and also shown to the user as a long toast with
    						// the exception text.
    						try {
    							Log.i("DREG", "DREG:" + Utils.getException(e));
    							Toast.makeText(dictionaryActivity.getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
    						}catch (Exception e1) {
    							e1.printStackTrace();
    						}
    					}
    				}
    			}
    		}
    	}else{
    		try{
    			// RESULT_CANCELED is logged as a user cancel; any other non-OK code is logged as
    			// unknown.
    			if (resultCode == DictionaryActivity.RESULT_CANCELED)
    				Log.i("DREG", "Popup canceled by user.");
    			else
    				Log.i("DREG", "WARNING: Unknown resultCode");
    		}catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * The class is an inner class so that rows can reach dictionaryActivity and
     * showRestartMessage.
     */
    public class SpinAdapter<T> extends ArrayAdapter<T>{
    	/**
    	 * Set in the constructor. getDropDownView creates it again from the adapter's context if
    	 * it is ever null.
    	 */
    	private LayoutInflater mInflater;
    	
	    public SpinAdapter(Context context, int textViewResourceId, T[] names) {
	    	super(context, textViewResourceId, names);
	    	mInflater = LayoutInflater.from(context);
	    }
	    
        @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // The closed spinner reuses ArrayAdapter's default text row and paints it with the
	        // background resource at the same position. BACKGROUND_RESOURCES needs at least as
	        // many entries as BACKGROUND_NAMES; a shorter array throws here, and the exception is
	        // caught, leaving the row unpainted.
	        final View ret =  super.getView(position, convertView, parent);
	        try{
	        	ret.setBackgroundResource(DictionaryActivity.BACKGROUND_RESOURCES[position]);
	    	}catch (Exception e) {
				e.printStackTrace();
			}
	        return ret;
	    }
        
        @Override
	    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        	try{
        		ViewHolder holder;
        		
        		// A new row is inflated without a parent and its child views are cached in a
        		// ViewHolder stored as the tag. A recycled row takes them back from the tag
        		// instead of calling findViewById again.
        		if (convertView == null) {
        			if (mInflater == null) {
	                    mInflater = LayoutInflater.from(getContext());
	                }
	                convertView = mInflater.inflate(R.layout.color_spinner_content, null);
	                
	                holder = new ViewHolder();
	                holder.containerTvName = convertView.findViewById(R.id.container_theme_name);
	                holder.tvName = (TextView) convertView.findViewById(R.id.tv_theme_name);
	                
	                convertView.setTag(holder);
        		} else {
	                holder = (ViewHolder) convertView.getTag();
	            }

	        	// Each dropdown row shows its own background as a swatch behind its name.
	        	holder.containerTvName.setBackgroundResource(DictionaryActivity.BACKGROUND_RESOURCES[position]);
        		holder.tvName.setText(DictionaryActivity.BACKGROUND_NAMES[position]);
        		// Row 0 gets white text; every other row gets black.
        		holder.tvName.setTextColor(position==0? Color.WHITE: Color.BLACK);
        		
        		// The listener is set again on every bind, so a recycled row reports its current
        		// position. It replaces the spinner's own selection handling for these rows.
        		convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							// The index is passed to the activity with false, then the restart
							// prompt follows. Errors here are dropped without logging.
							dictionaryActivity.setBackgroundIndex(position, false);
							showRestartMessage();
						}catch (Exception e) {
						}
					}
				});
	        }catch (Exception e) {
				e.printStackTrace();
			}
	        
	        return convertView;
	    }
        
        /**
         * Caches the two child views of a dropdown row so recycled rows skip the lookups.
         */
        class ViewHolder {
            View containerTvName;
            TextView tvName;
        }
    }
}
