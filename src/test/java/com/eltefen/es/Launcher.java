/*
 * Builds DictionaryActivity from a launcher intent, or from an ACTION_SEND when the word system
 * property is set, and lets the main looper settle. It then walks the decor view tree, printing
 * the visible texts, and renders the same tree into a PNG. NATIVE graphics mode lets the Canvas
 * drawing produce real pixels for that picture.
 */
package com.eltefen.es;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;

/**
 * The app's start (not a test): opens DictionaryActivity as Android would, from the launcher intent
 * or, with -Dword=..., from an ACTION_SEND carrying that word; prints the texts on screen and saves a
 * picture of it as target/screen.png. Run: mvn -q test -Dtest=Launcher [-Dword=casa]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		String word = System.getProperty("word");
		Intent intent;
		// An empty -Dword falls back to the launcher intent, the same as leaving it out.
		if (word != null && word.length() > 0) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, word);
		} else {
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
		}
		// An explicit component makes the intent match one Android would deliver to this activity.
		intent.setClassName("com.eltefen.es", DictionaryActivity.class.getName());
		Activity activity = Robolectric.buildActivity(DictionaryActivity.class, intent).setup().get();
		// Idling lets a lookup of the sent word and other posted work finish before the screen is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// The bitmap takes the size of the decor view, which setup() has already laid out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screen.png");
		FileOutputStream fos = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		System.out.println("Screen saved as " + file.getAbsolutePath());
	}

	private void printTexts(View view) {
		// A hidden view hides its whole subtree, so the walk stops there and hidden tabs print
		// nothing.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Empty texts are skipped, so the output lists only text that is actually shown.
			if (text != null && text.length() > 0) System.out.println(text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Depth-first, in child order, so a parent's text prints before its children's.
			for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
		}
	}
}
