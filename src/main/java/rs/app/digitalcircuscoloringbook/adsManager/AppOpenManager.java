/*
 * Keeps at most one app-open ad in hand and shows it when the activity starts again. The
 * constructor registers the object as a lifecycle observer on the activity and starts the first
 * load. The load callback either stores the ad or, on failure, only clears the loading flag. Each
 * ON_START event hands out the held ad, clears the field and asks for a new load, so fetchAd, the
 * callbacks and onStateChanged all share appOpenAd and isLoadingAd.
 */
package rs.app.digitalcircuscoloringbook.adsManager;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import rs.app.digitalcircuscoloringbook.MainActivity;
import rs.app.digitalcircuscoloringbook.R;

/**
 * Keeps an app-open ad loaded and shows it each time the activity comes to the foreground. When
 * none is loaded by then, nothing is shown and a new load starts.
 */
public class AppOpenManager implements LifecycleEventObserver {
    private static final String TAG = "AppOpenManager";
    private final MainActivity activity;
    private AppOpenAd appOpenAd;
    /**
     * True from the start of a load until either callback runs; together with appOpenAd it keeps
     * fetchAd to one request at a time.
     */
    private boolean isLoadingAd;

    public AppOpenManager(MainActivity activity) {
        this.activity = activity;
        activity.getLifecycle().addObserver(this);
        fetchAd();
    }

    private void fetchAd() {
        // The guard never starts a second request while one is in flight and never replaces an ad
        // that has not been shown yet; a failed load leaves appOpenAd null, so the next ON_START
        // tries again.
        if (isLoadingAd || appOpenAd != null) {
            return;
        }
        isLoadingAd = true;
        AppOpenAd.load(activity, activity.getString(R.string.ADMOB_APP_OPEN), new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        isLoadingAd = false;
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        isLoadingAd = false;
                        Log.d(TAG, loadAdError.getMessage());
                    }
                });
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event != Lifecycle.Event.ON_START) {
            return;
        }
        if (appOpenAd != null) {
            // An ad is shown once.
            AppOpenAd ad = appOpenAd;
            // Clearing the field before show means a later ON_START, or fetchAd just below, finds
            // no ad and starts a new load instead of showing the same ad twice.
            appOpenAd = null;
            ad.show(activity);
        }
        fetchAd();
    }
}
