/*
 * Menu with four buttons that open history lists, for English or for the other language, sorted
 * newest first or alphabetically. Labels are built from two shared format strings plus either
 * "English" or the language_name resource. Each click pushes a new HistoryViewController or
 * HistoryOtherViewController carrying its ordering clause. Any exception during setup is printed,
 * and the buttons after the failing step stay unwired.
 */
package com.zalnotor.viewcontroller;

import android.view.View;
import android.widget.Button;

import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.eltefen.es.R;

import java.util.Locale;

public class HistoryMenuViewController extends AbstractViewController {

	private View v;

	public HistoryMenuViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.histories);

		try {
			v = getView();

			Button buttonHistoryEnglishByTime = (Button) v.findViewById(R.id.button_history_order_by_time);
			buttonHistoryEnglishByTime.setText(String.format(Locale.ENGLISH, getString(R.string.history_newest), "English"));

			buttonHistoryEnglishByTime.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The string is passed on as an ordering clause: "add_time DESC" puts the most
					// recently added entries first, and "word ASC" sorts by the word itself.
					pushViewController(new HistoryViewController(getTabRootManager(), "add_time DESC"));
				}
			});

			Button buttonHistoryEnglishByAlphabet = (Button) v.findViewById(R.id.button_history_order_by_alphabetical);
			buttonHistoryEnglishByAlphabet.setText(String.format(Locale.ENGLISH, getString(R.string.history_alphabeticallly), "English"));

			buttonHistoryEnglishByAlphabet.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pushViewController(new HistoryViewController(getTabRootManager(), "word ASC"));
				}
			});

			Button buttonHistoryOtherByTime = (Button) v.findViewById(R.id.button_history_other_order_by_time);
			// Uses the same format string as the English button above with only the language
			// argument changed, so one resource serves both lists.
			buttonHistoryOtherByTime.setText(String.format(Locale.ENGLISH, getString(R.string.history_newest), getString(R.string.language_name)));

			buttonHistoryOtherByTime.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pushViewController(new HistoryOtherViewController(getTabRootManager(), "add_time DESC"));
				}
			});

			Button buttonHistoryOtherByAlphabet = (Button) v.findViewById(R.id.button_history_other_order_by_alphabetical);
			buttonHistoryOtherByAlphabet.setText(String.format(Locale.ENGLISH, getString(R.string.history_alphabeticallly), getString(R.string.language_name)));

			buttonHistoryOtherByAlphabet.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pushViewController(new HistoryOtherViewController(getTabRootManager(), "word ASC"));
				}
			});
		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		// Hides the soft keyboard on every resume, after the base class has done its own resume
		// work.
		super.onResume();
		try {
			Utils.hideKeyboard(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
