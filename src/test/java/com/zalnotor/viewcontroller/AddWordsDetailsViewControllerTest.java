/*
 * Drives DictionaryActivity's add-word flow. setUp types "hob" on tab 5, presses that screen's OK
 * button and lands on the details screen; each test then enters meanings and saves. Saved words
 * are checked through the search tab, the suggestion list and the KEY_IS_WORD_ADDED flag, while a
 * refused save leaves the details screen and the database untouched.
 */
package com.zalnotor.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eltefen.es.DictionaryActivity;
import com.eltefen.es.R;
import com.zalnotor.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AddWordsDetailsViewControllerTest {

	private DictionaryActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
		activity.setCurrentTab(5);
		TextView englishField = (TextView) activity.findViewById(R.id.english_word_field);
		englishField.setText("hob");
		// the add-word screen's own OK button, next to its field
		View button = null;
		// Walks up from the field until an ancestor holds button_ok, since findViewById on the
		// activity could return another screen's button with the same id.
		for (View parent = englishField; button == null; parent = (View) parent.getParent()) {
			button = parent.findViewById(R.id.button_ok);
		}
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Reaching the details screen with the typed word is the starting point every test builds
		// on.
		assertEquals("hob", ((TextView) activity.findViewById(R.id.english_word_view)).getText().toString());
	}

	private void save(String meanings) {
		((TextView) activity.findViewById(R.id.translation_field)).setText(meanings);
		activity.findViewById(R.id.button_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String alertMessage() {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_message)).getText().toString();
	}

	@Test
	public void savedWordIsFoundBySearchAndOfferedWhenAddedWordsAreShown() {
		// The spaces around each meaning and the empty piece after the last comma are dropped, so
		// the stored meanings are placa and fogón.
		save(" placa , fogón ,");
		assertEquals("Saved.", alertMessage());
		assertNull(activity.findViewById(R.id.translation_field)); // back on the add-word screen
		assertTrue(activity.getSharedPreferences().getBoolean(Constants.KEY_IS_WORD_ADDED, false));

		activity.setCurrentTab(0);
		TextView searchField = (TextView) activity.findViewById(R.id.search_field);
		ViewGroup root = (ViewGroup) searchField.getParent().getParent();
		searchField.setText("hob");
		// The button is looked up inside the search screen's own root, for the same reason as the
		// OK button in setUp.
		root.findViewById(R.id.button_search).performClick();
		assertEquals("placa, fogón", ((TextView) root.findViewById(R.id.meaning_view)).getText().toString());

		ListView list = (ListView) root.findViewById(R.id.suggestion_list);
		activity.setShowAddedWordInWordSuggestion(true);
		// Setting the text again makes the suggestion list rebuild under the new setting; with the
		// setting off, the list is hidden entirely.
		searchField.setText("hob");
		assertEquals(1, list.getCount());
		activity.setShowAddedWordInWordSuggestion(false);
		searchField.setText("hob");
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void emptyMeaningIsRefused() {
		// Input made only of commas and spaces counts as empty, so the alert shows and the screen
		// stays.
		save(" , ");
		assertEquals(activity.getString(R.string.messge_empty_string), alertMessage());
		assertTrue(activity.findViewById(R.id.translation_field).isShown());
		assertNull(activity.getDatabaseAccessor().getWordDetails("hob", true));
		assertFalse(activity.getSharedPreferences().getBoolean(Constants.KEY_IS_WORD_ADDED, false));
	}
}
