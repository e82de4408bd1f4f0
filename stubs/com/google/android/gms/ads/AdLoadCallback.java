// Stand-in for Google Mobile Ads: no ad network here, no ad is ever filled.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdLoadCallback<T> {
    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    /** What every load comes to here: a failure, reported later on the main thread. */
    public void noFill() {
        new Handler(Looper.getMainLooper()).post(() -> onAdFailedToLoad(new LoadAdError("No fill: no ad network")));
    }
}
