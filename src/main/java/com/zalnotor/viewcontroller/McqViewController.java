/*
 * Runs one multiple-choice vocabulary test inside a tab. It loads a batch of question ids from the
 * database, shows one question with four shuffled answers at a time, scores each pick, and at the
 * end offers to save a percentage score under a user name. The constructor wires up the views,
 * pronunciation, fonts and theme, then calls loadMcqData, whose background task fetches the ids
 * and the first question. A checked box goes through onCheckedChanged to optionPressed, which
 * colours the answers, updates the counts and preloads the next question; the next button then
 * calls showNext, which shows that question or the score screen. The isEnabled flag, currentIndex
 * and mcqData are shared across these steps, and the view animator switches between loading (0),
 * question (1) and score-saving (2) children.
 */
package com.zalnotor.viewcontroller;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.zalnotor.db.McqData;
import com.zalnotor.tts.TTSUtils;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.eltefen.es.DictionaryActivity;
import com.eltefen.es.R;

import java.util.ArrayList;
import java.util.List;

public class McqViewController extends AbstractViewController implements
		OnClickListener, OnCheckedChangeListener {

	/**
	 * Bundle keys read in the constructor: the direction flag (defaults to true), the word type
	 * passed to the database queries, and the test type id stored with a saved score.
	 */
	public static final String KEY_IS_EN_TO_OTHER = "KEY_IS_EN_TO_OTHER";
	public static final String KEY_WORDS_TYPE = "KEY_WORDS_TYPE";
	public static final String KEY_TEST_TYPE_ID = "KEY_TEST_TYPE_ID";

	/**
	 * Word-type codes; showNoSufficientData picks its message from the study-plan pair and the
	 * history pair.
	 */
	public static final int TYPE_ALL_WORDS = 1;
	public static final int TYPE_STUDYPLAN_EN_WORDS = 2;
	public static final int TYPE_HISTORY_EN_WORDS = 3;
	public static final int TYPE_STUDYPLAN_OTHER_WORDS = 4;
	public static final int TYPE_HISTORY_OTHER_WORDS = 5;
	/**
	 * Two zero-padded counts separated by three spaces, so the correct count fills characters 0–1
	 * and the wrong count 5–6, matching the span offsets in showScore.
	 */
	private static final String SCORE_FORMAT = "%02d   %02d";

	/**
	 * Gate for answer input: false while a question is loading or being scored, and set true only
	 * after showData has filled the options.
	 */
	private boolean isEnabled = true;

	/**
	 * True when the question is the English word and the options are in the other language.
	 */
	private boolean isEnToOther;
	private int wordType;

	private DictionaryActivity dictionaryActivity;
	private ViewAnimator mainViewAnimator;
	/**
	 * Question ids fetched once per test; currentIndex walks through them.
	 */
	private List<String[]> mcqIds;
	private View v;
	private EditText usernameField;
	private TextView scoreSavingOptionView;
	private TextView scoreView;
	private TextView topTextView;
	private Button buttonPronunce;
	private Button showNextButton;
	private Button addToStudyPlanButton;

	private CheckBox mcq1;
	private CheckBox mcq2;
	private CheckBox mcq3;
	private CheckBox mcq4;

	/**
	 * Index of the question whose data is held in mcqData. optionPressed advances it before
	 * preloading, so after the last answer it equals mcqIds.size().
	 */
	private int currentIndex;
	private String currentSerial;
	private String currentWord;

	private int successCount = 0;
	private int errorCount = 0;
	/**
	 * Position, from 0 to 3, of the correct answer among the four options for the current
	 * question.
	 */
	private int correctIndex = 0;
	private List<String> answers = new ArrayList<String>();
	private McqData mcqData;
	private int testTypeID;
	private Typeface toTypeface;
	private int gravity;
	private float englishFontSize;
	private float otherFontSize;

	/**
	 * Reads the bundle arguments and views, locks portrait and hides the tab widget for the test,
	 * then starts loading data. Any exception is printed and leaves the controller partly set up.
	 */
	public McqViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, R.layout.mcq_mode);
		try {
			dictionaryActivity = (DictionaryActivity) getActivity();
			v = getView();

			dictionaryActivity
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			dictionaryActivity.hideTabWidget();
			mainViewAnimator = (ViewAnimator) v
					.findViewById(R.id.main_view_flipper);

			isEnToOther = args.getBoolean(KEY_IS_EN_TO_OTHER, true);
			wordType = args.getInt(KEY_WORDS_TYPE);
			testTypeID = args.getInt(KEY_TEST_TYPE_ID);
			currentIndex = 0;
			usernameField = (EditText) v.findViewById(R.id.username_field);

			scoreSavingOptionView = (TextView) v
					.findViewById(R.id.score_showing_view);
			scoreView = (TextView) v.findViewById(R.id.score_view);
			topTextView = (TextView) v.findViewById(R.id.top_text_view);
			buttonPronunce = (Button) v.findViewById(R.id.button_pronunce);
			showNextButton = (Button) v.findViewById(R.id.button_next);
			addToStudyPlanButton = (Button) v
					.findViewById(R.id.button_add_to_studyplan);
			addToStudyPlanButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// The button label doubles as the state. If it reads the add text, the
						// word is added with the current time and the label flips to remove;
						// otherwise the word is removed and the label flips back.
						if (addToStudyPlanButton.getText().toString()
								.equals(getString(R.string.add_to_study_plan))) {
							// insert the word in study plan
							addToStudyPlanButton
									.setText(getString(R.string.remove_from_study_plan));

							dictionaryActivity
									.getDatabaseAccessor()
									.addToStudyPlan(currentSerial, currentWord,
											System.currentTimeMillis());

						} else {
							// remove from study plan
							addToStudyPlanButton
									.setText(getString(R.string.add_to_study_plan));
							dictionaryActivity.getDatabaseAccessor()
									.removeFromStudyPlan(currentSerial);
						}

						// Broadcasts after either change so study-plan views elsewhere can
						// refresh.
						getTabRootManager().sendBroadcastMessage(
								Constants.KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME,
								null);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			// Stays disabled until optionPressed has scored an answer.
			showNextButton.setEnabled(false);
			showNextButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showNext();
				}
			});
			// Pronunciation is offered only if local or online TTS exists for the language shown
			// at the top: English when isEnToOther, otherwise the activity's language code.
			if (isEnToOther) {
				if (dictionaryActivity.isFromLanguageTTSAvailable()
						|| TTSUtils.isGoogleTTSAvailabe("en")) {
					buttonPronunce.setVisibility(View.VISIBLE);
					buttonPronunce.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Prefers local TTS. Online playback needs the online setting and a
							// connection; failing both, it still falls back to local speak.
							if (dictionaryActivity.isFromLanguageTTSAvailable()) {
								dictionaryActivity.speak(topTextView.getText()
										.toString(), isEnToOther);
							} else if (dictionaryActivity.isOnlineTTSEnabled()
									&& Utils.isDeviceOnline(dictionaryActivity)) {
								TTSUtils.playBack("en", topTextView.getText()
										.toString(), dictionaryActivity,
										buttonPronunce);
							} else {
								dictionaryActivity.speak(topTextView.getText()
										.toString(), isEnToOther);
							}
						}
					});

				} else {
					buttonPronunce.setVisibility(View.GONE);
				}
			} else {
				if (dictionaryActivity.isToLanguageTTSAvailable()
						|| TTSUtils.isGoogleTTSAvailabe(dictionaryActivity
								.getLanguageCode())) {
					buttonPronunce.setVisibility(View.VISIBLE);

					buttonPronunce.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Local TTS comes first. Otherwise online playback is tried only when
							// online TTS exists for the language code: disconnected shows the
							// offline alert, and a disabled setting prompts the user to enable it.
							if (dictionaryActivity.isToLanguageTTSAvailable()) {
								dictionaryActivity.speak(topTextView.getText()
										.toString(), isEnToOther);
							} else {
								boolean isOnlineTTSAvailable = TTSUtils
										.isGoogleTTSAvailabe(dictionaryActivity
												.getLanguageCode());
								if (isOnlineTTSAvailable) {
									if (dictionaryActivity
											.isOnlineTTSEnabled()) {
										if (Utils
												.isDeviceOnline(dictionaryActivity)) {
											TTSUtils.playBack(
													dictionaryActivity
															.getLanguageCode(),
													topTextView.getText()
															.toString(),
													dictionaryActivity,
													buttonPronunce);
										} else {
											dictionaryActivity
													.showOfflineAlert();
										}
									} else {
										Utils.showAlertMessage(
												dictionaryActivity,
												getString(R.string.important_information),
												getString(R.string.enable_online_tts),
												getString(R.string.yes),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int id) {
														try {
															// Yes stores the online-TTS preference as true and
															// immediately plays the word, or shows the offline
															// alert if there is no connection.
															getSharedPreferences()
																	.edit()
																	.putBoolean(
																			Constants.KEY_ENABLE_ONLINE_TTS,
																			true)
																	.commit();
															if (Utils
																	.isDeviceOnline(dictionaryActivity)) {
																TTSUtils.playBack(
																		dictionaryActivity
																				.getLanguageCode(),
																		topTextView
																				.getText()
																				.toString(),
																		dictionaryActivity,
																		buttonPronunce);
															} else {
																dictionaryActivity
																		.showOfflineAlert();
															}
														} catch (Exception e) {

														}
													}
												},
												getString(R.string.no),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int id) {
														// No records the refusal by storing false in the
														// same preference.
														getSharedPreferences()
																.edit()
																.putBoolean(
																		Constants.KEY_ENABLE_ONLINE_TTS,
																		false)
																.commit();

													}
												});
									}
								}
							}

						}
					});
				} else {
					buttonPronunce.setVisibility(View.GONE);
				}
			}
			mcq1 = (CheckBox) v.findViewById(R.id.option_one);
			mcq2 = (CheckBox) v.findViewById(R.id.option_two);
			mcq3 = (CheckBox) v.findViewById(R.id.option_three);
			mcq4 = (CheckBox) v.findViewById(R.id.option_four);
			// All four boxes share this controller as listener; onCheckedChanged maps each box id
			// to an option index from 0 to 3.
			mcq1.setOnCheckedChangeListener(this);
			mcq2.setOnCheckedChangeListener(this);
			mcq3.setOnCheckedChangeListener(this);
			mcq4.setOnCheckedChangeListener(this);

			toTypeface = dictionaryActivity.getToTypeface();
			gravity = dictionaryActivity.getGravity();
			englishFontSize = dictionaryActivity.getEnglishFontSize();
			otherFontSize = dictionaryActivity.getOtherFontSize();

			// In this direction the options carry the translated text, so they get the target
			// typeface, the other-language size and gravity, while the English question gets the
			// English size. The else branch swaps these roles.
			if (isEnToOther) {
				mcq1.setTypeface(toTypeface);
				mcq2.setTypeface(toTypeface);
				mcq3.setTypeface(toTypeface);
				mcq4.setTypeface(toTypeface);

				topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						englishFontSize);

				mcq1.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFontSize);
				mcq2.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFontSize);
				mcq3.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFontSize);
				mcq4.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFontSize);

				mcq1.setGravity(Gravity.CENTER_VERTICAL | gravity);
				mcq2.setGravity(Gravity.CENTER_VERTICAL | gravity);
				mcq3.setGravity(Gravity.CENTER_VERTICAL | gravity);
				mcq4.setGravity(Gravity.CENTER_VERTICAL | gravity);

				// For package names ending in .bn, extra line spacing of 0.4 × text size is added;
				// for example, 40 px text gets 16 px more per line. The multiplier 1.0 leaves the
				// normal spacing as it is.
				if (dictionaryActivity.getPackageName().endsWith(".bn")) {
					float lineSpacingMultiplier = 1.0f;
					float lineGap = mcq1.getPaint().getTextSize() * 0.4f;
					mcq1.setLineSpacing(lineGap, lineSpacingMultiplier);
					mcq2.setLineSpacing(lineGap, lineSpacingMultiplier);
					mcq3.setLineSpacing(lineGap, lineSpacingMultiplier);
					mcq4.setLineSpacing(lineGap, lineSpacingMultiplier);
				}

			} else {
				topTextView.setTypeface(toTypeface);
				topTextView.setGravity(Gravity.CENTER_VERTICAL | gravity);

				topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						otherFontSize);

				mcq1.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishFontSize);
				mcq2.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishFontSize);
				mcq3.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishFontSize);
				mcq4.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishFontSize);

				if (dictionaryActivity.getPackageName().endsWith(".bn")) {
					float lineSpacingMultiplier = 1.0f;
					float lineGap = topTextView.getPaint().getTextSize() * 0.4f;
					topTextView.setLineSpacing(lineGap, lineSpacingMultiplier);
				}
			}

			// Blocks answer input until showData runs after loading.
			isEnabled = false;
			v.findViewById(R.id.button_save).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Saving needs a non-empty name; the name is also written to
							// preferences after the save.
							if (usernameField.getText().toString().length() > 0) {
								Utils.hideKeyboard(getActivity());
								saveScore();
							} else {
								Utils.showAlertMessage(getActivity(), null,
										getString(R.string.message_please_enter_your_name));
							}

						}
					});

			v.findViewById(R.id.button_cancel).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.hideKeyboard(getActivity());
							// Cancel leaves without saving the score.
							finish();
						}
					});

			// Runs after the checkboxes and labels are wired, because its post-step fills them.
			loadMcqData();

			topTextView.setTextColor(dictionaryActivity.getMainTextColor());

			// The theme style picks the background for both containers. Styles 7 and 8 share one
			// drawable, and 0 or any unlisted value uses the ceruleon one.
			if (dictionaryActivity.getThemeStyle() == 0) {
				v.findViewById(R.id.container_top).setBackgroundResource(
						R.drawable.background_ceruleon);
				v.findViewById(R.id.mcq_layout).setBackgroundResource(
						R.drawable.background_ceruleon);
			} else if (dictionaryActivity.getThemeStyle() == 4) {
				v.findViewById(R.id.container_top).setBackgroundResource(
						R.drawable.background_flatly1);
				v.findViewById(R.id.mcq_layout).setBackgroundResource(
						R.drawable.background_flatly1);
			} else if (dictionaryActivity.getThemeStyle() == 7) {
				v.findViewById(R.id.container_top).setBackgroundResource(
						R.drawable.background_flatly2);
				v.findViewById(R.id.mcq_layout).setBackgroundResource(
						R.drawable.background_flatly2);
			} else if (dictionaryActivity.getThemeStyle() == 1) {
				v.findViewById(R.id.container_top).setBackgroundResource(
						R.drawable.background_super_hero);
				v.findViewById(R.id.mcq_layout).setBackgroundResource(
						R.drawable.background_super_hero);
			} else if (dictionaryActivity.getThemeStyle() == 8) {
				v.findViewById(R.id.container_top).setBackgroundResource(
						R.drawable.background_flatly2);
				v.findViewById(R.id.mcq_layout).setBackgroundResource(
						R.drawable.background_flatly2);
			} else {
				v.findViewById(R.id.container_top).setBackgroundResource(
						R.drawable.background_ceruleon);
				v.findViewById(R.id.mcq_layout).setBackgroundResource(
						R.drawable.background_ceruleon);
			}

		} catch (Exception e) {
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
	 * Shows the loading child and fetches question ids for the configured count, plus the first
	 * question, off the UI thread. It then shows the question screen or the insufficient-data
	 * alert.
	 */
	private void loadMcqData() {
		new AsyncTask<String, String, String>() {

			private boolean hasSufficientData;

			@Override
			protected void onPreExecute() {
				try {
					mainViewAnimator.setDisplayedChild(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected String doInBackground(String... params) {
				try {
					// Resets the position so the first question is mcqIds index 0.
					currentIndex = 0;

					hasSufficientData = false;
					int numberOfQuestions = getSharedPreferences().getInt(
							Constants.KEY_NUMBER_OF_QUESTIONS_IN_TEST,
							Constants.DEFAULT_NUMBER_OF_QUESTIONS_IN_TEST);

					mcqIds = dictionaryActivity.getDatabaseAccessor()
							.getMcqData(wordType, numberOfQuestions);

					// A test starts only when the database returns at least the configured number
					// of ids; for example, asking for 10 and getting 7 leads to the alert.
					hasSufficientData = mcqIds.size() >= numberOfQuestions;

					if (hasSufficientData) {
						mcqData = dictionaryActivity
								.getDatabaseAccessor()
								.getMcqData(mcqIds.get(currentIndex),
										isEnToOther, wordType);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					if (hasSufficientData) {
						// hasSufficientData is written in the background and read here once that
						// work has completed.
						mainViewAnimator.setDisplayedChild(1);
						showScore();
						showData();
					} else {
						showNoSufficientData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * Resets the four boxes, places the correct answer at a random slot and fills the texts from
	 * mcqData, then reopens input.
	 */
	private void showData() {
		try {
			// Math.random() is in [0,1), so this gives 0, 1, 2 or 3.
			correctIndex = (int) (4 * Math.random());
			answers.clear();
			mcq1.setChecked(false);
			mcq2.setChecked(false);
			mcq3.setChecked(false);
			mcq4.setChecked(false);

			mcq1.setEnabled(true);
			mcq2.setEnabled(true);
			mcq3.setEnabled(true);
			mcq4.setEnabled(true);

			mcq1.setTextColor(dictionaryActivity.getMainTextColor());
			mcq2.setTextColor(dictionaryActivity.getMainTextColor());
			mcq3.setTextColor(dictionaryActivity.getMainTextColor());
			mcq4.setTextColor(dictionaryActivity.getMainTextColor());

			answers.add(mcqData.getWrongAnswer1());
			answers.add(mcqData.getWrongAnswer2());
			answers.add(mcqData.getWrongAnswer3());

			// Inserting shifts the later wrong answers right; for example, correctIndex 1 yields
			// [wrong1, answer, wrong2, wrong3].
			answers.add(correctIndex, mcqData.getAnswer());
			currentSerial = mcqData.getSerial();

			// In English-to-other mode the options go through getFormattedString and the question
			// is shown raw; in reverse mode the question is formatted and the options are shown
			// raw. The word kept for the study plan is the question in one direction and the
			// answer in the other.
			if (isEnToOther) {
				currentWord = mcqData.getQuestion();

				topTextView.setText(mcqData.getQuestion());
				mcq1.setText(dictionaryActivity.getFormattedString(answers
						.get(0)));
				mcq2.setText(dictionaryActivity.getFormattedString(answers
						.get(1)));
				mcq3.setText(dictionaryActivity.getFormattedString(answers
						.get(2)));
				mcq4.setText(dictionaryActivity.getFormattedString(answers
						.get(3)));

			} else {
				currentWord = mcqData.getAnswer();
				topTextView.setText(dictionaryActivity
						.getFormattedString(mcqData.getQuestion()));
				mcq1.setText(answers.get(0));
				mcq2.setText(answers.get(1));
				mcq3.setText(answers.get(2));
				mcq4.setText(answers.get(3));
			}
			// The label reflects whether the word is already in the study plan, which the toggle
			// listener relies on.
			addToStudyPlanButton
					.setText(mcqData.isInStudyPlan() ? getString(R.string.remove_from_study_plan)
							: getString(R.string.add_to_study_plan));
			// Set last, after all the reset work, so input reopens only once the question is fully
			// shown.
			isEnabled = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scores the chosen index on the UI thread, then advances and preloads the next question in
	 * the background. Finally it enables the next button, labelled next or ok.
	 */
	private void optionPressed(final int index) {
		try {
			new AsyncTask<String, String, String>() {

				@Override
				protected void onPreExecute() {
					try {
						// Blocks further picks until showData reopens input.
						isEnabled = false;
						// The correct option is always coloured; a wrong pick is also coloured
						// with the wrong colour.
						switch (correctIndex) {
						case 0:
							mcq1.setTextColor(dictionaryActivity
									.getCorrenctTextColor());
							break;
						case 1:
							mcq2.setTextColor(dictionaryActivity
									.getCorrenctTextColor());
							break;
						case 2:
							mcq3.setTextColor(dictionaryActivity
									.getCorrenctTextColor());
							break;
						case 3:
							mcq4.setTextColor(dictionaryActivity
									.getCorrenctTextColor());
							break;
						}

						if (correctIndex == index) {
							successCount++;
						} else {
							errorCount++;
							switch (index) {
							case 0:
								mcq1.setTextColor(dictionaryActivity
										.getWrongTextColor());
								break;
							case 1:
								mcq2.setTextColor(dictionaryActivity
										.getWrongTextColor());
								break;
							case 2:
								mcq3.setTextColor(dictionaryActivity
										.getWrongTextColor());
								break;
							case 3:
								mcq4.setTextColor(dictionaryActivity
										.getWrongTextColor());
								break;
							}
						}
						showScore();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected String doInBackground(String... params) {
					try {
						// Advances before loading. After the last question currentIndex equals
						// mcqIds.size(), which showNext and onPostExecute treat as the end of the
						// test.
						currentIndex++;
						if (currentIndex < mcqIds.size()) {
							mcqData = dictionaryActivity
									.getDatabaseAccessor().getMcqData(
											mcqIds.get(currentIndex),
											isEnToOther, wordType);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						if (currentIndex < mcqIds.size()) {
							showNextButton.setText(getString(R.string.next));
						} else {
							showNextButton.setText(getString(R.string.ok));
						}
						showNextButton.setEnabled(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Disables the button until the next answer is scored, then shows the preloaded question or,
	 * past the end, the score-saving screen.
	 */
	private void showNext() {
		try {
			showNextButton.setEnabled(false);
			if (currentIndex < mcqIds.size()) {
				showData();
			} else {
				showScoreSavingOption();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: 3 correct and 1 wrong give "03   01"; span 0–2 colours "03" green and span 5–7
	 * colours "01" red.
	 */
	private void showScore() {
		try {
			String scoreString = String.format(SCORE_FORMAT, successCount,
					errorCount);
			Spannable spannable = new SpannableString(scoreString);
			spannable.setSpan(new TextAppearanceSpan(getActivity(),
					R.style.text_view_span_green), 0, 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new TextAppearanceSpan(getActivity(),
					R.style.text_view_span_red), 5, 7,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			scoreView.setText(spannable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prefills the last saved name and shows the percentage using integer division; for example, 7
	 * correct of 10 gives 70, and 2 of 3 gives 66.
	 */
	private void showScoreSavingOption() {
		try {
			String name = getSharedPreferences().getString(
					Constants.KEY_USERNAME, "");
			usernameField.setText(name);
			String text = String
					.format(getString(R.string.message_your_score),
							Integer.toString(successCount * 100
									/ (successCount + errorCount)));
			scoreSavingOptionView.setText(text);
			mainViewAnimator.setDisplayedChild(2);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The study-plan and history types each get their own message; for any other word type the
	 * message stays empty. OK closes the test.
	 */
	public void showNoSufficientData() {
		String message = "";
		if (wordType == TYPE_STUDYPLAN_EN_WORDS
				|| wordType == TYPE_STUDYPLAN_OTHER_WORDS) {
			message = getString(R.string.message_please_add_more_words_in_studyplan);
		} else if (wordType == TYPE_HISTORY_EN_WORDS
				|| wordType == TYPE_HISTORY_OTHER_WORDS) {
			message = getString(R.string.message_no_sufficient_words_in_history);
		}

		Utils.showAlertMessage(dictionaryActivity,
				getString(R.string.important_information), message,
				getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
	}

	/**
	 * Shows the loading child and stores the same integer percentage as shown, together with the
	 * test type id and the current time. It then remembers the name and closes.
	 */
	private void saveScore() {
		new AsyncTask<String, String, String>() {

			private String userName;

			@Override
			protected void onPreExecute() {
				try {
					mainViewAnimator.setDisplayedChild(0);
					// The name is read here rather than in doInBackground because view access
					// belongs on the UI thread.
					userName = usernameField.getText().toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected String doInBackground(String... params) {
				try {
					dictionaryActivity.getDatabaseAccessor().saveScore(
							userName,
							successCount * 100
									/ (successCount + errorCount), testTypeID,
							System.currentTimeMillis());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					getSharedPreferences()
							.edit()
							.putString(Constants.KEY_USERNAME,
									userName).commit();
					finish();
					Utils.showAlertMessage(getActivity(), null,
							getString(R.string.saved));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * Undoes the constructor's portrait lock and tab hiding; the null check covers getActivity()
	 * returning null.
	 */
	@Override
	public void onDestroy() {
		try {
			DictionaryActivity da = ((DictionaryActivity) getActivity());
			if (da != null) {
				da.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				da.showTabWidget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		try {
			// Only a new check while input is open counts. Disabling all four boxes stops a second
			// pick for this question.
			if (isEnabled && isChecked) {
				mcq1.setEnabled(false);
				mcq2.setEnabled(false);
				mcq3.setEnabled(false);
				mcq4.setEnabled(false);

				switch (buttonView.getId()) {
				case R.id.option_one:
					optionPressed(0);
					break;
				case R.id.option_two:
					optionPressed(1);
					break;
				case R.id.option_three:
					optionPressed(2);
					break;
				case R.id.option_four:
					optionPressed(3);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same id-to-index mapping as onCheckedChanged, gated by isEnabled, but does not
	 * disable the boxes.
	 */
	@Override
	public void onClick(View v) {
		if (isEnabled) {
			switch (v.getId()) {
			case R.id.option_one:
				optionPressed(0);
				break;
			case R.id.option_two:
				optionPressed(1);
				break;
			case R.id.option_three:
				optionPressed(2);
				break;
			case R.id.option_four:
				optionPressed(3);
				break;
			}
		}
	}
}
