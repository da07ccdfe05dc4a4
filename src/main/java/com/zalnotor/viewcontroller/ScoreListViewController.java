/*
 * Shows the stored scores as a checkable list, with buttons to delete every score or only the
 * checked ones. The constructor finds the views, wires the listeners and calls loadScores. That
 * background task reads rows from the database accessor, reformats their type and time columns,
 * and fills scoreData, the list the adapter renders. Row checkboxes and the select-all checkbox
 * write "1" or "0" into column 5 of the rows. Both delete paths ask for confirmation first, then
 * run a background task that edits scoreData and the database before the adapter is refreshed.
 */
package com.zalnotor.viewcontroller;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.TypedValue;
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

import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.eltefen.es.DictionaryActivity;
import com.eltefen.es.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScoreListViewController extends AbstractViewController {

	private View v;
	private ListView listView;
	private ScoreListAdapter scoreListAdapter;
	// Each row: [0] id, [1] time, [2] name, [3] score, [4] score type, [5] "1" if selected
	private List<String[]> scoreData = new ArrayList<String[]>();
	private DictionaryActivity dictionaryActivity;
	/**
	 * Turns the epoch milliseconds held in column 1 into minute-precision text in the device's
	 * default time zone.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Each task shows mainViewAnimator child 0 while it runs and child 1 when it ends;
	 * listAndMessageViewAnimator shows child 1 when rows exist and child 0 when the list is empty.
	 */
	private ViewAnimator mainViewAnimator, listAndMessageViewAnimator;
	private CheckBox checkBoxAll;
	
	public ScoreListViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.score_list);
		try{
			// Requires the hosting activity to be a DictionaryActivity; a failed cast lands in the
			// outer catch and leaves every later field unset.
			dictionaryActivity = (DictionaryActivity)this.getActivity();
			v = getView();
	
			scoreListAdapter = new ScoreListAdapter(getActivity());
			listView = (ListView)v.findViewById(R.id.list_view);	
			mainViewAnimator = (ViewAnimator)v.findViewById(R.id.main_view_flipper);
			listAndMessageViewAnimator = (ViewAnimator)v.findViewById(R.id.list_and_message_view_flipper);
			checkBoxAll = (CheckBox)v.findViewById(R.id.check_box_all);
			
			v.findViewById(R.id.button_delete_all).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteAllScores();
				}
				
			});
			
			v.findViewById(R.id.button_delete_selected).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteSelectedScores();
				}
			});
			
			checkBoxAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
					try{
						// Rebinding through notifyDataSetChanged redraws the visible row
						// checkboxes from column 5, so select-all and clear-all show at once.
						if(isChecked){
							for(int i=0, len = scoreData.size(); i<len; i++){
								scoreData.get(i)[5] = "1";
							}
						}else{
							for(int i=0, len = scoreData.size(); i<len; i++){
								scoreData.get(i)[5] = "0";
							}
						}
						scoreListAdapter.notifyDataSetChanged();
					}catch(Exception e){
						e.printStackTrace();
					}
					
				}
			});
			
			listView.setAdapter(scoreListAdapter);
			
			// The adapter is attached before loading, so the notify in onPostExecute redraws a
			// list that is already on screen.
			loadScores();
			
			((TextView)v.findViewById(R.id.tv_messages)).setTextColor(dictionaryActivity.getMainTextColor());
			// Themes 7 and 8 share one background, and any unlisted theme value falls back to the
			// same background as theme 0.
			if(dictionaryActivity.getThemeStyle()==0){
				v.findViewById(R.id.container_messages).setBackgroundResource(R.drawable.background_ceruleon);
			}else if(dictionaryActivity.getThemeStyle()==4){
				v.findViewById(R.id.container_messages).setBackgroundResource(R.drawable.background_flatly1);
			}else if(dictionaryActivity.getThemeStyle()==7){
				v.findViewById(R.id.container_messages).setBackgroundResource(R.drawable.background_flatly2);
			}else if(dictionaryActivity.getThemeStyle()==1){
				v.findViewById(R.id.container_messages).setBackgroundResource(R.drawable.background_super_hero);
			}else if(dictionaryActivity.getThemeStyle()==8){
				v.findViewById(R.id.container_messages).setBackgroundResource(R.drawable.background_flatly2);
			}else{
				v.findViewById(R.id.container_messages).setBackgroundResource(R.drawable.background_ceruleon);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try{
			Utils.hideKeyboard(getActivity());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void loadScores(){				
		new AsyncTask<String, String, String>(){

			@Override
			protected void onPreExecute() {
				try{
					mainViewAnimator.setDisplayedChild(0);	
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			protected String doInBackground(String... arg0) {
				try{
					// Cleared first so a reload never appends duplicates. The try wraps the whole
					// loop, so a row whose type or time fails to parse stops the load: rows added
					// before it stay, and later rows are dropped.
					scoreData.clear();
					List<String[]> exData = dictionaryActivity.getDatabaseAccessor().getScores();
					for(int i=0; i<exData.size(); i++){
						// Column 4 arrives as a numeric type id and is replaced by its text
						// description; column 1 is replaced by the formatted time.
						exData.get(i)[4] = Utils.convertScoreTypeIdToDesc(getActivity(), Integer.parseInt(exData.get(i)[4]));
						exData.get(i)[1] =  DATE_FORMAT.format(new Date(Long.parseLong(exData.get(i)[1])));
						scoreData.add(exData.get(i));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String unused) {
				try{
					scoreListAdapter.notifyDataSetChanged();
					if(scoreData.size()>0){
						listAndMessageViewAnimator.setDisplayedChild(1);
					}else{
						listAndMessageViewAnimator.setDisplayedChild(0);
					}
					mainViewAnimator.setDisplayedChild(1);			
				}catch(Exception e){
					e.printStackTrace();
				}
			}			
		}.execute();
	}
	
	public class ScoreListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ScoreListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return scoreData.size();
		}

		@Override
		public Object getItem(int position) {
			Object ret = null;
			// Positions past the end return null instead of throwing.
			if(scoreData!=null && scoreData.size()>position){
				ret = scoreData.get(position);
			}
			return ret;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			try{
				// Inflates and styles only new row views; recycled ones reuse the holder stored in
				// their tag, so sizes and colours are set once per view.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.score_list_content, null);
					holder = new ViewHolder();
					holder.scoreTextView = (TextView)convertView.findViewById(R.id.score_view);
					holder.nameTextView = (TextView)convertView.findViewById(R.id.score_type);
					holder.checkbox = (CheckBox)convertView.findViewById(R.id.check_box);
					holder.scoreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity)getActivity()).getEnglishFontSize());
					holder.nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity)getActivity()).getEnglishFontSize());
					holder.timeTextView = (TextView)convertView.findViewById(R.id.time_view);
					// The time is drawn at 70% of the main font size, so a 40px font gives 28px.
					holder.timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity)getActivity()).getEnglishFontSize()*0.70f);
					holder.nameTextView.setTextColor(dictionaryActivity.getMainTextColor());
					holder.scoreTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());
					holder.timeTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}			
				final String[] score = scoreData.get(position);
				// Renders as score, " % ", then the type description, for example "85 % " followed
				// by the description.
				holder.scoreTextView.setText(score[3]+" % "+score[4]);
				holder.nameTextView.setText(score[2]);
				holder.timeTextView.setText(score[1]);
				
				// The listener is detached before setChecked. Otherwise a recycled view's old
				// listener would fire and write this row's state into the previous row's array.
				holder.checkbox.setOnCheckedChangeListener(null);
				holder.checkbox.setChecked("1".equals(score[5]));
				
				// The listener captures this row's own array, so a toggle updates scoreData
				// directly without a refresh.
				holder.checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
						if(isChecked){
							score[5] = "1";
						}else{
							score[5] = "0";
						}
					}
				});
				
			}catch(Exception e){
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			TextView scoreTextView, nameTextView, timeTextView;
			CheckBox checkbox;
		}
	}
	
	private void deleteAllScores(){
		try{
			// Only the yes button does anything; the no handler is empty.
			Utils.showAlertMessage(getActivity(), getString(R.string.important_information), getString(R.string.message_delete_all_scores_confirm), getString(R.string.yes), new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int id) {
					  deleteAllScoresConfirmed();
				  }
			  }, getString(R.string.no), new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int id) {
	
				  }
			  });
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void deleteAllScoresConfirmed(){				
		new AsyncTask<String, String, String>(){

			@Override
			protected void onPreExecute() {
				try{
					mainViewAnimator.setDisplayedChild(0);	
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			protected String doInBackground(String... arg0) {
				try{
					// The in-memory list is cleared before the database call. onPostExecute then
					// always shows the empty-message child, even when the delete throws.
					scoreData.clear();
					dictionaryActivity.getDatabaseAccessor().deleteScores();
				}catch(Exception e){
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String unused) {
				try{
					scoreListAdapter.notifyDataSetChanged();
					listAndMessageViewAnimator.setDisplayedChild(0);
					mainViewAnimator.setDisplayedChild(1);			
				}catch(Exception e){
					e.printStackTrace();
				}
			}			
		}.execute();
	}
	
	private void deleteSelectedScores(){
		try{
			Utils.showAlertMessage(getActivity(), getString(R.string.important_information), getString(R.string.message_delete_selected_scores_confirm), getString(R.string.yes), new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int id) {
					  deleteSelectedScoresConfirmed();
				  }
			  }, getString(R.string.no), new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int id) {
	
				  }
			  });
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void deleteSelectedScoresConfirmed(){				
		new AsyncTask<String, String, String>(){

			@Override
			protected void onPreExecute() {
				try{
					mainViewAnimator.setDisplayedChild(0);	
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			protected String doInBackground(String... arg0) {
				try{
					List<String> selectedIds = new ArrayList<String>();
					// Walks backwards so that remove(i) never shifts rows not yet visited. With
					// rows 0 to 3 and rows 1 and 3 checked, row 3 is removed and then row 1, and
					// their ids in column 0 are collected in that order.
					for(int i=scoreData.size()-1; i>=0; i--){
						if("1".equals(scoreData.get(i)[5])){//Checked
							String serial = scoreData.get(i)[0];
							selectedIds.add(serial);
							scoreData.remove(i);
						}
					}
					// Skips the database call when nothing is checked; the list is still refreshed
					// afterwards.
					if(selectedIds.size()>0){
						dictionaryActivity.getDatabaseAccessor().deleteScores(selectedIds);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String unused) {
				try{
					scoreListAdapter.notifyDataSetChanged();
					if(scoreData.size()>0){
						listAndMessageViewAnimator.setDisplayedChild(1);
					}else{
						listAndMessageViewAnimator.setDisplayedChild(0);
					}
					mainViewAnimator.setDisplayedChild(1);			
				}catch(Exception e){
					e.printStackTrace();
				}
			}			
		}.execute();
	}
}
