/*
 * Shared Robolectric helpers, plus tests of MainActivity's start-up, drawer, rating prompt and
 * ads. launch resets static state that the activity and ColoringView keep, creates the activity,
 * points every page link at a local PNG, then takes the activity through start, post-create,
 * resume and visible. idle and await run posted main-thread work, field opens private fields for
 * stubbing, and openDrawerItem acts as a drawer tap. The other test classes build on these
 * helpers.
 */
package rs.app.digitalcircuscoloringbook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import rs.app.digitalcircuscoloringbook.fragment.PageFragment;
import rs.app.digitalcircuscoloringbook.util.ColoringView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=rs.app.digitalcircuscoloringbook";

    /**
     * Starts the app on a new process's state, every page link pointing at a page made here:
     * 40 by 40, white, split by a black line at x = 30.
     */
    static ActivityController<MainActivity> launch() throws IOException {
        // This static state is not tied to one activity, so it is reset before every launch.
        ColoringView.modified = false;
        ColoringView.saved = false;
        MainActivity.mInterstitialAd = null;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        Bitmap page = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        // Column 30 is the outline that the coloring tests tap on and fill up to; columns 0 to 29
        // and 31 to 39 are separate white areas.
        for (int y = 0; y < 40; y++) {
            page.setPixel(30, y, Color.BLACK);
        }
        File file = File.createTempFile("page", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // replaceAll changes the lists in place and keeps their sizes, so an adapter already
        // holding them reads the new links and size checks still count the activity's own entries.
        MainActivity.links.replaceAll(link -> file.toURI().toString());
        MainActivity.pr_links.replaceAll(link -> file.toURI().toString());
        return controller.start().postCreate(null).resume().visible();
    }

    static void idle() {
        // Runs every task posted to the main looper so far, such as download results and fragment
        // transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until done holds, for at most five seconds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Sleeping lets the download threads finish; idle then runs what they posted to the main
        // thread.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Fails the test when the condition never held within the limit.
        assertTrue(done.getAsBoolean());
    }

    static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        // Needed because the fields read or stubbed through this helper are private.
        field.setAccessible(true);
        return field;
    }

    static void openDrawerItem(Activity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.nv)).getMenu().performIdentifierAction(id, 0);
        // Drawer choices commit fragment transactions that only run later, so the looper is run
        // before any checks.
        idle();
    }

    @Test
    public void withoutNetworkTellsSoAndOkCloses() {
        // Leaves the device with no active network.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Without a network, the test expects no loading indicator and a dialog titled and worded
        // from the internet strings.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.internet), shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.text_internet), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog's OK button finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startsWithAdsDrawerAndPageListWithPremiumPages() throws Exception {
        // Premium is set before launch, so the activity starts with the premium pages unlocked.
        RuntimeEnvironment.getApplication().getSharedPreferences("YOUR_PREF_NAME", 0).edit().putInt("premium", 1).commit();
        // Turned off first, so the assertion below shows that the activity turned it on.
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();

        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());
        // appOpenManager is a static field, so it is read with a null receiver.
        assertNotNull(field(MainActivity.class, "appOpenManager").get(null));
        assertSame(activity.findViewById(R.id.adView), MainActivity.mAdView);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof PageFragment);
        assertEquals(21 + 24, MainActivity.links.size());
        assertFalse(((NavigationView) activity.findViewById(R.id.nv)).getMenu().findItem(R.id.premium_coloring).isVisible());
        // Destroying the activity is expected to clear both static references.
        controller.destroy();
        assertNull(MainActivity.mAdView);
        assertNull(field(MainActivity.class, "appOpenManager").get(null));
    }

    @Test
    public void rateOpensStorePageAndShareOffersText() throws Exception {
        MainActivity activity = launch().get();
        openDrawerItem(activity, R.id.rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE_PAGE, rate.getDataString());

        openDrawerItem(activity, R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(STORE_PAGE));
    }

    @Test
    public void drawerHidesBannerAndStackedScreenLocksIt() throws Exception {
        MainActivity activity = launch().get();
        DrawerLayout drawer = activity.findViewById(R.id.activity_main);
        ActionBarDrawerToggle toggle = (ActionBarDrawerToggle) field(MainActivity.class, "drawerToggle").get(activity);

        // Opening the drawer hides the banner and closing it shows it again; false skips the
        // animation, so the state changes at once.
        drawer.openDrawer(Gravity.START, false);
        assertEquals(View.GONE, MainActivity.mAdView.getVisibility());
        drawer.closeDrawer(Gravity.START, false);
        assertEquals(View.VISIBLE, MainActivity.mAdView.getVisibility());

        openDrawerItem(activity, R.id.about);
        // With a screen stacked on the list, the drawer is locked closed and the toggle's drawer
        // indicator is turned off.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        assertFalse(toggle.isDrawerIndicatorEnabled());
        activity.onBackPressed();
        idle();
        // Going back to the list unlocks the drawer and restores the indicator.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
        assertTrue(toggle.isDrawerIndicatorEnabled());
    }

    /** The given launch asks for a rating, with the title, the text and the stars. */
    private static RatingBar ratingBar() throws IOException {
        // Each call is a new launch, which is expected to open the rating dialog at once.
        MainActivity activity = launch().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.title_fivestar), shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.text_fivestar), shadowOf(dialog).getMessage());
        // The RatingBar is the first child of the dialog's custom view.
        return (RatingBar) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
    }

    @Test
    public void secondLaunchAsksRatingLowWritesMailHighGoesToStorePageAtOnce() throws Exception {
        launch();
        // The first launch shows no rating prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        RatingBar stars = ratingBar();
        stars.setRating(3);
        // Three stars start nothing by themselves; the positive button then opens a mail draft.
        assertNull(shadowOf((Activity) stars.getContext()).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent mail = shadowOf((Activity) stars.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());

        stars = ratingBar();
        // On the next launch, four stars go straight to the store page and dismiss the dialog,
        // with no button press.
        stars.setRating(4);
        assertEquals(STORE_PAGE, shadowOf((Activity) stars.getContext()).getNextStartedActivity().getDataString());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void appOpenAdShowsOnceWhenAppComesBack() throws Exception {
        ActivityController<MainActivity> controller = launch();
        int[] shown = {0};
        Object manager = field(MainActivity.class, "appOpenManager").get(null);
        // A stub ad is planted in the manager's private field, so the next ON_START finds one
        // ready; its show only counts calls.
        field(manager.getClass(), "appOpenAd").set(manager, new AppOpenAd() {
            @Override
            public void show(Activity activity) {
                shown[0]++;
            }
        });
        // Leaving and returning fires ON_START, which shows the held ad once and clears the field.
        controller.pause().stop().restart().start().resume();
        assertEquals(1, shown[0]);
        idle();
        // The second return shows nothing more, because the first return used up the planted ad.
        controller.pause().stop().restart().start().resume();
        assertEquals(1, shown[0]);
    }
}
