/*
 * Shows saved study-plan words with their formatted translation and save time, and lets the user
 * tick rows, share the ticked ones as plain text, or delete them after a confirmation. Rows live
 * in studyPlanData as six-slot string arrays that are built off the UI thread from a database
 * query. The adapter, the select-all box and each row checkbox all read and write slot 5 of those
 * same arrays. A study-plan update broadcast only sets a flag, and the list reloads on the next
 * onResume. Two view animators switch between a loading child and the content, and between the
 * empty-list message and the list.
 */
package com.zalnotor.viewcontroller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.zalnotor.utils.Constants;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.eltefen.es.DictionaryActivity;
import com.eltefen.es.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StudyPlanOtherViewController extends AbstractViewController {
	/**
	 * Replaced in the constructor by the activity's gravity and applied to each translation view
	 * when it is first inflated.
	 */
	private int gravity = Gravity.LEFT;
	private View view;
	private ListView listView;
	private CheckBox checkBoxAll;
	private ViewAnimator mainViewAnimator;
	private ViewAnimator listAndMessageViewAnimator;
	/**
	 * Formats the stored epoch-millisecond time in the default time zone; for example 0 becomes
	 * 1970-01-01 00:00 when that zone is UTC.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm", Locale.ENGLISH);
	/**
	 * The adapter reads this list directly, so it must change only together with a
	 * notifyDataSetChanged call.
	 */
	private final List<String[]> studyPlanData = new ArrayList<String[]>();
	private StudyPlanListAdapter studyPlanListAdapter;
	private Typeface toTypeface;
	/**
	 * Set by the update broadcast and consumed in onResume, so a reload happens at most once per
	 * resume no matter how many broadcasts arrived.
	 */
	private boolean isStudyPlanChanged;
	/**
	 * Passed unchanged to the study-plan query on each load.
	 */
	private String ordering;
	private DictionaryActivity dictionaryActivity;

	public StudyPlanOtherViewController(AbstractTabRootManager tabRootManager,
			String ordering) {
		// The layout resource is handed to the superclass, and getView below returns the inflated
		// tree that every lookup in this constructor uses.
		super(tabRootManager, R.layout.study_plan_or_history);
		// Any failure during setup is only printed, which can leave the controller partly wired.
		try {
			this.ordering = ordering;
			dictionaryActivity = (DictionaryActivity)this.getActivity();
			
			studyPlanListAdapter = new StudyPlanListAdapter(getActivity());
			isStudyPlanChanged = false;

			view = getView();
			listView = (ListView) view.findViewById(R.id.list_view);
			mainViewAnimator = (ViewAnimator) view
					.findViewById(R.id.main_view_flipper);
			listAndMessageViewAnimator = (ViewAnimator) view
					.findViewById(R.id.list_and_message_view_flipper);
			TextView messageView = (TextView) view
					.findViewById(R.id.message_view);
			messageView.setText(getString(R.string.message_no_data_in_studyplan));

			checkBoxAll = (CheckBox) view.findViewById(R.id.check_box_all);

			view.findViewById(R.id.button_share).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							shareWordsFromStudyPlan();
						}
					});

			view.findViewById(R.id.button_delete).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteSelectedWordsFromStudyPlan();
						}
					});

			// Writes slot 5 of every row and then notifies, so visible row checkboxes rebind to
			// the new value; on an empty list only the notify runs.
			checkBoxAll
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean isChecked) {
							try {
								if (isChecked) {
									int len = studyPlanData.size();
									for (int i = 0; i < len; i++) {
										studyPlanData.get(i)[5] = "1";
									}
								} else {
									int len = studyPlanData.size();
									for (int i = 0; i < len; i++) {
										studyPlanData.get(i)[5] = "0";
									}
								}
								studyPlanListAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

			// Typeface and gravity are read before the adapter is set and the first load starts,
			// because rows copy them only when inflated.
			toTypeface = ((DictionaryActivity) getActivity())
					.getToTypeface();
			gravity = ((DictionaryActivity) getActivity()).getGravity();
			listView.setAdapter(studyPlanListAdapter);
			// This is the only load that runs unconditionally; later loads come only through the
			// flag checked in onResume.
			loadStudyPlanAndDisplay();
			
			((TextView)view.findViewById(R.id.message_view)).setTextColor(dictionaryActivity.getMainTextColor());
			// The theme style chooses the message background; styles 7 and 8 share one drawable,
			// and any unlisted style falls back to the same drawable as style 0.
			if (dictionaryActivity.getThemeStyle() == 0) {
				view.findViewById(R.id.container_message_view).setBackgroundResource(R.drawable.background_ceruleon);
			} else if (dictionaryActivity.getThemeStyle() == 4) {
				view.findViewById(R.id.container_message_view).setBackgroundResource(R.drawable.background_flatly1);
			} else if (dictionaryActivity.getThemeStyle() == 7) {
				view.findViewById(R.id.container_message_view).setBackgroundResource(R.drawable.background_flatly2);
			} else if (dictionaryActivity.getThemeStyle() == 1) {
				view.findViewById(R.id.container_message_view).setBackgroundResource(R.drawable.background_super_hero);
			} else if (dictionaryActivity.getThemeStyle() == 8) {
				view.findViewById(R.id.container_message_view).setBackgroundResource(R.drawable.background_flatly2);
			} else {
				view.findViewById(R.id.container_message_view).setBackgroundResource(R.drawable.background_ceruleon);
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

			// The flag is cleared before the reload starts, so a broadcast that arrives during the
			// load sets it again for the next resume.
			if (isStudyPlanChanged) {
				isStudyPlanChanged = false;
				loadStudyPlanAndDisplay();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Child 0 of the main animator is shown while the query runs, and child 1 is shown once the
	 * result is placed.
	 */
	private void loadStudyPlanAndDisplay() {
		(new AsyncTask<String, String, List<String[]>>() {
			protected void onPreExecute() {
				try {
					mainViewAnimator.setDisplayedChild(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected List<String[]> doInBackground(String... arg) {
				return loadStudyPlanFromDatabase();
			}

			protected void onPostExecute(List<String[]> rows) {
				try {
					// The rows are swapped in on the UI thread, just before the adapter is told.
					// Null means the query threw, and the previous rows stay.
					if (rows != null) {
						studyPlanData.clear();
						studyPlanData.addAll(rows);
					}
					studyPlanListAdapter.notifyDataSetChanged();
					// With five rows the list child 1 is shown; with none the message child 0 is
					// shown.
					if (studyPlanData.size() > 0) {
						listAndMessageViewAnimator.setDisplayedChild(1);
					} else {
						listAndMessageViewAnimator.setDisplayedChild(0);
					}
					mainViewAnimator.setDisplayedChild(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).execute();
	}

	@Override
	public void broadcastMessageReceived(String key, String message) {
		// Any other key is ignored, and the message text itself is never used.
		if (Constants.KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME.equals(key)) {
			isStudyPlanChanged = true;
		}
	}

	public class StudyPlanListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public StudyPlanListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return studyPlanData.size();
		}

		/**
		 * A position at or beyond the size yields null rather than an exception.
		 */
		public Object getItem(int position) {
			Object ret = null;
			if (studyPlanData != null && studyPlanData.size() > position) {
				ret = studyPlanData.get(position);
			}
			return ret;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder;
				// Font sizes, typeface, gravity and spacing are set only on fresh views, and a
				// recycled view keeps them, which is why handleFontSizeChanged sets the adapter
				// again.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.study_plan_or_history_other_list_content,
							null);
					holder = new ViewHolder();
					holder.englishTextView = (TextView) convertView
							.findViewById(R.id.english_word);
					holder.transTextView = (TextView) convertView
							.findViewById(R.id.trans_word);
					holder.checkbox = (CheckBox) convertView
							.findViewById(R.id.check_box);
					holder.englishTextView.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							((DictionaryActivity) getActivity())
									.getEnglishFontSize());
					holder.transTextView.setTypeface(toTypeface);
					holder.transTextView.setGravity(gravity);
					holder.transTextView.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							((DictionaryActivity) getActivity())
									.getOtherFontSize());

					// Adds extra line spacing of 0.4 times the text size when the package name
					// ends with ".bn"; for example, 40px text gets 16px extra between lines.
					if (StudyPlanOtherViewController.this.getActivity().getPackageName().endsWith(".bn")) {
						holder.transTextView.setLineSpacing(holder.transTextView.getPaint().getTextSize() * 0.4f, 1.0f);
					}

					holder.timeTextView = (TextView) convertView
							.findViewById(R.id.time_view);
					// The time text is 0.7 of the English size, so a 30px English size gives 21px.
					holder.timeTextView.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							((DictionaryActivity) getActivity())
									.getEnglishFontSize() * 0.7f);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				final String[] studyPlan = studyPlanData.get(position);
				holder.englishTextView.setText(studyPlan[1]);
				holder.transTextView.setText(studyPlan[2]);
				holder.timeTextView.setText(studyPlan[4]);
				// The old listener is removed before setChecked, so rebinding a recycled view does
				// not write this row's state into the array of the row it showed before.
				holder.checkbox.setOnCheckedChangeListener(null);
				holder.checkbox.setChecked("1".equals(studyPlan[5]));
				// The new listener captures this position's array, so a tick goes straight into
				// studyPlanData and survives scrolling.
				holder.checkbox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton arg0,
									boolean isChecked) {
								if (isChecked) {
									studyPlan[5] = "1";
								} else {
									studyPlan[5] = "0";
								}
							}
						});
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Broadcasts column 3 of the tapped row as the search key, then the
						// activity switches to tab 0.
						getTabRootManager().sendBroadcastMessage("BROADCAST_SEARCH_KEY",
								studyPlan[3]);
						((DictionaryActivity)getActivity()).setCurrentTab(0);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			TextView englishTextView;
			TextView transTextView;
			TextView timeTextView;
			CheckBox checkbox;
		}
	}

	/**
	 * Returns null only if the query throws; if a later row fails, for example on a non-numeric
	 * time, the rows built so far are returned.
	 */
	private List<String[]> loadStudyPlanFromDatabase() {
		List<String[]> rows = null;
		try {
			// Each query row is read as id, word, translation and time in milliseconds.
			List<String[]> sPlans = dictionaryActivity.getDatabaseAccessor()
					.getStudyPlanOtherWidthWord(ordering);

			rows = new ArrayList<String[]>();
			for (int i = 0; i < sPlans.size(); i++) {
				String[] sPlan = sPlans.get(i);
				// row: id, word, formatted translation, raw translation, time, selected flag
				String[] row = new String[6];
				row[0] = sPlan[0];
				row[1] = sPlan[1];
				row[3] = sPlan[2];
				row[4] = DATE_FORMAT.format(new Date(Long.parseLong(sPlan[3])));
				// Every loaded row starts unticked, so a reload clears all selections.
				row[5] = "0";
				// row[3] must be filled before this call because the formatted text is derived
				// from it.
				row[2] = ((DictionaryActivity) getActivity()).getFormattedString(row[3]);
				rows.add(row);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rows;
	}

	private void shareWordsFromStudyPlan() {
		try {
			List<String> selectedItems = new ArrayList<String>();
			String message = "";
			// The loop walks from last to first, so ticked rows A then B give the message
			// "B:…\nA:…\n"; the id list is used only to check that something was ticked.
			for (int i = studyPlanData.size() - 1; i >= 0; i--) {
				if ("1".equals(studyPlanData.get(i)[5])) {
					String serial = studyPlanData.get(i)[0];
					selectedItems.add(serial);
					message += studyPlanData.get(i)[1] + ":"
							+ studyPlanData.get(i)[3] + "\n";
				}
			}

			// With nothing ticked, an alert is shown instead of the share chooser.
			if (selectedItems.size() > 0) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
				getActivity().startActivity(
						Intent.createChooser(sharingIntent, "Share"));
			} else {
				Utils.showAlertMessage(getActivity(), getString(R.string.important_information),
						getString(R.string.no_words_selected));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deleteSelectedWordsFromStudyPlan() {
		try {
			// Deletion starts only from the Yes button; the No handler does nothing and leaves the
			// ticks in place.
			Utils.showAlertMessage(getActivity(), getString(R.string.important_information),
					getString(R.string.message_delete_selected_words_confirm_studyplan),
					getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							deleteSelectedWordsFromStudyPlanConfirmed();
						}
					}, getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deleteSelectedWordsFromStudyPlanConfirmed() {
		(new AsyncTask<String, String, String>() {
			// Holds the same array objects as studyPlanData, because the removal later matches
			// them by identity.
			private final List<String[]> selectedRows = new ArrayList<String[]>();

			protected void onPreExecute() {
				try {
					mainViewAnimator.setDisplayedChild(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected String doInBackground(String... arg0) {
				try {
					List<String> selectedItems = new ArrayList<String>();
					for (int i = studyPlanData.size() - 1; i >= 0; i--) {
						if ("1".equals(studyPlanData.get(i)[5])) {
							String serial = studyPlanData.get(i)[0];
							selectedItems.add(serial);
							// Rows leave the in-memory list on the UI thread, in onPostExecute. The
							// database call gets only the collected ids from column 0.
							selectedRows.add(studyPlanData.get(i));
						}
					}
					// With nothing ticked the database is not called, and onPostExecute still
					// runs, removes nothing and shows the content again.
					if (selectedItems.size() > 0) {
						dictionaryActivity.getDatabaseAccessor()
								.removeFromStudyPlanOther(selectedItems);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(String unused) {
				try {
					// String arrays compare by reference, so only the collected rows are removed,
					// even when another row holds equal text.
					studyPlanData.removeAll(selectedRows);
					studyPlanListAdapter.notifyDataSetChanged();
					if (studyPlanData.size() > 0) {
						listAndMessageViewAnimator.setDisplayedChild(1);
					} else {
						listAndMessageViewAnimator.setDisplayedChild(0);
					}
					mainViewAnimator.setDisplayedChild(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).execute();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		try {
			// Only the two font-factor keys trigger a rebuild; any other preference change is
			// ignored.
			if (Constants.KEY_FONT_FACTOR_ENGLISH.equals(key)
					|| Constants.KEY_FONT_FACTOR_OTHER.equals(key)) {
				handleFontSizeChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleFontSizeChanged() {
		try {
			if (studyPlanListAdapter != null) {
				// Setting the adapter again drops the recycled rows, so every row is inflated
				// anew with the new font sizes.
				listView.setAdapter(studyPlanListAdapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
