/*
 * Drives the tabbed main screen of DictionaryActivity under Robolectric and checks how each tab's
 * ViewAnimator acts as a screen stack. A button push adds a second child, and back pops it; only
 * at the root does back fall through to finishing the activity. Each test starts from a fresh
 * activity built in setUp, and after any click that may post work, idle() drains the main looper
 * so the asserted view tree is settled. The tests also cover the quiz hiding the tab bar, a
 * history row switching to the search tab, and a camera result setting a background that a new
 * activity still shows.
 */
package com.custom.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.eltefen.es.DictionaryActivity;
import com.eltefen.es.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class TabFrameworkTest {

	private DictionaryActivity activity;

	@Before
	public void setUp() {
		// Every AsyncTask runs inline on the calling thread, so work started by a click is done
		// when performClick returns; together with idle() this keeps the assertions free of timing
		// races.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// setup() takes the activity through create, start, resume and visible, so the tab bar and
		// the first tab are already laid out.
		activity = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
	}

	/**
	 * Returns the ViewAnimator that holds one tab's screens; its child count is the stack depth
	 * and its current view is the top screen.
	 */
	private ViewAnimator tab(int animatorId) {
		return (ViewAnimator) activity.findViewById(animatorId);
	}

	/**
	 * Runs everything queued on the paused main looper, such as posted view updates or results
	 * handed back by the inline AsyncTasks.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushShowsTheListAndBackReturnsToTheResumedMenu() {
		// Choosing the history tab makes its animator visible and hides the search tab, so
		// switching tabs changes visibility instead of opening a new screen.
		activity.findViewById(R.id.button_tab_history).performClick();
		ViewAnimator history = tab(R.id.tab_animator_history);
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(View.GONE, tab(R.id.tab_animator_search).getVisibility());

		history.findViewById(R.id.button_history_order_by_time).performClick();
		idle();
		// Two children: the root menu plus the pushed list screen, which is now the current view.
		assertEquals(2, history.getChildCount());
		assertNotNull(history.getCurrentView().findViewById(R.id.list_view));

		// the menu hides the keyboard in onResume
		View focused = activity.findViewById(R.id.button_tab_history);
		// The keyboard must be showing before back, so the later isSoftInputVisible check can pass
		// only if returning to the menu closed it.
		shadowOf(activity).setCurrentFocus(focused);
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(focused, 0);
		assertTrue(shadowOf(imm).isSoftInputVisible());

		// Back with a pushed screen pops one level: the stack drops to 1 and the activity stays
		// open.
		activity.onBackPressed();
		assertEquals(1, history.getChildCount());
		assertNotNull(history.getCurrentView().findViewById(R.id.button_history_order_by_time));
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertFalse(activity.isFinishing());

		// at the root, back is the activity's own
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void quizHidesTheTabBarUntilFinished() {
		// Index 3 is the quiz tab, the same order as the animator ids, where 2 is history and 4 is
		// settings.
		activity.setCurrentTab(3);
		ViewAnimator quiz = tab(R.id.tab_animator_quiz);
		quiz.findViewById(R.id.button_mcq_en_to_other).performClick();
		idle();
		assertEquals(2, quiz.getChildCount());
		// While a quiz screen is pushed the tab bar is GONE, so back is the way out; popping to
		// the root shows the bar again.
		assertEquals(View.GONE, activity.findViewById(R.id.tab_bar).getVisibility());

		activity.onBackPressed();
		assertEquals(1, quiz.getChildCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_bar).getVisibility());
	}

	@Test
	public void historyRowBroadcastReachesTheSearchTab() {
		// Two words sent through the search broadcast become the two history rows counted below.
		activity.sendBroadcastMessage("BROADCAST_SEARCH_KEY", "house");
		activity.sendBroadcastMessage("BROADCAST_SEARCH_KEY", "big");
		idle();
		activity.setCurrentTab(2);
		ViewAnimator history = tab(R.id.tab_animator_history);
		history.findViewById(R.id.button_history_order_by_time).performClick();
		idle();

		ListView list = (ListView) history.getCurrentView().findViewById(R.id.list_view);
		assertEquals(2, list.getAdapter().getCount());
		// Each adapter item is a String array with the word at element 1; the row order depends on
		// the history sort, so the test picks whichever row holds "house" instead of assuming row
		// 0.
		int row = "house".equals(((String[]) list.getAdapter().getItem(0))[1]) ? 0 : 1;
		// getView builds the row straight from the adapter, and clicking it must hand the word to
		// the search tab, making tab 0 current and showing the word there.
		list.getAdapter().getView(row, null, list).performClick();
		idle();
		assertEquals(0, activity.getCurrentTab());
		assertEquals(View.VISIBLE, tab(R.id.tab_animator_search).getVisibility());
		assertEquals(View.GONE, history.getVisibility());
		assertEquals("house", ((TextView) activity.findViewById(R.id.word_view)).getText().toString());
	}

	@Test
	public void activityResultReachesTheSettingsScreen() {
		// Index 4 is the settings tab; its background button opens a dialog whose camera entry
		// starts an activity for a result.
		activity.setCurrentTab(4);
		tab(R.id.tab_animator_settings).findViewById(R.id.button_background_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.start_camera).performClick();

		// Robolectric records the started intent instead of launching anything, and receiveResult
		// feeds it back as if the camera had returned a file URI.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The path is relative, so it resolves against the working directory and the test has to
		// run from the module root.
		File image = new File("src/main/res/drawable/background_ceruleon.png").getAbsoluteFile();
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

		// The returned file is decoded into a BitmapDrawable that becomes the main container's
		// background.
		assertTrue(activity.findViewById(R.id.main_container).getBackground() instanceof BitmapDrawable);
		// the picked image is kept for the next start
		DictionaryActivity next = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
		assertTrue(next.findViewById(R.id.main_container).getBackground() instanceof BitmapDrawable);
	}
}
