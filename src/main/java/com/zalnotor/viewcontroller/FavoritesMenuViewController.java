/*
 * Menu with four buttons that open study plan lists, for English or for the app's other language,
 * each sorted newest first or alphabetically. Each button's label comes from a shared format
 * string filled with a language name. Its listener pushes a new list controller built with an
 * ordering clause. Nothing is kept between clicks, so every tap creates a fresh controller.
 */
package com.zalnotor.viewcontroller;

import android.view.View;
import android.widget.Button;

import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.eltefen.es.R;

import java.util.Locale;

public class FavoritesMenuViewController extends AbstractViewController {

	private View v;

	public FavoritesMenuViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.favorites);

		try {
			v = getView();

			Button buttonStudyPlanEnglishByTime = (Button) v.findViewById(R.id.button_study_plan_order_by_time);
			// Locale.ENGLISH fixes the formatting locale so the label does not depend on device
			// settings. The literal "English" fills the language slot, while the other-language
			// buttons use the language_name resource instead.
			buttonStudyPlanEnglishByTime.setText(String.format(Locale.ENGLISH, getString(R.string.study_plan_newest), "English"));

			buttonStudyPlanEnglishByTime.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// "add_time DESC" orders entries by add_time, newest first; "word ASC" below
					// orders them alphabetically by word.
					pushViewController(new StudyPlanViewController(getTabRootManager(), "add_time DESC"));
				}
			});

			Button buttonStudyPlanEnglishByAlphabet = (Button) v.findViewById(R.id.button_study_plan_order_by_alphabetical);
			buttonStudyPlanEnglishByAlphabet.setText(String.format(Locale.ENGLISH, getString(R.string.study_plan_alphabeticallly), "English"));

			buttonStudyPlanEnglishByAlphabet.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pushViewController(new StudyPlanViewController(getTabRootManager(), "word ASC"));
				}
			});

			Button buttonStudyPlanOtherByTime = (Button) v.findViewById(R.id.button_study_plan_other_order_by_time);
			buttonStudyPlanOtherByTime.setText(String.format(Locale.ENGLISH, getString(R.string.study_plan_newest), getString(R.string.language_name)));

			buttonStudyPlanOtherByTime.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pushViewController(new StudyPlanOtherViewController(getTabRootManager(), "add_time DESC"));
				}
			});

			Button buttonStudyPlanOtherByAlphabet = (Button) v.findViewById(R.id.button_study_plan_other_order_by_alphabetical);
			buttonStudyPlanOtherByAlphabet.setText(String.format(Locale.ENGLISH, getString(R.string.study_plan_alphabeticallly), getString(R.string.language_name)));

			buttonStudyPlanOtherByAlphabet.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pushViewController(new StudyPlanOtherViewController(getTabRootManager(), "word ASC"));
				}
			});

		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs on every resume of this menu, after the base class's own resume work, so no soft
	 * keyboard stays open over the buttons.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			Utils.hideKeyboard(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
