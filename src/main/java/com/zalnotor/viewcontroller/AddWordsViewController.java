/*
 * Screen where the user types an English word and taps OK to go on to a details screen for it,
 * while Clear empties the field. The constructor inflates the layout, shows or hides a note about
 * writing support depending on the hosting activity, and wires both buttons. The OK button routes
 * through next(), which checks the text before pushing the next controller.
 */
package com.zalnotor.viewcontroller;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.eltefen.es.DictionaryActivity;
import com.eltefen.es.R;

public class AddWordsViewController extends AbstractViewController {

	private View v;
	private ViewAnimator mainViewAnimator;
	private TextView messageView;
	private EditText englishEditText;

	public AddWordsViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.add_words);

		try {
			v = getView();
			mainViewAnimator = (ViewAnimator) v.findViewById(R.id.main_view_flipper);

			messageView = (TextView) v.findViewById(R.id.message_view);

			englishEditText = (EditText) v.findViewById(R.id.english_word_field);
			// The cast assumes the hosting activity is a DictionaryActivity. Otherwise the
			// ClassCastException is caught at the end of the constructor and the button listeners
			// are never set.
			if (((DictionaryActivity) getActivity()).isCharsetSimilarToEnglish()) {
				messageView.setVisibility(View.GONE);
			} else {
				String message = String.format(getString(R.string.writing_supported), getString(R.string.language_name));
				messageView.setText(message);
			}

			v.findViewById(R.id.button_clear).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View arg0) {
					try {
						englishEditText.setText("");
					} catch (final Exception e) {
						e.printStackTrace();
					}

				}
			});

			v.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View arg0) {
					try {
						next();
					} catch (final Exception e) {
						e.printStackTrace();
					}

				}
			});
		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			Utils.hideKeyboard(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only a zero-length check is made: "  " passes and is handed on unchanged, while "" shows the
	 * empty-string alert and stays on this screen.
	 */
	private void next() {
		try {
			String englishText = englishEditText.getText().toString();

			if (englishText.length() > 0) {
				pushViewController(new AddWordsDetailsViewController(getTabRootManager(), englishText));
			} else {
				Utils.showAlertMessage(getActivity(), null, getString(R.string.messge_empty_string));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
