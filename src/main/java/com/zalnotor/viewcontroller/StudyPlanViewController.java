/*
 * Shows the study plan as a checkable list. Rows are queried through the activity's database
 * accessor on a background task, reshaped into six-column string arrays held in studyPlanData, and
 * drawn by the inner adapter. The share and delete buttons act on rows whose column 5 is "1",
 * which the per-row checkboxes and the select-all checkbox set. A broadcast with the study-plan
 * update key only raises a flag, and the next onResume reloads the list. Two view animators switch
 * between loading (child 0) and content (child 1), and between the no-data message (0) and the
 * list (1).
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

public class StudyPlanViewController extends AbstractViewController {
	
	private View view;
	private ListView listView;
	private ViewAnimator mainViewAnimator;
	private ViewAnimator listAndMessageViewAnimator;	
	private StudyPlanListAdapter studyPlanListAdapter;
	private DictionaryActivity dictionaryActivity;
	private CheckBox checkBoxAll;
	private int gravity = Gravity.LEFT;
	private Typeface toTypeface;
	/**
	 * Formats column 3 of each query row, read as epoch milliseconds, into the text of display
	 * column 4, using the device's default time zone.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
	
	/**
	 * Each entry is one display row: [0] serial used to delete, [1] English word, [2] translation
	 * formatted for display, [3] raw translation used when sharing, [4] formatted time, [5] "1"
	 * when checked, otherwise "0". The adapter reads this list directly, so it is only changed in
	 * place and each change is followed by notifyDataSetChanged.
	 */
	private final List<String[]> studyPlanData = new ArrayList<String[]>();
	/**
	 * Set by broadcastMessageReceived and cleared by onResume just before it reloads, so changes
	 * made elsewhere appear when this view resumes rather than at once.
	 */
	private boolean isStudyPlanChanged;
	/**
	 * Passed unchanged to getStudyPlanWidthWord to choose the query's sort order.
	 */
	private String ordering;
	
	/**
	 * Wires views and handlers, then starts the first load; any exception is printed and leaves
	 * the controller only partly set up.
	 */
	public StudyPlanViewController(AbstractTabRootManager tabRootManager, String ordering) {
		super(tabRootManager, R.layout.study_plan_or_history);
		
		try {
			this.ordering = ordering;
			this.dictionaryActivity = (DictionaryActivity) getActivity();
			this.studyPlanListAdapter = new StudyPlanListAdapter(getActivity());
			this.isStudyPlanChanged = false;
			
			this.view = getView();
			this.listView = (ListView) view.findViewById(R.id.list_view);
			this.mainViewAnimator = (ViewAnimator)view.findViewById(R.id.main_view_flipper);
			this.listAndMessageViewAnimator = (ViewAnimator)view.findViewById(R.id.list_and_message_view_flipper);
		
			TextView messageView = (TextView) view.findViewById(R.id.message_view);
			messageView.setText(getString(R.string.message_no_data_in_studyplan));
			
			checkBoxAll = (CheckBox)view.findViewById(R.id.check_box_all);
			
			//setup button handlers
			view.findViewById(R.id.button_share).setOnClickListener( new View.OnClickListener() {
				@Override public void onClick(View view) {
					shareWordsFromStudyPlan();
				}
			});
			
			view.findViewById(R.id.button_delete).setOnClickListener( new View.OnClickListener() {
				@Override public void onClick(View view) {
					deleteSelectedWordsFromStudyPlan();
				}
			});
			
			checkBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						// Overwrites every row's flag, including rows scrolled out of view; the
						// notify then redraws the visible checkboxes from those flags.
						if( isChecked ) {
							for(int i=0, len=studyPlanData.size(); i<len; i++ )
								studyPlanData.get(i)[5] = "1";
						} else {
							for(int i=0, len=studyPlanData.size(); i<len; i++ )
								studyPlanData.get(i)[5] = "0";
						}
						
						studyPlanListAdapter.notifyDataSetChanged();
						
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			
			// Typeface and gravity are read once here and applied only when a row view is first
			// inflated.
			toTypeface = ((DictionaryActivity)getActivity()).getToTypeface();
			gravity = ((DictionaryActivity)getActivity()).getGravity();
			
			listView.setAdapter(studyPlanListAdapter);
			
			// Started after setAdapter so the notify in onPostExecute reaches a list that already
			// has its adapter.
			loadStudyPlanAndDisplay();
			
			((TextView)view.findViewById(R.id.message_view)).setTextColor(dictionaryActivity.getMainTextColor());
			
			// Picks the message container background from the activity's theme style number;
			// styles 7 and 8 share one drawable, and any unlisted style gets the same drawable as
			// style 0.
			if(dictionaryActivity.getThemeStyle()==0) {
				view.findViewById(R.id.container_message_view).setBackgroundResource(R.drawable.background_ceruleon);
			} else if(dictionaryActivity.getThemeStyle()==4) {
				view.findViewById(R.id.container_message_view).setBackgroundResource(R.drawable.background_flatly1);
			} else if(dictionaryActivity.getThemeStyle()==7) {
				view.findViewById(R.id.container_message_view).setBackgroundResource(R.drawable.background_flatly2);
			} else if(dictionaryActivity.getThemeStyle()==1) {
				view.findViewById(R.id.container_message_view).setBackgroundResource(R.drawable.background_super_hero);
			} else if(dictionaryActivity.getThemeStyle()==8) {
				view.findViewById(R.id.container_message_view).setBackgroundResource(R.drawable.background_flatly2);
			} else {
				view.findViewById(R.id.container_message_view).setBackgroundResource(R.drawable.background_ceruleon);
			}
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		try {
			Utils.hideKeyboard(getActivity());
			
			if( isStudyPlanChanged ) {
				isStudyPlanChanged = false;
				loadStudyPlanAndDisplay();
			}
		} catch(Exception ex ) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The query runs off the UI thread; onPreExecute shows the loading child, and onPostExecute
	 * shows the content child holding either the list or the no-data message.
	 */
	private void loadStudyPlanAndDisplay() {
		new AsyncTask<String, String, List<String[]>>() {
			@Override
			protected void onPreExecute() {
				try {
					mainViewAnimator.setDisplayedChild(0);
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			
			@Override
			protected List<String[]> doInBackground(String... params) {
				return loadStudyPlanFromDatabase();
			}
			
			@Override
			protected void onPostExecute(List<String[]> rows) {
				try {
					// The adapter's rows change only here, on the UI thread, right before the
					// notify; null means the query failed and the previous rows stay.
					if( rows!=null ) {
						studyPlanData.clear();
						studyPlanData.addAll(rows);
					}
					studyPlanListAdapter.notifyDataSetChanged();
					if( studyPlanData.size()>0 ) {
						listAndMessageViewAnimator.setDisplayedChild(1);
					} else {
						listAndMessageViewAnimator.setDisplayedChild(0);
					}
					mainViewAnimator.setDisplayedChild(1);
				} catch(Exception ex ) {
					ex.printStackTrace();
				}
			}
			
		}.execute(new String[0]);
	}
	
	@Override
	public void broadcastMessageReceived(String messageKey, String message) {
		// Only the study-plan update key counts; the reload itself is deferred to onResume.
		if( Constants.KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME.equals(messageKey)) {
			isStudyPlanChanged = true;
		}
	}
	
	/**
	 * Returns null only when the accessor call throws; an error while converting a row returns the
	 * rows built up to that point.
	 */
	private List<String[]> loadStudyPlanFromDatabase() {
		List<String[]> rows = null;
		try {
			List<String[]> sPlans = dictionaryActivity.getDatabaseAccessor().getStudyPlanWidthWord(ordering);
			
			rows = new ArrayList<String[]>();
			for( int i=0; i<sPlans.size(); i++) {
				String[] sPlan = sPlans.get(i);
				String[] row = new String[6];
				row[0] = sPlan[0]; //serial number
				row[1] = sPlan[1]; //english word
				row[3] = sPlan[2]; //translated word 				
				// A non-numeric time value throws NumberFormatException here, which ends the loop
				// early.
				row[4] = DATE_FORMAT.format(new Date(Long.parseLong(sPlan[3]))); //time
				row[5] = "0"; //checkbox status
				// Computed after row[3] is set, since the display text is derived from the raw
				// translation.
				row[2] = ((DictionaryActivity)getActivity()).getFormattedString(row[3]);
				rows.add(row);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return rows;
	}
	
	/**
	 * Holds no copy of the data: counts and rows come straight from the enclosing controller's
	 * studyPlanData.
	 */
	public class StudyPlanListAdapter extends BaseAdapter { 

		
		private LayoutInflater mInflater;

		public StudyPlanListAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return studyPlanData.size();
		}

		@Override
		public Object getItem(int position) {
			Object ret = null;
			
			// A position at or past the end returns null instead of throwing.
			if(studyPlanData!=null && studyPlanData.size()>position) {
				ret = studyPlanData.get(position);
			}
			
			return ret;  
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder;

				// Fonts, typeface, gravity and colours are applied only on inflation; recycled
				// views keep them, which is why handleFontSizeChanged resets the adapter.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.study_plan_or_history_list_content, null);
					holder = new ViewHolder();
					holder.englishTextView = (TextView) convertView.findViewById(R.id.english_word);
					holder.transTextView = (TextView) convertView.findViewById(R.id.trans_word);
					holder.checkbox = (CheckBox) convertView.findViewById(R.id.check_box);
					
					holder.englishTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity)getActivity()).getEnglishFontSize());
					holder.transTextView.setTypeface(toTypeface);
					holder.transTextView.setGravity(gravity);
					holder.transTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity)getActivity()).getOtherFontSize());
					// Adds extra line spacing of 40% of the translation text size when the package
					// name ends in ".bn"; a 20 px text size gets 8 px more per line.
					if( getActivity().getPackageName().endsWith(".bn") ) { //bangla hack
						holder.transTextView.setLineSpacing(holder.transTextView.getPaint().getTextSize()*0.4f, 1);						
					}
					
					holder.timeTextView = (TextView) convertView.findViewById(R.id.time_view);
					holder.timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity)getActivity()).getEnglishFontSize()*0.7f);
				
					holder.englishTextView.setTextColor(dictionaryActivity.getMainTextColor());
					holder.transTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());
					holder.timeTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());
					
					convertView.setTag(holder);

				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				final String[] studyPlan = studyPlanData.get(position);
				holder.englishTextView.setText(studyPlan[1]);
				holder.transTextView.setText(studyPlan[2]);
				holder.timeTextView.setText(studyPlan[4]);
				
				// Detached before setChecked so that the listener left on a recycled view does not
				// write this row's state into the array of the row it showed before.
				holder.checkbox.setOnCheckedChangeListener(null);
				holder.checkbox.setChecked("1".equals(studyPlan[5]));	
				// Captures this row's array, so a toggle writes column 5 straight into
				// studyPlanData without a notify.
				holder.checkbox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if( isChecked ) {
							studyPlan[5] = "1";
						} else {
							studyPlan[5] = "0";
						}
					}
				});
								
				// A tap broadcasts the row's English word under the search key and switches the
				// activity to tab 0.
				convertView.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View view) {
						//switch to word details and show the word there
						getTabRootManager().sendBroadcastMessage("BROADCAST_SEARCH_KEY", studyPlan[1]);
						((DictionaryActivity) getActivity()).setCurrentTab(0);
					}
				});
								
			} catch(Exception ex) {
				ex.printStackTrace();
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
	
	private void shareWordsFromStudyPlan() {
		try {
			List<String> selectedIds  = new ArrayList<String>();
			String message = "";			
			// Walks from the end, so selected words appear in reverse list order; with rows a and
			// b both checked the text is "b:<b's raw translation>\n" followed by "a:<a's raw
			// translation>\n".
			for( int i=studyPlanData.size()-1; i>=0; i-- ) {
				if( "1".equals(studyPlanData.get(i)[5]) ) {
					String serial = studyPlanData.get(i)[0];
					selectedIds.add(serial);
					message = message + studyPlanData.get(i)[1] + ":" + studyPlanData.get(i)[3] + "\n";
				}
			}
			
			if( selectedIds.size()>0 ) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");               
				sharingIntent.putExtra(Intent.EXTRA_TEXT, message);  
				getActivity().startActivity(Intent.createChooser(sharingIntent, "Share"));
			} else {
				Utils.showAlertMessage(getActivity(), getString(R.string.important_information), getString(R.string.no_words_selected));
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Only asks for confirmation; "yes" runs the deletion and "no" does nothing.
	 */
	private void deleteSelectedWordsFromStudyPlan() {
		try {
			Utils.showAlertMessage(getActivity(), getString(R.string.important_information),
					getString(R.string.message_delete_selected_words_confirm_studyplan),
					getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					deleteSelectedWordsFromStudyPlanConfirmed();
				}
			}, getString(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			});
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void deleteSelectedWordsFromStudyPlanConfirmed() {
		new AsyncTask<String, String, String>() {
			// Holds the same array objects as studyPlanData; arrays compare by identity, so
			// removeAll later drops exactly these rows.
			private final List<String[]> selectedRows = new ArrayList<String[]>();
			
			@Override
			protected void onPreExecute() {
				try {
					mainViewAnimator.setDisplayedChild(0);
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			
			@Override
			protected String doInBackground(String... params) {
				try {
					List<String> selectedIds  = new ArrayList<String>();
					for( int i=studyPlanData.size()-1; i>=0; i-- ) {
						if( "1".equals(studyPlanData.get(i)[5]) ) {
							String serial = studyPlanData.get(i)[0];
							selectedIds.add(serial);
							// The rows leave the list on the UI thread, in onPostExecute; if the
							// database call throws, they stay hidden until the next reload.
							selectedRows.add(studyPlanData.get(i));
						}
					}
					
					// With nothing selected the database is not touched, but onPostExecute still
					// runs and restores the content view.
					if( selectedIds.size()>0 ) {						
						dictionaryActivity.getDatabaseAccessor().removeFromStudyPlan(selectedIds);
					} 
				} catch(Exception ex) {
					ex.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				try {
					studyPlanData.removeAll(selectedRows);
					studyPlanListAdapter.notifyDataSetChanged();
					if( studyPlanData.size()>0 ) {
						listAndMessageViewAnimator.setDisplayedChild(1);
					} else {
						listAndMessageViewAnimator.setDisplayedChild(0);
					}
					mainViewAnimator.setDisplayedChild(1);
				} catch(Exception ex ) {
					ex.printStackTrace();
				}
			}
			
		}.execute(new String[0]);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// Only the two font factor keys cause a redraw; other preference changes are ignored
			// here.
			if( Constants.KEY_FONT_FACTOR_ENGLISH.equals(key) || 
				Constants.KEY_FONT_FACTOR_OTHER.equals(key) ) {
				handleFontSizeChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void handleFontSizeChanged() {
		try {
			if(studyPlanListAdapter!=null) {
				// Setting the same adapter again makes the ListView discard its recycled rows, so
				// getView inflates fresh views with the new font sizes.
				listView.setAdapter(studyPlanListAdapter);
			}
		} catch(Exception ex ) {
			ex.printStackTrace();
		}
	}
}
