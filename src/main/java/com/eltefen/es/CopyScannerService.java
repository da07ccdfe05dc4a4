/*
 * Watches the clipboard while started, on API 11 and later, and turns each copied text into a
 * dictionary lookup. onStartCommand builds a listener that reads the preferences on every
 * clipboard change and takes the trimmed text of the first clip item. It then either queries the
 * database and opens PopupActivity with the resulting JSON array, or passes the plain text to
 * DictionaryActivity. onDestroy removes the listener kept in the field.
 */
package com.eltefen.es;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zalnotor.db.DatabaseAccessor;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.Utils;
import com.zalnotor.viewcontroller.WordDetailsViewController;

import java.io.File;

import org.json.JSONArray;

@SuppressLint("NewApi") public class CopyScannerService extends Service {

	/**
	 * Kept so onDestroy can remove the same instance that was registered; a repeated
	 * onStartCommand overwrites it with a new listener.
	 */
	private ClipboardManager.OnPrimaryClipChangedListener onPrimaryClipChangedListener;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
				final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(CopyScannerService.this);
				final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

				onPrimaryClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {

					@Override
					public void onPrimaryClipChanged() {
						try {
							// Changes within 2000 ms of LAST_COPY_TIME are ignored: a copy stamped
							// at 10000 ms and a change seen at 10500 ms give 500, so no lookup
							// runs. The scanner setting is re-read here, so turning it off takes
							// effect without stopping the service.
							if(sharedPreferences.getBoolean(Constants.COPY_SCANNER_ON_OFF, Constants.DEFAULT_COPY_SCANNER_ON_OFFF) && System.currentTimeMillis()-sharedPreferences.getLong(Constants.LAST_COPY_TIME, 0)>2000) {
								ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
								String pasteData = item.getText().toString();
								if(pasteData!=null && pasteData.length()>0) {
									pasteData=pasteData.trim();
									boolean isOnlyForWord = sharedPreferences.getBoolean(Constants.COPY_SCAN_ONLY_ON_WORD, Constants.DEFAULT_COPY_SCAN_ONLY_ON_WORD);
									
									// With the word-only setting on, text that Utils.isAlpha
									// rejects ends the handling here and no activity is started.
									if(isOnlyForWord) {
										if(!Utils.isAlpha(pasteData))
											return;
									}
									
									if(sharedPreferences.getBoolean(Constants.SHOW_MEANING_AS_POPUP_ON_COPY, Constants.DEFAULT_SHOW_MEANING_AS_POPUP_ON_COPY)) {
										DatabaseAccessor databaseAccessor = new DatabaseAccessor(CopyScannerService.this);
										JSONArray jDetails = null;
										try {
											// The English pattern picks which lookup runs, and
											// both lookups get the history limit from the
											// preferences.
											boolean isEnglishMode = WordDetailsViewController.P_ENG.matcher(pasteData).find();
											int maxHistoryEntry =  sharedPreferences.getInt(Constants.KEY_MAX_NUMBER_OF_HISTORY_ENTRY, Constants.DEFAULT_MAX_NUMBER_OF_HISTORY_ENTRY);
											if(isEnglishMode) {
												jDetails = databaseAccessor.getDataFromWordForPopup(pasteData, maxHistoryEntry);
											} else {
												jDetails = databaseAccessor.getDataFromOtherWordForPopup(pasteData, maxHistoryEntry);
											}
											
											// Languages written in a Latin-like script may also match the English pattern
											if(isEnglishMode && jDetails==null) {
												boolean isCharsetSimilarToEnglish = false;
												String packageName = CopyScannerService.this.getPackageName();
												// The retry with the other-language lookup happens
												// only when the package name ends with one of the
												// ENGLISH_LIKE_CHAR_SET entries.
												for(int i=0; i<Constants.ENGLISH_LIKE_CHAR_SET.length; i++) {
													if(packageName.endsWith(Constants.ENGLISH_LIKE_CHAR_SET[i])) {
														isCharsetSimilarToEnglish = true;
														break;
													}
												}
												
												if(isCharsetSimilarToEnglish) {
													jDetails = databaseAccessor.getDataFromOtherWordForPopup(pasteData, maxHistoryEntry);
												} 
											}
											
										} catch (Exception e) {
											Log.i("DREG", Utils.getException(e));
										}
										// This runs after the inner catch, so the database is
										// closed even when a lookup throws.
										databaseAccessor.closeDB();
										// Index 0 of the array is the word itself, so at least two
										// entries are needed for one meaning to show.
										if(jDetails!=null && jDetails.length()>1) {
											sharedPreferences.edit().putLong(Constants.LAST_COPY_SCANNER_START_TIME, System.currentTimeMillis()).commit();
											Intent intent = new Intent(CopyScannerService.this, PopupActivity.class);
											intent.setAction(Intent.ACTION_SEND);
											intent.putExtra(Intent.EXTRA_TEXT, jDetails.toString());
											// FLAG_ACTIVITY_NEW_TASK is required because the
											// activity is started from a service context.
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											CopyScannerService.this.startActivity(intent);
										}
									} else {
										Intent intent = new Intent(CopyScannerService.this, DictionaryActivity.class);
										intent.setAction(Intent.ACTION_SEND);
										intent.putExtra(Intent.EXTRA_TEXT, pasteData);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										CopyScannerService.this.startActivity(intent);
									}
								}
							}
						} catch(Exception e) {
							Log.i("DREG", Utils.getException(e));
							e.printStackTrace();
						}
					}
				};
				clipboard.addPrimaryClipChangedListener(onPrimaryClipChangedListener);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// START_STICKY asks the system to recreate the service after it is killed, which runs this
		// method again and registers a fresh listener.
		return START_STICKY;
	}


	@Override
	public void onDestroy() {
		try {
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
				final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.removePrimaryClipChangedListener(onPrimaryClipChangedListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	public File getDatabasePath(String name) {
		return getApplication().getDatabasePath(name);
	}
}
