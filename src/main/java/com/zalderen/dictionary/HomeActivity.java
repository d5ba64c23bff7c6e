/*
 * Runs the dictionary's main screen: a drawer whose items swap fragments into frame_container, a
 * header that shows the saved user name, and the exit and update flows. Navigation reuses the
 * mFragmentManager and mFragmentTransaction fields, and the back stack count decides whether Back
 * pops a screen or starts the exit path. On the exit path a loaded interstitial is shown first,
 * and its dismissal callback opens the exit dialog; otherwise the dialog opens at once, with the
 * banner when one exists. The update check registers an install listener only for flexible
 * updates, and the launch-failure, cancel, downloaded and destroy paths unregister it.
 */
package com.zalderen.dictionary;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.zalderen.dictionary.fragment.AddWordFragment;
import com.zalderen.dictionary.fragment.FavouriteFragment;
import com.zalderen.dictionary.fragment.RecentFragment;
import com.zalderen.dictionary.fragment.SearchFragment;
import com.zalderen.dictionary.utils.CommonUtils;
import com.zalderen.dictionary.utils.Logger;
import com.zalderen.dictionary.utils.PreferenceHelper;

import java.util.List;

/**
 * Main screen. Search, recent, favourite and add-word fragments swap in frame_container through
 * the drawer. Ads load only when logging is disabled, and a Play in-app update check runs on every
 * create.
 */
public class HomeActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout mDrawerLayout;
    /**
     * Both are reassigned on every navigation; mFragmentTransaction only holds the latest
     * transaction, which has already been committed.
     */
    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;
    private TextView userNameView;
    private ImageView editImageView;
    /**
     * Comes from the launching intent's "DATA" extra and stays null when the intent has no extras.
     */
    public String todaysWord;
    /**
     * Links the update flow started in startFlexibleUpdate or startImmediateUpdate to the check in
     * onActivityResult.
     */
    private static final int UPDATE_REQUEST_CODE = 530;
    /**
     * Non-null only between a successful load and the moment the ad is shown; onBackPressed treats
     * null as "go straight to a dialog".
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Created by loadBannerAd and never added to this activity's layout; it is handed to the exit
     * ad dialog instead.
     */
    private AdView mBanner;

    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateListener;
    private static final int DELAY_MS = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        if (getIntent().getExtras() != null) {
            todaysWord = getIntent().getExtras().getString("DATA");
        }
        Logger.log("HomeActivity-->todaysWord-->" + todaysWord);
        mFragmentManager = getFragmentManager();
        // The first SearchFragment is committed without addToBackStack. A back stack count of 0
        // therefore means the root screen, which is what onBackPressed uses to start the exit
        // flow. A recreated activity gets its fragments and back stack back from the saved state.
        if (savedInstanceState == null) {
            mFragmentTransaction = mFragmentManager.beginTransaction();
            Fragment searchFragment = new SearchFragment();
            mFragmentTransaction.replace(R.id.frame_container, searchFragment);
            mFragmentTransaction.commit();
        }
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
        // Opening the drawer also hides the soft keyboard; the close override only calls the
        // superclass.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                hideKeyboard();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        mDrawerLayout.addDrawerListener(toggle);
        // syncState runs after the listener is attached so the toolbar icon matches the drawer's
        // current open or closed state.
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View headerView = navigationView.getHeaderView(0);
        userNameView = headerView.findViewById(R.id.tvName);
        editImageView = headerView.findViewById(R.id.imgEdit);
        // WelcomeActivity and the name dialog store the name under "USER"; when it is empty the
        // header keeps the text from the layout.
        String userName = PreferenceHelper.getInstance().getString(HomeActivity.this, "USER");
        if (!TextUtils.isEmpty(userName)) {
            userNameView.setText(formatName(userName));
        }
        editImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNameDialog();
            }
        });
        if (!Logger.isLoggingEnabled()) {
            loadInterstitialAd();
            loadBannerAd();
        }
        // Runs on every create, including recreation, and each run builds a new AppUpdateManager
        // and install listener.
        checkForAppUpdate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share) {
            CommonUtils.shareApp(HomeActivity.this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        Fragment mFragment;
        String tag;
        // Each fragment item builds a new instance and adds the replace to the back stack under
        // its tag, so Back returns to the previous screen. Picking the current item again still
        // pushes an entry: Recent then Recent gives a count of 2.
        if (id == R.id.nav_search) {
            mFragmentManager = getFragmentManager();
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragment = new SearchFragment();
            mFragmentTransaction.replace(R.id.frame_container, mFragment);
            tag = "searchFragment";
            mFragmentTransaction.addToBackStack(tag);
            mFragmentTransaction.commit();
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_recent) {
            mFragmentManager = getFragmentManager();
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragment = new RecentFragment();
            mFragmentTransaction.replace(R.id.frame_container, mFragment);
            tag = "recentFragment";
            mFragmentTransaction.addToBackStack(tag);
            mFragmentTransaction.commit();
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_favourite) {
            mFragmentManager = getFragmentManager();
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragment = new FavouriteFragment();
            mFragmentTransaction.replace(R.id.frame_container, mFragment);
            tag = "favouriteFragment";
            mFragmentTransaction.addToBackStack(tag);
            mFragmentTransaction.commit();
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_add_word) {
            mFragmentManager = getFragmentManager();
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragment = new AddWordFragment();
            mFragmentTransaction.replace(R.id.frame_container, mFragment);
            tag = "addWordFragment";
            mFragmentTransaction.addToBackStack(tag);
            mFragmentTransaction.commit();
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_share) {
            CommonUtils.shareApp(HomeActivity.this);
        } else if (id == R.id.nav_rate) {
            CommonUtils.openMarket(HomeActivity.this);
        }
        // Closes the drawer for every item, including share and rate, whose branches do not close
        // it themselves.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; the back stack is only touched once the drawer is
        // closed.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // A count of 0 means the root SearchFragment from onCreate. Example: after opening
            // Recent the count is 1, so Back pops to Search, and a second Back starts the exit
            // flow.
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                // A loaded interstitial takes the place of the dialog; the dismissal callback in
                // setInterstitialCallback opens the exit dialog afterwards.
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(HomeActivity.this);
                } else if (mBanner != null) {
                    showExitAdDialog();
                } else {
                    showExitDialog();
                }
                // Starts loading the next interstitial so a later Back can show an ad again; the
                // load is asynchronous and finishes later.
                loadInterstitialAd();
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Yes finishes the activity. The other listener calls loadBannerAd, which destroys the AdView
     * shown in this dialog and loads a new one for the next exit.
     */
    private void showExitAdDialog() {
        CommonUtils.showExitDialogWithAd(HomeActivity.this, false, R.string.app_name,
                getString(R.string.exit_message), R.string.yes, R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadBannerAd();
                    }
                }, mBanner);
    }

    /**
     * Used when mBanner is null. Its second listener still loads a banner, so a later exit can use
     * the ad dialog.
     */
    private void showExitDialog() {
        CommonUtils.showExitDialog(HomeActivity.this, false, R.string.app_name,
                getString(R.string.exit_message), R.string.yes, R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadBannerAd();
                    }
                });
    }

    private void checkForAppUpdate() {
        Logger.log("HomeActivity-->checkForAppUpdate");
        appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        Logger.log("HomeActivity-->appUpdateInfoTask-->" + appUpdateInfoTask);
        // Reacts only to DOWNLOADED, which a flexible update reaches once its background download
        // ends, and then offers a restart through the snackbar.
        installStateListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState state) {
                Logger.log("HomeActivity-->onStateUpdate");
                if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    showUpdateSnackbar();
                }
            }
        };
        // Only UPDATE_AVAILABLE starts a flow. Flexible wins when both types are allowed, only
        // that path registers the install listener, and nothing happens when neither type is
        // allowed.
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                Logger.log("HomeActivity-->onSuccess");
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                        Logger.log("HomeActivity-->FLEXIBLE");
                        // Registered before the flow starts so that a DOWNLOADED state reached
                        // during the flow reaches the listener.
                        appUpdateManager.registerListener(installStateListener);
                        startFlexibleUpdate(appUpdateInfo);
                    } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        Logger.log("HomeActivity-->IMMEDIATE");
                        startImmediateUpdate(appUpdateInfo);
                    }
                }
            }
        });
    }

    private void startFlexibleUpdate(AppUpdateInfo info) {
        try {
            appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, this, UPDATE_REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            unregisterInstallListener();
        }
    }

    private void startImmediateUpdate(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, UPDATE_REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UPDATE_REQUEST_CODE) {
            // Any result other than RESULT_OK removes the install listener; on RESULT_OK it stays
            // until showUpdateSnackbar removes it.
            if (resultCode != RESULT_OK) {
                unregisterInstallListener();
            }
        }
    }

    private void unregisterInstallListener() {
        Logger.log("HomeActivity-->unregisterInstallListener");
        // Both fields are set in checkForAppUpdate; without them the call does nothing.
        if (appUpdateManager != null && installStateListener != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the install listener and releases the banner before the superclass teardown.
        unregisterInstallListener();
        if (mBanner != null) {
            mBanner.destroy();
        }
        super.onDestroy();
    }

    private void hideKeyboard() {
        // Without a focused view there is no window token, so nothing is done.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Each call destroys mBanner and replaces it with a new, unattached AdView. The view is only
     * shown inside the exit ad dialog. Margins are in pixels: 20 left and right, 10 top.
     */
    private void loadBannerAd() {
        // The previous AdView is destroyed before the field is overwritten, so only one banner is
        // held at a time.
        if (mBanner != null) {
            mBanner.destroy();
        }
        mBanner = new AdView(this);
        mBanner.setAdSize(AdSize.BANNER);
        mBanner.setAdUnitId(getResources().getString(R.string.back_banner));
        AdRequest adRequestBanner = new AdRequest.Builder().build();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 10, 20, 0);
        mBanner.setLayoutParams(params);
        // Loading begins right away, so the ad may already be filled when the exit dialog shows
        // it.
        mBanner.loadAd(adRequestBanner);
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Both callbacks run later. A failed load clears mInterstitialAd, so onBackPressed falls
        // back to a dialog.
        InterstitialAd.load(this, getResources().getString(R.string.back_interstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mInterstitialAd = null;
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The content callback is attached as soon as the ad loads, so dismissing it can
                // open the exit dialog.
                mInterstitialAd = interstitialAd;
                setInterstitialCallback();
            }
        });
    }

    private void setInterstitialCallback() {
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {

            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // After the user closes the ad the exit dialog opens, so the ad only delays the
                // exit prompt.
                if (mBanner != null) {
                    showExitAdDialog();
                } else {
                    showExitDialog();
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Cleared once shown because an interstitial is shown only once; the next Back
                // uses whatever loadInterstitialAd has loaded since.
                mInterstitialAd = null;
            }
        });
    }

    private void showNameDialog() {
        // The edit icon sits in the drawer header, so the drawer is closed before the dialog
        // appears.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptView = layoutInflater.inflate(R.layout.custome_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);
        final EditText nameInput = promptView.findViewById(R.id.user_input);
        alertDialogBuilder
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        alertDialogBuilder
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String name = nameInput.getText().toString().trim();
                                // An empty or all-space name only shows a toast and saves nothing.
                                // Buttons set through AlertDialog.Builder close the dialog after
                                // their listener runs, so it closes in both branches.
                                if (name.equals("")) {
                                    Toast.makeText(HomeActivity.this, "Please enter a name", Toast.LENGTH_LONG).show();
                                } else {
                                    PreferenceHelper.getInstance().putString(HomeActivity.this, "USER", name);
                                    // The header shows the value read back from preferences,
                                    // formatted the same way as in onCreate.
                                    userNameView.setText(formatName(PreferenceHelper.getInstance().getString(HomeActivity.this, "USER")));
                                    dialog.dismiss();
                                }
                            }
                        });
        AlertDialog alertD = alertDialogBuilder.create();
        alertD.show();
    }

    // Capitalizes the first letter of each word; falls back to "User" if that fails.
    private String formatName(String str) {
        // Example: "ann lee" becomes "Ann Lee " with a trailing space from the last append. A null
        // input, or an empty word from a leading space or two spaces in a row, throws inside the
        // loop, and "User" is returned.
        String name = "User";
        try {
            String[] words = str.split(" ");
            StringBuilder ret = new StringBuilder();
            for (String word : words) {
                ret.append(word.substring(0, 1).toUpperCase() + word.substring(1)).append(" ");
            }
            name = ret.toString();
        } catch (Exception ignored) {
        }
        return name;
    }

    private void showUpdateSnackbar() {
        // The snackbar is indefinite, so the restart prompt stays until the user acts;
        // completeUpdate installs the downloaded update and restarts the app.
        Snackbar snackbar =
                Snackbar.make(
                        mDrawerLayout,
                        getString(R.string.update_downloaded),
                        Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.restart, new View.OnClickListener() {
            public void onClick(View view) {
                Logger.log("HomeActivity-->onClick");
                appUpdateManager.completeUpdate();
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimaryDark));
        snackbar.show();
        // Removing the listener once the snackbar shows means later install states do not raise
        // another snackbar.
        unregisterInstallListener();
    }

    // Opens a plain-text share intent, preferring a Gmail activity when one is installed.
    private void sendFeedback() {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(i, 0);
        ResolveInfo best = null;
        // The last matching activity wins. With no match the intent has no explicit target and the
        // system resolves it.
        for (final ResolveInfo info : matches)
            if (info.activityInfo.packageName.endsWith(".gm") ||
                    info.activityInfo.name.toLowerCase().contains("gmail"))
                best = info;
        if (best != null)
            i.setClassName(best.activityInfo.packageName, best.activityInfo.name);
        startActivity(i);
    }
}
