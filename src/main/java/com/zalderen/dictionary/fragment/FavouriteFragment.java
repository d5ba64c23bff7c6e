/*
 * Lists the user's favourite entries and lets them be opened or deleted all at once. onCreateView
 * creates the shared UserDatabase, loads banner ads when logging is off, wires the delete-all
 * button and starts LoadFavouritesTask. That task reads the favourites off the UI thread and then
 * installs the list adapter. Taps on rows come back through onPairSelected, which swaps in a
 * WordDetailFragment. Delete-all picks one of two confirmation dialogs depending on whether
 * favouriteAdView was built; both clear the table and swap in an empty adapter.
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

public class FavouriteFragment extends Fragment implements OnPairSelectedListener {

    private RecyclerView favouriteRecycler;
    private RecyclerView.LayoutManager favouriteLayoutManager;
    private SearchResultAdapter favouriteAdapter;
    private Button deleteAllFavouriteButton;
    /**
     * Banner handed to the ad dialog; it stays null until loadBannerAd runs, which happens only
     * when ads are enabled, and it is rebuilt each time that dialog is cancelled.
     */
    private AdView favouriteAdView;
    /**
     * Created in onCreateView; the delete-all button opens it before either dialog appears, so the
     * confirm handlers use an already opened connection.
     */
    UserDatabase database;

    private void showDeleteAllFavouriteDialogWithAd() {
        CommonUtils.showExitDialogWithAd(getActivity(), false, R.string.app_name, getString(R.string.all_favourite_message), R.string.yes, R.string.cancel, new View.OnClickListener() {
            public void onClick(final View v) {
                // The empty adapter is installed even when clearing fails, so a failure shows both
                // the toast and an empty list.
                if (!database.clearFavourites())
                    Toast.makeText(getActivity(), "Some Error Occurred", Toast.LENGTH_SHORT).show();
                favouriteAdapter = new SearchResultAdapter(getActivity(), new ArrayList<DictEntry>(), FavouriteFragment.this, "");
                favouriteAdapter.notifyDataSetChanged();
                favouriteRecycler.setAdapter(favouriteAdapter);
            }
        }, new View.OnClickListener() {
            public void onClick(final View v) {
                // Cancel replaces the banner given to the dialog with a newly built one, ready for
                // the next time the dialog is shown.
                loadBannerAd();
            }
        }, favouriteAdView);
    }

    private void showDeleteAllFavouriteDialog() {
        CommonUtils.showExitDialog(getActivity(), false, R.string.app_name, getString(R.string.all_favourite_message), R.string.yes, R.string.cancel, new View.OnClickListener() {
            public void onClick(final View v) {
                if (!database.clearFavourites())
                    Toast.makeText(getActivity(), "Some Error Occurred", Toast.LENGTH_SHORT).show();
                favouriteAdapter = new SearchResultAdapter(getActivity(), new ArrayList<DictEntry>(), FavouriteFragment.this, "");
                favouriteAdapter.notifyDataSetChanged();
                favouriteRecycler.setAdapter(favouriteAdapter);
            }
        }, new View.OnClickListener() {
            public void onClick(final View v) {
                loadBannerAd();
            }
        });
    }

    /**
     * Builds a banner in code rather than from the layout; the margins 20, 10, 20, 0 are pixel
     * values, and the view is only stored in the field here, never added to rootView.
     */
    private void loadBannerAd() {
        favouriteAdView = new AdView(getActivity());
        favouriteAdView.setAdSize(AdSize.BANNER);
       favouriteAdView.setAdUnitId(getResources().getString(R.string.back_banner));
        final AdRequest adRequest = new AdRequest.Builder()
                .build();
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 10, 20, 0);
        favouriteAdView.setLayoutParams(params);
        favouriteAdView.loadAd(adRequest);
    }

    /**
     * Opens the detail screen for a tapped row, passing the word and flag under the keys "word"
     * and "fromflag"; the back-stack entry lets Back return to this list.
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
        final View rootView = inflater.inflate(R.layout.fragment_favourite, container, false);

        AdView mAdView;
        AdView mAdViewTop;
         database = new UserDatabase(getActivity());

        // With logging off, the dialog banner plus the bottom and top layout banners are all
        // loaded; with logging on, favouriteAdView stays null and the plain dialog is used.
        if (!Logger.isLoggingEnabled()) {
            loadBannerAd();
            mAdView = rootView.findViewById(R.id.adsfavourite);
            final AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
            mAdViewTop = rootView.findViewById(R.id.adsfavouriteTop);
            final AdRequest adRequestTop = new AdRequest.Builder()
                    .build();
            mAdViewTop.loadAd(adRequestTop);

        }

        favouriteRecycler = rootView.findViewById(R.id.favourite_recycler);

        deleteAllFavouriteButton = rootView.findViewById(R.id.btnDeleteAllFavorite);

        deleteAllFavouriteButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                database.open();
                // A count of zero skips the dialog entirely and only shows a toast.
                if (database.getFavouriteCount() > 0) {
                    // The banner view exists only when ads were loaded
                    if (favouriteAdView != null)
                        showDeleteAllFavouriteDialogWithAd();
                    else
                        showDeleteAllFavouriteDialog();
                } else {
                    Toast.makeText(getActivity(), "Nothing to delete.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The list fills asynchronously; until onPostExecute runs the recycler has neither adapter
        // nor layout manager.
        new LoadFavouritesTask(getActivity()).execute();

        return rootView;

    }

    /**
     * Runs in three steps: onPreExecute shows a spinner, doInBackground reads through its own
     * UserDatabase instance that it opens and closes, and onPostExecute, on the UI thread, sets up
     * the recycler and dismisses the spinner.
     */
    class LoadFavouritesTask extends AsyncTask<Void, Void, ArrayList<DictEntry>> {

        Context context;
        ProgressDialog progressDialog;

        public LoadFavouritesTask(final Context context) {
            this.context = context;
        }

        @Override
        protected ArrayList<DictEntry> doInBackground(final Void... params) {
            final UserDatabase database = new UserDatabase(getActivity());
            database.open();
            final ArrayList<DictEntry> entries = database.getFavourites();
            database.close();
            return entries;
        }

        @Override
        protected void onPostExecute(final ArrayList<DictEntry> entries) {
            super.onPostExecute(entries);

            favouriteRecycler.setHasFixedSize(true);
            favouriteLayoutManager = new LinearLayoutManager(context);
            favouriteRecycler.setLayoutManager(favouriteLayoutManager);
            // The adapter gets the "favourite" flag here, whereas the empty adapter built after
            // delete-all gets an empty string.
            favouriteAdapter = new SearchResultAdapter(context, entries, FavouriteFragment.this, "favourite");
            favouriteAdapter.notifyDataSetChanged();
            favouriteRecycler.setAdapter(favouriteAdapter);

            // progressDialog is set by this point, because onPreExecute runs before doInBackground
            // and onPostExecute.
            progressDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(context);
            progressDialog.setProgress(0);
            // Not cancelable, so the spinner blocks the screen until the load finishes.
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

}
