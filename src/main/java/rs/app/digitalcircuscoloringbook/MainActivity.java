/*
 * Hosts the whole coloring app: it checks for a network, gathers ad consent, then starts ads,
 * builds the navigation drawer and fills the static page link lists before showing the page grid.
 * Back and up presses while a page is open go through the same rule: an unsaved drawing raises the
 * save dialog, otherwise the page is popped and an interstitial is shown, always after a save and
 * one time in five otherwise. Saving, the storage permission request and the rewarded ad meet here
 * too. A reward unlocks the premium pages by setting the int "premium" in the "YOUR_PREF_NAME"
 * preferences, which initAds, initNavigateDrawer and initPages read.
 */
package rs.app.digitalcircuscoloringbook;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import angtrim.com.fivestarslibrary.FiveStarsDialog;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;

import rs.app.digitalcircuscoloringbook.adsManager.AppOpenManager;
import rs.app.digitalcircuscoloringbook.fragment.ColoringMain;
import rs.app.digitalcircuscoloringbook.fragment.Gallery;
import rs.app.digitalcircuscoloringbook.fragment.Info;
import rs.app.digitalcircuscoloringbook.fragment.MoreImageFragment;
import rs.app.digitalcircuscoloringbook.fragment.PageFragment;
import rs.app.digitalcircuscoloringbook.library.Library;
import rs.app.digitalcircuscoloringbook.util.ColoringView;
import rs.app.digitalcircuscoloringbook.util.Resource_Utils;

public class MainActivity extends AppCompatActivity {
    /**
     * Not read anywhere in this class.
     */
    private static final String LINKS = "links";
    private static final String PREMIUM_LINKS = "premium_links";
    /**
     * Free page URLs, static so fragments can read them, null until initPages runs; once premium
     * is set, the premium URLs are appended, so 21 free plus 24 premium gives 45 entries.
     */
    public static List<String> links;
    public static List<String> pr_links;
    private static final String TAG = "MainActivity";
    private static AppOpenManager appOpenManager;
    /**
     * Shared with callers outside the activity; null while no loaded ad is waiting to be shown.
     */
    public static InterstitialAd mInterstitialAd;
    /**
     * initAds can be reached twice, once from the onCreate check and once from the consent form
     * callback, so this flag makes the second call return early.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    private ConsentInformation consentInformation;
    private ActivityResultLauncher<String[]> permissionLauncherMultiple;
    private RewardedAd mRewardedAd;

    public static AdView mAdView;
    /**
     * Used as a Bundle key, so the key is the text "false"; onCreate checks only whether the
     * bundle is null, never this entry.
     */
    public static String SAVE_ACTIVITY_STATE = "false";

    public static String[] storge_permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    private ProgressBar progressBar;

    /**
     * Registration happens in the constructor because an activity result launcher must be
     * registered before the activity is started.
     */
    public MainActivity() {

        // The launcher answers the save dialog's permission request, and a full grant continues
        // straight into saveImage.
        permissionLauncherMultiple = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
            Collection<Boolean> values = result.values();
            // ANDs every answer, so one refusal blocks the save; an empty result map leaves the
            // flag true and still saves.
            boolean permissionGranted = true;
            for (Boolean value : values) {
                permissionGranted = permissionGranted && value;
            }
            if (permissionGranted) {
                saveImage();
            } else {
                Toast.makeText(this, "All or some permissions denied...", Toast.LENGTH_SHORT).show();
            }
        });

    }
    /**
     * Turns a JSON array of objects into their "link" strings; on a parse error the links read so
     * far are returned instead of throwing.
     */
    private List<String> convertToList(String linksJson) {
        List<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(linksJson);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getJSONObject(i).getString("link"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Rebuilds both static lists from scratch, which keeps premium URLs from piling up over
     * repeated calls, then swaps the spinner for the page grid.
     */
    private void initPages() {
        links = new ArrayList<>(Arrays.asList(
                "https://imagizer.imageshack.com/img922/6355/HPMyB0.png",
                "https://imagizer.imageshack.com/img922/7003/Z0XAjM.png",
                "https://imagizer.imageshack.com/img924/9899/8lQlLO.png",
                "https://imagizer.imageshack.com/img923/1315/I3yT2B.png",
                "https://imagizer.imageshack.com/img924/3247/XkA3UB.png",
                "https://imagizer.imageshack.com/img923/9544/mnzHYg.png",
                "https://imagizer.imageshack.com/img924/7671/G1BOqD.png",
                "https://imagizer.imageshack.com/img924/7605/JITgUm.png",
                "https://imagizer.imageshack.com/img922/7489/RCC2Iz.png",
                "https://imagizer.imageshack.com/img922/8217/p1MSCg.png",
                "https://imagizer.imageshack.com/img923/238/uN71Nj.png",
                "https://imagizer.imageshack.com/img924/8706/7K03BQ.png",
                "https://imagizer.imageshack.com/img922/7299/CRVBzI.png",
                "https://imagizer.imageshack.com/img923/6207/qqJGgb.png",
                "https://imagizer.imageshack.com/img923/6296/VkkptT.png",
                "https://imagizer.imageshack.com/img922/6518/JWDeca.png",
                "https://imagizer.imageshack.com/img923/1466/wa3LTA.png",
                "https://imagizer.imageshack.com/img922/103/YRsSzV.png",
                "https://imagizer.imageshack.com/img922/2408/yYIugN.png",
                "https://imagizer.imageshack.com/img923/6236/utrQmY.png",
                "https://imagizer.imageshack.com/img922/1993/kPFBRX.png"
        ));

        pr_links = new ArrayList<>(Arrays.asList(
                "https://imagizer.imageshack.com/img922/1225/ZXxLnt.png",
                "https://imagizer.imageshack.com/img922/984/EtXqsk.png",
                "https://imagizer.imageshack.com/img924/7220/ROn4VN.png",
                "https://imagizer.imageshack.com/img923/8338/rVZYe4.png",
                "https://imagizer.imageshack.com/img924/2333/RrYcbq.png",
                "https://imagizer.imageshack.com/img923/2783/r26G3y.png",
                "https://imagizer.imageshack.com/img922/4908/XB8ax9.png",
                "https://imagizer.imageshack.com/img922/2095/q1W4Dr.png",
                "https://imagizer.imageshack.com/img922/2412/h4JMsf.png",
                "https://imagizer.imageshack.com/img922/1381/ccrajw.png",
                "https://imagizer.imageshack.com/img923/4923/xC5KWT.png",
                "https://imagizer.imageshack.com/img923/624/2pOUU2.png",
                "https://imagizer.imageshack.com/img924/3111/dnE41X.png",
                "https://imagizer.imageshack.com/img924/4888/4O7yne.png",
                "https://imagizer.imageshack.com/img924/2597/UhIMyb.png",
                "https://imagizer.imageshack.com/img922/858/wVn6CI.png",
                "https://imagizer.imageshack.com/img924/7107/6jWu9M.png",
                "https://imagizer.imageshack.com/img922/5908/vhObu4.png",
                "https://imagizer.imageshack.com/img924/9605/uzLaBQ.png",
                "https://imagizer.imageshack.com/img923/353/LmwptE.png",
                "https://imagizer.imageshack.com/img923/5961/dS7YLY.png",
                "https://imagizer.imageshack.com/img922/4849/MEqb01.png",
                "https://imagizer.imageshack.com/img923/8517/wECRcs.png",
                "https://imagizer.imageshack.com/img924/654/IuFEDG.png"
        ));
        // Falls back to the lists from Resource_Utils when a built-in list is empty.
        if (links == null || links.isEmpty()) {links = Resource_Utils.links;}
        if (pr_links == null || pr_links.isEmpty()) {pr_links = Resource_Utils.pr_links;}

        // A missing "premium" key reads as 0, meaning free; any other value unlocks the premium
        // pages.
        int isPremium = MainActivity.this.getSharedPreferences("YOUR_PREF_NAME", Context.MODE_PRIVATE).getInt("premium", 0);
        if (isPremium != 0) {
            links.addAll(pr_links);
        }
        progressBar.setVisibility(View.GONE);

        // Allowing state loss keeps the commit from throwing if the activity state has already
        // been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new PageFragment()).commitAllowingStateLoss();
    }

    /**
     * Returns false on the first permission not granted; a null context or null or empty array
     * counts as all granted.
     */
    public static boolean hasPermissions(@Nullable Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Must run only after consent allows ad requests; it loads the interstitial, banner and, for
     * non-premium users, the rewarded ad.
     */
    private void initAds() {

        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        loadInterAd();

        // Stores the banner in the static field so showHideBanner and onDestroy can reach it;
        // until this runs the field stays null.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        int isPremium = MainActivity.this.getSharedPreferences("YOUR_PREF_NAME", Context.MODE_PRIVATE).getInt("premium", 0);

        // Premium users already have every page, so no rewarded ad is fetched and showRewardAd
        // would report none ready.
        if (isPremium == 0) {
            loadRewardAd();
        }

        // The app-open ad manager is only created on Android 10 (API 29) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            appOpenManager = new AppOpenManager(this);
        }

    }

    private void initNavigateDrawer() {
        drawerLayout = findViewById(R.id.activity_main);
        navigationView = findViewById(R.id.nv);
        // The banner is hidden while the drawer is open and shown again once it closes.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.Open, R.string.Close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                MainActivity.this.showHideBanner(true);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                MainActivity.this.showHideBanner(false);
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        int isPremium = MainActivity.this.getSharedPreferences("YOUR_PREF_NAME", Context.MODE_PRIVATE).getInt("premium", 0);
        // Already-premium users get no menu entry for unlocking the extra pages.
        if(isPremium != 0) {
            navigationView.getMenu().findItem(R.id.premium_coloring).setVisible(false);
        }
        navigationView.setNavigationItemSelectedListener(item -> {
            Fragment fragment = null;
            Uri uriUrl;
            int id = item.getItemId();
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Pops one entry for each counted entry before the new screen is pushed; popBackStack
            // is asynchronous, so the count does not shrink during the loop.
            for(int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
                fragmentManager.popBackStack();
            }
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            switch (id) {
                case R.id.gallery:
                    fragment = new Gallery();
                    break;
                // About commits its own transaction and closes the drawer here instead of falling
                // through to the shared commit below.
                case R.id.about:
                    fragment= new Info();
                    fragmentTransaction.replace(R.id.content,fragment).addToBackStack(null).commit();
                    drawerLayout.closeDrawers();
                    return true;
                case R.id.premium_coloring:
                    fragment = new MoreImageFragment();
                    break;
                // Rate, share and unknown items return without closing the drawer or touching the
                // cleared back stack.
                case R.id.rate:
                    uriUrl = Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                    startActivity(new Intent(Intent.ACTION_VIEW, uriUrl));
                    return true;
                case R.id.share:
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // The shared text is the app name followed by its store listing URL, built
                    // from the package name.
                    String shareText = "\n\n" +getResources().getString(R.string.app_name) + "\n" + "Android App: https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    startActivity(Intent.createChooser(shareIntent, "Share ..."));
                    return true;
                default:
                    return true;
            }

            // Only gallery and premium items reach this point with a fragment to push.
            if (fragment != null) {
                fragmentTransaction.replace(R.id.content,fragment).addToBackStack(null).commit();
            }
            drawerLayout.closeDrawers();

            return true;
        });

        // While any fragment sits on the back stack the drawer is locked shut and the toggle stops
        // drawing its drawer icon, so the home button reaches the android.R.id.home case in
        // onOptionsItemSelected instead of opening the drawer.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                drawerToggle.setDrawerIndicatorEnabled(true);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        });
    }
    /**
     * Only checks that some active network exists, not that it actually reaches the internet.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Does nothing when the drawing has no unsaved changes; callers rely on that to decide between
     * this dialog and leaving the page.
     */
    public void alertSave() {

        if (ColoringView.isModified()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getString(R.string.save));
            dialog.setIcon(R.drawable.ic_error_black_24dp);
            dialog.setMessage(getString(R.string.save_text));
            dialog.setCancelable(true);

            dialog.setPositiveButton(getString(R.string.ok),
                    (dialogInterface, id) -> {
                        dialogInterface.cancel();
                        // From Android 13 (API 33) these storage permissions are not requested;
                        // below it, a missing grant sends the save through the permission launcher
                        // instead of saving directly.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && !hasPermissions(this, storge_permissions)) {
                            permissionLauncherMultiple.launch(storge_permissions);
                        } else {
                            saveImage();
                        }


                    });

            dialog.setNegativeButton(getString(R.string.cancel),
                    (dialogInterface, id) -> {
                        // Cancel throws away the drawing: a possible ad, then the coloring page is
                        // popped off the back stack.
                        dialogInterface.cancel();
                        showADRandom();
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentManager.popBackStack();
                        fragmentTransaction.commit();
                    });

            AlertDialog alertDialog = dialog.create();
            alertDialog.show();
            // show() does not block, so this clearing happens as soon as the dialog appears,
            // before the user picks save or cancel.
            Library.getInstance().clearArraysVector();
        }

    }

    /**
     * Loads asynchronously; mInterstitialAd stays null until onAdLoaded fires, so showAD and
     * showADRandom simply request another load when nothing is ready.
     */
    private void loadInterAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getResources().getString(R.string.ADMOB_INTERSTISIONAL), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        Log.d("TAG", "The ad was dismissed.");
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        Log.d("TAG", "The ad failed to show.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        mInterstitialAd = null;
                                        // Starts the next load at once, so a fresh interstitial is
                                        // usually ready for the next page exit.
                                        loadInterAd();
                                        Log.d("TAG", "The ad was shown.");
                                    }
                                });
                        Log.i(TAG, "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(TAG, loadAdError.getMessage());

                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Fills mRewardedAd asynchronously; after a failed load it stays null until this method runs
     * again, which here only happens from initAds or after an ad is dismissed.
     */
    private void loadRewardAd() {
        RewardedAd.load(this, getResources().getString(R.string.ADMOB_REWARD), new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        mRewardedAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when ad is dismissed.
                                        Log.d(TAG, "Ad was dismissed.");
                                        // Reloads only after dismissal, so a rewarded ad is used
                                        // once and then replaced.
                                        mRewardedAd = null;
                                        loadRewardAd();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when ad fails to show.
                                        Log.d(TAG, "Ad failed to show.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when ad is shown.
                                        Log.d(TAG, "Ad was shown.");
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mRewardedAd = null;
                    }
                });

    }

    /**
     * The only action closes the activity, since nothing else is set up without a network.
     */
    private void openDialogNoInternet() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.internet));
        dialog.setIcon(R.drawable.ic_error_black_24dp);
        dialog.setMessage(getResources().getString(R.string.text_internet));
        dialog.setCancelable(true);

        dialog.setPositiveButton("OK",
                (dialogInterface, id) -> {
                    dialogInterface.cancel();
                    // finish() ends the activity because onCreate skipped all other setup when
                    // offline.
                    finish();
                });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Same rule as the up button: with a page open and unsaved changes the dialog replaces the
     * back action; otherwise the page is left and an ad follows.
     */
    @Override
    public void onBackPressed() {

        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if (ColoringView.isModified()) {

                alertSave();
                Library.getInstance().clearArraysVector();
            } else {


                super.onBackPressed();

                // After a save an interstitial is always attempted; without one only the random
                // one-in-five attempt is made.
                if (ColoringView.saved) {
                    showAD();
                } else {
                    showADRandom();
                }

            }



        } else {
            // With an empty back stack this is the page grid, so back leaves the activity
            // normally.
            super.onBackPressed();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Retrieve progressBar
        progressBar = findViewById(R.id.progressBar);

        // Turns on automatic Firebase Cloud Messaging token generation.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        // Offline starts stop here: no ads, drawer or pages are set up, only the dialog that
        // closes the app.
        if (!isNetworkConnected()) {
            progressBar.setVisibility(View.GONE);
            openDialogNoInternet();
        } else {


            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);


            ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false).build();

            consentInformation = UserMessagingPlatform.getConsentInformation(this);
            // The consent update runs asynchronously; once it finishes, the form shows only if
            // required and ads start if consent now allows them.
            consentInformation.requestConsentInfoUpdate(
                    this,
                    params,
                    () -> {
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                MainActivity.this,
                                loadAndShowError -> {
                                    if (loadAndShowError != null) {
                                        Log.w(TAG,
                                                String.format("%s: %s",
                                                        loadAndShowError.getErrorCode(),
                                                        loadAndShowError.getMessage()));
                                    }

                                    if (consentInformation.canRequestAds()) {
                                        initAds();
                                    }
                                });
                    },
                    requestConsentError -> Log.w(TAG,
                            String.format("%s: %s",
                                    requestConsentError.getErrorCode(),
                                    requestConsentError.getMessage())));

            // Uses consent stored from an earlier session so ads can start at once without waiting
            // for the update above; isMobileAdsInitializeCalled stops the callback from starting
            // them a second time.
            if (consentInformation.canRequestAds()) {
                initAds();
            }
            initNavigateDrawer();
            // On a recreated activity the fragment manager restores the shown fragments, so pages
            // and library setup run only on a fresh start.
            if (savedInstanceState == null) {
                initPages();
                // Runs after initPages has committed the page grid, and only on a fresh start.
                Library.initialize(this);

                showFiveStarDialog();
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The toggle handles the home button only while its drawer icon is on, that is while the
        // back stack is empty.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        switch (item.getItemId()) {
            case android.R.id.home:

                // With an empty back stack the home press is used up without doing anything.
                if (fragmentManager.getBackStackEntryCount() > 0) {

                    if (ColoringView.isModified()) {

                        alertSave();
                        Library.getInstance().clearArraysVector();
                    } else {
                        if (ColoringView.saved) {
                            showAD();
                        } else {
                            showADRandom();
                        }
                        // The page is popped after the ad call, while the ad opens full screen
                        // over the activity.
                        fragmentManager.popBackStack();
                        fragmentTransaction.commit();


                    }


                }

                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores a true flag under the key held in SAVE_ACTIVITY_STATE, so the bundle onCreate
        // receives on recreation is not empty.
        outState.putBoolean(SAVE_ACTIVITY_STATE, true);
    }

    @Override
    protected void onDestroy() {
        // mAdView and appOpenManager are static: this activity's own are released so that a
        // finished activity is not kept alive by them.
        if (mAdView != null && mAdView == findViewById(R.id.adView)) {
            mAdView.destroy();
            mAdView = null;
        }
        appOpenManager = null;
        super.onDestroy();
    }

    /**
     * Writes the current drawing as a PNG into a "Coloring Book" folder in the app's external
     * pictures directory, then marks the drawing saved so leaving the page no longer asks.
     */
    public void saveImage() {
        File myDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Coloring Book");
        myDir.mkdirs();
        // The name holds only the time of day: at 14:05:09 it becomes "picture_14-05-09.png", so a
        // save at the same second on another day replaces the earlier file.
        String currentDateTimeString = new SimpleDateFormat("_HH-mm-ss").format(new Date());
        String fname =  "picture" + currentDateTimeString + ".png";
        final File file = new File(myDir, fname);

        if (file.exists()) file.delete();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }

        if (ColoringView.getInstance() != null) {
            // The bitmap is trimmed before compression; quality 100 is passed, which PNG ignores
            // because it is lossless.
            ColoringMain.createTrimmedBitmap(ColoringView.getInstance().saveSignature()).compress(Bitmap.CompressFormat.PNG, 100, out);


            // Lets the media scanner index the new file.
            MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, null);

            Toast.makeText(this, "Saved!", Toast.LENGTH_LONG).show();

            // These flags steer onBackPressed and onOptionsItemSelected: no save prompt, and a
            // guaranteed ad attempt on leaving.
            ColoringView.modified = false;
            ColoringView.saved = true;
        }
        try {
            out.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Shows a ready interstitial; if none is loaded, nothing is shown this time and a load is
     * started for the next call.
     */
    public void showAD() {

        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        } else {
            loadInterAd();
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }

    }

    public void showADRandom() {

        Random random = new Random();

        // shows an interstitial with a chance of one in five
        int showAD = random.nextInt(5);
        // Only 4 out of 0 to 4 passes, and the other four results skip even the reload.
        if (showAD == 4) {

            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
            } else {
                loadInterAd();
                Log.d("TAG", "The interstitial ad wasn't ready yet.");
            }

        }
    }


    /**
     * Forced mode, upper bound 3 and show-after 2 are passed straight to FiveStarsDialog, which
     * decides when to appear and what the rating leads to.
     */
    public void showFiveStarDialog() {
        FiveStarsDialog fiveStarsDialog = new FiveStarsDialog(this, "feedback@mail.example");
        fiveStarsDialog.setRateText(getString(R.string.text_fivestar))
                .setTitle(getString(R.string.title_fivestar))
                .setForceMode(true)
                .setUpperBound(3)
                .showAfter(2);
    }

    /**
     * The null check covers the time before initAds has found the banner and after onDestroy has
     * released it.
     */
    public void showHideBanner(boolean show) {
        if (mAdView != null) {
            mAdView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the rewarded ad; only a completed reward unlocks the premium pages, and a missing ad
     * just shows a toast.
     */
    public void showRewardAd () {

        if (mRewardedAd != null) {

            mRewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {

                    // commit() writes the premium flag synchronously, before the screens below are
                    // rebuilt.
                    SharedPreferences.Editor editor = MainActivity.this.getSharedPreferences("YOUR_PREF_NAME", Context.MODE_PRIVATE).edit();
                    editor.putInt("premium", 1);
                    editor.commit();

                    // The lists are static and null until initPages has run, which
                    // only happens on a first creation.
                    if(MainActivity.links != null && MainActivity.pr_links != null) {
                        MainActivity.links.addAll(pr_links);
                    }

                    //disable main fragment stack
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // Clears any open screens so the rebuilt page grid, now with the premium URLs,
                    // comes up as the root.
                    for(int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
                        fragmentManager.popBackStack();
                    }

                    // hide purchase option
                    navigationView.getMenu().findItem(R.id.premium_coloring).setVisible(false);
                    //show main fragment
                    getSupportFragmentManager().beginTransaction().replace(R.id.content, new PageFragment()).commitAllowingStateLoss();
                }

            });
        } else {
            Toast.makeText(this, "No reward video!", Toast.LENGTH_LONG).show();
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
        }

    }

}
