/*
 * Drives the study-plan and history list screens of DictionaryActivity through their menus, with
 * AsyncTasks run inline and the main looper idled by hand. setUp records cat and casa, then house
 * and gato, in both history and study plan, with the first pair older; every expected order
 * follows from that. Each test opens a list with open, reads its rows through the adapter, and
 * acts through check boxes, share and delete, row taps, other tabs, the copy scanner, or a font
 * preference.
 */
package com.zalnotor.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.eltefen.es.CopyScannerService;
import com.eltefen.es.DictionaryActivity;
import com.eltefen.es.R;
import com.zalnotor.db.DatabaseAccessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The study-plan lists (tab 1) and history lists (tab 2), driven through their menus.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	/**
	 * Indexed by tab number: 1 is the study plan, 2 is the history, and 0 is unused.
	 */
	private static final int[] TABS = { 0, R.id.tab_animator_study_plan, R.id.tab_animator_history };

	private ActivityController<DictionaryActivity> controller;
	private DictionaryActivity activity;
	private DatabaseAccessor db;

	@Before
	public void setUp() throws Exception {
		// AsyncTask background parts then run inside execute on the caller's thread, while their
		// results are still posted to the main looper and wait for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		controller = Robolectric.buildActivity(DictionaryActivity.class).setup();
		activity = controller.get();
		db = activity.getDatabaseAccessor();
		// older first: cat / casa, then house / gato
		String[][] words = { { "cat", "casa" }, { "house", "gato" } };
		for (int i = 0; i < words.length; i++) {
			db.getDataFromWordForPopup(words[i][0], 100);
			db.getDataFromOtherWordForPopup(words[i][1], 100);
			// Study-plan times are 1000 for the first pair and 1001 for the second, and the 5 ms
			// sleep keeps the history add_time values apart in the same way.
			db.addToStudyPlan(db.getWordDetails(words[i][0], true)[0], words[i][0], 1000 + i);
			db.addToStudyPlan(db.getWordDetails(words[i][1], false)[0], words[i][1], 1000 + i);
			Thread.sleep(5);
		}
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the animator's current child after the click, which is the list screen the menu
	 * button opened.
	 */
	private View open(int tab, int buttonId) {
		activity.setCurrentTab(tab);
		ViewAnimator animator = (ViewAnimator) activity.findViewById(TABS[tab]);
		animator.findViewById(buttonId).performClick();
		idle();
		return animator.getCurrentView();
	}

	private ListView list(View screen) {
		return (ListView) screen.findViewById(R.id.list_view);
	}

	/**
	 * Builds each row view fresh from the adapter, so it reports the adapter's data even when the
	 * ListView has not been laid out.
	 */
	private String rows(View screen) {
		ListView list = list(screen);
		String ret = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ret += (i > 0 ? "|" : "") + ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.english_word)).getText();
		}
		return ret;
	}

	// the list view knows of as many rows as its adapter holds until the adapter is told of a change
	private void assertRowsUntold(View screen) {
		assertEquals(list(screen).getCount(), list(screen).getAdapter().getCount());
	}

	/**
	 * Child 1 is the list, and child 0 is the message shown when the list is empty.
	 */
	private int shownChild(View screen) {
		return ((ViewAnimator) screen.findViewById(R.id.list_and_message_view_flipper)).getDisplayedChild();
	}

	/**
	 * When no chooser was started, the share ended in an alert, so its message is returned;
	 * otherwise the text is taken from the intent wrapped in the chooser.
	 */
	private String shared() {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		if (chooser == null) {
			return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_message)).getText().toString();
		}
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	/**
	 * A fixed 320 by 400 size makes the list create its child views, so getChildAt(0) has a row to
	 * read.
	 */
	private void layout(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 400);
	}

	@Test
	public void menusOpenEachListInItsOrder() {
		int[] buttons = { R.id.button_study_plan_order_by_time, R.id.button_study_plan_order_by_alphabetical,
				R.id.button_study_plan_other_order_by_time, R.id.button_study_plan_other_order_by_alphabetical,
				R.id.button_history_order_by_time, R.id.button_history_order_by_alphabetical,
				R.id.button_history_other_order_by_time, R.id.button_history_other_order_by_alphabetical };
		// a Spanish row shows its English meanings first
		String[] expected = { "house|cat", "cat|house", "cat|house, home", "house, home|cat" };
		// Buttons 0 to 3 are on tab 1 and buttons 4 to 7 on tab 2. History and plan hold the same
		// words in the same time order, so i % 4 picks the same expected string for both.
		for (int i = 0; i < buttons.length; i++) {
			View screen = open(i < 4 ? 1 : 2, buttons[i]);
			assertEquals(expected[i % 4], rows(screen));
			assertEquals(1, shownChild(screen));
			activity.onBackPressed();
		}
	}

	@Test
	public void shareSendsTheSelectedRowsOrAlerts() {
		String noneSelected = activity.getString(R.string.no_words_selected);
		for (int tab = 1; tab <= 2; tab++) {
			View screen = open(tab, tab == 1 ? R.id.button_study_plan_order_by_time : R.id.button_history_order_by_time);
			View share = screen.findViewById(R.id.button_share);
			share.performClick();
			assertEquals(noneSelected, shared());

			ListView list = list(screen);
			// Row 0 is house, the newest row by time.
			list.getAdapter().getView(0, null, list).findViewById(R.id.check_box).performClick();
			share.performClick();
			assertEquals("house:casa|hogar|vivienda\n", shared());

			// Select-all shares every row, listed with cat first even though the screen shows
			// house first.
			screen.findViewById(R.id.check_box_all).performClick();
			share.performClick();
			assertEquals("cat:gato\nhouse:casa|hogar|vivienda\n", shared());

			screen.findViewById(R.id.check_box_all).performClick();
			// Clearing the recorded dialogs makes shared() read the alert from this click rather
			// than the one from the first press.
			ShadowAlertDialog.reset();
			share.performClick();
			assertEquals(noneSelected, shared());
		}
	}

	@Test
	public void deleteRemovesTheSelectedRowsOnlyAfterYes() {
		for (int tab = 1; tab <= 2; tab++) {
			View screen = open(tab, tab == 1 ? R.id.button_study_plan_order_by_alphabetical : R.id.button_history_order_by_alphabetical);
			ListView list = list(screen);
			list.getAdapter().getView(0, null, list).findViewById(R.id.check_box).performClick();
			View delete = screen.findViewById(R.id.button_delete);
			delete.performClick();
			// The negative button leaves both the list and the database as they were.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			assertEquals("cat|house", rows(screen));

			delete.performClick();
			idle();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs only the posted positive click, whose handler starts the delete. Its background
			// part runs inline, but the result is still queued, so the list and its adapter still
			// agree on the old row count.
			shadowOf(Looper.getMainLooper()).runOneTask(); // the click: the delete's background part runs
			assertRowsUntold(screen);
			idle();
			// After idle the adapter is refreshed, and cat, the first row alphabetically, is gone.
			assertEquals("house", rows(screen));
			assertEquals(1, (tab == 1 ? db.getStudyPlanWidthWord("word ASC") : db.getHistoryWidthWord("word ASC")).size());

			screen.findViewById(R.id.check_box_all).performClick();
			delete.performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			// Deleting the last row switches the flipper to the empty message.
			assertEquals(0, shownChild(screen));
			assertEquals(0, (tab == 1 ? db.getStudyPlanWidthWord("word ASC") : db.getHistoryWidthWord("word ASC")).size());
		}
	}

	@Test
	public void tappedRowIsLookedUpOnTheSearchTab() {
		// a Spanish row sends its Spanish word, not the English text it shows
		Object[][] cases = { { 2, R.id.button_history_other_order_by_time, "gato" },
				{ 1, R.id.button_study_plan_other_order_by_alphabetical, "casa" },
				{ 1, R.id.button_study_plan_order_by_time, "house" } };
		for (Object[] c : cases) {
			View screen = open((Integer) c[0], (Integer) c[1]);
			ListView list = list(screen);
			list.getAdapter().getView(0, null, list).performClick();
			idle();
			assertEquals(0, activity.getCurrentTab());
			assertEquals(c[2], ((TextView) activity.findViewById(R.id.word_view)).getText().toString());
			// Going back to the list's tab before onBackPressed closes that list screen instead of
			// acting on the search tab.
			activity.setCurrentTab((Integer) c[0]);
			activity.onBackPressed();
		}
	}

	@Test
	public void listsReloadAfterTheSearchScreenChangesThem() {
		// Both lists are opened after this removal and before the search tab changes the data, so
		// they must reload by themselves when their tab comes back.
		db.removeFromStudyPlan(db.getStudyPlanWidthWord("word ASC").get(0)[0]); // "cat"
		View history = open(2, R.id.button_history_order_by_time);
		View studyPlan = open(1, R.id.button_study_plan_order_by_time);
		assertEquals("house", rows(studyPlan));

		activity.setCurrentTab(0);
		((TextView) activity.findViewById(R.id.search_field)).setText("big");
		activity.findViewById(R.id.button_search).performClick();
		activity.findViewById(R.id.button_study_plan).performClick();
		idle();

		activity.setCurrentTab(1);
		// Switching back to the tab only queues the reload, so until the looper runs, the list and
		// adapter still agree on the old count.
		assertRowsUntold(studyPlan);
		idle();
		// Adding big from the search tab puts it first in the plan, and searching for it recorded
		// it first in the history too.
		assertEquals("big|house", rows(studyPlan));
		activity.setCurrentTab(2);
		assertRowsUntold(history);
		idle();
		assertEquals("big|house|cat", rows(history));
	}

	@Test
	public void historyShowsWhatTheCopyScannerLookedUpWhileTheAppWasStopped() {
		View history = open(2, R.id.button_history_order_by_time);
		controller.pause().stop();
		// The service is started while the activity is stopped, and the clipboard change makes it
		// look up "big", which records it in the history.
		Robolectric.buildService(CopyScannerService.class).create().startCommand(0, 0);
		((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "big"));
		idle();
		controller.restart().resume();
		idle();
		// After restart and resume, the history list shows big as the newest row.
		assertEquals("big|house|cat", rows(history));
	}

	@Test
	public void fontFactorChangeRedrawsTheRows() {
		int[] buttons = { R.id.button_study_plan_order_by_time, R.id.button_study_plan_other_order_by_time,
				R.id.button_history_order_by_time, R.id.button_history_other_order_by_time };
		for (int i = 0; i < buttons.length; i++) {
			ListView list = list(open(i < 2 ? 1 : 2, buttons[i]));
			layout(list);
			// A factor that differs on every pass makes sure the preference really changes and the
			// rows are redrawn.
			activity.getSharedPreferences().edit().putFloat("KEY_FONT_FACTOR_ENGLISH", 1.5f + i).commit();
			layout(list);
			TextView word = (TextView) list.getChildAt(0).findViewById(R.id.english_word);
			// The first row's text size must match the activity's English font size as computed
			// from the new factor.
			assertEquals(activity.getEnglishFontSize(), word.getTextSize(), 0.01f);
			activity.onBackPressed();
		}
	}
}
