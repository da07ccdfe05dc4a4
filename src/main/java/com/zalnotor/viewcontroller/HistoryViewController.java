/*
 * Shows the stored word-lookup history as a checkable list with a timestamp per entry. The user
 * can share the checked entries as plain text, delete them after a confirmation dialog, or tap one
 * to broadcast its word and switch to tab 0. History rows are queried through the activity's
 * database accessor in a background task, converted into six-slot string arrays, and swapped into
 * historyData on the UI thread before the adapter is notified. historyData is the shared state:
 * the adapter renders it, while the select-all box, the row checkboxes, sharing and deletion all
 * read or write its selection slot. The list is loaded at construction, reloaded on resume when
 * the activity reports a history change, and trimmed in place after a delete.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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

public class HistoryViewController extends AbstractViewController {

	/**
	 * Turns the epoch-millisecond time stored with each entry into the minute-precision text shown
	 * in each row's time view.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	private DictionaryActivity dictionaryActivity;
	private HistoryListAdapter historyListAdapter;

	private View v;
	private ListView listView;
	private ViewAnimator mainViewAnimator;
	private ViewAnimator listAndMessageViewAnimator;
	private CheckBox checkBoxAll;

	/**
	 * Passed unchanged to the history query, which decides the row order.
	 */
	private String ordering;
	
	private Typeface toTypeface;
	/**
	 * Left-aligned unless the activity supplies another gravity in the constructor; it reaches
	 * translation views only when a row is first inflated.
	 */
	private int gravity = Gravity.LEFT;
	
	// Each row: id, word, formatted translation, raw translation, time, selected flag ("1"/"0")
	private final List<String[]> historyData = new ArrayList<String[]>();
	
	/**
	 * Everything after the layout inflation sits in one try, so a failure at any step skips the
	 * remaining wiring, including the initial load and the theme background.
	 */
	public HistoryViewController(AbstractTabRootManager tabRootManager, String ordering) {
		super(tabRootManager, R.layout.study_plan_or_history);
		try {
			
			this.ordering = ordering;
			this.dictionaryActivity = (DictionaryActivity) getActivity();
			
			historyListAdapter = new HistoryListAdapter(getActivity());

			this.v = getView();
			
			listView = (ListView) v.findViewById(R.id.list_view);
			mainViewAnimator = (ViewAnimator) v.findViewById(R.id.main_view_flipper);
			listAndMessageViewAnimator = (ViewAnimator) v.findViewById(R.id.list_and_message_view_flipper);
			
			TextView messageView = (TextView) this.v.findViewById(R.id.message_view);
			messageView.setText(getString(R.string.message_no_data_in_history));

			checkBoxAll = (CheckBox) this.v.findViewById(R.id.check_box_all);

			this.v.findViewById(R.id.button_share).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					shareWordsFromHistory();
				}
			});

			this.v.findViewById(R.id.button_delete).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteSelectedWordsFromHistory();
				}
			});
			
			// Writes the flag into every row, not only the visible ones, then redraws so the row
			// checkboxes pick up the new state.
			checkBoxAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
					try {
						if(isChecked) {
							for(int i = 0, len = historyData.size();i < len;i++) {
								historyData.get(i)[5] = "1";
							}
						} else {
							for(int i = 0, len = historyData.size();i < len;i++) {
								historyData.get(i)[5] = "0";
							}
						}
						historyListAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			// Read before the adapter creates any row, because getView applies these only when it
			// inflates a new row view.
			toTypeface = ((DictionaryActivity) getActivity()).getToTypeface();
			gravity = ((DictionaryActivity) getActivity()).getGravity();
			
			listView.setAdapter(historyListAdapter);

			loadHistoryAndDisplay();
			
			((TextView) this.v.findViewById(R.id.message_view)).setTextColor(this.dictionaryActivity.getMainTextColor());
			
			// Theme styles 7 and 8 share the second flatly background, 4 uses the first, 1 uses
			// super hero, and 0 or any unlisted value falls back to ceruleon.
			if (dictionaryActivity.getThemeStyle() == 0) {
				this.v.findViewById(R.id.container_message_view).setBackgroundResource(R.drawable.background_ceruleon);
			} else if (dictionaryActivity.getThemeStyle() == 4) {
				this.v.findViewById(R.id.container_message_view).setBackgroundResource(R.drawable.background_flatly1);
			} else if (dictionaryActivity.getThemeStyle() == 7) {
				this.v.findViewById(R.id.container_message_view).setBackgroundResource(R.drawable.background_flatly2);
			} else if (dictionaryActivity.getThemeStyle() == 1) {
				this.v.findViewById(R.id.container_message_view).setBackgroundResource(R.drawable.background_super_hero);
			} else if (dictionaryActivity.getThemeStyle() == 8) {
				this.v.findViewById(R.id.container_message_view).setBackgroundResource(R.drawable.background_flatly2);
			} else {
				this.v.findViewById(R.id.container_message_view).setBackgroundResource(R.drawable.background_ceruleon);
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
			
			// The flag is cleared before the reload starts, so a later resume with no new change
			// does not query again.
			if(((DictionaryActivity) getActivity()).isHistoryChanged()) {
				
				((DictionaryActivity) getActivity()).setHistoryChanged(false);
				
				loadHistoryAndDisplay();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void loadHistoryAndDisplay() {

		AsyncTask<String, String, List<String[]>> task = new AsyncTask<String, String, List<String[]>>() {

			@Override
			protected void onPreExecute() {
				try {
					// Main animator child 0 is shown while work runs; onPostExecute switches back
					// to child 1 once the rows are in place.
					mainViewAnimator.setDisplayedChild(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected List<String[]> doInBackground(String... arg) {

				return loadHistoryFromDatabase();
			}

			@Override
			protected void onPostExecute(List<String[]> rows) {

				try {
					// The rows are swapped in here, on the UI thread, right before the adapter is
					// told. Null means the query threw, and the previous rows stay.
					if(rows != null) {
						historyData.clear();
						historyData.addAll(rows);
					}
					historyListAdapter.notifyDataSetChanged();

					// Inner animator child 1 holds the list and child 0 the no-history message, so
					// an empty result shows the message.
					if(historyData.size() > 0) {
						listAndMessageViewAnimator.setDisplayedChild(1);
					} else {
						listAndMessageViewAnimator.setDisplayedChild(0);
					}

					mainViewAnimator.setDisplayedChild(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		task.execute(new String[] {});
	}
	
	/**
	 * Runs on the background thread and returns null only when the accessor call itself throws; if
	 * a later entry fails, for example because its time is not a number, the rows converted before
	 * it are returned.
	 */
	private List<String[]> loadHistoryFromDatabase() {
		List<String[]> rows = null;
		try {
			List<String[]> entries = this.dictionaryActivity.getDatabaseAccessor().getHistoryWidthWord(this.ordering);
			rows = new ArrayList<String[]>();
			for(int i = 0;i < entries.size();i++) {
				String[] entry = entries.get(i);
				// Each entry arrives with four columns (id, word, raw translation, time in
				// milliseconds) and is spread into the six-slot layout; slot 2 is derived and slot
				// 5 starts unchecked.
				String[] row = new String[6];
				row[0] = entry[0];
				row[1] = entry[1];
				row[3] = entry[2];
				row[4] = DATE_FORMAT.format(new Date(Long.parseLong(entry[3])));
				row[5] = "0";
				
				// Filled after slot 3 because the display form is computed from the raw
				// translation.
				row[2] = ((DictionaryActivity) getActivity()).getFormattedString(row[3]);
				
				rows.add(row);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rows;
	}

	private void shareWordsFromHistory() {
		try {

			List<String> selectedIds = new ArrayList<String>(); 
			String message = "";
			// Walking from the end lists the shared entries in reverse of their list order: with
			// rows A then B both checked, the message starts with B's line and ends with A's.
			for(int i = historyData.size() - 1;i >= 0;i--) {
				if("1".equals(historyData.get(i)[5])) {
					String serial = historyData.get(i)[0];
					selectedIds.add(serial);
					// Each line is the word, a colon and the raw translation, not the formatted
					// one shown on screen.
					message = message + historyData.get(i)[1] + ":" + historyData.get(i)[3] + "\n";
				}
			}

			// The ids are collected only so their count decides between the share chooser and the
			// nothing-selected alert.
			if(selectedIds.size() > 0) {
				
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
				
				getActivity().startActivity(Intent.createChooser(sharingIntent, "Share"));
			} else {
				Utils.showAlertMessage(getActivity(), getString(R.string.important_information), getString(R.string.no_words_selected));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletion runs only from the yes button; the no button's listener is empty, so dismissing
	 * leaves the selection and the data as they are.
	 */
	private void deleteSelectedWordsFromHistory() {
		try {
			Utils.showAlertMessage(getActivity(), getString(R.string.important_information), getString(R.string.message_delete_selected_words_confirm_history), getString(R.string.yes), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					deleteSelectedWordsFromHistoryConfirmed();
				}
			}, getString(R.string.no), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {

				}
			});
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void deleteSelectedWordsFromHistoryConfirmed() {

		AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {

			// Holds the same array objects taken from historyData, so removeAll in onPostExecute,
			// which compares arrays by identity, removes exactly those rows even when two rows
			// have the same text.
			private final List<String[]> selectedRows = new ArrayList<String[]>();

			@Override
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
					List<String> selectedIds = new ArrayList<String>(); 
					// The selected rows leave historyData on the UI thread, in onPostExecute.
					for(int i = historyData.size() - 1;i >= 0;i--) {
						if("1".equals(historyData.get(i)[5])) {
							String serial = historyData.get(i)[0];
							selectedIds.add(serial);
							selectedRows.add(historyData.get(i));
						}
					}

					if(selectedIds.size() > 0) {

						// Skipped when nothing is checked, yet onPostExecute still runs and
						// redraws the unchanged list.
						dictionaryActivity.getDatabaseAccessor().removeFromHistory(selectedIds);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String arg) {

				try {
					historyData.removeAll(selectedRows);
					historyListAdapter.notifyDataSetChanged();

					if(historyData.size() > 0) {
						listAndMessageViewAnimator.setDisplayedChild(1);
					} else {
						listAndMessageViewAnimator.setDisplayedChild(0);
					}

					mainViewAnimator.setDisplayedChild(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		task.execute(new String[] {});
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {

			// Only the two font-factor keys trigger a rebuild; other preference changes are
			// ignored here.
			if(Constants.KEY_FONT_FACTOR_ENGLISH.equals(key) || Constants.KEY_FONT_FACTOR_OTHER.equals(key)) {
				handleFontSizeChanged();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void handleFontSizeChanged() {
		try {

			if(historyListAdapter != null) {
				// Setting the same adapter again makes the ListView drop its recycled row views,
				// so getView inflates fresh rows and reapplies the new font sizes, which it only
				// sets at inflation.
				listView.setAdapter(historyListAdapter);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Reads historyData directly from the enclosing controller, so that list must be changed on
	 * the UI thread and followed by notifyDataSetChanged.
	 */
	public class HistoryListAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;

		public HistoryListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return historyData.size();
		}

		@Override
		public Object getItem(int position) {
			
			Object ret = null;
			
			// A position past the end yields null rather than throwing.
			if(historyData != null && historyData.size() > position) {
				ret = historyData.get(position);
			}
			
			return ret;
		}

		/**
		 * Every item reports id 0; nothing in this class looks items up by id.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}		

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			try {
				ViewHolder holder;
				// All sizing, typeface and colour setup happens only for a new view; a recycled
				// view keeps what it was given when first inflated.
				if (convertView == null) {
					
					convertView = mInflater.inflate(R.layout.study_plan_or_history_list_content, null);
					
					holder = new ViewHolder();
					holder.englishTextView = (TextView) convertView.findViewById(R.id.english_word);
					holder.transTextView = (TextView) convertView.findViewById(R.id.trans_word);
					holder.checkbox = (CheckBox) convertView.findViewById(R.id.check_box);
					
					holder.englishTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize());
					
					holder.transTextView.setTypeface(toTypeface);
					holder.transTextView.setGravity(gravity);
					holder.transTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getOtherFontSize());
					// Extra spacing is 0.4 of the text size, so 20 px text gets 8 px more between
					// lines.
					if(getActivity().getPackageName().endsWith(".bn")) {
						holder.transTextView.setLineSpacing(holder.transTextView.getPaint().getTextSize() * 0.4f, 1);
					}
					
					holder.timeTextView = (TextView) convertView.findViewById(R.id.time_view);
					// Sizes here are raw pixels; a 30 px word size gives 21 px time text.
					holder.timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize() * 0.7f);
					
					holder.englishTextView.setTextColor(dictionaryActivity.getMainTextColor());
					holder.transTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());
					holder.timeTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				final String[] history = historyData.get(position);
				holder.englishTextView.setText(history[1]);
				holder.transTextView.setText(history[2]);
				holder.timeTextView.setText(history[4]);
				// Detach the old listener so restoring the state doesn't write into a recycled row
				holder.checkbox.setOnCheckedChangeListener(null);
				holder.checkbox.setChecked("1".equals(history[5]));
				// The listener writes into the captured row array rather than by position, so the
				// flag stays with its row's data even after the view is reused for another
				// position.
				holder.checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
						if(isChecked) {
							history[5] = "1";
						} else {
							history[5] = "0";
						}
					}
				});
				
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Sends the row's word under the search key before switching to tab 0.
						getTabRootManager().sendBroadcastMessage("BROADCAST_SEARCH_KEY", history[1]);
						((DictionaryActivity) getActivity()).setCurrentTab(0);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Cached on the row view's tag so recycled rows skip the findViewById lookups.
		 */
		class ViewHolder {
			TextView englishTextView;
			TextView transTextView;
			TextView timeTextView;
			CheckBox checkbox;
		}
	}
}
