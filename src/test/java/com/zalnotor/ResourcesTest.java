/*
 * Checks, under Robolectric, the app's own resources as the keyboards, the alert helper and the
 * score descriptions use them. Each keyboard is built over the framework's qwerty layout, and two
 * of its keys are compared with the expected script codes. The alert helper is driven through a
 * real dialog and a button click, and every quiz type id is turned into its text. The tests share
 * no state.
 */
package com.zalnotor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltefen.es.R;
import com.zalnotor.custom.keyboard.BanglaKeyboard;
import com.zalnotor.custom.keyboard.MyanmarKeyboard;
import com.zalnotor.custom.keyboard.ThaiKeyboard;
import com.zalnotor.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's own resources as the first commit's code uses them: the keyboards' bundled font, the
 * alert layout and button background, and the quiz descriptions' format strings.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	/**
	 * The caller's layout (here the framework's qwerty layout) keeps its Latin key codes in the
	 * XML; each keyboard turns them into its own script, drawn with assets/typeface.ttf.
	 */
	@Test
	public void keyboardsRemapTheCallersLatinKeysToTheirScript() {
		Context context = RuntimeEnvironment.getApplication();
		// getIdentifier returns 0 when the framework has no such resource, so this check stops the
		// keyboards from being built over a missing layout.
		int qwerty = context.getResources().getIdentifier("password_kbd_qwerty", "xml", "android");
		assertTrue(qwerty != 0);

		// key 0 is 'q', key 10 is 'a' in that layout
		assertKeys(new BanglaKeyboard(context, qwerty), new int[] {0x09CD, 0x0985}, new int[] {0x09CC, 0x0994});
		assertKeys(new MyanmarKeyboard(context, qwerty), new int[] {0x1041, 0x100D}, new int[] {0x1006, 0x1008});
		assertKeys(new ThaiKeyboard(context, qwerty), new int[] {0x0E46, 0x0E50}, new int[] {0x0E1A, 0x0E10});
	}

	/**
	 * Keys are read by position in getKeys(), so this relies on the layout's order: index 0 must
	 * be the 'q' key and index 10 the 'a' key.
	 */
	private void assertKeys(Keyboard keyboard, int[] q, int[] a) {
		Keyboard.Key keyQ = keyboard.getKeys().get(0);
		assertArrayEquals(q, keyQ.codes);
		assertArrayEquals(a, keyboard.getKeys().get(10).codes);
		// the label gives way to the drawn glyphs
		assertNull(keyQ.label);
		assertNotNull(keyQ.icon);
	}

	@Test
	public void alertShowsItsMessageAndOnlyTheButtonsThatHaveAListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the anonymous listener write the pressed button back, since a
		// captured local must be final.
		final int[] clicked = {-1};
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clicked[0] = which;
			}
		};
		// The same listener goes to the positive and negative buttons, while the neutral text
		// "Later" comes with a null listener.
		Utils.showAlertMessage(activity, "Title", "Delete it?", "Yes", listener, "No", listener, "Later", null);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Delete it?", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
		Button yes = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Yes", yes.getText().toString());
		// Black text and a StateListDrawable background come from the app's button styling, not
		// the platform default.
		assertEquals(Color.BLACK, yes.getCurrentTextColor());
		assertTrue(yes.getBackground() instanceof StateListDrawable);
		assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// a neutral text without a listener adds no button
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog delivers the click and its dismissal through the main looper, so the looper
		// must be idled before the listener's result and isShowing can be checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DialogInterface.BUTTON_NEGATIVE, clicked[0]);
		assertFalse(dialog.isShowing());

		// the short form offers the app's OK
		Utils.showAlertMessage(activity, null, "Saved");
		// Passing only a title and a message must still give one positive button, labelled with
		// R.string.ok.
		assertEquals(activity.getString(R.string.ok),
				ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	/**
	 * Test type ids 0..9 as GamesViewController numbers its buttons: the description names the
	 * direction and where the words come from.
	 */
	@Test
	public void scoreTypeDescriptionsNameDirectionAndWordSource() {
		Context context = RuntimeEnvironment.getApplication();
		String[] expected = {
				"EN → ES (all words)", "ES → EN (all words)",
				"EN → ES (EN study plan)", "ES → EN (EN study plan)",
				"EN → ES (EN history)", "ES → EN (EN history)",
				"EN → ES (ES study plan)", "ES → EN (ES study plan)",
				"EN → ES (ES history)", "ES → EN (ES history)"};
		// Even ids are EN → ES and odd ids ES → EN, and each pair of ids shares a source. For
		// example, id 5 is pair 5 / 2 = 2, which is EN history read ES → EN.
		for (int typeId = 0; typeId < expected.length; typeId++) {
			assertEquals(expected[typeId], Utils.convertScoreTypeIdToDesc(context, typeId));
		}
		// The first id past the table gives an empty string, not an exception.
		assertEquals("", Utils.convertScoreTypeIdToDesc(context, 10));
	}
}
