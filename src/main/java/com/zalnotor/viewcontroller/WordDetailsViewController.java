/*
 * Search screen controller. Typing fills a suggestion list from both sides through getSuggestions;
 * a search, started by the search key, the button, a suggestion, a meaning link or a broadcast,
 * goes through searchWord or search. search tries the English side first when the text matches
 * P_ENG, falls back to the other side, records history through the popup lookups, then reads the
 * full entry into currentDetails and isCurrentEnglish. showDetails and showButtons render from
 * that shared state; the speak and study plan buttons act on it, and onResume and broadcasts
 * redraw the buttons.
 */
package com.zalnotor.viewcontroller;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnotor.db.DatabaseAccessor;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.eltefen.es.DictionaryActivity;
import com.eltefen.es.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * Search screen, root of tab 0: looks a word up on the English side first and then on the other
 * side, the way CopyScannerService does, and shows it with its meanings and details.
 */
public class WordDetailsViewController extends AbstractViewController {

	// Text made of English letters, spaces, apostrophes and hyphens, starting with a letter
	public static final Pattern P_ENG = Pattern.compile("^[a-zA-Z][a-zA-Z '\\-]*$");

	private DictionaryActivity dictionaryActivity;

	private View v;
	private EditText searchField;
	private ListView suggestionList;
	private TextView messageView;
	private View resultContainer;
	private TextView wordView;
	private TextView meaningView;
	private TextView definitionView;
	private TextView exampleView;
	private TextView antonymsView;
	private Button buttonSpeak;
	private Button buttonStudyPlan;

	/**
	 * Backing list of suggestionAdapter; it is cleared and refilled in place, so the adapter must
	 * be told through notifyDataSetChanged.
	 */
	private final List<String> suggestions = new ArrayList<String>();
	private ArrayAdapter<String> suggestionAdapter;

	// Entry shown now: {serial, word, raw translation, definition, example, antonyms}
	private String[] currentDetails;
	/**
	 * Side of currentDetails; it picks fonts, typeface, gravity and which text-to-speech check
	 * applies.
	 */
	private boolean isCurrentEnglish;

	public WordDetailsViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.word_details);
		try {
			dictionaryActivity = (DictionaryActivity) getActivity();
			v = getView();

			searchField = (EditText) v.findViewById(R.id.search_field);
			suggestionList = (ListView) v.findViewById(R.id.suggestion_list);
			messageView = (TextView) v.findViewById(R.id.message_view);
			resultContainer = v.findViewById(R.id.container_result);
			wordView = (TextView) v.findViewById(R.id.word_view);
			meaningView = (TextView) v.findViewById(R.id.meaning_view);
			definitionView = (TextView) v.findViewById(R.id.definition_view);
			exampleView = (TextView) v.findViewById(R.id.example_view);
			antonymsView = (TextView) v.findViewById(R.id.antonyms_view);
			buttonSpeak = (Button) v.findViewById(R.id.button_speak);
			buttonStudyPlan = (Button) v.findViewById(R.id.button_study_plan);

			int mainTextColor = dictionaryActivity.getMainTextColor();
			int secondaryTextColor = dictionaryActivity.getSecondaryTextColor();
			messageView.setTextColor(mainTextColor);
			wordView.setTextColor(mainTextColor);
			meaningView.setTextColor(mainTextColor);
			definitionView.setTextColor(secondaryTextColor);
			exampleView.setTextColor(secondaryTextColor);
			antonymsView.setTextColor(secondaryTextColor);

			// Colour and size are read from the activity on every row bind, so changed settings
			// apply at the next redraw.
			suggestionAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, suggestions) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					TextView textView = (TextView) super.getView(position, convertView, parent);
					textView.setTextColor(dictionaryActivity.getMainTextColor());
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getEnglishFontSize());
					return textView;
				}
			};
			suggestionList.setAdapter(suggestionAdapter);
			suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// searchWord puts the chosen word in the field before searching.
					searchWord(suggestions.get(position));
				}
			});

			searchField.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Runs on every edit, including the setText in searchWord.
					showSuggestions(s.toString().trim());
				}
			});
			searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
					// Other editor actions return false and keep their default handling.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						search();
						return true;
					}
					return false;
				}
			});

			v.findViewById(R.id.button_search).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					search();
				}
			});

			buttonSpeak.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// Speaks the entry word on its side; if currentDetails is null the
						// exception is caught and printed.
						dictionaryActivity.speak(currentDetails[1], isCurrentEnglish);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			buttonStudyPlan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// As in the quiz, the label tells whether the word is in the study plan.
						if (buttonStudyPlan.getText().toString().equals(getString(R.string.add_to_study_plan))) {
							buttonStudyPlan.setText(getString(R.string.remove_from_study_plan));
							dictionaryActivity.getDatabaseAccessor().addToStudyPlan(currentDetails[0], currentDetails[1], System.currentTimeMillis());
						} else {
							buttonStudyPlan.setText(getString(R.string.add_to_study_plan));
							dictionaryActivity.getDatabaseAccessor().removeFromStudyPlan(currentDetails[0]);
						}
						// Other tabs learn of the change through this broadcast key; the message
						// is null.
						getTabRootManager().sendBroadcastMessage(Constants.KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void broadcastMessageReceived(String key, String message) {
		// List rows send their word here before switching to this tab.
		if ("BROADCAST_SEARCH_KEY".equals(key) && message != null) {
			searchWord(message);
		} else if ("BROADCAST_TTS_READY".equals(key) && currentDetails != null) {
			// When text-to-speech becomes ready, the speak button's visibility is decided again.
			showButtons();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Another tab may have added the word to the study plan or removed it.
		if (currentDetails != null) {
			showButtons();
		}
	}

	private void showSuggestions(String prefix) {
		try {
			// Cleared first, so an empty prefix or disabled auto search leaves the list empty and
			// hidden.
			suggestions.clear();
			if (prefix.length() > 0 && dictionaryActivity.isAutoSearch()) {
				int limit = dictionaryActivity.getNumberOfWordsInSuggestion();
				boolean includeAddedWords = dictionaryActivity.isShowAddedWordInWordSuggestion();
				// The pattern is anchored, so find() tests the whole prefix; "café" fails and goes
				// only to the other side.
				boolean isEnglish = P_ENG.matcher(prefix).find();
				if (isEnglish) {
					suggestions.addAll(dictionaryActivity.getDatabaseAccessor().getSuggestions(prefix, true, limit, includeAddedWords));
				}
				// Words of the other side follow, as the lookup falls back to that side too.
				if (suggestions.size() < limit && (!isEnglish || dictionaryActivity.isCharsetSimilarToEnglish())) {
					// Example: limit 10 and four English matches leave room for six words of the
					// other side. A non-English prefix gets the full limit there.
					suggestions.addAll(dictionaryActivity.getDatabaseAccessor().getSuggestions(prefix, false, limit - suggestions.size(), includeAddedWords));
				}
			}
			suggestionAdapter.notifyDataSetChanged();
			suggestionList.setVisibility(suggestions.size() > 0 ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void searchWord(String word) {
		// setText fires the watcher, which opens suggestions; search() then clears and hides them,
		// so this order matters.
		searchField.setText(word);
		// Moves the cursor to the end so typing continues after the word.
		searchField.setSelection(searchField.getText().length());
		search();
	}

	private void search() {
		try {
			// Surrounding spaces never reach the lookup.
			String word = searchField.getText().toString().trim();
			if (word.length() == 0) {
				Utils.showAlertMessage(getActivity(), null, getString(R.string.messge_empty_string));
				return;
			}
			suggestions.clear();
			suggestionAdapter.notifyDataSetChanged();
			suggestionList.setVisibility(View.GONE);
			Utils.hideKeyboard(getActivity());

			DatabaseAccessor databaseAccessor = dictionaryActivity.getDatabaseAccessor();
			int maxHistoryEntry = dictionaryActivity.getMaximimNumberOfHistoryEntries();
			boolean isEnglish = P_ENG.matcher(word).find();
			JSONArray jDetails = null;
			// Only the popup lookups record history, so a found word is added to its side's
			// history here.
			if (isEnglish) {
				jDetails = databaseAccessor.getDataFromWordForPopup(word, maxHistoryEntry);
			}
			// Latin-script languages match P_ENG too, so their words are tried when English has none.
			if (jDetails == null && (!isEnglish || dictionaryActivity.isCharsetSimilarToEnglish())) {
				// Switched so the detail lookup and the rendering below use the other side.
				isEnglish = false;
				jDetails = databaseAccessor.getDataFromOtherWordForPopup(word, maxHistoryEntry);
			}
			// Set on every search, found or not.
			dictionaryActivity.setHistoryChanged(true);

			// jDetails serves only as the found test; getWordDetails repeats the same findEntry
			// query on the same side, so it returns the same entry with all six columns.
			currentDetails = jDetails == null ? null : databaseAccessor.getWordDetails(word, isEnglish);
			isCurrentEnglish = isEnglish;
			if (currentDetails == null) {
				resultContainer.setVisibility(View.GONE);
				messageView.setText(String.format(getString(R.string.message_word_not_found), word));
				messageView.setVisibility(View.VISIBLE);
				// Tells the activity whether a result is on screen.
				dictionaryActivity.setResultShown(false);
			} else {
				showDetails();
				messageView.setVisibility(View.GONE);
				resultContainer.setVisibility(View.VISIBLE);
				dictionaryActivity.setResultShown(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showDetails() {
		float englishFontSize = dictionaryActivity.getEnglishFontSize();
		float otherFontSize = dictionaryActivity.getOtherFontSize();

		Typeface toTypeface = dictionaryActivity.getToTypeface();

		wordView.setText(currentDetails[1]);
		wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isCurrentEnglish ? englishFontSize : otherFontSize);
		// A null typeface with BOLD gives the default font in bold for English words.
		wordView.setTypeface(isCurrentEnglish ? null : toTypeface, Typeface.BOLD);

		// The meanings of an English word are in the other language, and the reverse.
		String meaning = dictionaryActivity.getFormattedString(currentDetails[2]);
		meaningView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isCurrentEnglish ? otherFontSize : englishFontSize);
		meaningView.setTypeface(isCurrentEnglish ? toTypeface : null);
		// English meanings are left-aligned; other-language meanings use the activity's gravity.
		meaningView.setGravity(isCurrentEnglish ? dictionaryActivity.getGravity() : Gravity.LEFT);
		if (dictionaryActivity.isEnableLinks()) {
			meaningView.setText(getLinkedText(meaning));
			// LinkMovementMethod is needed for the ClickableSpans to receive taps; it is cleared
			// when links are off.
			meaningView.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			meaningView.setText(meaning);
			meaningView.setMovementMethod(null);
		}

		// Example: an entry loaded without a definition holds "", so its definition view stays
		// hidden even when definitions are enabled.
		showDetail(definitionView, R.string.label_definition, currentDetails[3], dictionaryActivity.isShowDef(), englishFontSize);
		showDetail(exampleView, R.string.label_example, currentDetails[4], dictionaryActivity.isShowExample(), englishFontSize);
		showDetail(antonymsView, R.string.label_antonyms, currentDetails[5], dictionaryActivity.isShowAntonyms(), englishFontSize);

		showButtons();
	}

	private void showButtons() {
		// English words use the from-language check, other words the to-language check.
		buttonSpeak.setVisibility((isCurrentEnglish ? dictionaryActivity.isFromLanguageTTSAvailable() : dictionaryActivity.isToLanguageTTSAvailable()) ? View.VISIBLE : View.GONE);
		// The label is read from the database on each call rather than kept, so it reflects the
		// current study plan.
		buttonStudyPlan.setText(getString(dictionaryActivity.getDatabaseAccessor().isInStudyPlan(currentDetails[0]) ? R.string.remove_from_study_plan : R.string.add_to_study_plan));
	}

	private void showDetail(TextView textView, int labelResId, String text, boolean isShown, float fontSize) {
		if (isShown && text != null && text.length() > 0) {
			// The label string is a format that takes the text.
			textView.setText(String.format(getString(labelResId), text));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	/**
	 * Every word that getModifiedLinkedString underlines becomes a link that looks the word up.
	 */
	private CharSequence getLinkedText(String text) {
		SpannableString linkedText = new SpannableString(Utils.fromHtml(Utils.getModifiedLinkedString(text)));
		// getSpans returns an array, so removing spans inside the loop does not disturb the
		// iteration.
		UnderlineSpan[] underlineSpans = linkedText.getSpans(0, linkedText.length(), UnderlineSpan.class);
		for (UnderlineSpan underlineSpan : underlineSpans) {
			int start = linkedText.getSpanStart(underlineSpan);
			int end = linkedText.getSpanEnd(underlineSpan);
			final String linkedWord = linkedText.subSequence(start, end).toString();
			// The underline is replaced by a ClickableSpan over the same range; a click searches
			// that text, which redraws the meanings.
			linkedText.removeSpan(underlineSpan);
			linkedText.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					searchWord(linkedWord);
				}
			}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return linkedText;
	}
}
