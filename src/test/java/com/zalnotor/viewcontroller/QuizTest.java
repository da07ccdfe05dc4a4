/*
 * Drives the quiz tab of the dictionary activity through Robolectric, checking question flow,
 * scoring, saved scores and the score list. Every helper looks up views on the screen the quiz
 * animator currently shows, since quiz and score screens are stacked as children of that animator
 * and popped when they close. Clicks and checks are followed by idling the main looper so that
 * posted UI work finishes before an assertion reads the result. Tests seed the study plan, history
 * or score table through the activity's database accessor, then read it back to confirm what the
 * UI wrote.
 */
package com.zalnotor.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.eltefen.es.DictionaryActivity;
import com.eltefen.es.R;
import com.zalnotor.db.DatabaseAccessor;
import com.zalnotor.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

	/**
	 * Option check boxes in on-screen order; answer() and the colour check index into this array.
	 */
	private static final int[] OPTIONS = { R.id.option_one, R.id.option_two, R.id.option_three, R.id.option_four };

	private DictionaryActivity activity;
	private DatabaseAccessor db;
	private ViewAnimator tab;

	@Before
	public void setUp() {
		// Runs every AsyncTask on the calling thread, so database loads started by the quiz are
		// done before setUp returns or a click helper ends.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
		// Switch to tab 3 before looking up the quiz animator and reading the database accessor.
		activity.setCurrentTab(3);
		db = activity.getDatabaseAccessor();
		tab = (ViewAnimator) activity.findViewById(R.id.tab_animator_quiz);
	}

	private View top() {
		// Only the top screen is searched, so a view id shared by the menu and a running quiz
		// resolves to the one the user sees.
		return tab.getChildAt(tab.getDisplayedChild());
	}

	private TextView view(int id) {
		return (TextView) top().findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void questions(int count) {
		// The quiz reads this key for how many questions to ask; commit() writes it synchronously,
		// before the next click.
		activity.getSharedPreferences().edit().putInt("KEY_NUMBER_OF_QUESTIONS_IN_TEST", count).commit();
	}

	private void studyPlan(String word, boolean isEnglish) {
		// Element 0 of the word details is the serial the study plan is keyed by, the same value
		// test one later passes to isInStudyPlan.
		db.addToStudyPlan(db.getWordDetails(word, isEnglish)[0], word, System.currentTimeMillis());
	}

	/** Checks the option showing the given text (or any other when right is false); returns its index. */
	private int answer(String answer, boolean right) {
		// With right true this checks the option whose text equals answer; with right false it
		// checks the first one that differs, so answer("", false) simply picks the first option
		// with any text.
		for (int i = 0; i < 4; i++) {
			if (answer.equals(view(OPTIONS[i]).getText().toString()) == right) {
				((CheckBox) view(OPTIONS[i])).setChecked(true);
				shadowOf(Looper.getMainLooper()).idle();
				return i;
			}
		}
		// Thrown when no option qualifies, e.g. the expected translation was not among the four
		// choices.
		throw new AssertionError(answer + " is not an option");
	}

	private String alertMessage() {
		// Reads the custom message view inside the dialog rather than the dialog's own message,
		// since the app's alerts put their text in tv_message.
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_message)).getText().toString();
	}

	private void confirm(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void save(String name) {
		view(R.id.username_field).setText(name);
		click(R.id.button_save);
	}

	@Test
	public void quizCountsAnswersStudyPlanButtonAndSavesANamedScore() {
		// English word and the exact meaning text the quiz shows as its correct option.
		String[][] words = { { "house", "casa, hogar, vivienda" }, { "big", "grande, enorme" }, { "small", "pequeño, chico" } };
		for (String[] word : words) {
			studyPlan(word[0], true);
		}
		questions(3);
		// The en-to-other study-plan quiz draws only on the three words just added, so each
		// question's right answer is found in words.
		click(R.id.button_mcq_en_to_other_only_en_studyplan);
		assertEquals(View.GONE, activity.findViewById(R.id.tab_bar).getVisibility());
		// Right and wrong counts after each answer: question 0 right gives 01/00, question 1
		// answered wrong gives 01/01, question 2 right gives 02/01.
		String[] scores = { "01   00", "01   01", "02   01" };
		for (int q = 0; q < 3; q++) {
			String question = view(R.id.top_text_view).getText().toString();
			String right = null;
			for (String[] word : words) {
				// Keeps the meaning of the word whose English text is the current question; right
				// stays null only if the question is not one of the seeded words.
				right = word[0].equals(question) ? word[1] : right;
			}
			// Next stays disabled until an option is checked.
			assertFalse(view(R.id.button_next).isEnabled());
			int checked = answer(right, q != 1);
			assertEquals(scores[q], view(R.id.score_view).getText().toString());
			((CheckBox) view(OPTIONS[(checked + 1) % 4])).setChecked(true); // a second answer does not count
			assertEquals(scores[q], view(R.id.score_view).getText().toString());
			int colour = view(OPTIONS[checked]).getCurrentTextColor();
			// The checked option takes the right colour on questions 0 and 2 and the wrong colour
			// on question 1, where a wrong option was checked.
			assertEquals(q != 1 ? activity.getCorrenctTextColor() : activity.getWrongTextColor(), colour);
			assertTrue(view(R.id.button_next).isEnabled());
			// Every question but the last labels the button Next; the last one labels it OK.
			assertEquals(activity.getString(q < 2 ? R.string.next : R.string.ok), view(R.id.button_next).getText().toString());

			if (q == 0) {
				// the word comes from the study plan: the button takes it out and puts it back
				String serial = db.getWordDetails(question, true)[0];
				assertEquals(activity.getString(R.string.remove_from_study_plan), view(R.id.button_add_to_studyplan).getText().toString());
				click(R.id.button_add_to_studyplan);
				assertFalse(db.isInStudyPlan(serial));
				assertEquals(activity.getString(R.string.add_to_study_plan), view(R.id.button_add_to_studyplan).getText().toString());
				click(R.id.button_add_to_studyplan);
				assertTrue(db.isInStudyPlan(serial));
			}
			click(R.id.button_next);
		}
		// After the third Next the flipper shows its result page, index 2.
		assertEquals(2, ((ViewAnimator) top().findViewById(R.id.main_view_flipper)).getDisplayedChild());
		// Two right out of three is 66.67 percent, which the result text shows as 66%.
		assertTrue(view(R.id.score_showing_view).getText().toString().contains("66%"));

		// An empty name brings up the please-enter-your-name alert and writes no score row.
		save("");
		assertEquals(activity.getString(R.string.message_please_enter_your_name), alertMessage());
		assertTrue(db.getScores().isEmpty());

		save("Ana");
		List<String[]> saved = db.getScores();
		assertEquals(1, saved.size());
		// Columns 2 to 4 of a score row are name, percentage and quiz type; type 2 is the
		// en-to-other study-plan quiz, as the third test's table lists.
		assertEquals("Ana|66|2", saved.get(0)[2] + "|" + saved.get(0)[3] + "|" + saved.get(0)[4]);
		assertEquals("Ana", activity.getSharedPreferences().getString("KEY_USERNAME", ""));
		assertEquals(activity.getString(R.string.saved), alertMessage());
		// Saving closes the quiz screen, leaving only the menu in the animator, and brings the tab
		// bar back.
		assertEquals(1, tab.getChildCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_bar).getVisibility());
	}

	@Test
	public void tooFewWordsGivesTheAlertAndClosesTheQuiz() {
		// One study-plan word and one looked-up word are fewer than the default 20 questions, so
		// both restricted quizzes refuse to start.
		studyPlan("house", true); // fewer than the default 20
		db.getDataFromWordForPopup("house", 100);
		int[][] cases = { { R.id.button_mcq_en_to_other_only_en_studyplan, R.string.message_please_add_more_words_in_studyplan },
				{ R.id.button_mcq_other_to_en_only_other_history, R.string.message_no_sufficient_words_in_history } };
		for (int[] c : cases) {
			click(c[0]);
			assertEquals(activity.getString(c[1]), alertMessage());
			// Confirming the alert closes the quiz screen that was pushed, leaving just the menu.
			confirm(DialogInterface.BUTTON_POSITIVE);
			assertEquals(1, tab.getChildCount());
		}

		// The quiz over all words is not limited by study plan or history, so even 100 questions
		// gives no alert and the flipper moves to page 1.
		questions(100);
		click(R.id.button_mcq_en_to_other);
		assertEquals(1, ((ViewAnimator) top().findViewById(R.id.main_view_flipper)).getDisplayedChild());
	}

	@Test
	public void eachQuizKindAsksItsDirectionFromItsSourceAndSavesItsType() {
		studyPlan("house", true);
		studyPlan("perro", false);
		db.getDataFromWordForPopup("big", 100);
		db.getDataFromOtherWordForPopup("gato", 100);
		questions(1);
		// button, question, answer (null: any entry of all words)
		Object[][] kinds = { { R.id.button_mcq_en_to_other, null, null }, { R.id.button_mcq_other_to_en, null, null },
				{ R.id.button_mcq_en_to_other_only_en_studyplan, "house", "casa, hogar, vivienda" },
				{ R.id.button_mcq_other_to_en_only_en_studyplan, "casa, hogar, vivienda", "house" },
				{ R.id.button_mcq_en_to_other_only_en_history, "big", "grande, enorme" },
				{ R.id.button_mcq_other_to_en_only_en_history, "grande, enorme", "big" },
				{ R.id.button_mcq_en_to_other_only_other_studyplan, "dog", "perro" },
				{ R.id.button_mcq_other_to_en_only_other_studyplan, "perro", "dog" },
				{ R.id.button_mcq_en_to_other_only_other_history, "cat", "gato" },
				{ R.id.button_mcq_other_to_en_only_other_history, "gato", "cat" } };
		for (int type = 0; type < kinds.length; type++) {
			int button = (Integer) kinds[type][0];
			assertEquals(Utils.convertScoreTypeIdToDesc(activity, type), view(button).getText().toString());
			click(button);
			if (kinds[type][1] != null) {
				assertEquals(kinds[type][1], view(R.id.top_text_view).getText().toString());
				// The question and answer are fixed because each source holds exactly one word,
				// seeded above.
				answer((String) kinds[type][2], true);
			} else {
				// With all words as the source the question is unknown, so any option is checked;
				// only the saved type matters here.
				answer("", false);
			}
			click(R.id.button_next);
			save("Ana");
			// Row 0 of getScores is the score just saved, since the list starts with the newest.
			assertEquals(String.valueOf(type), db.getScores().get(0)[4]);
		}
	}

	@Test
	public void scoreListShowsTypesAndDeletesSelectedThenAll() {
		long time = 1700000000000L;
		// Three scores with rising times and types 2, 9 and 0; the list puts the newest first, so
		// Ana's, the oldest, is at position 2.
		db.saveScore("Ana", 66, 2, time);
		db.saveScore("Luis", 100, 9, time + 1000);
		db.saveScore("Eva", 50, 0, time + 2000);
		click(R.id.button_score);
		ListView list = (ListView) top().findViewById(R.id.list_view);
		assertEquals(3, list.getCount());
		View row = list.getAdapter().getView(2, null, list);
		// The score line joins the percentage and the type description; the score_type view holds
		// the name.
		assertEquals("66 % " + Utils.convertScoreTypeIdToDesc(activity, 2), ((TextView) row.findViewById(R.id.score_view)).getText().toString());
		assertEquals("Ana", ((TextView) row.findViewById(R.id.score_type)).getText().toString());
		// The expected time is formatted from the same millis in the default time zone, so the
		// check holds in any zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)), ((TextView) row.findViewById(R.id.time_view)).getText().toString());

		// all checked, then Ana's row unchecked: the other two go
		((CheckBox) top().findViewById(R.id.check_box_all)).setChecked(true);
		((CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.check_box)).setChecked(false);
		// Only Luis and Eva are still checked, so after confirming, Ana's row is the one left in
		// both the list and the table.
		click(R.id.button_delete_selected);
		assertEquals(activity.getString(R.string.message_delete_selected_scores_confirm), alertMessage());
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, list.getCount());
		assertEquals("Ana", db.getScores().get(0)[2]);
		assertEquals(1, db.getScores().size());

		click(R.id.button_delete_all);
		assertEquals(activity.getString(R.string.message_delete_all_scores_confirm), alertMessage());
		// Cancelling leaves the table untouched; only the positive button deletes.
		confirm(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, db.getScores().size());
		click(R.id.button_delete_all);
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertTrue(db.getScores().isEmpty());
		// With no scores left the list-and-message flipper goes back to page 0.
		assertEquals(0, ((ViewAnimator) top().findViewById(R.id.list_and_message_view_flipper)).getDisplayedChild());
	}
}
