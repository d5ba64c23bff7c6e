/*
 * Shows the full entry for the word passed in its arguments. A background task first checks the
 * user database for favourite status and then collects definition, example and synonym/antonym
 * rows from the dictionary database. The rows go to MeaningAdapter, and a non-cancelable spinner
 * is shown meanwhile. The favourite button saves the word with the last definition read, and the
 * speech button reads the word aloud through text-to-speech set to US English. onPreExecute
 * records the running task in loadTask, and onDestroyView relies on that to cancel it and dismiss
 * its spinner before shutting down speech.
 */
package com.zalderen.dictionary.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalderen.dictionary.R;
import com.zalderen.dictionary.adapters.MeaningAdapter;
import com.zalderen.dictionary.database.DictionaryDatabase;
import com.zalderen.dictionary.database.UserDatabase;
import com.zalderen.dictionary.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WordDetailFragment extends Fragment implements TextToSpeech.OnInitListener, View.OnClickListener {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter resultsAdapter;
    private DictionaryDatabase dictionaryDb;
    /**
     * meaning is overwritten by each definition row in loadResults, so it holds the last one read,
     * or null when there were none. It is the text onClick saves as the favourite.
     */
    private String word, meaning,fromFlag;
    private Button speechButton;
    LinearLayout favLayout;
    ImageView favImage;
    /**
     * Written on the task's background thread and read later in onPostExecute and onClick; false
     * until the lookup sets it.
     */
    private boolean isFavourite = false;
    private TextToSpeech tts;
    // Cancelled with its spinner when the view goes.
    private WordLoadTask loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_word_detail, container, false);

        // Ads load only when logging is off.
        if (!Logger.isLoggingEnabled()) {
            AdView mAdView = view.findViewById(R.id.adsWordDetails);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        // Requires an arguments bundle; without one, getArguments() returns null and this line
        // throws.
        fromFlag=getArguments().getString("fromflag");

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");

        favLayout = view.findViewById(R.id.btnFav);
        favImage = view.findViewById(R.id.img_fav);

        favLayout.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.word_details_recycler_view);
        speechButton = view.findViewById(R.id.btndetailsSpeech);
        // onInit below is called once the engine is ready and sets the language there.
        tts = new TextToSpeech(getActivity(), this);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        dictionaryDb = new DictionaryDatabase(getActivity());
        word = getArguments().getString("word");

        speechButton.setOnClickListener(this);
        // execute calls onPreExecute on this thread before returning, so loadTask is already set
        // when onDestroyView can run.
        new WordLoadTask(getActivity()).execute(word);

        return view;
    }

    /**
     * Returns rows tagged by "type" in a fixed order: all "Definition" rows, then "Example(s)",
     * then "Synonyms". A null keyword or no matches gives an empty list. Each statement runs a
     * full-text match in its inner query and filters the trimmed word with LIKE in the outer one,
     * and queryWordMatch gets the keyword together with the statement.
     */
    private ArrayList<Map<String, String>> loadResults(String keyword) {

        ArrayList<Map<String, String>> contentArray = new ArrayList<Map<String, String>>();

        if (keyword != null) {
            contentArray.clear();

            // The same connection serves all three queries and is closed once at the end.
            dictionaryDb.open();

            //FOR MATCHING DEFINITIONS
            String SQL_STATEMENT = "select word,grammar,meaning from (SELECT trim(word) as word,grammar,meaning FROM meanings where word match ?) where word like ?";
            Cursor cc = dictionaryDb.queryWordMatch(keyword, SQL_STATEMENT);

            // A null or empty cursor adds no rows for that section.
            if (cc != null && cc.moveToFirst()) {
                do {
                    // Overwritten on every row, so only the last definition survives for the
                    // favourite button; example rows do not touch it.
                    meaning = cc.getString(cc.getColumnIndexOrThrow("meaning"));
                    String definition = cc.getString(cc.getColumnIndexOrThrow("meaning"));
                    String grammar = cc.getString(cc.getColumnIndexOrThrow("grammar"));
                    Map<String, String> content = new HashMap<String, String>();
                    content.put("meaning", definition);
                    content.put("grammar", grammar);
                    content.put("type", "Definition");
                    contentArray.add(content);
                } while (cc.moveToNext());
                cc.close();
            }

            //FOR EXAMPLE(s)
            String SQL_EXAMPLE_STATEMENT = "select word,grammar,meaning from (SELECT trim(word) as word,grammar,meaning FROM sentence where word match ?) where word like ?";
            Cursor cex = dictionaryDb.queryWordMatch(keyword, SQL_EXAMPLE_STATEMENT);

            if (cex != null && cex.moveToFirst()) {
                do {
                    String example = cex.getString(cex.getColumnIndexOrThrow("meaning"));
                    String grammar = cex.getString(cex.getColumnIndexOrThrow("grammar"));
                    Map<String, String> content = new HashMap<String, String>();

                    content.put("meaning", example);
                    content.put("grammar", grammar);
                    content.put("type", "Example(s)");

                    contentArray.add(content);
                } while (cex.moveToNext());
                cex.close();
            }

            //FOR SYNONYMS AND ANTONYMS
            String SQL_ANTONYMS_STATEMENT = "select word,ant,syn from (SELECT trim(word) as word,ant,syn FROM synant where word match ?) where word like ?";
            Cursor ca = dictionaryDb.queryWordMatch(keyword, SQL_ANTONYMS_STATEMENT);

            if (ca != null && ca.moveToFirst()) {
                // These rows carry "syn" and "ant" keys instead of "meaning" and "grammar", with
                // one row per matching synant record.
                Map<String, String> content = null;
                do {
                    String syn = ca.getString(ca.getColumnIndexOrThrow("syn"));
                    String ant = ca.getString(ca.getColumnIndexOrThrow("ant"));
                    content = new HashMap<String, String>();

                    content.put("syn", syn);
                    content.put("ant", ant);
                    content.put("type", "Synonyms");

                    contentArray.add(content);
                } while (ca.moveToNext());
                ca.close();
            }

            dictionaryDb.close();
        }

        return contentArray;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnFav:
                // isFavourite comes from the load task, so a word already stored, or added once
                // here, gets only the toast.
                if (!isFavourite) {
                    UserDatabase userDb = new UserDatabase(getActivity());
                    // Saves the current meaning field, which is the last definition row, or null
                    // if loadResults found none.
                    userDb.open().addFavourite(word, meaning);
                    userDb.close();
                    isFavourite = true;
                    favImage.setImageResource(R.drawable.ic_selected_favorite);
                } else {
                    Toast.makeText(getActivity(), "Word is already in favourite.", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.btndetailsSpeech:
                // QUEUE_FLUSH drops anything still being spoken before this word starts.
                if (!TextUtils.isEmpty(word))
                    tts.speak(word, TextToSpeech.QUEUE_FLUSH, null);
                else
                    Toast.makeText(getActivity(), "Nothing to speak.", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onInit(int status) {
        // Failures are only logged, so the speech button stays enabled either way.
        if (status == TextToSpeech.SUCCESS) {
            int result = tts.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Logger.logError("textToSpeech This Language is not supported");
            }
        } else {
            Logger.logError("textToSpeech Initialization Failed!");
        }
    }

    /**
     * Runs the favourite check and loadResults off the UI thread and applies the results on it.
     * The activity context it holds backs both the spinner and the adapter.
     */
    public class WordLoadTask extends AsyncTask<String, Void, ArrayList<Map<String, String>>> {
        ProgressDialog progressDialog;
        Context context;

        public WordLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected ArrayList<Map<String, String>> doInBackground(String... words) {

            try {
                UserDatabase userDb = new UserDatabase(getActivity());
                userDb.open();
                // If this throws, the error is logged and isFavourite keeps its earlier value,
                // false on first load.
                isFavourite = UserDatabase.isFavourite(words[0]);
                userDb.close();
            } catch (Exception ex) {
                Logger.log("WordDetailFragment-->WordLoadTask-->doInBackground-->Exception-->" + ex.getMessage());
            }

            // words[0] is the word passed to execute in onCreateView.
            return loadResults(words[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<Map<String, String>> results) {
            super.onPostExecute(results);
            resultsAdapter = new MeaningAdapter(context, results, word);
            recyclerView.setAdapter(resultsAdapter);
            // Sets the icon in both states because the layout's starting icon is not relied on.
            if (isFavourite) {
                favImage.setImageResource(R.drawable.ic_selected_favorite);
            } else {
                favImage.setImageResource(R.drawable.ic__un_favourite);
            }
            // The spinner shown in onPreExecute is dismissed here, or in onDestroyView.
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgress(0);
            // Not cancelable, so the user cannot dismiss the spinner before the results arrive.
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // Registers this task for onDestroyView; it runs on the UI thread during execute.
            loadTask = this;
        }
    }

    /**
     * Stops any speech in progress when the fragment leaves the foreground, and prints any error
     * instead of letting it propagate.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (tts != null) {
                tts.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * cancel(false) lets doInBackground run to its end, but a cancelled AsyncTask calls
     * onCancelled instead of onPostExecute, so the adapter and icon are not touched after the view
     * is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A lookup still running, as on rotation, must not reach the spinner of a window that
        // is gone.
        loadTask.cancel(false);
        loadTask.progressDialog.dismiss();
        // Releases the speech engine; onCreateView creates a new one for the next view.
        tts.shutdown();
    }
}
