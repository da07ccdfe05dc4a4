/*
 * Turns text into speech by downloading audio from a remote endpoint and playing it. playBack
 * cancels the task held in the static asyncTask and disables the given view. A background thread
 * maps the code with getLanguageCode and fetches the bytes with getTTSData. On the UI thread,
 * playMp3 writes them to a cache file for MediaPlayer and the view is re-enabled. An unsupported
 * code or a failed download ends with no sound and the view enabled again.
 */
package com.zalnotor.tts;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.zalnotor.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TTSUtils {

	/**
	 * Only the latest request's task is kept here; a new playBack cancels the previous one rather
	 * than queuing behind it.
	 */
	private static AsyncTask<String, Void, String> asyncTask;
	
	// The languages that getTTSData has a voice for
	private final static List<String> availbleLanguages = Arrays.asList("ar");

	
	public static boolean isGoogleTTSAvailabe(String languageCode) {
		boolean ret = false;
		String s = languageCode.toLowerCase();
		if(availbleLanguages.contains(s)) {

			ret = true;
		}
		return ret;
	}
	
	/**
	 * Gives the voice code getTTSData understands, or null; e.g. "FA" lower-cases to "fa" and
	 * becomes "ar", while "de" gives null and nothing is fetched.
	 */
	private static String getLanguageCode(String languageCode) {
		String ret = null;
		String s = languageCode.toLowerCase(Locale.ENGLISH);
		if(availbleLanguages.contains(s)) {
			ret = s;
		} else if ("fa".equals(s)) {
			// Persian is spoken with the Arabic voice
			ret = "ar";
		}
		
		return ret;
	}
	
	private final static String ISPEECH_FORMAT = "http://www.ispeech.org/p/generic/getaudio?text=%s&voice=%s&speed=0&action=convert";
	

	/**
	 * Synchronized on the class, so downloads run one at a time; the response is read in 2 KB
	 * chunks into memory and returned whole.
	 */
	private static final synchronized byte[] getTTSData( String targetLanguage, String text) throws IOException {

		URL url = null;
		
		
		if("ar".equalsIgnoreCase(targetLanguage)) {
			
			String voice = "arabicmale";
			
			// The text goes into the query as UTF-8 percent-escapes, so spaces and Arabic letters
			// survive the URL.
			url = new URL(String.format(Locale.ENGLISH, ISPEECH_FORMAT, URLEncoder.encode(text, "UTF-8"), voice));
			
		}

		
		URLConnection urlConn = url.openConnection();
		urlConn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; .NET CLR 1.0.3705; .NET CLR 1.1.4322; .NET CLR 1.2.30703)");
		urlConn.connect();
		
		InputStream audioSrc = urlConn.getInputStream();
		byte[] bytes = new byte[2 * 1024];
		int ch;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		// The finally closes the stream even when a read fails; the IOException still reaches
		// doInBackground, which logs it.
		try {
			while ((ch = audioSrc.read(bytes)) != -1) {
				baos.write(bytes, 0, ch);
			}
		} finally {
			audioSrc.close();
		}
		baos.close();

		return baos.toByteArray();
	}

	public static void playBack( final String languageCode, final String text, final Context context, final View view) {

		try {

			// A cancelled AsyncTask skips onPostExecute, so the view is re-enabled here instead.
			if(asyncTask != null) {
				
				if(view != null) {
					view.setEnabled(true);
				}
				
				asyncTask.cancel(true);
				
			}

			asyncTask = null;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		asyncTask = new AsyncTask<String, Void, String>() {
			
			// Set on the background thread and read in onPostExecute; it stays null for an
			// unsupported code or a failed fetch, which skips playback.
			private byte[] data;
			
			@Override
			protected void onPreExecute() {
				
				try {
					if(view != null) {
						view.setEnabled(false);
					}
				} catch (Exception e) {
				}
				
			};

			@Override
			protected String doInBackground(String... params) {

				try {
					String originalCode = getLanguageCode(languageCode);
					if(originalCode != null) {
						data = getTTSData(originalCode, text);				
					} 
				} catch (Exception e) {
					Log.i("DREG", "DREG:"+Utils.getException(e));
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(final String result) {
				
				
				try {
					if(data != null) {
						try {
							playMp3(data, context);
						} catch (Exception e) {
							e.printStackTrace();
						}					
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 

				try {
					if(view != null) {
						view.setEnabled(true);
					}
				} catch (Exception e) {
				}
				
				super.onPostExecute(result);
			}
		};

		// No parameters are passed; the inputs come from the captured final arguments.
		asyncTask.execute();
	}



	private static void playMp3(final byte[] data, final Context context) throws Exception {

		// createTempFile uses the suffix as given, so the name ends in "mp3" without a dot.
		final File tempMp3 = File.createTempFile("temp", "mp3", context.getCacheDir()); 
		tempMp3.deleteOnExit();

		FileOutputStream fos = new FileOutputStream(tempMp3);
		fos.write(data);
		fos.close(); 

		MediaPlayer mediaPlayer = new MediaPlayer();
		FileInputStream fis = new FileInputStream(tempMp3);
		mediaPlayer.setDataSource(fis.getFD());
		// The player holds its own copy of the descriptor, so the stream and the file can go now;
		// the player is released once the sound has played.
		fis.close();
		tempMp3.delete();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});

		mediaPlayer.prepare();
		mediaPlayer.start();
	}

}
