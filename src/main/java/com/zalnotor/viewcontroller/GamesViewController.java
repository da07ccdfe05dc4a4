/*
 * Menu of multiple-choice quiz options plus a scores screen. The constructor looks up eleven
 * buttons and derives a two-letter code for the app's other language from the package name. It
 * labels ten quiz buttons with that code and "EN", and makes each one call startMcq with a
 * direction, a word source and a distinct test id. startMcq packs these into a Bundle and pushes a
 * new McqViewController; the scores button pushes a ScoreListViewController.
 */
package com.zalnotor.viewcontroller;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.eltefen.es.R;

public class GamesViewController extends AbstractViewController {

	private View v;
	/**
	 * Upper-case two-letter code, set once in the constructor and reused in every quiz label.
	 */
	private String languageCode;

	private Button buttonMcqEnToOtherAllWords;
	private Button buttonMcqOtherToEnAllWords;

	private Button buttonMcqEnToOtherStudyPlanWordsEn;
	private Button buttonMcqOtherToEnStudyPlanWordsEn;

	private Button buttonMcqEnToOtherHistoryWordsEn;
	private Button buttonMcqOtherToEnHistiryWordsEn;

	private Button buttonMcqEnToOtherStudyPlanWordsOther;
	private Button buttonMcqOtherToEnStudyPlanWordsOther;

	private Button buttonMcqEnToOtherHistoryWordsOther;
	private Button buttonMcqOtherToEnHistiryWordsOther;

	private Button buttonScores;

	public GamesViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.mcq_menu);

		try {
			v = getView();

			buttonMcqEnToOtherAllWords = (Button) v.findViewById(R.id.button_mcq_en_to_other);
			buttonMcqOtherToEnAllWords = (Button) v.findViewById(R.id.button_mcq_other_to_en);

			buttonMcqEnToOtherStudyPlanWordsEn = (Button) v.findViewById(R.id.button_mcq_en_to_other_only_en_studyplan);
			buttonMcqOtherToEnStudyPlanWordsEn = (Button) v.findViewById(R.id.button_mcq_other_to_en_only_en_studyplan);

			buttonMcqEnToOtherHistoryWordsEn = (Button) v.findViewById(R.id.button_mcq_en_to_other_only_en_history);
			buttonMcqOtherToEnHistiryWordsEn = (Button) v.findViewById(R.id.button_mcq_other_to_en_only_en_history);

			buttonMcqEnToOtherStudyPlanWordsOther = (Button) v.findViewById(R.id.button_mcq_en_to_other_only_other_studyplan);
			buttonMcqOtherToEnStudyPlanWordsOther = (Button) v.findViewById(R.id.button_mcq_other_to_en_only_other_studyplan);

			buttonMcqEnToOtherHistoryWordsOther = (Button) v.findViewById(R.id.button_mcq_en_to_other_only_other_history);
			buttonMcqOtherToEnHistiryWordsOther = (Button) v.findViewById(R.id.button_mcq_other_to_en_only_other_history);

			// Scores opens a list screen rather than a quiz, so it gets no label text here and no
			// test id.
			buttonScores = (Button) v.findViewById(R.id.button_score);

			// The last two letters of the package name are the language code
			String packageName = getActivity().getPackageName();
			// A package name ending in "es" gives "ES". A name shorter than two characters would
			// throw here, and the catch at the end of the constructor would leave every label and
			// listener unset.
			languageCode = packageName.substring(packageName.length() - 2, packageName.length()).toUpperCase();

			// Only these two labels take two arguments: the English-to-other button passes "EN"
			// first, and the reverse button passes the code first.
			buttonMcqEnToOtherAllWords.setText(String.format(getString(R.string.mcq_all_words), "EN", languageCode));
			buttonMcqOtherToEnAllWords.setText(String.format(getString(R.string.mcq_all_words), languageCode, "EN"));

			// The middle argument names the list the words come from ("EN" here, languageCode for
			// the ...WordsOther buttons below). The two outer arguments swap between the
			// English-to-other and other-to-English button of each pair.
			buttonMcqEnToOtherStudyPlanWordsEn.setText(String.format(getString(R.string.mcq_studyplan), languageCode, "EN", "EN"));
			buttonMcqOtherToEnStudyPlanWordsEn.setText(String.format(getString(R.string.mcq_studyplan), "EN", "EN", languageCode));

			buttonMcqEnToOtherHistoryWordsEn.setText(String.format(getString(R.string.mcq_history), languageCode, "EN", "EN"));
			buttonMcqOtherToEnHistiryWordsEn.setText(String.format(getString(R.string.mcq_history), "EN", "EN", languageCode));

			buttonMcqEnToOtherStudyPlanWordsOther.setText(String.format(getString(R.string.mcq_studyplan), languageCode, languageCode, "EN"));
			buttonMcqOtherToEnStudyPlanWordsOther.setText(String.format(getString(R.string.mcq_studyplan), "EN", languageCode, languageCode));

			buttonMcqEnToOtherHistoryWordsOther.setText(String.format(getString(R.string.mcq_history), languageCode, languageCode, "EN"));
			buttonMcqOtherToEnHistiryWordsOther.setText(String.format(getString(R.string.mcq_history), "EN", languageCode, languageCode));

			buttonMcqEnToOtherAllWords.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Test ids run from 0 to 9, one per quiz button. English-to-other quizzes get
					// even ids and the reverse direction odd ids, and each pair of buttons shares
					// a word type.
					startMcq(true, McqViewController.TYPE_ALL_WORDS, 0);
				}
			});

			buttonMcqOtherToEnAllWords.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startMcq(false, McqViewController.TYPE_ALL_WORDS, 1);
				}
			});

			buttonMcqEnToOtherStudyPlanWordsEn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startMcq(true, McqViewController.TYPE_STUDYPLAN_EN_WORDS, 2);
				}
			});

			buttonMcqOtherToEnStudyPlanWordsEn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startMcq(false, McqViewController.TYPE_STUDYPLAN_EN_WORDS, 3);
				}
			});

			buttonMcqEnToOtherHistoryWordsEn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startMcq(true, McqViewController.TYPE_HISTORY_EN_WORDS, 4);
				}
			});

			buttonMcqOtherToEnHistiryWordsEn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startMcq(false, McqViewController.TYPE_HISTORY_EN_WORDS, 5);
				}
			});

			buttonMcqEnToOtherStudyPlanWordsOther.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startMcq(true, McqViewController.TYPE_STUDYPLAN_OTHER_WORDS, 6);
				}
			});

			buttonMcqOtherToEnStudyPlanWordsOther.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startMcq(false, McqViewController.TYPE_STUDYPLAN_OTHER_WORDS, 7);
				}
			});

			buttonMcqEnToOtherHistoryWordsOther.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startMcq(true, McqViewController.TYPE_HISTORY_OTHER_WORDS, 8);
				}
			});

			buttonMcqOtherToEnHistiryWordsOther.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startMcq(false, McqViewController.TYPE_HISTORY_OTHER_WORDS, 9);
				}
			});

			buttonScores.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pushViewController(new ScoreListViewController(getTabRootManager()));
				}
			});

		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		// Hides the soft keyboard each time this menu resumes.
		super.onResume();
		try {
			Utils.hideKeyboard(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * isEnToOther picks the quiz direction, wordType is one of McqViewController's TYPE_
	 * constants, and testTypeId is the 0 to 9 id set by the caller. These values reach the new
	 * controller only through the Bundle keys defined on McqViewController, so the key names and
	 * value types used here must match what that class reads.
	 */
	private void startMcq(boolean isEnToOther, int wordType, int testTypeId) {
		try {
			Bundle b = new Bundle();
			b.putBoolean(McqViewController.KEY_IS_EN_TO_OTHER, isEnToOther);
			b.putInt(McqViewController.KEY_WORDS_TYPE, wordType);
			b.putInt(McqViewController.KEY_TEST_TYPE_ID, testTypeId);
			pushViewController(new McqViewController(getTabRootManager(), b));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
