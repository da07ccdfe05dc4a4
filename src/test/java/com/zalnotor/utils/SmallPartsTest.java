/*
 * Covers three settings-side behaviors of DictionaryActivity and DictionaryApp: the English
 * font-size picker stepping and saving its factor, a camera photo becoming the main container's
 * background, and the choice between internal and external storage for a new database. The
 * activity tests start on tab 4 through startOnSettings. The photo test drives the settings
 * button, its dialog and the camera result by hand, writing the picture where the activity expects
 * to read it. The storage test feeds StatFs fake sizes and reads the path that getDatabasePath
 * picks.
 */
package com.zalnotor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.eltefen.es.DictionaryActivity;
import com.eltefen.es.DictionaryApp;
import com.eltefen.es.R;
import com.zalnotor.ui.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest {

	private DictionaryActivity startOnSettings() {
		DictionaryActivity activity = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
		// Tab 4 holds the font picker and the background button; idling lets the tab switch finish
		// before any view is looked up.
		activity.setCurrentTab(4);
		ShadowLooper.idleMainLooper();
		return activity;
	}

	@Test
	public void fontSizePickerStepsByATenthAndStopsAtTheTop() {
		DictionaryActivity activity = startOnSettings();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		NumberPicker picker = (NumberPicker) activity.findViewById(R.id.english_font_size);
		TextView label = (TextView) picker.findViewById(R.id.number_picker_value);
		// The label shows the factor times 100, so the default factor of 1.0 reads "100".
		assertEquals("100", label.getText().toString());

		// One step adds 0.1 to the factor and saves it at once under KEY_FONT_FACTOR_ENGLISH.
		picker.findViewById(R.id.increment).performClick();
		assertEquals(1.1f, prefs.getFloat("KEY_FONT_FACTOR_ENGLISH", 0), 0.001f);
		assertEquals("110", label.getText().toString());

		// 11 more steps: the picker reaches 20 ("200") and stays there
		for (int i = 0; i < 11; i++) {
			picker.findViewById(R.id.increment).performClick();
		}
		// From 11, eleven more steps would reach 22, but the picker stops at 20, so the saved
		// factor is 2.0.
		assertEquals(2.0f, prefs.getFloat("KEY_FONT_FACTOR_ENGLISH", 0), 0.001f);
		assertEquals("200", label.getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photoFromCameraBecomesTheBackground() throws Exception {
		// The method's native graphics mode lets this 64 by 48 PNG, written with ImageIO, be
		// decoded into a real bitmap.
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
		DictionaryActivity activity = startOnSettings();
		View container = activity.findViewById(R.id.main_container);
		Drawable before = container.getBackground();

		// a content Uri that has no file behind it leaves the background as it was
		takePhoto(activity, new Intent().setData(Uri.parse("content://media/external/images/media/99")));
		// assertSame checks identity, so any new drawable, even one that looks the same, would
		// fail.
		assertSame(before, container.getBackground());

		takePhoto(activity, new Intent().setData(Uri.fromFile(png)));
		assertTrue(container.getBackground() instanceof BitmapDrawable);

		// no result data: the picture is read back through the MediaStore row made for the camera
		container.setBackground(null);
		// The background is cleared first so the check sees only a drawable set by this result.
		takePhoto(activity, null);
		assertTrue(container.getBackground() instanceof BitmapDrawable);
		// likewise for result data that carries no Uri
		container.setBackground(null);
		takePhoto(activity, new Intent());
		assertTrue(container.getBackground() instanceof BitmapDrawable);
	}

	/**
	 * Each call goes through the whole path: the settings button, its dialog, start_camera, and
	 * then the captured ACTION_IMAGE_CAPTURE intent whose result is delivered.
	 */
	private void takePhoto(DictionaryActivity activity, Intent data) throws Exception {
		activity.findViewById(R.id.button_background_image).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.start_camera).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		if (data == null || data.getData() == null) { // the camera writes its picture to the Uri it was handed
			// The picture is written to the EXTRA_OUTPUT Uri that the activity put in the camera
			// intent, which is where it reads from when the result carries no Uri.
			try (OutputStream out = activity.getContentResolver().openOutputStream(started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
				ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", out);
			}
		}
		// receiveResult matches the started intent to its request code, so the activity's result
		// handler runs as it would after a real capture.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void newDatabaseGoesToInternalStorageWhenExternalSpaceIsShort() throws Exception {
		DictionaryApp app = (DictionaryApp) RuntimeEnvironment.getApplication();
		File internal = new File(app.getDataDir(), "databases");
		File external = app.getExternalFilesDir(null);
		// StatFs sizes are given in blocks, so this value turns megabytes into blocks.
		int blocksPerMB = 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;

		// 1000 MB in total with 20 MB free and available counts as too little, so a new database
		// goes to internal storage.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000 * blocksPerMB, 20 * blocksPerMB, 20 * blocksPerMB);
		assertEquals(new File(internal, "new.db"), app.getDatabasePath("new.db"));
		// an existing external database stays where it is
		new File(external, "old.db").createNewFile();
		assertEquals(new File(external, "old.db"), app.getDatabasePath("old.db"));

		// With 500 MB available, a new database goes to the external files directory.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000 * blocksPerMB, 500 * blocksPerMB, 500 * blocksPerMB);
		assertEquals(new File(external, "new.db"), app.getDatabasePath("new.db"));
		// a database made on internal storage stays there once space grows
		internal.mkdirs();
		new File(internal, "made.db").createNewFile();
		assertEquals(new File(internal, "made.db"), app.getDatabasePath("made.db"));
	}
}
