/*
 * Keeps the dictionary, the per-side history and study plan lists, and quiz scores in one SQLite
 * file, and answers every query the screens make. The helper opens the file on first use; a new
 * file gets all tables and is filled from the asset in one pass. Lookups go through findEntry,
 * which prefers a user-added entry; popup lookups also move the found entry to the top of history
 * and trim it. History, study plan and quiz queries join their serials back to entries and filter
 * by side, so both sides share each table. Most public methods catch and print failures and return
 * null, false or an empty list.
 */
package com.zalnotor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalnotor.viewcontroller.McqViewController;

import org.json.JSONArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The dictionary database. One table holds the entries of both sides: "en" entries are English
 * words with Spanish meanings, "es" entries Spanish words with English meanings. Meanings of one
 * entry are kept in one text joined by "|". History and study plan rows point at an entry's serial,
 * which is also the id their lists hand out. The file is found through the given context's
 * getDatabasePath, and the dictionary is loaded from assets/dictionary.txt when it is created.
 */
public class DatabaseAccessor {

	private static final String DATABASE_NAME = "dictionary.db";
	private static final int DATABASE_VERSION = 1;
	private static final String DICTIONARY_ASSET = "dictionary.txt";
	/**
	 * Values of the side column; every query that splits entries or lists by language compares
	 * against one of these.
	 */
	private static final String SIDE_EN = "en";
	private static final String SIDE_OTHER = "es";
	/**
	 * The English meanings of a Spanish entry as they are shown: "house, home".
	 */
	private static final String ENGLISH_MEANINGS = "REPLACE(translation, '|', ', ')";

	private Context context;
	private SQLiteOpenHelper openHelper;

	public DatabaseAccessor(Context context) {
		this.context = context;
		// The helper only records the name and version here; the file is opened, and created if
		// missing, on the first getDB() call.
		openHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

			@Override
			public void onCreate(SQLiteDatabase db) {
				// serial is an INTEGER PRIMARY KEY, so SQLite assigns it on insert; is_added is 1
				// only for words saved by addWord.
				db.execSQL("CREATE TABLE entries (serial INTEGER PRIMARY KEY, word TEXT NOT NULL, translation TEXT NOT NULL, side TEXT NOT NULL, definition TEXT, example TEXT, antonyms TEXT, is_added INTEGER NOT NULL DEFAULT 0)");
				// Serves the lookups that filter by side and compare word case-insensitively.
				db.execSQL("CREATE INDEX entries_side_word ON entries (side, word COLLATE NOCASE)");
				// serial is the primary key, so an entry appears at most once in each list and
				// INSERT OR REPLACE moves it instead of duplicating it.
				db.execSQL("CREATE TABLE history (serial INTEGER PRIMARY KEY, add_time INTEGER NOT NULL)");
				db.execSQL("CREATE TABLE study_plan (serial INTEGER PRIMARY KEY, add_time INTEGER NOT NULL)");
				db.execSQL("CREATE TABLE scores (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, score INTEGER, type_id INTEGER, add_time INTEGER)");
				// SQLiteOpenHelper runs onCreate in a transaction, so a failed load leaves no
				// half-filled database behind.
				loadDictionary(db);
			}

			// Runs only when DATABASE_VERSION is raised above the version stored in the file, and
			// changes nothing.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * Opens the database if needed, also after closeDB().
	 */
	private SQLiteDatabase getDB() {
		return openHelper.getWritableDatabase();
	}

	/**
	 * After this, the next getDB() opens the file again; failures while closing are only printed.
	 */
	public void closeDB() {
		try {
			openHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each line of the asset: side, word, meanings joined by "|", definition, example, antonyms,
	 * separated by tabs. The last three may be left out.
	 */
	private void loadDictionary(SQLiteDatabase db) {
		BufferedReader reader = null;
		try {
			// The asset is decoded as UTF-8, so accented words are read correctly.
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(DICTIONARY_ASSET), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// The limit -1 keeps trailing empty fields: "en\thouse\tcasa\t\t" gives five
				// fields, not three.
				String[] fields = line.split("\t", -1);
				// Blank or malformed lines, such as one with no tab (one field), are skipped
				// rather than failing the load.
				if (fields.length < 3) {
					continue;
				}
				// serial and is_added are left to their defaults, so every loaded entry is a
				// dictionary word with is_added 0.
				db.execSQL("INSERT INTO entries (side, word, translation, definition, example, antonyms) VALUES (?, ?, ?, ?, ?, ?)",
						new Object[] { fields[0], fields[1], fields[2], field(fields, 3), field(fields, 4), field(fields, 5) });
			}
		} catch (IOException e) {
			// Rethrown unchecked so it leaves onCreate or resetDatabase and their transaction is
			// rolled back.
			throw new RuntimeException(e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static String field(String[] fields, int index) {
		// A left-out trailing field is stored as "" rather than NULL.
		return index < fields.length ? fields[index] : "";
	}

	/**
	 * Every column of every row as text, null as "".
	 */
	private List<String[]> query(String sql, String[] args) {
		List<String[]> rows = new ArrayList<String[]>();
		// The cursor is closed in finally even when reading a row throws; args may be null, as
		// getScores passes.
		Cursor cursor = getDB().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				String[] row = new String[cursor.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					// Because NULL becomes "", callers can test a column for emptiness without
					// null checks.
					row[i] = cursor.isNull(i) ? "" : cursor.getString(i);
				}
				rows.add(row);
			}
		} finally {
			cursor.close();
		}
		return rows;
	}

	private void deleteByIds(String sql, List<String> ids) {
		SQLiteDatabase db = getDB();
		// All deletions commit together or not at all; an empty list commits an empty transaction.
		db.beginTransaction();
		try {
			for (int i = 0; i < ids.size(); i++) {
				db.execSQL(sql, new Object[] { ids.get(i) });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * {serial, word, raw translation, definition, example, antonyms} of the entry whose word matches
	 * (case-insensitive) on the given side, a user-added entry first; null when there is none.
	 */
	private String[] findEntry(String word, String side) {
		// Example: "House " is bound as "house", and COLLATE NOCASE also matches a stored "House".
		// Of several matches, is_added DESC puts a user entry first, then the lowest serial, which
		// is the earliest loaded line.
		List<String[]> rows = query("SELECT serial, word, translation, definition, example, antonyms FROM entries WHERE side = ? AND word = ? COLLATE NOCASE ORDER BY is_added DESC, serial LIMIT 1",
				new String[] { side, word.trim().toLowerCase(Locale.ROOT) });
		return rows.size() > 0 ? rows.get(0) : null;
	}

	public String[] getWordDetails(String word, boolean isEnglish) {
		try {
			// Any failure is printed and gives null, the same result as a word that is not found.
			return findEntry(word, isEnglish ? SIDE_EN : SIDE_OTHER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public JSONArray getDataFromWordForPopup(String word, int maxHistoryEntry) {
		return getDataForPopup(word, SIDE_EN, maxHistoryEntry);
	}

	public JSONArray getDataFromOtherWordForPopup(String word, int maxHistoryEntry) {
		return getDataForPopup(word, SIDE_OTHER, maxHistoryEntry);
	}

	/**
	 * [word, meaning1, meaning2, ...] or null when the word is not on that side. A found word goes
	 * to the top of that side's history, which is then cut to maxHistoryEntry rows.
	 */
	private JSONArray getDataForPopup(String word, String side, int maxHistoryEntry) {
		JSONArray jDetails = null;
		try {
			String[] entry = findEntry(word, side);
			if (entry != null) {
				jDetails = new JSONArray();
				jDetails.put(entry[1]);
				// "house|home|" gives "house" and "home"; blank pieces are skipped, so stray
				// separators add no empty meaning.
				String[] meanings = entry[2].split("\\|");
				for (int i = 0; i < meanings.length; i++) {
					if (meanings[i].trim().length() > 0) {
						jDetails.put(meanings[i].trim());
					}
				}

				SQLiteDatabase db = getDB();
				// serial is the history key, so a repeated lookup replaces its row and only moves
				// its add_time to now.
				db.execSQL("INSERT OR REPLACE INTO history (serial, add_time) VALUES (?, ?)",
						new Object[] { entry[0], System.currentTimeMillis() });
				// LIMIT -1 OFFSET n selects every row of this side after the newest n, and those
				// are deleted. Example: with maxHistoryEntry 50 and 51 rows, the oldest goes; the
				// other side's rows are not counted. A negative limit counts as 0, which empties
				// that side's history, the new row included.
				db.execSQL("DELETE FROM history WHERE serial IN (SELECT h.serial FROM history h JOIN entries e ON e.serial = h.serial WHERE e.side = ? ORDER BY h.add_time DESC LIMIT -1 OFFSET ?)",
						new Object[] { side, Math.max(maxHistoryEntry, 0) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jDetails;
	}

	/**
	 * Rows of the history or study plan table for one side, in the caller's ordering ("add_time
	 * DESC" or "word ASC"): {serial, word, raw translation, add time} for English entries, and
	 * {serial, English meanings, Spanish word, add time} for Spanish ones, whose lists show the
	 * English text first and look the Spanish word up.
	 */
	private List<String[]> getWordList(String table, String side, String ordering) {
		try {
			// Columns are always serial, shown text, second text, add time; only the contents of
			// the two middle columns swap by side.
			String columns = SIDE_EN.equals(side) ? "e.word, e.translation" : ENGLISH_MEANINGS + ", e.word";
			// ordering is pasted into the SQL as written; only the side is bound as a parameter.
			return query("SELECT e.serial, " + columns + ", t.add_time FROM " + table + " t JOIN entries e ON e.serial = t.serial WHERE e.side = ? ORDER BY " + ordering,
					new String[] { side });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<String[]>();
	}

	public List<String[]> getHistoryWidthWord(String ordering) {
		return getWordList("history", SIDE_EN, ordering);
	}

	public List<String[]> getHistoryOtherWidthWord(String ordering) {
		return getWordList("history", SIDE_OTHER, ordering);
	}

	public List<String[]> getStudyPlanWidthWord(String ordering) {
		return getWordList("study_plan", SIDE_EN, ordering);
	}

	public List<String[]> getStudyPlanOtherWidthWord(String ordering) {
		return getWordList("study_plan", SIDE_OTHER, ordering);
	}

	public void removeFromHistory(List<String> ids) {
		try {
			deleteByIds("DELETE FROM history WHERE serial = ?", ids);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeFromHistoryOther(List<String> ids) {
		// Serials are unique across both sides of entries, so the same history delete serves the
		// other side's list.
		removeFromHistory(ids);
	}

	public void removeFromStudyPlan(List<String> ids) {
		try {
			deleteByIds("DELETE FROM study_plan WHERE serial = ?", ids);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeFromStudyPlanOther(List<String> ids) {
		// Serials are unique across sides, so the same study plan delete applies.
		removeFromStudyPlan(ids);
	}

	/**
	 * The word is the entry's own, so only the serial is stored.
	 */
	public void addToStudyPlan(String serial, String word, long time) {
		try {
			// INSERT OR REPLACE on the serial key: adding an entry twice keeps one row, with the
			// newer time.
			getDB().execSQL("INSERT OR REPLACE INTO study_plan (serial, add_time) VALUES (?, ?)", new Object[] { serial, time });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeFromStudyPlan(String serial) {
		try {
			getDB().execSQL("DELETE FROM study_plan WHERE serial = ?", new Object[] { serial });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isInStudyPlan(String serial) {
		try {
			// Only existence matters; a failure reads as not in the plan.
			return query("SELECT serial FROM study_plan WHERE serial = ?", new String[] { serial }).size() > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Up to count random entries {serial, word, raw translation} of the source the word type names.
	 */
	public List<String[]> getMcqData(int wordType, int count) {
		try {
			// %s takes the list table name; the side and the count are bound.
			String fromList = "SELECT e.serial, e.word, e.translation FROM %s t JOIN entries e ON e.serial = t.serial WHERE e.side = ? ORDER BY RANDOM() LIMIT ?";
			String limit = String.valueOf(count);
			switch (wordType) {
			case McqViewController.TYPE_ALL_WORDS:
				// Draws from both sides, not just one.
				return query("SELECT serial, word, translation FROM entries ORDER BY RANDOM() LIMIT ?", new String[] { limit });
			case McqViewController.TYPE_STUDYPLAN_EN_WORDS:
				return query(String.format(fromList, "study_plan"), new String[] { SIDE_EN, limit });
			case McqViewController.TYPE_HISTORY_EN_WORDS:
				return query(String.format(fromList, "history"), new String[] { SIDE_EN, limit });
			case McqViewController.TYPE_STUDYPLAN_OTHER_WORDS:
				return query(String.format(fromList, "study_plan"), new String[] { SIDE_OTHER, limit });
			case McqViewController.TYPE_HISTORY_OTHER_WORDS:
				return query(String.format(fromList, "history"), new String[] { SIDE_OTHER, limit });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An unknown word type falls through the switch and gives an empty list, as do failures.
		return new ArrayList<String[]>();
	}

	/**
	 * The question for one entry. English to other: the English text is the question and the
	 * Spanish text the answer; the other way round otherwise. An "en" entry's English text is its
	 * word, an "es" entry's its translation. The wrong answers are the same kind of text taken from
	 * other random entries of the same side, each different from the answer and from each other.
	 */
	public McqData getMcqData(String[] entry, boolean isEnToOther, int wordType) {
		try {
			// The entry is read again by serial, so only entry[0] of the caller's row is used; the
			// fourth column holds the meanings joined by ", ".
			List<String[]> rows = query("SELECT side, word, translation, " + ENGLISH_MEANINGS + " FROM entries WHERE serial = ?", new String[] { entry[0] });
			if (rows.size() == 0) {
				// An entry gone since the list was drawn, for example after resetDatabase, yields
				// no question.
				return null;
			}
			String side = rows.get(0)[0];
			boolean isEnglishSide = SIDE_EN.equals(side);
			String englishText = isEnglishSide ? rows.get(0)[1] : rows.get(0)[3];
			String otherText = isEnglishSide ? rows.get(0)[2] : rows.get(0)[1];
			String question = isEnToOther ? englishText : otherText;
			String answer = isEnToOther ? otherText : englishText;
			// The answer comes from the translation column when the question is the entry's word.
			String answerColumn = isEnglishSide == isEnToOther ? (isEnglishSide ? "translation" : ENGLISH_MEANINGS) : "word";

			// All other entries of the side are read in random order; the loop below stops as soon
			// as three are kept.
			List<String[]> others = query("SELECT " + answerColumn + " FROM entries WHERE side = ? AND serial <> ? ORDER BY RANDOM()",
					new String[] { side, entry[0] });
			List<String> wrongAnswers = new ArrayList<String>();
			for (int i = 0; i < others.size() && wrongAnswers.size() < 3; i++) {
				String text = others.get(i)[0];
				// The comparison ignores case, so "Casa" is not offered beside the answer "casa".
				boolean isUsed = text.equalsIgnoreCase(answer);
				for (int j = 0; j < wrongAnswers.size(); j++) {
					isUsed = isUsed || text.equalsIgnoreCase(wrongAnswers.get(j));
				}
				if (!isUsed) {
					wrongAnswers.add(text);
				}
			}
			if (wrongAnswers.size() < 3) {
				// Fewer than three distinct wrong answers, as on a side with too few entries,
				// gives no question.
				return null;
			}
			// isInStudyPlan is read now and stored; it does not follow later changes.
			return new McqData(entry[0], question, answer, wrongAnswers.get(0), wrongAnswers.get(1),
					wrongAnswers.get(2), isInStudyPlan(entry[0]));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void saveScore(String name, int score, int testTypeId, long time) {
		try {
			getDB().execSQL("INSERT INTO scores (name, score, type_id, add_time) VALUES (?, ?, ?, ?)",
					new Object[] { name, score, testTypeId, time });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows {id, time ms, name, score, type id, "0"}, newest first.
	 */
	public List<String[]> getScores() {
		try {
			// The last column is always "0"; ties on add_time fall back to the higher id, the
			// later insert.
			return query("SELECT id, add_time, name, score, type_id, '0' FROM scores ORDER BY add_time DESC, id DESC", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<String[]>();
	}

	public void deleteScores() {
		try {
			getDB().execSQL("DELETE FROM scores");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteScores(List<String> ids) {
		try {
			// Deletes by the scores table's own id, not by an entry serial.
			deleteByIds("DELETE FROM scores WHERE id = ?", ids);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getWordOfTheDay() {
		try {
			// A new random English word on every call; null when the English side is empty.
			List<String[]> rows = query("SELECT word FROM entries WHERE side = ? ORDER BY RANDOM() LIMIT 1", new String[] { SIDE_EN });
			if (rows.size() > 0) {
				return rows.get(0)[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Words of one side starting with the prefix (case-insensitive), A-Z, at most limit of them.
	 */
	public List<String> getSuggestions(String prefix, boolean isEnglish, int limit, boolean includeAddedWords) {
		List<String> suggestions = new ArrayList<String>();
		try {
			// Example: "50%_" becomes "50\%\_%", so % and _ typed by the user match only
			// themselves and the trailing % matches any rest. Backslashes are doubled first; done
			// later, they would double the escapes just added.
			String pattern = prefix.trim().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
			// The third parameter is compared as text: with "1" every entry passes, with "0" only
			// is_added 0. DISTINCT drops a word present as both a dictionary and a user entry.
			List<String[]> rows = query("SELECT DISTINCT word FROM entries WHERE side = ? AND word LIKE ? ESCAPE '\\' AND (is_added = 0 OR ? = '1') ORDER BY word COLLATE NOCASE LIMIT ?",
					new String[] { isEnglish ? SIDE_EN : SIDE_OTHER, pattern, includeAddedWords ? "1" : "0", String.valueOf(limit) });
			for (int i = 0; i < rows.size(); i++) {
				suggestions.add(rows.get(i)[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return suggestions;
	}

	/**
	 * Saves a user word on the English side; an earlier user entry of the same word is replaced
	 * and keeps its serial, so its history and study plan rows stay.
	 */
	public void addWord(String englishWord, String translation) {
		try {
			SQLiteDatabase db = getDB();
			db.beginTransaction();
			try {
				String word = englishWord.trim();
				// Only earlier user entries are matched; a dictionary entry of the same word
				// stays, and findEntry then prefers the user one. The query uses the same database
				// object from getDB(), so it runs inside the open transaction.
				List<String[]> rows = query("SELECT serial FROM entries WHERE side = ? AND is_added = 1 AND word = ? COLLATE NOCASE",
						new String[] { SIDE_EN, word });
				if (rows.size() > 0) {
					// The word is rewritten too, so the newer casing is kept.
					db.execSQL("UPDATE entries SET word = ?, translation = ? WHERE serial = ?", new Object[] { word, translation, rows.get(0)[0] });
				} else {
					// definition, example and antonyms start as "", like loaded entries with
					// left-out fields.
					db.execSQL("INSERT INTO entries (side, word, translation, definition, example, antonyms, is_added) VALUES (?, ?, ?, '', '', '', 1)",
							new Object[] { SIDE_EN, word, translation });
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties history, study plans, scores and user words, and loads the dictionary afresh.
	 */
	public void resetDatabase() {
		try {
			SQLiteDatabase db = getDB();
			db.beginTransaction();
			try {
				// History and study plan rows are removed before the entries they point at.
				db.execSQL("DELETE FROM history");
				db.execSQL("DELETE FROM study_plan");
				db.execSQL("DELETE FROM scores");
				// With the table empty, new serials start again from 1, and no list row still
				// points at an old one.
				db.execSQL("DELETE FROM entries");
				// An IOException here skips setTransactionSuccessful, so endTransaction rolls
				// every delete back and the old data remains.
				loadDictionary(db);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
