/*
 * Runs the dictionary's search screen. Each change to the text box re-queries the dictionary
 * database for a suggestion list. Picking a suggestion or speaking a word starts a WordLookupTask,
 * which gathers definitions, examples and synonym rows into a RecyclerView and records the search
 * in the user database. When the view is created, the task runs once for the host activity's word
 * of the day or, failing that, for the last recent search. The speech and favourite buttons act on
 * the shared fields currentWord, currentMeaning and isFavourite, which lookups and suggestion
 * picks keep up to date.
 */
package com.zalderen.dictionary.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalderen.dictionary.HomeActivity;
import com.zalderen.dictionary.R;
import com.zalderen.dictionary.adapters.MeaningAdapter;
import com.zalderen.dictionary.adapters.ResultListAdapter;
import com.zalderen.dictionary.database.DictionaryDatabase;
import com.zalderen.dictionary.database.UserDatabase;
import com.zalderen.dictionary.listener.DrawableTouchListener;
import com.zalderen.dictionary.model.DictEntry;
import com.zalderen.dictionary.model.ListRow;
import com.zalderen.dictionary.utils.CommonUtils;
import com.zalderen.dictionary.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class SearchFragment extends Fragment implements View.OnClickListener, TextToSpeech.OnInitListener {
    /**
     * onActivityResult handles an activity result only when it carries this code, so results of
     * other requests are ignored.
     */
    private static final int SPEECH_REQUEST_CODE = 145;
    public AutoCompleteTextView searchInput;
    private Button speechButton;
    LinearLayout favouriteButton, todayWordLayout;
    private RecyclerView recyclerView;
    /**
     * Filled from HomeActivity in onCreateView and emptied by searchWord; while it is non-empty,
     * every finished lookup shows the "Today's Word" panel.
     */
    String todayWord;
    /**
     * Last recent search, read only when there is no word of the day; searchWord sets it to null.
     */
    DictEntry recentWord;
    private TextToSpeech tts;
    /**
     * currentMeaning is written in searchDictionary and ends as the meaning of the last definition
     * row read; addFavourite stores it next to currentWord.
     */
    private String currentWord, currentMeaning;
    /**
     * Set from the user database on the background thread of each lookup, read on the UI thread in
     * onPostExecute and onClick.
     */
    private boolean isFavourite = false;
    /**
     * Opened in onCreateView; searchDictionary and WordLookupTask open and close it again around
     * each query.
     */
    DictionaryDatabase dictionary;
    // The lookup shown last, cancelled with its spinner when the view goes.
    private WordLookupTask lookupTask;

    /**
     * Shows a spinner, reads favourite status and all entries for one word off the UI thread, then
     * fills the result list and the heading panel. The constructor's word is used only for
     * display, while the word passed to execute is the one searched; every caller passes the same
     * string to both.
     */
    public class WordLookupTask extends AsyncTask<String, Void, ArrayList<Map<String, String>>> {
        Context context;
        String word;
        ProgressDialog progressDialog;

        public WordLookupTask(Context context, String word) {
            this.context = context;
            this.word = word;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgress(0);
            // The dialog cannot be cancelled, so it closes only when onPostExecute runs or the
            // view goes.
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // Each task registers itself here as it starts, so the latest one replaces any earlier
            // reference that onDestroyView would cancel.
            lookupTask = this;
        }

        @Override
        protected ArrayList<Map<String, String>> doInBackground(String... params) {
            dictionary.open();
            try {
                UserDatabase db = new UserDatabase(getActivity());
                db.open();
                // isFavourite is called statically with the searched word while the instance is
                // open. Any failure is only logged, leaving isFavourite at its previous value.
                isFavourite = UserDatabase.isFavourite(params[0]);
                db.close();
            } catch (Exception ex) {
                Logger.log("SearchFragment-->WordLookupTask-->doInBackground-->Exception-->" + ex.getMessage());
            }
            return searchDictionary(params[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<Map<String, String>> result) {
            super.onPostExecute(result);
            // The adapter is rebuilt for every lookup from the list of maps, each tagged by its
            // "type" key.
            resultAdapter = new MeaningAdapter(context, result, word);
            recyclerView.setAdapter(resultAdapter);
            // The word of the day wins over the recent word. In that case showBestMatch also saves
            // the word's top match to history on each lookup.
            if (!TextUtils.isEmpty(todayWord)) {
                todayWordLayout.setVisibility(View.VISIBLE);
                todayWordView.setText(todayWord);
                headingView.setText("Today's Word");
                showBestMatch(todayWord);
            } else if (recentWord != null) {
                todayWordLayout.setVisibility(View.VISIBLE);
                headingView.setText("Recent Word");
                todayWordView.setText(recentWord.getWord());
            }
            // The icon is refreshed from the flag read in doInBackground so that it matches the
            // word just looked up.
            if (isFavourite) {
                favouriteIcon.setImageResource(R.drawable.ic_selected_favorite);
            } else {
                favouriteIcon.setImageResource(R.drawable.ic__un_favourite);
            }
            progressDialog.dismiss();
            dictionary.close();
        }
    }

    /**
     * Runs three queries for the word, one on each of meanings, sentence and synant. Each matches
     * the full-text column and then filters the trimmed word with LIKE. Rows are appended in that
     * order: definitions, then examples, then synonym rows. A null query returns an empty list,
     * and a table with no rows adds nothing.
     */
    private ArrayList<Map<String, String>> searchDictionary(String queryStr) {
        ArrayList<Map<String, String>> resultList = new ArrayList<>();
        if (queryStr != null) {
            resultList.clear();
            dictionary.open();
            Cursor results = dictionary.queryWordMatch(queryStr, "select word,grammar,meaning from (SELECT trim(word) as word,grammar,meaning FROM meanings where word match ?) where word like ?");
            // A cursor is closed only when it has at least one row; moveToFirst false skips both
            // the loop and close.
            if (results != null && results.moveToFirst()) {
                do {
                    // Overwritten for each row, so after three definition rows it holds the third
                    // one's meaning.
                    currentMeaning = results.getString(results.getColumnIndexOrThrow("meaning"));
                    String meaning = results.getString(results.getColumnIndexOrThrow("meaning"));
                    String grammar = results.getString(results.getColumnIndexOrThrow("grammar"));
                    Map<String, String> map = new HashMap<>();
                    map.put("meaning", meaning);
                    map.put("grammar", grammar);
                    map.put("type", "Definition");
                    resultList.add(map);
                } while (results.moveToNext());
                results.close();
            }
            Cursor eg = dictionary.queryWordMatch(queryStr, "select word,grammar,meaning from (SELECT trim(word) as word,grammar,meaning FROM sentence where word match ?) where word like ?");
            if (eg != null && eg.moveToFirst()) {
                do {
                    String meaning = eg.getString(eg.getColumnIndexOrThrow("meaning"));
                    String grammar = eg.getString(eg.getColumnIndexOrThrow("grammar"));
                    Map<String, String> map = new HashMap<>();
                    map.put("meaning", meaning);
                    map.put("grammar", grammar);
                    map.put("type", "Example(s)");
                    resultList.add(map);
                } while (eg.moveToNext());
                eg.close();
            }
            // Synonym rows carry "syn" and "ant" keys instead of "meaning" and "grammar", all
            // under the single type "Synonyms".
            Cursor synant = dictionary.queryWordMatch(queryStr, "select word,ant,syn from (SELECT trim(word) as word,ant,syn FROM synant where word match ?) where word like ?");
            if (synant != null && synant.moveToFirst()) {
                do {
                    String syn = synant.getString(synant.getColumnIndexOrThrow("syn"));
                    String ant = synant.getString(synant.getColumnIndexOrThrow("ant"));
                    Map<String, String> map = new HashMap<>();
                    map.put("syn", syn);
                    map.put("ant", ant);
                    map.put("type", "Synonyms");
                    resultList.add(map);
                } while (synant.moveToNext());
                synant.close();
            }
            dictionary.close();
        }
        return resultList;
    }

    /**
     * Shared by suggestion picks and speech results. It fills the box, hides the heading panel and
     * starts a lookup. Only a picked suggestion passes a map, so spoken words, with null, are not
     * added to history here.
     */
    private void searchWord(Map<String, String> result, String sWord) {
        Logger.logError("SearchFragment-->searchWord-->sWord-->" + sWord);
        // setText fires the TextWatcher, so this also refreshes the suggestion list for the chosen
        // word.
        searchInput.setText(sWord);
        // Puts the cursor at the end; for "apple" the selection index is 5.
        searchInput.setSelection(sWord.length());
        todayWordLayout.setVisibility(View.GONE);
        // Cleared so that onPostExecute does not show the "Today's Word" or "Recent Word" heading
        // for a word the user picked or spoke.
        todayWord = "";
        recentWord = null;
        currentWord = sWord;
        hideKeyboard();
        new WordLookupTask(getActivity(), sWord).execute(sWord);
        if (result != null) {
            saveToHistory(result);
        }
    }

    /**
     * Asks for free-form recognition in the device's default locale. With no recognizer installed,
     * startActivityForResult throws ActivityNotFoundException, which is only logged, so nothing
     * else happens.
     */
    private void startVoiceInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak to search word");
        try {
            startActivityForResult(intent, SPEECH_REQUEST_CODE);
        } catch (ActivityNotFoundException a) {
            Logger.logError("SearchFragment-->startVoiceInput-->ActivityNotFoundException-->" + a.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logError("SearchFragment-->onActivityResult-->");
        // Only a successful result for this request with data is used. The first entry of
        // EXTRA_RESULTS is taken as the spoken word.
        if (requestCode == SPEECH_REQUEST_CODE && resultCode == Activity.RESULT_OK && null != data) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Throws NullPointerException if the result carries no candidate list, instead of
            // failing later in get.
            Objects.requireNonNull(result);
            String text = result.get(0);
            Logger.logError("SearchFragment-->onActivityResult-->" + text);
            searchWord(null, text);
        }
    }

    private void clearSearchInput() {
        // The TextWatcher still runs, but updateSuggestions ignores the empty text because its
        // trimmed length is zero.
        searchInput.setText("");
        searchInput.setHint("Type Word");
    }

    /**
     * Reads the numbers stored by the user database and passes them to CommonUtils.randomUnique
     * with bounds 1 and 77538. The number it returns selects a row through getRandomWord. Each row
     * returned both sets the word view and starts its own lookup.
     */
    private void showRandomWord() {
        UserDatabase db = new UserDatabase(getActivity());
        db.open();
        ArrayList<Integer> numbers = db.getRandomNumbers();
        db.close();
        int randomNumber = CommonUtils.randomUnique(1, 77538, numbers);
        Cursor cur = dictionary.getRandomWord(randomNumber);
        Logger.logError("Random number-->" + randomNumber);
        if (cur != null && cur.moveToFirst()) {
            do {
                String word = cur.getString(cur.getColumnIndexOrThrow("word"));
                todayWordView.setText(word);
                new WordLookupTask(getActivity(), word).execute(word);
            } while (cur.moveToNext());
            cur.close();
        }
    }

    private void hideKeyboard() {
        // With no focused view, there is no window token to pass, so the keyboard is left as it
        // is.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Stores the best dictionary match for the given word in the recent searches
    private void showBestMatch(String queryStr) {
        Cursor cur = null;
        try {
            // Uses the same two ranked queries as updateSuggestions. Devanagari text is matched
            // against meanings and other text against words; only the first, best-ranked row is
            // saved. Any exception is swallowed after the cursor is closed, so saving history
            // never stops a lookup.
            if (CommonUtils.containsDevanagari(queryStr)) {
                cur = dictionary.queryFormatted(queryStr,
                        "SELECT word,meaning FROM meanings WHERE meaning match '%s' GROUP BY word ORDER BY (CASE WHEN meaning=? THEN 1 WHEN meaning LIKE '%s, %%' THEN 2 WHEN meaning LIKE '%%, %s, %%' THEN 3 WHEN meaning LIKE '%%, %s%%' THEN 4 WHEN meaning LIKE '%%%s%%' THEN 5 ELSE 6 END),meaning LIMIT 500");
            } else {
                cur = dictionary.queryFormattedFields(queryStr,
                        "SELECT word,meaning FROM meanings where word match '%s OR ^%s*' GROUP BY word ORDER BY word=? DESC, word LIKE '%s%%' DESC, length(word) LIMIT 500");
            }
            if (cur != null && cur.moveToFirst()) {
                String word = cur.getString(cur.getColumnIndexOrThrow("word"));
                String meaning = cur.getString(cur.getColumnIndexOrThrow("meaning"));
                Map<String, String> map = new HashMap<>();
                map.put("meaning", meaning);
                map.put("word", word);
                saveToHistory(map);
                cur.close();
            }
        } catch (Exception ignored) {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * A new connection is opened and closed for each save, and any failure is dropped silently.
     */
    private void saveToHistory(Map<String, String> map) {
        try {
            UserDatabase db = new UserDatabase(getActivity());
            db.open();
            db.addRecentSearch(map);
            db.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears the text and restores the hint; it always returns false.
     */
    private boolean handleSearchTouch(View v) {
        clearSearchInput();
        return false;
    }

    /**
     * Strips symbols, and does nothing if the rest is blank. Otherwise it refills the shared
     * suggestions list and sets a fresh adapter on every keystroke.
     */
    public void updateSuggestions(String query) {
        query = CommonUtils.stripSymbols(query);
        if (query.trim().length() > 0) {
            Cursor cur = null;
            ArrayList<Map<String, String>> matches = new ArrayList<>();
            suggestions.clear();
            // Devanagari input is looked up by meaning, other input by word
            if (CommonUtils.containsDevanagari(query)) {
                cur = dictionary.queryFormatted(query,
                        "SELECT word,meaning FROM meanings WHERE meaning match '%s' GROUP BY word ORDER BY (CASE WHEN meaning=? THEN 1 WHEN meaning LIKE '%s, %%' THEN 2 WHEN meaning LIKE '%%, %s, %%' THEN 3 WHEN meaning LIKE '%%, %s%%' THEN 4 WHEN meaning LIKE '%%%s%%' THEN 5 ELSE 6 END),meaning LIMIT 500");
            } else {
                cur = dictionary.queryFormattedFields(query,
                        "SELECT word,meaning FROM meanings where word match '%s OR ^%s*' GROUP BY word ORDER BY word=? DESC, word LIKE '%s%%' DESC, length(word) LIMIT 500");
            }
            // Each suggestion map holds "word" and "meaning"; the click listener in onCreateView
            // reads it back from the row's tag.
            if (cur != null && cur.moveToFirst()) {
                do {
                    String word = cur.getString(cur.getColumnIndexOrThrow("word"));
                    String meaning = cur.getString(cur.getColumnIndexOrThrow("meaning"));
                    Map<String, String> map = new HashMap<>();
                    map.put("meaning", meaning);
                    map.put("word", word);
                    suggestions.add(map);
                } while (cur.moveToNext());
                cur.close();
            }
            wordAdapter = new ResultListAdapter(getActivity(), R.layout.search_result_row, suggestions);
            searchInput.setAdapter(wordAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSpeech:
                // Speaks only the word last picked or spoken. QUEUE_FLUSH drops any speech
                // still queued.
                if (!TextUtils.isEmpty(currentWord)) {
                    tts.speak(currentWord, TextToSpeech.QUEUE_FLUSH, null);
                } else {
                    Toast.makeText(getActivity(), "Nothing to speak.", Toast.LENGTH_SHORT).show();
                }
                break;
            // A word is stored only once per lookup: after adding, the flag and icon change at
            // once without re-reading the database. A word already marked, or no current word,
            // only shows a toast.
            case R.id.btnSearchFav:
                if (!TextUtils.isEmpty(currentWord)) {
                    if (!isFavourite) {
                        UserDatabase db = new UserDatabase(getActivity());
                        db.open().addFavourite(currentWord, currentMeaning);
                        db.close();
                        isFavourite = true;
                        favouriteIcon.setImageResource(R.drawable.ic_selected_favorite);
                    } else {
                        Toast.makeText(getActivity(), "Word is already in favourite.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Nothing to add as favourite.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * wordAdapter is replaced in updateSuggestions; suggestions is the one list that every adapter
     * is built on and that updateSuggestions clears and refills.
     */
    private ResultListAdapter wordAdapter;
    private RecyclerView.Adapter resultAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private ArrayList<Map<String, String>> suggestions;
    ImageView favouriteIcon;
    private TextView headingView, todayWordView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: dictionary must be open before the TextWatcher and the first lookup
        // can query it, and the views must be found before any task touches them.
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        searchInput = rootView.findViewById(R.id.etSearch);
        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        speechButton = rootView.findViewById(R.id.btnSpeech);
        favouriteButton = rootView.findViewById(R.id.btnSearchFav);
        favouriteIcon = rootView.findViewById(R.id.img_fav);
        todayWordLayout = rootView.findViewById(R.id.layoutTodaysWord);
        headingView = rootView.findViewById(R.id.tvHeading);
        todayWordView = rootView.findViewById(R.id.tvTodayWord);
        favouriteButton.setOnClickListener(this);
        // Speech is not ready until onInit runs; this fragment is its init listener.
        tts = new TextToSpeech(getActivity(), this);
        speechButton.setOnClickListener(this);
        currentWord = "";
        // Ads are requested only when logging is off.
        if (!Logger.isLoggingEnabled()) {
            final AdView mAdView = rootView.findViewById(R.id.adsSearch);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        clearSearchInput();
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        try {
            // An open failure is swallowed, leaving dictionary null or closed for the queries that
            // follow.
            dictionary = new DictionaryDatabase(getActivity());
            dictionary.open();
        } catch (Exception ignored) {
        }
        ArrayList<ListRow> rows = new ArrayList<ListRow>();
        UserDatabase db = new UserDatabase(getActivity());
        db.open();
        Cursor historyCur = db.getPreferences(1);
        if (historyCur != null && historyCur.moveToFirst()) {
            do {
                ListRow row = new ListRow(historyCur.getString(historyCur.getColumnIndexOrThrow("WORD")),
                        getResources().getDrawable(R.mipmap.ic_history));
                rows.add(row);
            } while (historyCur.moveToNext() && rows.size() < 5);
            historyCur.close();
        }
        db.close();
        suggestions = new ArrayList<>();
        wordAdapter = new ResultListAdapter(getActivity(), R.layout.search_result_row, suggestions);
        searchInput.setAdapter(wordAdapter);
        // Picking a suggestion searches it in full and saves its map to history.
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The suggestion row keeps its result map as the tag of the word view
                RelativeLayout item = (RelativeLayout) ((CardView) view).getChildAt(0);
                RelativeLayout child = (RelativeLayout) item.getChildAt(0);
                TextView wordView = (TextView) child.getChildAt(0);
                Map<String, String> result = (Map<String, String>) wordView.getTag();
                // currentWord changes here and in searchWord, so speech and favourites apply to
                // the last word searched.
                currentWord = result.get("word");
                searchWord(result, currentWord);
            }
        });
        // A touch that DrawableTouchListener reports as a drawable touch clears the box through
        // handleSearchTouch.
        searchInput.setOnTouchListener(new DrawableTouchListener(searchInput) {
            @Override
            public boolean onDrawableTouch(final MotionEvent event) {
                return handleSearchTouch(searchInput);
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit, including setText calls made by this class, rebuilds the
                // suggestions.
                updateSuggestions(s + "");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The host must be a HomeActivity; any other activity makes this cast throw
        // ClassCastException.
        todayWord = ((HomeActivity) getActivity()).todaysWord;
        Logger.logError("SearchFragment-->todayWord-->" + todayWord);
        // The word of the day comes first, then the last recent search. With neither, no lookup
        // runs and the result list stays empty.
        if (!TextUtils.isEmpty(todayWord)) {
            new WordLookupTask(getActivity(), todayWord).execute(todayWord);
        } else {
            UserDatabase db2 = new UserDatabase(getActivity());
            db2.open();
            recentWord = db2.getLastRecentSearch();
            db2.close();
            if (recentWord != null) {
                new WordLookupTask(getActivity(), recentWord.getWord()).execute(recentWord.getWord());
            }
        }
        return rootView;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Speech is set to US English; missing or unsupported language data is only logged,
            // and later speak calls are still made.
            int result = tts.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Logger.logError("textToSpeech This Language is not supported");
            }
        } else {
            Logger.logError("textToSpeech Initialization Failed!");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (tts != null) {
                // Stops speech in progress when the screen leaves the foreground; any error is
                // printed and ignored.
                tts.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen shows an empty box with the hint, not the last typed text.
        clearSearchInput();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A lookup still running, as on rotation, must not reach the spinner of a window that
        // is gone.
        if (lookupTask != null) {
            lookupTask.cancel(false);
            lookupTask.progressDialog.dismiss();
        }
        // Releases the speech engine; onCreateView builds a new one for the next view.
        tts.shutdown();
    }
}
