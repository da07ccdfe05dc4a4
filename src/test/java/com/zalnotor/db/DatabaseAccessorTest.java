/*
 * Drives DatabaseAccessor against the bundled dictionary: popup lookups and the history they
 * record, the two study plans, quiz rows, scores, word details and suggestions, user-added words
 * and reset. Each test opens a fresh accessor in setUp and closes it in tearDown. Lookups are
 * timestamped, so the helper sleeps between them to keep the "add_time DESC" order fixed. Rows
 * come back as String arrays whose first element is the entry's serial, the id that every remove
 * and delete call takes.
 */
package com.zalnotor.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalnotor.viewcontroller.McqViewController;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAccessorTest {

	private Application app;
	private DatabaseAccessor db;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		db = new DatabaseAccessor(app);
	}

	@After
	public void tearDown() {
		db.closeDB();
	}

	/**
	 * Collects one field from each row in row order, so both ordering and content can be compared
	 * as a single list.
	 */
	private static List<String> column(List<String[]> rows, int index) {
		List<String> values = new ArrayList<String>();
		for (String[] row : rows) {
			values.add(row[index]);
		}
		return values;
	}

	/**
	 * getWordDetails returns null for a word not on that side, so this helper throws on unknown
	 * words and may only be given dictionary entries.
	 */
	private String serialOf(String word, boolean isEnglish) {
		return db.getWordDetails(word, isEnglish)[0];
	}

	/**
	 * The 3 ms sleep keeps every lookup's add_time distinct; without it two rows could tie and the
	 * time order would be undefined. max is the history cap, passed through to the popup call.
	 */
	private void lookUp(String word, boolean isEnglish, int max) throws Exception {
		Thread.sleep(3); // distinct add times
		if (isEnglish) {
			db.getDataFromWordForPopup(word, max);
		} else {
			db.getDataFromOtherWordForPopup(word, max);
		}
	}

	@Test
	public void popupLookupRecordsHistoryOncePerWordTrimmedPerSide() throws Exception {
		long before = System.currentTimeMillis();
		// The lookup ignores case ("House" finds "house") and returns the stored word followed by
		// its meanings.
		JSONArray house = db.getDataFromWordForPopup("House", 3);
		assertEquals("[\"house\",\"casa\",\"hogar\",\"vivienda\"]", house.toString());
		assertEquals("[\"perro\",\"dog\"]", db.getDataFromOtherWordForPopup("perro", 3).toString());
		// Each popup call searches only its own side, so a Spanish word sent through the English
		// call gives null, and such misses add no history row.
		assertNull(db.getDataFromWordForPopup("perro", 3));
		assertNull(db.getDataFromOtherWordForPopup("house", 3));

		lookUp("dog", true, 3);
		lookUp("cat", true, 3);
		lookUp("house", true, 3);
		// house was looked up twice but has only one row, moved to the newest place by its second
		// lookup. With a cap of 3 there are exactly three rows.
		assertEquals(Arrays.asList("house", "cat", "dog"), column(db.getHistoryWidthWord("add_time DESC"), 1));
		lookUp("apple", true, 3);
		List<String[]> history = db.getHistoryWidthWord("add_time DESC");
		// A fourth word under cap 3 drops the oldest row, which is dog.
		assertEquals(Arrays.asList("apple", "house", "cat"), column(history, 1));
		assertEquals(Arrays.asList("apple", "cat", "house"), column(db.getHistoryWidthWord("word ASC"), 1));
		// A history row holds the serial, the word, the meanings joined by "|", and add_time in
		// epoch milliseconds.
		String[] row = history.get(1);
		assertEquals(serialOf("house", true), row[0]);
		assertEquals("casa|hogar|vivienda", row[2]);
		assertTrue(Long.parseLong(row[3]) >= before && Long.parseLong(row[3]) <= System.currentTimeMillis());

		// the Spanish history is kept apart and trimmed on its own
		// (its rows show the English meanings first and hold the Spanish word at index 2)
		assertEquals(Arrays.asList("perro"), column(db.getHistoryOtherWidthWord("add_time DESC"), 2));
		// A cap of 1 on the Spanish side keeps only the new word and drops perro, while the
		// English side keeps its three rows.
		lookUp("gato", false, 1);
		assertEquals(Arrays.asList("gato"), column(db.getHistoryOtherWidthWord("add_time DESC"), 2));
		assertEquals(3, db.getHistoryWidthWord("add_time DESC").size());

		// Rows are removed by serial; history.get(2) is cat, the oldest row left after apple came
		// in.
		db.removeFromHistory(Arrays.asList(history.get(2)[0]));
		assertEquals(Arrays.asList("apple", "house"), column(db.getHistoryWidthWord("add_time DESC"), 1));
		db.removeFromHistoryOther(column(db.getHistoryOtherWidthWord("word ASC"), 0));
		assertEquals(0, db.getHistoryOtherWidthWord("word ASC").size());
	}

	@Test
	public void studyPlanListsEachSideAndRemovesByIds() {
		// The entry's serial decides the side: the perro entry goes to the Spanish plan even
		// though its second argument is "dog".
		db.addToStudyPlan(serialOf("dog", true), "dog", 1000);
		db.addToStudyPlan(serialOf("perro", false), "dog", 2000);
		db.addToStudyPlan(serialOf("apple", true), "apple", 3000);
		List<String[]> plan = db.getStudyPlanWidthWord("add_time DESC");
		// Only the two English entries appear, newest add_time first. Index 2 holds the
		// translation and index 3 the time that was passed in.
		assertEquals(Arrays.asList("apple", "dog"), column(plan, 1));
		assertEquals(Arrays.asList("manzana", "perro"), column(plan, 2));
		assertEquals(Arrays.asList("3000", "1000"), column(plan, 3));
		assertEquals("dog", db.getStudyPlanOtherWidthWord("word ASC").get(0)[1]);
		assertEquals("perro", db.getStudyPlanOtherWidthWord("word ASC").get(0)[2]);
		assertTrue(db.isInStudyPlan(serialOf("dog", true)));

		// Both the single-serial overload and the list overload remove entries; after these calls
		// both plans are empty.
		db.removeFromStudyPlan(serialOf("dog", true));
		assertFalse(db.isInStudyPlan(serialOf("dog", true)));
		db.removeFromStudyPlan(Arrays.asList(plan.get(0)[0]));
		db.removeFromStudyPlanOther(column(db.getStudyPlanOtherWidthWord("word ASC"), 0));
		assertEquals(0, db.getStudyPlanWidthWord("word ASC").size() + db.getStudyPlanOtherWidthWord("word ASC").size());
	}

	@Test
	public void mcqDrawsFromTheTypedSourceAndBuildsQuestionsBothWays() throws Exception {
		// Asking for 100 rows returns 100 rows, with no serial repeated.
		List<String[]> all = db.getMcqData(McqViewController.TYPE_ALL_WORDS, 100);
		assertEquals(100, all.size());
		assertEquals(100, new HashSet<String>(column(all, 0)).size());

		String dog = serialOf("dog", true);
		String perro = serialOf("perro", false);
		db.addToStudyPlan(dog, "dog", 1000);
		lookUp("cat", true, 10);
		lookUp("gato", false, 10);
		// Each type draws only from its own source: the English plan holds dog, the English
		// history cat, the Spanish plan nothing, and the Spanish history gato.
		assertEquals(Arrays.asList("dog"), column(db.getMcqData(McqViewController.TYPE_STUDYPLAN_EN_WORDS, 5), 1));
		assertEquals(Arrays.asList("cat"), column(db.getMcqData(McqViewController.TYPE_HISTORY_EN_WORDS, 5), 1));
		assertEquals(0, db.getMcqData(McqViewController.TYPE_STUDYPLAN_OTHER_WORDS, 5).size());
		assertEquals(Arrays.asList("gato"), column(db.getMcqData(McqViewController.TYPE_HISTORY_OTHER_WORDS, 5), 1));

		// With true, the question is the entry's English text and the answer its other-language
		// text; with false they swap. For dog, true asks "dog", expects "perro", and takes the
		// wrong answers from English entries' translations.
		McqData data = db.getMcqData(new String[] { dog, "dog", "perro" }, true, McqViewController.TYPE_ALL_WORDS);
		assertQuestion(data, dog, "dog", "perro", texts(true, 2));
		assertTrue(data.isInStudyPlan());
		assertQuestion(db.getMcqData(new String[] { dog, "dog", "perro" }, false, 1), dog, "perro", "dog", texts(true, 1));
		// an "es" entry: its English text is the translation
		data = db.getMcqData(new String[] { perro, "perro", "dog" }, true, 1);
		// For the perro entry the English text is its translation, so true asks "dog" and expects
		// "perro", with the wrong answers taken from the Spanish entries' words.
		assertQuestion(data, perro, "dog", "perro", texts(false, 1));
		assertFalse(data.isInStudyPlan());
		assertQuestion(db.getMcqData(new String[] { perro, "perro", "dog" }, false, 1), perro, "perro", "dog", texts(false, 2));
	}

	/** Texts of one column (1 word, 2 translation) of the entries of one side, English meanings as shown. */
	private Set<String> texts(boolean isEnglish, int index) {
		Set<String> texts = new HashSet<String>();
		for (String[] row : db.getMcqData(McqViewController.TYPE_ALL_WORDS, 1000)) {
			String[] details = db.getWordDetails(row[1], isEnglish);
			if (details != null && details[0].equals(row[0])) {
				// Spanish-side texts are compared in the form the quiz shows them, with "|" turned
				// into ", ".
				texts.add(isEnglish ? row[index] : row[index].replace("|", ", "));
			}
		}
		return texts;
	}

	/** Three wrong answers, different from the answer and each other, of the answer's kind. */
	private void assertQuestion(McqData data, String serial, String question, String answer, Set<String> kind) {
		assertEquals(serial, data.getSerial());
		assertEquals(question, data.getQuestion());
		assertEquals(answer, data.getAnswer());
		List<String> wrongs = Arrays.asList(data.getWrongAnswer1(), data.getWrongAnswer2(), data.getWrongAnswer3());
		Set<String> all = new HashSet<String>(wrongs);
		all.add(answer);
		// Four distinct strings mean that no wrong answer repeats another one or the answer.
		assertEquals(4, all.size());
		// The list of wrong answers is the failure message, so a mismatch shows which choice came
		// from the wrong kind.
		assertTrue(wrongs.toString(), kind.containsAll(wrongs));
	}

	@Test
	public void scoresComeBackNewestFirstAndDelete() {
		db.saveScore("ana", 80, 3, 1000);
		db.saveScore("bob", 50, 0, 2000);
		List<String[]> scores = db.getScores();
		assertEquals(2, scores.size());
		// Element 0 is the row id used for deletion, so the comparison starts at index 1: time,
		// name, score, the third argument, and a fifth field that is "0" here. bob at 2000 comes
		// before ana at 1000.
		assertEquals(Arrays.asList("2000", "bob", "50", "0", "0"), Arrays.asList(scores.get(0)).subList(1, 6));
		assertEquals(Arrays.asList("1000", "ana", "80", "3", "0"), Arrays.asList(scores.get(1)).subList(1, 6));
		db.deleteScores(Arrays.asList(scores.get(0)[0]));
		assertEquals(Arrays.asList("ana"), column(db.getScores(), 2));
		db.deleteScores();
		assertEquals(0, db.getScores().size());
	}

	@Test
	public void detailsSuggestionsUserWordsAndReset() {
		// Lookup ignores case. The row holds the serial, the word, the pipe-joined meanings and
		// three more text fields.
		assertEquals(Arrays.asList(serialOf("big", true), "big", "grande|enorme", "large in size or amount",
				"They live in a big city.", "small, little"), Arrays.asList(db.getWordDetails("BIG", true)));
		assertNull(db.getWordDetails("big", false));
		assertEquals("", db.getWordDetails("apple", true)[3]);
		// Suggestions match the prefix regardless of case, come back sorted and stop at the limit,
		// so with limit 1 only horse is left.
		assertEquals(Arrays.asList("horse", "hot", "house"), db.getSuggestions("Ho", true, 10, false));
		assertEquals(Arrays.asList("horse"), db.getSuggestions("ho", true, 1, false));
		// A "%" prefix finds nothing even with added words included, so it is not taken as a
		// match-all pattern.
		assertEquals(0, db.getSuggestions("%", true, 10, true).size());
		assertNotNull(db.getWordDetails(db.getWordOfTheDay(), true));

		db.addWord("zorbix", "uno|dos");
		String serial = serialOf("zorbix", true);
		assertEquals("[\"zorbix\",\"uno\",\"dos\"]", db.getDataFromWordForPopup("zorbix", 10).toString());
		// The last argument decides whether user-added words are suggested; zorbix shows up only
		// with true.
		assertEquals(0, db.getSuggestions("zor", true, 10, false).size());
		assertEquals(Arrays.asList("zorbix"), db.getSuggestions("zor", true, 10, true));
		// Adding an existing word again replaces its meanings, keeps its serial and creates no
		// second entry.
		db.addWord("zorbix", "tres");
		assertEquals(Arrays.asList(serial, "zorbix", "tres"), Arrays.asList(db.getWordDetails("zorbix", true)).subList(0, 3));
		assertEquals(1, db.getSuggestions("zor", true, 10, true).size());

		db.addToStudyPlan(serialOf("dog", true), "dog", 1000);
		db.saveScore("ana", 80, 0, 1000);
		// Reset drops the added word, the history, the study plan and the scores, while the
		// bundled dictionary stays.
		db.resetDatabase();
		assertNull(db.getWordDetails("zorbix", true));
		assertNotNull(db.getWordDetails("house", true));
		assertEquals(0, db.getHistoryWidthWord("word ASC").size() + db.getStudyPlanWidthWord("word ASC").size() + db.getScores().size());
	}

	@Test
	public void databaseFileComesFromTheApplicationAndReopensAfterClose() {
		db.closeDB();
		// A call after closeDB reopens the database by itself, and the file sits at the
		// application's database path under the name dictionary.db.
		assertNotNull(db.getWordOfTheDay());
		assertTrue(app.getDatabasePath("dictionary.db").exists());
	}
}
