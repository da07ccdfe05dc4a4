/*
 * Collects static helpers used across the app: dialog building, digit extraction and HTML
 * underlining of words, GZIP byte compression, keyboard and notification control, home-screen
 * shortcut broadcasts, daily alarm scheduling, and device, network and locale checks. The class
 * keeps no mutable state of its own; shared state lives in SharedPreferences (a shortcut flag and
 * the word-of-the-day settings) and in system services. The alert-dialog overloads all funnel into
 * one View-based builder. The shortcut installer calls its uninstall twin first, showNotification
 * and cancelNotification pair through one notification id, and scheduleWordOfTheDay cancels every
 * slot through cancelWordOfTheDay before rearming the enabled ones. Many methods catch Exception,
 * print it and return a default value.
 */
package com.zalnotor.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Parcelable;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.eltefen.es.DictionaryActivity;
import com.eltefen.es.R;
import com.eltefen.es.ScheduledReceiver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Every member is static, so calls go through the class name.
 */
public class Utils {

	/**
	 * Used by both showNotification and cancelNotification, and also passed as the PendingIntent
	 * request code; posting again under the same id replaces the existing notification rather than
	 * adding a second one.
	 */
	private static final int NOTIFICATION_ID = 10101;

	/**
	 * show alrt message
	 * 
	 * @param context
	 * @param positiveButtonText
	 * @param listenerPositive
	 * @param negativeButtonText
	 * @param listenerNegative
	 */
	public static void showAlertMessage(Context context, String title,
			View msg, String positiveButtonText,
			DialogInterface.OnClickListener listenerPositive,
			String negativeButtonText,
			DialogInterface.OnClickListener listenerNegative,
			String neutralButtonText,
			DialogInterface.OnClickListener listenerNeutral) {
		// Builds a non-cancelable dialog around a caller-supplied View. Each button is added only
		// when both its text and its listener are non-null, so passing a null listener leaves that
		// button out. Any failure is printed and swallowed.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// The back key and outside touches cannot dismiss the dialog, so it closes only
			// through one of its buttons.
			builder.setCancelable(false);
			if ((positiveButtonText != null) && (listenerPositive != null)) {
				builder.setPositiveButton(positiveButtonText, listenerPositive);
			}
			if ((negativeButtonText != null) && (listenerNegative != null)) {
				builder.setNegativeButton(negativeButtonText, listenerNegative);
			}
			if ((neutralButtonText != null) && (listenerNeutral != null)) {
				builder.setNeutralButton(neutralButtonText, listenerNeutral);
			}
			builder.setView(msg);
			AlertDialog alert = builder.create();
			alert.setTitle(title);
			alert.show();
			{
				// Button styling must come after show(), because the dialog creates its buttons
				// while showing and getButton would return null before that.
				int backgroudResource = R.drawable.btn_default_holo_light;
				int buttonTextColor = Color.BLACK;

				// Same non-null test as when the buttons were added, so getButton is only called
				// for buttons that actually exist.
				if ((positiveButtonText != null) && (listenerPositive != null)) {
					Button btnP = alert.getButton(DialogInterface.BUTTON_POSITIVE);
					btnP.setBackgroundResource(backgroudResource);
					btnP.setTextColor(buttonTextColor);
				}
				if ((negativeButtonText != null) && (listenerNegative != null)) {
					Button btnN = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
					btnN.setBackgroundResource(backgroudResource);
					btnN.setTextColor(buttonTextColor);
				}
				if ((neutralButtonText != null) && (listenerNeutral != null)) {
					Button btnN = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
					btnN.setBackgroundResource(backgroudResource);
					btnN.setTextColor(buttonTextColor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showAlertMessage(Context context, String title,
			String msg, String positiveButtonText,
			DialogInterface.OnClickListener listenerPositive,
			String negativeButtonText,
			DialogInterface.OnClickListener listenerNegative,
			String neutralButtonText,
			DialogInterface.OnClickListener listenerNeutral) {
		try {
			// Wraps the plain text in the tv_message view of alert_message_layout and forwards it
			// to the View overload, which does the real work.
			View dialoglayout = LayoutInflater.from(context).inflate(
					R.layout.alert_message_layout, null);
			((TextView) dialoglayout.findViewById(R.id.tv_message)).setText(msg);
			Utils.showAlertMessage(context, title, dialoglayout,
					positiveButtonText, listenerPositive, negativeButtonText,
					listenerNegative, neutralButtonText, listenerNeutral);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showAlertMessage(Context context, String title,
			String msg, String positiveButtonText,
			DialogInterface.OnClickListener listenerPositive,
			String negativeButtonText,
			DialogInterface.OnClickListener listenerNegative) {
		// Two-button form; nulls drop the neutral button.
		showAlertMessage(context, title, msg, positiveButtonText,
				listenerPositive, negativeButtonText, listenerNegative, null,
				null);
	}

	public static void showAlertMessage(Context context, String title,
			String msg, String positiveButtonText,
			DialogInterface.OnClickListener listenerPositive) {
		// Single positive button; nulls drop the negative and neutral ones.
		showAlertMessage(context, title, msg, positiveButtonText,
				listenerPositive, null, null, null, null);
	}

	public static void showAlertMessage(Context context, String title,
			String msg) {
		// The empty listener is needed because a button is only added when its listener is
		// non-null; the dialog still dismisses itself when OK is tapped.
		showAlertMessage(context, title, msg, context.getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {

					}
				});
	}

	/**
	 * find the digit sequences in the text
	 * 
	 * @param text
	 * @return
	 */
	public static final String[] findNumbers(String text) {
		// Null text yields this empty array rather than null.
		String[] ret = {};
		if (text != null) {
			// "a12b3" gives "12", "3".
			Pattern p = Pattern.compile("(\\d+)");
			Matcher m = p.matcher(text);
			List<String> ls = new ArrayList<String>();
			// Each find() resumes after the previous match, so runs are collected left to right;
			// text with no digits gives an empty array.
			while (m.find()) {
				ls.add(m.group(1));
			}
			ret = new String[ls.size()];
			ls.toArray(ret);
		}
		return ret;
	}

	/**
	 * find the words that are linked and return HTML formatted string
	 * 
	 * @param text
	 * @return
	 */
	public static final String getModifiedLinkedString(String text) {
		// Null text makes replace throw; the exception is printed and the original null is
		// returned.
		String ret = text;
		try {
			String formattedString = text;
			// Punctuation becomes spaces only in the copy fed to BreakIterator, so it is never
			// underlined. Each replacement keeps the length, so indexes found here stay valid in
			// the untouched text.
			formattedString = formattedString.replace(".", " ");
			formattedString = formattedString.replace(",", " ");
			formattedString = formattedString.replace("?", " ");
			formattedString = formattedString.replace("!", " ");
			BreakIterator breakIterator = BreakIterator.getWordInstance();
			breakIterator.setText(formattedString);
			// End of the part of the original text already copied into processed.
			int alradyContated = 0;
			int firstIndex = breakIterator.first(), lastIndex = -1;
			String processed = "";
			while (BreakIterator.DONE != (lastIndex = breakIterator.next())) {
				if (lastIndex != BreakIterator.DONE) {
					// A segment counts as a word when its first character is a letter or digit.
					// The gap since the last word is copied as-is, then the word is wrapped in u
					// tags. Example: "ab cd" has breaks 0, 2, 3, 5 and becomes "<u>ab</u>
					// <u>cd</u>".
					if (Character
							.isLetterOrDigit(formattedString.charAt((firstIndex)))) {
						processed = processed.concat(text.substring(
								alradyContated, firstIndex));
						processed = processed.concat("<u>");
						processed = processed.concat(text.substring(firstIndex,
								lastIndex));
						processed = processed.concat("</u>");
						alradyContated = lastIndex;
					}
				}
				firstIndex = lastIndex;
			}
			// Appends whatever follows the last word; empty text never enters the loop and returns
			// "".
			processed = processed.concat(text.substring(alradyContated));
			ret = processed;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * proper handled android specific html
	 * 
	 * @param source
	 * @return
	 */
	public static Spanned fromHtml(String source) {
		// FROM_HTML_MODE_LEGACY keeps the old single-argument parsing on API 24 and above, where
		// the one-argument call is deprecated.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(source);
	}

	/**
	 * find the display density factor of the device
	 * 
	 * @param activity
	 * @return
	 */
	public static float getDPIFactor(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// density is the scale relative to a 160 dpi baseline, for example 2.0 on a 320 dpi
		// screen.
		return metrics.density;
	}

	/**
	 * check if device is online
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isDeviceOnline(Context context) {
		// Starts true and drops to false on any of the three failing checks below.
		boolean ret = true;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// if no network is available networkInfo will be null, otherwise check
		// if we are connected
		if ((networkInfo == null) || (!networkInfo.isConnected())
				|| (!networkInfo.isAvailable())) {
			ret = false;
		}
		return ret;
	}

	public static byte[] compress(byte[] data) throws IOException {
		// Output is a complete GZIP stream that decompress turns back into the same bytes; empty
		// input still yields a header and trailer.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		GZIPOutputStream gos = new GZIPOutputStream(os);
		gos.write(data);
		// close() finishes the deflater and writes the GZIP trailer; reading os before this would
		// give truncated data.
		gos.close();
		byte[] compressed = os.toByteArray();
		os.close();
		return compressed;
	}

	public static byte[] decompress(byte[] compressed) throws IOException {
		// Used both as the GZIP reader's internal buffer size and as the chunk size of the copy
		// loop; a different size means more or fewer reads, not a different result.
		final int BUFFER_SIZE = 32;
		ByteArrayInputStream is = new ByteArrayInputStream(compressed);
		GZIPInputStream gis = new GZIPInputStream(is, BUFFER_SIZE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] data = new byte[BUFFER_SIZE];
		int bytesRead;
		// read returns -1 only at the end of the stream; input that is not GZIP makes the
		// constructor or read throw IOException to the caller.
		while ((bytesRead = gis.read(data)) != -1) {
			baos.write(data, 0, bytesRead);
		}
		gis.close();
		is.close();
		byte[] ret = baos.toByteArray();
		baos.close();
		return ret;
	}

	public static boolean isEnglishTTSSettingCorrect(TextToSpeech sTts) {
		// A null engine or any exception from it also yields false, through the catch below.
		boolean result = true;
		try {
			int valEN = sTts.isLanguageAvailable(java.util.Locale.ENGLISH);
			int valUS = sTts.isLanguageAvailable(java.util.Locale.US);
			int valUK = sTts.isLanguageAvailable(java.util.Locale.UK);

			// at least one English variant must be usable
			if ((valEN != TextToSpeech.LANG_MISSING_DATA && valEN != TextToSpeech.LANG_NOT_SUPPORTED)
					|| (valUS != TextToSpeech.LANG_MISSING_DATA && valUS != TextToSpeech.LANG_NOT_SUPPORTED)
					|| (valUK != TextToSpeech.LANG_MISSING_DATA && valUK != TextToSpeech.LANG_NOT_SUPPORTED)) {

			} else {
				// Reached only when ENGLISH, US and UK each report missing data or no support; any
				// one usable variant takes the empty branch and keeps true.
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	// Function to convert string to title case
	public static String initCap(String s) {
		if (s != null) {
			// Null and whitespace-only strings skip this and are returned unchanged.
			if (s.trim().length() != 0) {
				// Lowercasing first with the ENGLISH locale keeps results independent of the
				// device locale. Then the first character, and each one after a space or dot, is
				// uppercased: "hello WORLD.x" becomes "Hello World.X".
				char[] charArray = s.toLowerCase(java.util.Locale.ENGLISH)
						.toCharArray();
				// Flag for capitalizing the current letter
				boolean foundSpace = true;
				int len = charArray.length;
				for (int i = 0; i < len; i++) {
					// If the previous char was a space or a dot
					if (foundSpace) {
						// capitalize it
						charArray[i] = Character.toUpperCase(charArray[i]);
					}
					// Only space and dot arm the flag; other separators such as hyphens or tabs do
					// not, so "x-ray" gives "X-ray".
					switch (charArray[i]) {
					case ' ':
						foundSpace = true;
						break;
					case '.':
						foundSpace = true;
						break;
					default:
						foundSpace = false;
						break;
					}
				}
				// Convert the array of chars to a string and return it
				return new String(charArray);
			}
		}
		return s;
	}

	public static final String convertScoreTypeIdToDesc(Context context,
			int typeId) {
		String ret = "";
		String packageName = context.getPackageName();
		// The language code is the last two characters of the package name, uppercased; a package
		// ending in "es" gives "ES".
		String languageCode = packageName.substring(
				packageName.length() - 2, packageName.length()).toUpperCase(
				java.util.Locale.ENGLISH);
		// Ids 0 to 9 pick one of three format strings. Each odd id passes the arguments of the
		// even id before it in reverse order: 2 gives (code, EN, EN) and 3 gives (EN, EN, code).
		// Any other id returns the empty string.
		switch (typeId) {
		case 0:
			ret = String.format(
					context.getString(R.string.mcq_all_words), "EN",
					languageCode);
			break;

		case 1:
			ret = String.format(
					context.getString(R.string.mcq_all_words),
					languageCode, "EN");
			break;

		case 2:
			ret = String.format(
					context.getString(R.string.mcq_studyplan),
					languageCode, "EN", "EN");
			break;

		case 3:
			ret = String.format(
					context.getString(R.string.mcq_studyplan), "EN",
					"EN", languageCode);
			break;

		case 4:
			ret = String.format(
					context.getString(R.string.mcq_history), languageCode,
					"EN", "EN");
			break;

		case 5:
			ret = String.format(
					context.getString(R.string.mcq_history), "EN", "EN",
					languageCode);
			break;

		case 6:
			ret = String.format(
					context.getString(R.string.mcq_studyplan), languageCode,
					languageCode, "EN");
			break;

		case 7:
			ret = String.format(
					context.getString(R.string.mcq_studyplan), "EN",
					languageCode, languageCode);
			break;

		case 8:
			ret = String.format(
					context.getString(R.string.mcq_history), languageCode,
					languageCode, "EN");
			break;

		case 9:
			ret = String.format(
					context.getString(R.string.mcq_history), "EN",
					languageCode, languageCode);
			break;

		default:
			break;
		}
		return ret;
	}

	public static int maximumNumberOfSuggestioIndexToValueConverter(
			int maximum_number_of_suggestio) {
		// Maps a list index from 0 to 12 to a suggestion count; any other index falls back to 5.
		int ret = 5;
		switch (maximum_number_of_suggestio) {
		case 0:
			ret = 1;
			break;

		case 1:
			ret = 3;
			break;

		case 2:
			ret = 5;
			break;

		case 3:
			ret = 8;
			break;

		case 4:
			ret = 10;
			break;

		case 5:
			ret = 12;
			break;

		case 6:
			ret = 15;
			break;

		case 7:
			ret = 20;
			break;

		case 8:
			ret = 25;
			break;

		case 9:
			ret = 50;
			break;

		case 10:
			ret = 100;
			break;

		case 11:
			ret = 500;
			break;

		case 12:
			ret = 1000;
			break;

		default:
			break;
		}
		return ret;
	}

	public static int maximumNumberOfSuggestioValueToIndexConverter(
			int maximum_number_of_suggestio) {
		// Inverse of the converter above, so 9 maps to 50 and 50 maps back to 9. Unlisted values
		// fall back to 2, which the other converter maps to 5, so both defaults agree.
		int ret = 2;
		switch (maximum_number_of_suggestio) {
		case 1:
			ret = 0;
			break;

		case 3:
			ret = 1;
			break;

		case 5:
			ret = 2;
			break;

		case 8:
			ret = 3;
			break;

		case 10:
			ret = 4;
			break;

		case 12:
			ret = 5;
			break;

		case 15:
			ret = 6;
			break;

		case 20:
			ret = 7;
			break;

		case 25:
			ret = 8;
			break;

		case 50:
			ret = 9;
			break;

		case 100:
			ret = 10;
			break;

		case 500:
			ret = 11;
			break;

		case 1000:
			ret = 12;
			break;

		default:
			break;
		}
		return ret;
	}

	public static final String getException(Exception ex) {
		// Stays null if anything fails, including a null ex.
		String s = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintWriter pr = new PrintWriter(baos);
			ex.printStackTrace(pr);
			// Closing flushes the writer so the buffer holds the whole trace before it is read;
			// the bytes are decoded with the platform default charset.
			pr.close();
			byte[] ret = baos.toByteArray();
			baos.close();
			s = new String(ret);
		} catch (Exception e) {
		}
		return s;
	}

	public static void showKeyboard(Activity activity) {
		try {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				// toggleSoftInput flips the keyboard state instead of forcing it open: no show
				// flag is given, and the hide flag limits hiding to a keyboard that was shown
				// implicitly.
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * hide keyboard
	 * 
	 * @param activity
	 */
	public static void hideKeyboard(Activity activity) {
		try {
			InputMethodManager inputManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputManager != null) {
				// only when some view has focus:
				if ((activity.getCurrentFocus() != null)
						&& (activity.getCurrentFocus().getWindowToken() != null)) {
					// The window token comes from the focused view; HIDE_NOT_ALWAYS does not hide
					// a keyboard that was force-shown.
					inputManager.hideSoftInputFromWindow(activity
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * get devicce info
	 * 
	 * @param context
	 * @return
	 */
	public static final String getDeviceInfo(Context context) {
		String ret = "";
		try {
			// Begins with three newlines, then short labelled build fields. Fields are appended
			// one at a time, so if the package lookup fails the build fields are still in the
			// result.
			ret = "\n\n\n" + " M : " + Build.BOARD;
			ret = ret + " D: " + Build.DEVICE;
			ret = ret + " B: " + Build.BRAND;
			ret = ret + " O: " + Build.VERSION.RELEASE;
			ret = ret + " B: " + Build.DISPLAY;
			ret = ret + " PN:" + context.getPackageName();
			PackageInfo pm = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			ret = ret + " VN:" + pm.versionName;
			ret = ret + " VC:" + pm.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static void createShortCut(Context context,
			Class entryClass) {
		try {
			// The flag lives in preferences named after the package. Once it is set, later calls
			// do nothing, so the shortcut is installed at most once per flag key.
			SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			boolean isExists = sp.getBoolean("SHORTCUT_VERSION_6", false);
			if (!isExists) {
				// Removes any shortcut with the same name and target first, so installing again
				// under a new flag key does not leave two icons.
				uninstallShortCut(context, entryClass);
				// The flag is committed before the broadcast, so a failure while sending is not
				// retried on the next call.
				sp.edit().putBoolean("SHORTCUT_VERSION_6", true).commit();
				Intent shortcutintent = new Intent(
						"com.android.launcher.action.INSTALL_SHORTCUT");
				// Asks the launcher not to add a second shortcut with the same name.
				shortcutintent.putExtra("duplicate", false);

				shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
						context.getString(R.string.app_name));
				Parcelable icon = Intent.ShortcutIconResource.fromContext(
						context.getApplicationContext(), R.drawable.icon);

				shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

				// The shortcut launches entryClass through the application context.
				Intent intent = new Intent(context.getApplicationContext(),
						entryClass);
				shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
				context.getApplicationContext().sendBroadcast(shortcutintent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void uninstallShortCut(Context context,
			Class entryClass) {
		try {
			// The name, icon and target intent mirror createShortCut so the launcher can match the
			// shortcut to remove.
			Intent shortcutintent = new Intent(
					"com.android.launcher.action.UNINSTALL_SHORTCUT");
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					context.getString(R.string.app_name));
			Parcelable icon = Intent.ShortcutIconResource.fromContext(
					context.getApplicationContext(), R.drawable.icon);

			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

			Intent intent = new Intent(context.getApplicationContext(),
					entryClass);
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			context.getApplicationContext().sendBroadcast(shortcutintent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * show notifictaion to notification bar
	 * 
	 * @param context
	 */
	@SuppressLint("NewApi")
	public static void showNotification(Context context) {
		try {
			Notification notification;
			// These flags start the activity in its own task when needed and, if an instance is
			// already on top or in the stack, bring it forward instead of stacking a new one.
			Intent intent = new Intent(context, DictionaryActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// FLAG_UPDATE_CURRENT keeps one PendingIntent for this request code and refreshes its
			// extras on each call.
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					NOTIFICATION_ID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// Ongoing and not auto-cancelled, so the notification stays after being tapped;
			// cancelNotification removes it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				notification = new Notification.Builder(context)
						.setContentTitle(context.getString(R.string.app_name))
						.setContentText(context.getString(R.string.tap_to_start))
						.setSmallIcon(R.drawable.icon)
						.setContentIntent(pendingIntent).setAutoCancel(false)
						.setOngoing(true).build();
			} else {
				notification = new Notification(R.drawable.icon,
						context.getString(R.string.app_name),
						System.currentTimeMillis());
				try {
					// setLatestEventInfo is looked up by reflection because newer SDKs no longer
					// contain it, so a direct call would not compile. If the lookup or the call
					// fails, the error is logged and the notification still gets its intent and
					// ongoing flag below.
					Method deprecatedMethod = notification.getClass().getMethod(
							"setLatestEventInfo", Context.class,
							CharSequence.class, CharSequence.class,
							PendingIntent.class);
					deprecatedMethod.invoke(notification, context,
							context.getString(R.string.app_name),
							context.getString(R.string.tap_to_start),
							pendingIntent);

				} catch (NoSuchMethodException | IllegalAccessException
						| IllegalArgumentException | InvocationTargetException e) {
					Log.i("DREG", "Method not found", e);
				}
				// Set directly as well, so the tap target exists even when the reflective call
				// failed.
				notification.contentIntent = pendingIntent;
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
			}
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(NOTIFICATION_ID, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * remove notifiction from bar
	 * 
	 * @param context
	 */
	public static void cancelNotification(Context context) {
		try {
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Uses the same id as showNotification; cancelling when nothing is shown has no
			// effect.
			mNotificationManager.cancel(NOTIFICATION_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isPackageExists(Context context,
			List<String> targetPackages) {
		// True as soon as any installed package name is in targetPackages; an empty list, or an
		// exception such as a null list, gives false.
		boolean ret = false;
		try {
			List<ApplicationInfo> packages = context.getPackageManager()
					.getInstalledApplications(0);
			for (ApplicationInfo packageInfo : packages) {
				if (targetPackages.contains(packageInfo.packageName)) {
					ret = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * create a drawable showing the text in white on blue
	 * 
	 * @param res
	 * @param textSize
	 * @param text
	 * @return
	 */
	public static BitmapDrawable textToDrawable(Resources res, float textSize,
			String text) {
		Paint paint = new Paint();
		paint.setStyle(Style.FILL);
		paint.setTextSize(textSize);
		paint.setTextAlign(Align.CENTER);
		// Width is the text width plus one textSize of padding, half on each side because the text
		// is drawn centred; height is 1.5 times textSize. Example: textSize 20 and text measuring
		// 60 give an 80 by 30 bitmap.
		int width = Math.round(1 * textSize + paint.measureText(text));
		int height = (int) (1.5f * textSize);
		Bitmap ret = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(ret);
		// Blue fills the whole bitmap before the paint turns white for the text.
		paint.setColor(Color.BLUE);
		canvas.drawRect(0, 0, width, height, paint);
		paint.setColor(Color.WHITE);
		FontMetrics fmMain = paint.getFontMetrics();
		// ascent is negative, so this moves the baseline until the glyph box sits centred. With
		// ascent -18 and descent 5 in the 30-pixel example, y = 15 + 6.5 = 21.5; height / 2 is
		// integer division.
		float y = height / 2 - (fmMain.ascent + fmMain.descent) / 2;
		canvas.drawText(text, (width / 2), y, paint);
		return new BitmapDrawable(res, ret);
	}

	public static void scheduleWordOfTheDay(Context context, SharedPreferences sharedPreferences) {
		try {
			// All five slots are cancelled first so that disabled slots stay off and enabled ones
			// are not armed twice.
			Utils.cancelWordOfTheDay(context, Constants.WORD_OF_THE_DAY_ALARM_ID_1);
			Utils.cancelWordOfTheDay(context, Constants.WORD_OF_THE_DAY_ALARM_ID_2);
			Utils.cancelWordOfTheDay(context, Constants.WORD_OF_THE_DAY_ALARM_ID_3);
			Utils.cancelWordOfTheDay(context, Constants.WORD_OF_THE_DAY_ALARM_ID_4);
			Utils.cancelWordOfTheDay(context, Constants.WORD_OF_THE_DAY_ALARM_ID_5);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			if (sharedPreferences.getBoolean(Constants.KEY_WORD_OF_THE_DAY_1_ENABLED, Constants.DEFAULT_VALUE_WORD_OF_THE_DAY_1_ENABLED)) {
				Calendar cal = Calendar.getInstance();
				int int_h = sharedPreferences.getInt(Constants.KEY_WORD_OF_THE_DAY_HOUR_1, Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_1);
				int int_m = sharedPreferences.getInt(Constants.KEY_WORD_OF_THE_DAY_MIN_1, Constants.DEFAULT_WORD_OF_THE_DAY_MIN_1);
				cal.set(Calendar.HOUR_OF_DAY, int_h);
				cal.set(Calendar.MINUTE, int_m);
				// Only hour and minute are set, so seconds and milliseconds keep their current
				// values. If that moment has already passed today, one day is added: at 14:30:10
				// with 09:00 saved, the first alarm fires tomorrow at 09:00:10.
				long alarmTime = cal.getTimeInMillis() + ((Calendar.getInstance().after(cal)) ? AlarmManager.INTERVAL_DAY : 0);

				Intent intent = new Intent(context.getApplicationContext(), ScheduledReceiver.class);
				// The slot id is the request code, which keeps the five PendingIntents distinct
				// even though their intents are identical; FLAG_UPDATE_CURRENT reuses an existing
				// one.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), Constants.WORD_OF_THE_DAY_ALARM_ID_1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				// Wakes the device and repeats every INTERVAL_DAY after the first trigger.
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, AlarmManager.INTERVAL_DAY, pendingIntent);
			}

			// Slots 2 to 5 repeat the same steps with their own keys, defaults and alarm id.
			if (sharedPreferences.getBoolean(Constants.KEY_WORD_OF_THE_DAY_2_ENABLED, Constants.DEFAULT_VALUE_WORD_OF_THE_DAY_2_ENABLED)) {
				Calendar cal = Calendar.getInstance();
				int int_h = sharedPreferences.getInt(Constants.KEY_WORD_OF_THE_DAY_HOUR_2, Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_2);
				int int_m = sharedPreferences.getInt(Constants.KEY_WORD_OF_THE_DAY_MIN_2, Constants.DEFAULT_WORD_OF_THE_DAY_MIN_2);
				cal.set(Calendar.HOUR_OF_DAY, int_h);
				cal.set(Calendar.MINUTE, int_m);
				long alarmTime = cal.getTimeInMillis() + ((Calendar.getInstance().after(cal)) ? AlarmManager.INTERVAL_DAY : 0);

				Intent intent = new Intent(context.getApplicationContext(), ScheduledReceiver.class);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), Constants.WORD_OF_THE_DAY_ALARM_ID_2, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, AlarmManager.INTERVAL_DAY, pendingIntent);
			}
			if (sharedPreferences.getBoolean(Constants.KEY_WORD_OF_THE_DAY_3_ENABLED, Constants.DEFAULT_VALUE_WORD_OF_THE_DAY_3_ENABLED)) {
				Calendar cal = Calendar.getInstance();
				int int_h = sharedPreferences.getInt(Constants.KEY_WORD_OF_THE_DAY_HOUR_3, Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_3);
				int int_m = sharedPreferences.getInt(Constants.KEY_WORD_OF_THE_DAY_MIN_3, Constants.DEFAULT_WORD_OF_THE_DAY_MIN_3);
				cal.set(Calendar.HOUR_OF_DAY, int_h);
				cal.set(Calendar.MINUTE, int_m);
				long alarmTime = cal.getTimeInMillis() + ((Calendar.getInstance().after(cal)) ? AlarmManager.INTERVAL_DAY : 0);

				Intent intent = new Intent(context.getApplicationContext(), ScheduledReceiver.class);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), Constants.WORD_OF_THE_DAY_ALARM_ID_3, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, AlarmManager.INTERVAL_DAY, pendingIntent);
			}
			if (sharedPreferences.getBoolean(Constants.KEY_WORD_OF_THE_DAY_4_ENABLED, Constants.DEFAULT_VALUE_WORD_OF_THE_DAY_4_ENABLED)) {
				Calendar cal = Calendar.getInstance();
				int int_h = sharedPreferences.getInt(Constants.KEY_WORD_OF_THE_DAY_HOUR_4, Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_4);
				int int_m = sharedPreferences.getInt(Constants.KEY_WORD_OF_THE_DAY_MIN_4, Constants.DEFAULT_WORD_OF_THE_DAY_MIN_4);
				cal.set(Calendar.HOUR_OF_DAY, int_h);
				cal.set(Calendar.MINUTE, int_m);
				long alarmTime = cal.getTimeInMillis() + ((Calendar.getInstance().after(cal)) ? AlarmManager.INTERVAL_DAY : 0);

				Intent intent = new Intent(context.getApplicationContext(), ScheduledReceiver.class);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), Constants.WORD_OF_THE_DAY_ALARM_ID_4, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, AlarmManager.INTERVAL_DAY, pendingIntent);
			}
			if (sharedPreferences.getBoolean(Constants.KEY_WORD_OF_THE_DAY_5_ENABLED, Constants.DEFAULT_VALUE_WORD_OF_THE_DAY_5_ENABLED)) {
				Calendar cal = Calendar.getInstance();
				int int_h = sharedPreferences.getInt(Constants.KEY_WORD_OF_THE_DAY_HOUR_5, Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_5);
				int int_m = sharedPreferences.getInt(Constants.KEY_WORD_OF_THE_DAY_MIN_5, Constants.DEFAULT_WORD_OF_THE_DAY_MIN_5);
				cal.set(Calendar.HOUR_OF_DAY, int_h);
				cal.set(Calendar.MINUTE, int_m);
				long alarmTime = cal.getTimeInMillis() + ((Calendar.getInstance().after(cal)) ? AlarmManager.INTERVAL_DAY : 0);

				Intent intent = new Intent(context.getApplicationContext(), ScheduledReceiver.class);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), Constants.WORD_OF_THE_DAY_ALARM_ID_5, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, AlarmManager.INTERVAL_DAY, pendingIntent);
			}

			// Recorded only after all enabled slots were armed without an exception.
			sharedPreferences.edit().putBoolean(Constants.KEY_IS_WORD_OF_THE_DAY_SCHEDULE, true).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void cancelWordOfTheDay(Context context, int id) {
		try {
			// The receiver class and request code must match those used in scheduleWordOfTheDay,
			// because AlarmManager.cancel removes only alarms whose intent matches.
			Intent myIntent = new Intent(context.getApplicationContext(), ScheduledReceiver.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), id, myIntent, 2);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * is service running
	 * 
	 * @param context
	 * @param serviceClassName
	 * @return
	 */
	public static boolean isServiceRunning(Context context, Class serviceClassName) {
		boolean ret = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE lifts the cap on how many running services are returned; the loop
		// stops at the first whose class name equals the canonical name of serviceClassName.
		List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
			if (runningServiceInfo.service.getClassName().equals(serviceClassName.getCanonicalName())) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	public static boolean isLanguageSupportedByDevice(String languageCode) {
		boolean isSupported = false;
		try {
			// For pa and gu the answer depends only on whether the device's default locale uses
			// that language; for other codes any available locale with that language counts. A
			// null code matches nothing and gives false.
			if("pa".equalsIgnoreCase(languageCode) || "gu".equalsIgnoreCase(languageCode)) {
				isSupported = java.util.Locale.getDefault().getLanguage().equalsIgnoreCase(languageCode);
			} else {
				java.util.Locale[] locales = java.util.Locale.getAvailableLocales();
				for (int i = 0; i < locales.length; i++) {
					if (locales[i].getLanguage().equalsIgnoreCase(languageCode)) {
						isSupported = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSupported;
	}

	public static boolean isAlpha(String name) {
		boolean result = false;
		// A null name throws NullPointerException, which is not caught here.
		char[] chars = name.toCharArray();

		// Returns false at the first non-letter, so "abc" is true and "ab1" or "a b" is false; an
		// empty string has nothing to reject and gives true.
		for (char c : chars) {
			if(!Character.isLetter(c)) {
				return result;
			}
		}

		result = true;
		return result;
	}
}
