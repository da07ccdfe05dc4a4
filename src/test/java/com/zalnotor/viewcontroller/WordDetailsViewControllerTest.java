/*
 * Covers the search screen: looking up English and Spanish words, suggestions while typing, links
 * inside meanings, the study-plan button, text-to-speech and per-detail visibility settings. A
 * search fills the search field, taps the search button and idles the main looper; views are read
 * from the container two levels above the search field. Settings are changed through activity
 * setters or shared preferences between lookups, and results are checked in the views and in the
 * history and study-plan tables.
 */
package com.zalnotor.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltefen.es.DictionaryActivity;
import com.eltefen.es.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WordDetailsViewControllerTest {

	private DictionaryActivity activity;
	private View root;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
		// The grandparent of the search field holds the field, the suggestion list and the result
		// views, so every lookup stays inside the search tab.
		root = (View) activity.findViewById(R.id.search_field).getParent().getParent();
	}

	private TextView view(int id) {
		return (TextView) root.findViewById(id);
	}

	private boolean isShown(int id) {
		return root.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void search(String word) {
		view(R.id.search_field).setText(word);
		view(R.id.button_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String suggestions() {
		ListView list = (ListView) root.findViewById(R.id.suggestion_list);
		String ret = "";
		// Yields an empty string while the list is hidden, whatever items its adapter still holds.
		for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getCount(); i++) {
			ret += (i > 0 ? "," : "") + list.getItemAtPosition(i);
		}
		return ret;
	}

	@Test
	public void looksUpEnglishThenSpanishAndRecordsHistory() {
		// P_ENG accepts apostrophes, hyphens and spaces but not ñ.
		assertTrue(WordDetailsViewController.P_ENG.matcher("don't give-up").find());
		assertFalse(WordDetailsViewController.P_ENG.matcher("pequeño").find());

		// Spaces around the query are trimmed before the lookup.
		search(" house ");
		assertEquals("house", view(R.id.word_view).getText().toString());
		assertEquals("casa, hogar, vivienda", view(R.id.meaning_view).getText().toString());
		assertTrue(view(R.id.definition_view).getText().toString().contains("a building where people live"));
		assertTrue(isShown(R.id.example_view));
		assertFalse(isShown(R.id.antonyms_view)); // "house" has none
		// The speak button tracks whether the source-language engine is available, whichever way
		// that is.
		assertEquals(activity.isFromLanguageTTSAvailable(), isShown(R.id.button_speak));
		// The meaning is drawn at the activity's font size for the other language, with a float
		// tolerance.
		assertEquals(activity.getOtherFontSize(), view(R.id.meaning_view).getTextSize(), 0.01f);
		assertEquals(activity.getMainTextColor(), view(R.id.word_view).getCurrentTextColor());
		assertEquals("house", activity.getDatabaseAccessor().getHistoryWidthWord("add_time DESC").get(0)[1]);
		assertTrue(activity.isHistoryChanged());

		// "casa" matches P_ENG; English has no entry, so the Spanish side answers
		search("casa");
		assertEquals("house, home", view(R.id.meaning_view).getText().toString());
		assertFalse(isShown(R.id.definition_view));
		// A Spanish lookup goes into the separate other-language history, with the word in column
		// 2.
		assertEquals("casa", activity.getDatabaseAccessor().getHistoryOtherWidthWord("add_time DESC").get(0)[2]);

		// a list row's tap arrives as a broadcast
		activity.sendBroadcastMessage("BROADCAST_SEARCH_KEY", "pequeño");
		// The broadcast copies the word into the search field and shows its entry with no button
		// tap.
		assertEquals("pequeño", view(R.id.search_field).getText().toString());
		assertEquals("small, little", view(R.id.meaning_view).getText().toString());
	}

	@Test
	public void unknownWordAndEmptyField() {
		search("qwerty");
		assertTrue(isShown(R.id.message_view));
		// An unknown word shows a message naming it and hides the result container.
		assertTrue(view(R.id.message_view).getText().toString().contains("qwerty"));
		assertFalse(isShown(R.id.container_result));

		search("  ");
		TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_message);
		// A blank query brings up an alert rather than the not-found message.
		assertEquals(activity.getString(R.string.messge_empty_string), message.getText().toString());
	}

	@Test
	public void suggestionsFollowTheSettings() {
		view(R.id.search_field).setText("ho");
		// Typing is enough to fill the list; matches are capped at five by default.
		assertEquals("horse,hot,house,hombre,hoy", suggestions());

		activity.setNumberOfWordsInSuggestion(4);
		view(R.id.search_field).setText("ho");
		assertEquals("horse,hot,house,hombre", suggestions());

		ListView list = (ListView) root.findViewById(R.id.suggestion_list);
		// Tapping position 2 looks up house and hides the list.
		list.performItemClick(null, 2, 0);
		assertEquals("house", view(R.id.word_view).getText().toString());
		assertEquals("", suggestions());

		// With auto search off, typing shows no suggestions.
		activity.getSharedPreferences().edit().putBoolean("KEY_AUTO_SEARCH_ON_OFF", false).commit();
		view(R.id.search_field).setText("ho");
		assertEquals("", suggestions());
	}

	@Test
	public void tappedLinkIsLookedUpAndLinksCanBeTurnedOff() {
		search("small");
		Spanned meaning = (Spanned) view(R.id.meaning_view).getText();
		ClickableSpan[] links = meaning.getSpans(0, meaning.length(), ClickableSpan.class);
		assertEquals(2, links.length);
		// The first link in the small entry leads to pequeño, whose Spanish entry then shows.
		links[0].onClick(view(R.id.meaning_view));
		assertEquals("pequeño", view(R.id.word_view).getText().toString());
		assertEquals("small, little", view(R.id.meaning_view).getText().toString());

		activity.setEnableLinks(false);
		search("small");
		CharSequence plain = view(R.id.meaning_view).getText();
		// With links off the meaning may still be spanned text, but it must carry no clickable
		// span.
		assertFalse(plain instanceof Spanned && ((Spanned) plain).getSpans(0, plain.length(), ClickableSpan.class).length > 0);
	}

	@Test
	public void studyPlanButtonAddsAndRemoves() {
		search("house");
		TextView button = view(R.id.button_study_plan);
		assertEquals(activity.getString(R.string.add_to_study_plan), button.getText().toString());
		button.performClick();
		assertEquals(activity.getString(R.string.remove_from_study_plan), button.getText().toString());
		// The study-plan table gets the word in column 1.
		assertEquals("house", activity.getDatabaseAccessor().getStudyPlanWidthWord("word ASC").get(0)[1]);

		search("casa");
		// The label is set for each word looked up: casa is not in the plan, house still is.
		assertEquals(activity.getString(R.string.add_to_study_plan), button.getText().toString());
		search("house");
		assertEquals(activity.getString(R.string.remove_from_study_plan), button.getText().toString());
		button.performClick();
		assertTrue(activity.getDatabaseAccessor().getStudyPlanWidthWord("word ASC").isEmpty());
	}

	@Test
	public void speakButtonShowsWhenTheEngineGetsReadyAfterTheLookup() {
		search("house");
		// The engine is not ready at lookup time, so the button stays hidden.
		assertFalse(isShown(R.id.button_speak));
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		// Completing the engine's initialisation with a US voice available shows the button
		// without a new search.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertTrue(isShown(R.id.button_speak));
	}

	@Test
	public void studyPlanLabelIsReadAgainWhenTheSearchTabReturns() {
		search("house");
		view(R.id.button_study_plan).performClick();
		activity.setCurrentTab(1); // removed there, as the study-plan list does
		activity.getDatabaseAccessor().removeFromStudyPlan(activity.getDatabaseAccessor().getStudyPlanWidthWord("word ASC").get(0)[0]);
		activity.setCurrentTab(0);
		// The plan was changed behind the search tab, so returning to it has to read the label
		// from the table again.
		assertEquals(activity.getString(R.string.add_to_study_plan), view(R.id.button_study_plan).getText().toString());
	}

	@Test
	public void eachDetailSettingHidesOnlyItsOwnDetail() {
		int[] views = { R.id.definition_view, R.id.example_view, R.id.antonyms_view };
		for (int i = 0; i < views.length; i++) {
			activity.setShowDef(i != 0);
			activity.setShowExample(i != 1);
			activity.setShowAntonyms(i != 2);
			search("small");
			for (int j = 0; j < views.length; j++) {
				// Turning off detail i hides only view i; the other two stay visible.
				assertEquals(i != j, isShown(views[j]));
			}
		}
	}
}
