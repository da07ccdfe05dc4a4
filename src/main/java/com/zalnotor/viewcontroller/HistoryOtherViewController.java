/*
 * Shows a list of past lookups, each with a word, a formatted translation and a time, and lets the
 * user tick rows to share them as text or, after a confirmation, delete them. Rows load from the
 * activity's database accessor in an AsyncTask, and onPostExecute puts them into historyData on
 * the UI thread. historyData is the shared state: the adapter draws it, the checkbox listeners
 * write its checked flag, and share and delete read that flag. onResume reloads only when the
 * activity reports that history changed. Two view animators switch between a loading view and
 * content, and between an empty message and the list.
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

public class HistoryOtherViewController extends AbstractViewController {

    /**
     * Formats a stored time to minutes on a 24-hour clock, year first; it is used only while rows
     * are built in loadHistoryFromDatabase.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Left until the constructor reads the activity's gravity; getView applies it to the
     * translation view only when it inflates a new row.
     */
    private int gravity = Gravity.LEFT;
    /**
     * Each element is a six-slot row, as laid out in loadHistoryFromDatabase, and slot 5 holds "1"
     * for checked or "0". The adapter reads this list in place, so every change to it must be
     * followed by notifyDataSetChanged.
     */
    private final List<String[]> historyData = new ArrayList<String[]>();

    private View v;
    private ListView listView;
    private HistoryListAdapter historyListAdapter;
    private ViewAnimator mainViewAnimator;
    private ViewAnimator listAndMessageViewAnimator;
    private CheckBox checkBoxAll;
    private DictionaryActivity dictionaryActivity;
    private Typeface toTypeface;
    /**
     * Passed unchanged to getHistoryOtherWidthWord on each load, so it decides the row order the
     * list shows.
     */
    private String ordering;

    /**
     * Finds the views, attaches the button and select-all listeners, reads the typeface and
     * gravity, then starts the first load. Any exception is only printed and stops the rest of the
     * setup, so later fields can stay null.
     */
    public HistoryOtherViewController(AbstractTabRootManager tabRootManager, String ordering) {
        super(tabRootManager, R.layout.study_plan_or_history);
        try {
            this.ordering = ordering;
            dictionaryActivity = (DictionaryActivity) getActivity();
            historyListAdapter = new HistoryListAdapter(getActivity());
            v = getView();

            listView = (ListView) v.findViewById(R.id.list_view);
            mainViewAnimator = (ViewAnimator) v.findViewById(R.id.main_view_flipper);
            listAndMessageViewAnimator = (ViewAnimator) v.findViewById(R.id.list_and_message_view_flipper);
            final TextView messageView = (TextView) v.findViewById(R.id.message_view);
            messageView.setText(getString(R.string.message_no_data_in_history));
            checkBoxAll = (CheckBox) v.findViewById(R.id.check_box_all);

            v.findViewById(R.id.button_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareWordsFromHistory();
                }
            });
            v.findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteSelectedWordsFromHistory();
                }
            });
            checkBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Select-all rewrites the flag of every row loaded at that moment. Rows from a
                    // later load all start unchecked, whatever state the box is in.
                    try {
                        if (isChecked) {
                            final int len = historyData.size();
                            for (int i = 0; i < len; i++) {
                                historyData.get(i)[5] = "1";
                            }
                        } else {
                            final int len = historyData.size();
                            for (int i = 0; i < len; i++) {
                                historyData.get(i)[5] = "0";
                            }
                        }
                        // Rebinds the visible rows. getView detaches each row box's listener
                        // before setting it, so this rebinding does not write the flag back again.
                        historyListAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Read before the first row view is inflated, because getView copies these values into
            // each new row only once.
            toTypeface = ((DictionaryActivity) getActivity()).getToTypeface();
            gravity = ((DictionaryActivity) getActivity()).getGravity();

            listView.setAdapter(historyListAdapter);
            // Returns at once; the task shows the loading child until its rows arrive.
            loadHistoryAndDisplay();

            ((TextView) v.findViewById(R.id.message_view)).setTextColor(dictionaryActivity.getMainTextColor());
            // The theme style picks the message background. Styles 7 and 8 share one drawable, and
            // any unlisted value gets the same one as style 0.
            if (dictionaryActivity.getThemeStyle() == 0) {
                v.findViewById(R.id.container_message_view).setBackgroundResource(R.drawable.background_ceruleon);
            } else if (dictionaryActivity.getThemeStyle() == 4) {
                v.findViewById(R.id.container_message_view).setBackgroundResource(R.drawable.background_flatly1);
            } else if (dictionaryActivity.getThemeStyle() == 7) {
                v.findViewById(R.id.container_message_view).setBackgroundResource(R.drawable.background_flatly2);
            } else if (dictionaryActivity.getThemeStyle() == 1) {
                v.findViewById(R.id.container_message_view).setBackgroundResource(R.drawable.background_super_hero);
            } else if (dictionaryActivity.getThemeStyle() == 8) {
                v.findViewById(R.id.container_message_view).setBackgroundResource(R.drawable.background_flatly2);
            } else {
                v.findViewById(R.id.container_message_view).setBackgroundResource(R.drawable.background_ceruleon);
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

            // The flag is cleared before the reload starts, so a later resume with no new history
            // change does not query the database again.
            if (((DictionaryActivity) getActivity()).isHistoryChanged()) {
                ((DictionaryActivity) getActivity()).setHistoryChanged(false);
                loadHistoryAndDisplay();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading child, queries in the background, then swaps in the rows and picks the
     * list or the empty message.
     */
    private void loadHistoryAndDisplay() {
        new AsyncTask<String, String, List<String[]>>() {
            @Override
            protected void onPreExecute() {
                try {
                    mainViewAnimator.setDisplayedChild(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected List<String[]> doInBackground(String... params) {
                // Runs off the UI thread; the rows are swapped in and the adapter is told only in
                // onPostExecute, on the UI thread.
                return loadHistoryFromDatabase();
            }

            @Override
            protected void onPostExecute(List<String[]> rows) {
                try {
                    // Null means the query threw, and the previous rows stay.
                    if (rows != null) {
                        historyData.clear();
                        historyData.addAll(rows);
                    }
                    historyListAdapter.notifyDataSetChanged();
                    // For example, three rows show child 1, the list, and zero rows show child 0,
                    // the no-data message. Only after that does the main animator leave the
                    // loading child.
                    if (historyData.size() > 0) {
                        listAndMessageViewAnimator.setDisplayedChild(1);
                    } else {
                        listAndMessageViewAnimator.setDisplayedChild(0);
                    }
                    mainViewAnimator.setDisplayedChild(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Returns null only when the accessor call itself throws, before the list exists. Each entry
     * gives a serial, a word, a translation and a time in that order.
     */
    private List<String[]> loadHistoryFromDatabase() {
        List<String[]> rows = null;
        try {
            List<String[]> entries = dictionaryActivity.getDatabaseAccessor().getHistoryOtherWidthWord(ordering);
            rows = new ArrayList<String[]>();
            for (int i = 0; i < entries.size(); i++) {
                String[] entry = entries.get(i);
                // row: serial, word, formatted translation, translation, time, checked state
                final String[] row = new String[6];
                row[0] = entry[0];
                row[1] = entry[1];
                row[3] = entry[2];
                // entry[3] is read as epoch milliseconds and shown in the default time zone; 0
                // becomes "1970-01-01 00:00" in UTC. Text that is not a number throws here, and
                // the outer catch then stops the loop, leaving only the rows added so far.
                row[4] = DATE_FORMAT.format(new Date(Long.parseLong(entry[3])));
                // Every load starts each row unchecked, so a reload drops any ticks made before
                // it.
                row[5] = "0";
                // Built from row[3], so it must come after that slot is filled.
                row[2] = ((DictionaryActivity) getActivity()).getFormattedString(row[3]);
                rows.add(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * Walks from the last row to the first, so the shared lines come out in reverse list order.
     * For example, checked rows A and C around an unchecked B give "C-word:C-translation\n"
     * followed by "A-word:A-translation\n". Each line uses the raw translation in slot 3, not the
     * formatted slot 2.
     */
    private void shareWordsFromHistory() {
        try {
            List<String> selectedIds = new ArrayList<String>();
            String message = "";
            String serial;
            int len = historyData.size();
            for (int i = len - 1; i >= 0; i--) {
                if ("1".equals(historyData.get(i)[5])) {
                    serial = historyData.get(i)[0];
                    selectedIds.add(serial);
                    message += historyData.get(i)[1] + ":" + historyData.get(i)[3] + "\n";
                }
            }
            // Only the count of collected serials matters here. With none checked, an alert shows
            // and nothing is sent.
            if (selectedIds.size() > 0) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
                // The chooser lets the user pick any app that accepts a plain-text ACTION_SEND.
                getActivity().startActivity(Intent.createChooser(sharingIntent, "Share"));
            } else {
                Utils.showAlertMessage(getActivity(), getString(R.string.important_information), getString(R.string.no_words_selected));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is deleted until the user confirms; the "no" button only closes the dialog.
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the checked rows from the database in the background, then removes the same row
     * objects from the list on the UI thread.
     */
    private void deleteSelectedWordsFromHistoryConfirmed() {
        new AsyncTask<String, String, String>() {
            // Belongs to this one task instance: doInBackground fills it and onPostExecute reads
            // it. Overlapping deletions therefore keep separate selections.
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
            protected String doInBackground(String... params) {
                try {
                    String serial;
                    List<String> selectedIds = new ArrayList<String>();
                    // The checked rows leave historyData on the UI thread, in onPostExecute.
                    for (int i = historyData.size() - 1; i >= 0; i--) {
                        if ("1".equals(historyData.get(i)[5])) {
                            serial = historyData.get(i)[0];
                            selectedIds.add(serial);
                            selectedRows.add(historyData.get(i));
                        }
                    }
                    // With nothing checked, the database is not called and the list stays as it
                    // was. The loading view still shows until onPostExecute.
                    if (selectedIds.size() > 0) {
                        dictionaryActivity.getDatabaseAccessor().removeFromHistoryOther(selectedIds);
                    }
                } catch (Exception e) {
                    // A failing database call is only printed. The rows collected before the
                    // failure still leave the list in onPostExecute.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // Arrays keep Object's equality, so removeAll drops exactly the row objects
                    // collected above, even if two rows hold equal text.
                    historyData.removeAll(selectedRows);
                    historyListAdapter.notifyDataSetChanged();
                    if (historyData.size() > 0) {
                        listAndMessageViewAnimator.setDisplayedChild(1);
                    } else {
                        listAndMessageViewAnimator.setDisplayedChild(0);
                    }
                    mainViewAnimator.setDisplayedChild(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            // Only the two font-factor keys cause a change; every other key is ignored.
            if (Constants.KEY_FONT_FACTOR_ENGLISH.equals(key) || Constants.KEY_FONT_FACTOR_OTHER.equals(key)) {
                handleFontSizeChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleFontSizeChanged() {
        try {
            if (historyListAdapter != null) {
                // Setting the same adapter again makes the ListView discard its recycled row
                // views. getView then inflates fresh rows and applies the new font sizes, which it
                // sets only at inflation.
                listView.setAdapter(historyListAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads historyData directly rather than a copy.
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
            // A position past the end returns null instead of throwing.
            if (historyData != null && historyData.size() > position) {
                ret = historyData.get(position);
            }
            return ret;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the adapter offers no per-row ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder holder;
                // Font sizes, typeface, gravity and line spacing are applied only here, when a row
                // is inflated. A recycled view keeps what it got then.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.study_plan_or_history_other_list_content, null);
                    holder = new ViewHolder();
                    holder.englishTextView = (TextView) convertView.findViewById(R.id.english_word);
                    holder.transTextView = (TextView) convertView.findViewById(R.id.trans_word);
                    holder.checkbox = (CheckBox) convertView.findViewById(R.id.check_box);
                    holder.englishTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize());
                    holder.transTextView.setTypeface(toTypeface);
                    holder.transTextView.setGravity(gravity);
                    holder.transTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getOtherFontSize());
                    // With a package name ending in ".bn", adds extra spacing of 40% of the text
                    // size; at 30px text that is 12px per line.
                    if (getActivity().getPackageName().endsWith(".bn")) {
                        holder.transTextView.setLineSpacing(0.4f * holder.transTextView.getPaint().getTextSize(), 1);
                    }
                    holder.timeTextView = (TextView) convertView.findViewById(R.id.time_view);
                    // Time text is 70% of the English size; for example, 40px gives 28px.
                    holder.timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize() * 0.7f);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                final String[] history = historyData.get(position);
                holder.englishTextView.setText(history[1]);
                holder.transTextView.setText(history[2]);
                holder.timeTextView.setText(history[4]);

                // A recycled box still carries the listener from the row it last showed. Clearing
                // it first stops setChecked from writing this row's state into that earlier row's
                // array.
                holder.checkbox.setOnCheckedChangeListener(null);
                holder.checkbox.setChecked("1".equals(history[5]));
                // Writes straight into this row's array, so share and delete see the tick without
                // any other bookkeeping.
                holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            history[5] = "1";
                        } else {
                            history[5] = "0";
                        }
                    }
                });

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the raw translation in slot 3, not the formatted text, as the
                        // search key, then switches to tab 0.
                        getTabRootManager().sendBroadcastMessage("BROADCAST_SEARCH_KEY", history[3]);
                        ((DictionaryActivity) getActivity()).setCurrentTab(0);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Stored in the row view's tag, so a recycled view skips the findViewById lookups.
         */
        class ViewHolder {
            TextView englishTextView;
            TextView transTextView;
            TextView timeTextView;
            CheckBox checkbox;
        }
    }
}
