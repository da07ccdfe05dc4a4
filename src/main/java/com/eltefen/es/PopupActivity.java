/*
 * Shows a compact popup for a word and its meanings, which arrive as a JSON array in an
 * ACTION_SEND intent. It offers copy, speech, full details, closing, and turning off the copy
 * scanner. Text-to-speech starts in steps: onCreate asks for a voice data check, onActivityResult
 * creates the engine when the check passes, and onInit picks a locale and shows or hides the speak
 * button. A banner ad is shown unless the device is offline or a reward period is active.
 */
package com.eltefen.es;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnotor.utils.Constants;
import com.zalnotor.utils.LogUtils;
import com.zalnotor.utils.Utils;
import com.zalnotor.viewcontroller.WordDetailsViewController;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.Locale;

import org.json.JSONArray;

public class PopupActivity extends Activity implements TextToSpeech.OnInitListener {

	/**
	 * Request code that onActivityResult matches to recognise the result of the voice data check.
	 */
	private static final int CHECK_TTS = 3125;
	
	private String packageName;
	private View buttonCopy, buttonSpeak;
	private String word;
	private TextView tvWord, tvMeaning;
	private String meaning;
	/**
	 * Chosen in onInit; while it is null, clicks on the speak button do nothing and onInit hides
	 * the button.
	 */
	private Locale toLocale;
	/**
	 * Null until the voice data check passes; shut down and cleared in onDestroy.
	 */
	private TextToSpeech sTts = null;
	/**
	 * Set from the shown word by showSharedText and read by onInit to choose English speech.
	 */
	private boolean isEnglishMode;
	private SharedPreferences sharedPreferences;
	private LinearLayout adContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.popup_activity);
			packageName = this.getPackageName();
			adContainer = findViewById(R.id.linearLayout);
			tvWord = findViewById(R.id.tv_word);
			tvMeaning = findViewById(R.id.tv_meaning);
			buttonSpeak = findViewById(R.id.button_text_to_speech);
			buttonCopy = findViewById(R.id.button_copy);

			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
			handleAds();
			showSharedText(getIntent());

			// A tap on the outer layout dismisses the popup, just as the close button does.
			findViewById(R.id.main_layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupActivity.this.finish();
				}
			});

			findViewById(R.id.button_close).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupActivity.this.finish();
				}
			});

			findViewById(R.id.button_details).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the full dictionary screen with only the word, not the meanings, then
					// closes the popup.
					Intent intent = new Intent(PopupActivity.this, DictionaryActivity.class);
					intent.setAction(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_TEXT, word);
					startActivity(intent);
					PopupActivity.this.finish();
				}
			});

			findViewById(R.id.button_disable_copy_scanning).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.showAlertMessage(PopupActivity.this, getString(R.string.important_information), getString(R.string.confirmation_disable_copy_scanning),
							getString(R.string.yes), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									try {
										// The setting is saved before the service is stopped. The
										// listener also re-reads it on each clipboard change, so
										// scanning is off even if stopping fails.
										sharedPreferences.edit().putBoolean(Constants.COPY_SCANNER_ON_OFF, false).commit();
										if (Utils.isServiceRunning(PopupActivity.this, CopyScannerService.class))
											stopService(new Intent(PopupActivity.this, CopyScannerService.class));
									} catch (Exception e) {}
								}
							}, getString(R.string.no), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {}
							});
				}
			});

			buttonSpeak.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Speaking needs both the engine from onActivityResult and a locale from
						// onInit; the language is checked again before each use.
						if(sTts!=null && toLocale!=null) {
							int val = sTts.isLanguageAvailable(toLocale);
							if (val == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE || val == TextToSpeech.LANG_AVAILABLE || val == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
								sTts.setLanguage(toLocale);
								AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
								// With a maximum of 15, half is 7 by integer division, so a volume
								// of 5 is raised to 7 and a volume of 9 is left alone.
								int amStreamMusicMaxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
								int amStreamMusicVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
								// Raise the music volume to at least half so the word is audible
								if (amStreamMusicVol < amStreamMusicMaxVol / 2)
									am.setStreamVolume(AudioManager.STREAM_MUSIC, amStreamMusicMaxVol / 2, 0);

								// Lollipop added the speak overload that takes a Bundle and an
								// utterance id; older releases use the HashMap version.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
									sTts.speak(word, TextToSpeech.QUEUE_FLUSH, null, null);
								} else {
									sTts.speak(word, TextToSpeech.QUEUE_FLUSH, null);
								}
							}
						}
					} catch (Exception e) {
						
					}
				}
			});
			
			// The result of this voice data check arrives in onActivityResult, which creates the
			// TextToSpeech engine only on success.
			Intent checkIntent = new Intent();
	        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
	        startActivityForResult(checkIntent, CHECK_TTS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Renders the word from an intent delivered to this existing instance.
		showSharedText(intent);
	}

	@Override
	protected void onDestroy() {
		try {
			if(sTts!=null) {
				sTts.shutdown();
				sTts = null;
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	private void showSharedText(Intent intent) {
		try {
			JSONArray jDetails;
			Bundle extras = intent.getExtras();
			String action = intent.getAction();

			// Only ACTION_SEND intents that carry EXTRA_TEXT update the views; any other intent
			// leaves the current word shown.
			if (Intent.ACTION_SEND.equals(action)) {
				if(extras.containsKey(Intent.EXTRA_TEXT)){
					// EXTRA_TEXT must hold a JSON array string; a parse error is caught and
					// logged, and the previous content stays.
					jDetails = new JSONArray(extras.getString(Intent.EXTRA_TEXT));
					word = jDetails.getString(0);
					isEnglishMode = WordDetailsViewController.P_ENG.matcher(word).find();
					meaning = "";
					// Joins up to 19 meanings, indices 1 to 19, with commas; for example, ["run",
					// "correr", "huir"] gives the word run and the meaning "correr, huir".
					for(int i=1; i<Math.min(jDetails.length(), 20); i++) {
						if("".equals(meaning)) {
							meaning = jDetails.getString(i);
						} else {
							meaning+=", "+jDetails.getString(i);
						}
					}

					tvWord.setText(Utils.initCap(word));
					tvMeaning.setText(meaning);
					// Reads the word and meaning fields when clicked and copies text such as "run
					// : correr, huir".
					buttonCopy.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								copyText(word+" : "+meaning);
								Toast.makeText(PopupActivity.this, R.string.copied, Toast.LENGTH_LONG).show();
							} catch (Exception e) {
							}
						}
					});
				}
			} 
		} catch (Exception e) {
			LogUtils.log(this, e);
		}
	}

	@SuppressLint("NewApi") private void copyText(String text) throws Exception {
		// Remember the copy time so the copy scanner ignores this clipboard change
		sharedPreferences.edit().putLong(Constants.LAST_COPY_TIME, System.currentTimeMillis()).commit();
		final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("", text));
	}

	/**
	 * An active reward window hides the banner: with the last reward at 1000 ms and the finish at
	 * 5000 ms, a current time of 3000 ms hides it and 6000 ms shows it. When the device is offline
	 * the banner is hidden.
	 */
	private void handleAds() {
        if(Utils.isDeviceOnline(this)) {
            long lastRewardTime = sharedPreferences.getLong(Constants.KEY_REWARDED_VIDEO_AD_LAST_SEEN_TIME, Constants.DEFAULT_REWARDED_VIDEO_AD_LAST_SEEN_TIME);
            long rewardFinishingTime = sharedPreferences.getLong(Constants.KEY_REWARED_FINISHING_TIME, Constants.DEFAULT_REWARED_FINISHING_TIME);
            long currentTime = System.currentTimeMillis();
            if(currentTime>lastRewardTime && currentTime<rewardFinishingTime) {
            	hideBannerAd();
			}
			else {
				showBannerAd();
			}
        }
        else {
			hideBannerAd();
        }
    }
	
	public void showBannerAd() {
		try {
			if(adContainer.getVisibility() != View.VISIBLE) {
				adContainer.setVisibility(View.VISIBLE);
				// When the container was hidden, loading is posted to the message queue so it runs
				// after the visibility change.
				adContainer.post(new Runnable() {
					@Override
					public void run() {
						loadBannerAd();
					}
				});
			} else {
				loadBannerAd();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void hideBannerAd() {
		try {
			adContainer.removeAllViews();
			if(adContainer.getVisibility() != View.GONE) {
				adContainer.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removing earlier views keeps a single AdView in the container; the banner is hidden when the
	 * user leaves the app through the ad.
	 */
	private void loadBannerAd() {
		try {
			adContainer.removeAllViews();
			AdView adView = new AdView(PopupActivity.this);
			adView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
				}
				@Override
				public void onAdFailedToLoad(int errorCode) {}
				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
					hideBannerAd();
				}
			});
			adContainer.addView(adView);
			adView.loadAd(new AdRequest.Builder().build());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public File getDatabasePath(String name) {
		return getApplication().getDatabasePath(name);
	}
		
	/**
	 * Picks a speech locale once the engine reports SUCCESS, then shows or hides the speak button
	 * to match.
	 */
	@Override
	public void onInit(int status) {
		if(status == TextToSpeech.SUCCESS){
			try {
				Locale defLocale = Locale.getDefault();
				Locale[] locales = Locale.getAvailableLocales();
				boolean needCheckingTo = true;
				String packageName = getPackageName();
				// The language comes from the last package segment, for example es for
				// com.eltefen.es; English words use en, and ne is replaced by hi.
				String languageCode = packageName.substring(packageName.lastIndexOf(".")+1);
				if(isEnglishMode) languageCode = "en";
				else if("ne".equals(languageCode)) languageCode = "hi";
				// Every available locale of that language overwrites toLocale, so the last one
				// wins. The exception is a locale equal to the default that is fully available,
				// which stops any later overwrite.
				for(int i=0; i<locales.length; i++) {
					if(languageCode.equalsIgnoreCase(locales[i].getLanguage()) && needCheckingTo) {
						int val = sTts.isLanguageAvailable(locales[i]);
						if(val == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE || val == TextToSpeech.LANG_AVAILABLE || val == TextToSpeech.LANG_COUNTRY_AVAILABLE){
							this.toLocale = locales[i];
							// Stop searching once the device's default locale is fully supported
							if(val == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
								if(defLocale.equals(locales[i]))
									needCheckingTo = false;
							}
						}
					}
				}
				if(this.toLocale != null) 
					buttonSpeak.setVisibility(View.VISIBLE);
				else 
					buttonSpeak.setVisibility(View.INVISIBLE);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==CHECK_TTS) {
        	// Only a passing voice data check creates the engine; otherwise sTts stays null and
        	// speaking does nothing.
        	if(resultCode==TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
        		try {
					sTts = new TextToSpeech(this, this);
				} catch (Exception e) {
					LogUtils.log(this, e);
				}
        	}
        }
	}
}
