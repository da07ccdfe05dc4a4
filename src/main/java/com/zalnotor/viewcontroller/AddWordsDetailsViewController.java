/*
 * Screen controller that shows the English text passed in, collects comma-separated meanings,
 * converts them to the stored "|" form and hands both to DatabaseAccessor.addWord. On success it
 * records in shared preferences that a word was added, hides the keyboard, shows an alert and
 * closes; on empty input it only alerts.
 */
package com.zalnotor.viewcontroller;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnotor.utils.Constants;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.eltefen.es.DictionaryActivity;
import com.eltefen.es.R;

/**
 * Second step of adding a word: takes the meanings of the English text and saves the pair as a
 * user word.
 */
public class AddWordsDetailsViewController extends AbstractViewController {

	private View v;
	private EditText translationEditText;
	private String englishText;

	public AddWordsDetailsViewController(AbstractTabRootManager tabRootManager, String englishText) {
		super(tabRootManager, R.layout.add_words_details);

		try {
			// Trimmed once here, so the shown text and save() use the same form.
			this.englishText = englishText.trim();
			v = getView();
			DictionaryActivity dictionaryActivity = (DictionaryActivity) getActivity();

			TextView englishTextView = (TextView) v.findViewById(R.id.english_word_view);
			englishTextView.setText(this.englishText);
			englishTextView.setTextColor(dictionaryActivity.getMainTextColor());

			translationEditText = (EditText) v.findViewById(R.id.translation_field);
			// The hint string is a format that takes the language name.
			translationEditText.setHint(String.format(getString(R.string.hint_meanings), getString(R.string.language_name)));
			translationEditText.setTypeface(dictionaryActivity.getToTypeface());
			translationEditText.setGravity(dictionaryActivity.getGravity());

			v.findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View arg0) {
					save();
				}
			});
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private void save() {
		try {
			// "a, b" is stored in the dictionary's raw form "a|b"; empty meanings are dropped.
			String translation = "";
			// Example: "house , home,, " becomes "house|home".
			for (String meaning : translationEditText.getText().toString().split(",")) {
				if (meaning.trim().length() > 0) {
					translation += (translation.length() > 0 ? "|" : "") + meaning.trim();
				}
			}

			// Both parts must be non-empty after trimming; a text of only commas counts as empty.
			if (englishText.length() > 0 && translation.length() > 0) {
				((DictionaryActivity) getActivity()).getDatabaseAccessor().addWord(englishText, translation);
				getSharedPreferences().edit().putBoolean(Constants.KEY_IS_WORD_ADDED, true).commit();
				Utils.hideKeyboard(getActivity());
				Utils.showAlertMessage(getActivity(), null, getString(R.string.saved));
				// finish runs after the alert has been requested.
				finish();
			} else {
				Utils.showAlertMessage(getActivity(), null, getString(R.string.messge_empty_string));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
