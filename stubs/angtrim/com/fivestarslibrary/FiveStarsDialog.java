// Stand-in for the FiveStarsDialog rating library: a small rating prompt written from its caller.
package angtrim.com.fivestarslibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RatingBar;

/**
 * Counts the launches and, from the given one on, asks at each for a rating of one to five stars.
 * A rating above the upper bound opens the store page, one at or below it an e-mail to the support
 * address. In force mode a rating above the bound opens the store page at once.
 */
public class FiveStarsDialog {
    private final Context context;
    private final String supportEmail;
    private final SharedPreferences preferences;
    private String title;
    private String rateText;
    private boolean forceMode;
    private int upperBound = 4;

    public FiveStarsDialog(Context context, String supportEmail) {
        this.context = context;
        this.supportEmail = supportEmail;
        this.preferences = context.getSharedPreferences("FiveStarsDialog", Context.MODE_PRIVATE);
    }

    public FiveStarsDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public FiveStarsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public FiveStarsDialog setForceMode(boolean forceMode) {
        this.forceMode = forceMode;
        return this;
    }

    public FiveStarsDialog setUpperBound(int upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    public void showAfter(int launches) {
        int count = preferences.getInt("launches", 0) + 1;
        preferences.edit().putInt("launches", count).apply();
        if (count >= launches) {
            show();
        }
    }

    private void show() {
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.addView(ratingBar);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(rateText)
                .setView(layout)
                .setPositiveButton("OK", (d, which) -> rate(ratingBar.getRating()))
                .setNegativeButton("Not now", null)
                .create();
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (forceMode && rating > upperBound) {
                dialog.dismiss();
                rate(rating);
            }
        });
        dialog.show();
    }

    private void rate(float rating) {
        context.startActivity(rating > upperBound
                ? new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()))
                : new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportEmail)));
    }
}
