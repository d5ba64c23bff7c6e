/*
 * Lists the user's recent searches and lets them be opened or wiped together. onCreateView creates
 * recentDatabase, loads banner ads only when logging is disabled, wires the delete-all button and
 * starts LoadRecentTask. That task fetches the searches in the background and fills the recycler
 * on the UI thread. Choosing a row calls back into onPairSelected, which replaces the container
 * with a WordDetailFragment. Delete-all confirms through one of two dialogs chosen by whether
 * recentAdView exists; confirming clears the table and resets the list to empty.
 */
package com.zalderen.dictionary.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zalderen.dictionary.R;
import com.zalderen.dictionary.adapters.SearchResultAdapter;
import com.zalderen.dictionary.database.UserDatabase;
import com.zalderen.dictionary.listener.OnPairSelectedListener;
import com.zalderen.dictionary.model.DictEntry;
import com.zalderen.dictionary.utils.CommonUtils;
import com.zalderen.dictionary.utils.Logger;

import java.util.ArrayList;

public class RecentFragment extends Fragment implements OnPairSelectedListener {

    private RecyclerView recentRecycler;
    private RecyclerView.LayoutManager recentLayoutManager;
    private SearchResultAdapter recentAdapter;
    private Button deleteAllRecentButton;
    /**
     * Banner passed to the ad dialog; null unless loadRecentBannerAd has run, and replaced after
     * every cancel of that dialog.
     */
    private AdView recentAdView;
   /**
    * Built in onCreateView; the delete-all button opens it before showing a dialog, so the confirm
    * handlers work on an open connection.
    */
   UserDatabase recentDatabase ;

    private void showDeleteAllRecentDialogWithAd() {


        CommonUtils.showExitDialogWithAd(getActivity(), false, R.string.app_name, getString(R.string.all_delete_message), R.string.yes, R.string.cancel, new View.OnClickListener() {
            public void onClick(final View v) {
                // Whether or not clearing succeeds, the list is reset to empty, so a failed clear
                // shows the toast over an empty list.
                if (!recentDatabase.clearRecentSearches())
                    Toast.makeText(getActivity(), "Some Error Occurred", Toast.LENGTH_SHORT).show();
                recentAdapter = new SearchResultAdapter(getActivity(), new ArrayList<DictEntry>(), RecentFragment.this, "recent");
                recentAdapter.notifyDataSetChanged();
                recentRecycler.setAdapter(recentAdapter);
            }
        }, new View.OnClickListener() {
            public void onClick(final View v) {
                // Cancelling swaps in a freshly built banner for the next time the dialog opens.
                loadRecentBannerAd();
            }
        }, recentAdView);
    }

    private void showDeleteAllRecentDialog() {
        CommonUtils.showExitDialog(getActivity(), false, R.string.app_name, getString(R.string.all_delete_message), R.string.yes, R.string.cancel, new View.OnClickListener() {
            public void onClick(final View v) {
                if (!recentDatabase.clearRecentSearches())
                    Toast.makeText(getActivity(), "Some Error Occurred", Toast.LENGTH_SHORT).show();
                recentAdapter = new SearchResultAdapter(getActivity(), new ArrayList<DictEntry>(), RecentFragment.this, "recent");
                recentAdapter.notifyDataSetChanged();
                recentRecycler.setAdapter(recentAdapter);
            }
        }, new View.OnClickListener() {
            public void onClick(final View v) {
                loadRecentBannerAd();
            }
        });
    }

    /**
     * Creates the dialog banner programmatically with pixel margins of 20 left, 10 top, 20 right
     * and 0 bottom; it is kept only in recentAdView and not attached to the fragment's layout.
     */
    private void loadRecentBannerAd() {
        recentAdView = new AdView(getActivity());
        recentAdView.setAdSize(AdSize.BANNER);
        recentAdView.setAdUnitId(getResources().getString(R.string.back_banner));
        final AdRequest adRequest = new AdRequest.Builder()
                .build();
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 10, 20, 0);
        recentAdView.setLayoutParams(params);
        recentAdView.loadAd(adRequest);
    }

    /**
     * Replaces frame_container with the detail screen for the chosen word, carrying "word" and
     * "fromflag" in its arguments; the back-stack entry returns the user here on Back.
     */
    @Override
    public void onPairSelected(String word, String fromflag) {
        final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        final Fragment fragment = new WordDetailFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("word", word);
        bundle.putString("fromflag", fromflag);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.addToBackStack("wordDetailFragment");
        fragmentTransaction.commit();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_recent, container, false);

        AdView mAdView;
        AdView mAdViewTop;

        recentDatabase = new UserDatabase(getActivity());
        // Logging on means no ads at all: recentAdView stays null, so delete-all falls back to the
        // plain dialog.
        if (!Logger.isLoggingEnabled()) {
            loadRecentBannerAd();
            mAdView = rootView.findViewById(R.id.adsRecent);
            final AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);

            mAdViewTop = rootView.findViewById(R.id.adsRecentTop);
            final AdRequest adRequestTop = new AdRequest.Builder()
                    .build();
            mAdViewTop.loadAd(adRequestTop);
        }

        recentRecycler = rootView.findViewById(R.id.recent_recycler);

        deleteAllRecentButton = rootView.findViewById(R.id.btnDeleteAllRecent);

        deleteAllRecentButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {

                recentDatabase.open();

                // With no recent searches, only a toast appears and nothing is cleared.
                if (recentDatabase.getRecentSearchCount() > 0) {

                    // The banner view exists only when ads were loaded
                    if (recentAdView != null)

                        showDeleteAllRecentDialogWithAd();
                    else
                        showDeleteAllRecentDialog();

                } else {
                    Toast.makeText(getActivity(), "Nothing to delete.", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Loading is asynchronous, so the recycler stays empty and unconfigured until
        // onPostExecute.
        new LoadRecentTask(getActivity()).execute();

        return rootView;

    }

    /**
     * onPreExecute shows a spinner, doInBackground opens a separate UserDatabase, reads the recent
     * searches and closes it, and onPostExecute on the UI thread attaches the layout manager and
     * adapter before dismissing the spinner.
     */
    class LoadRecentTask extends AsyncTask<Void, Void, ArrayList<DictEntry>> {

        Context context;
        ProgressDialog progressDialog;

        public LoadRecentTask(final Context context) {
            this.context = context;
        }

        @Override
        protected ArrayList<DictEntry> doInBackground(final Void... params) {
            final UserDatabase database = new UserDatabase(getActivity());
            database.open();
            final ArrayList<DictEntry> entries = database.getRecentSearches();
            database.close();
            return entries;
        }

        @Override
        protected void onPostExecute(final ArrayList<DictEntry> recentResult) {
            super.onPostExecute(recentResult);

            recentRecycler.setHasFixedSize(true);
            recentLayoutManager = new LinearLayoutManager(context);
            recentRecycler.setLayoutManager(recentLayoutManager);
            // The same "recent" flag is used here and in the empty adapters built after
            // delete-all.
            recentAdapter = new SearchResultAdapter(context, recentResult, RecentFragment.this, "recent");
            recentAdapter.notifyDataSetChanged();
            recentRecycler.setAdapter(recentAdapter);

            // Safe to dismiss because onPreExecute has already created the dialog before this
            // callback can run.
            progressDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(context);
            progressDialog.setProgress(0);
            // The user cannot dismiss the spinner, so the screen waits until the load finishes.
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

}
