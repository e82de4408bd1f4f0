/*
 * Opens each drawer screen of a freshly launched MainActivity and checks what it shows: the
 * gallery with and without saved pictures, the about text, and the premium list before and after a
 * rewarded ad. open launches the app, picks a drawer item and checks which fragment now fills the
 * content area. premium reads the unlock flag the activity keeps in shared preferences. The
 * rewarded ad is replaced through reflection on the activity's private field.
 */
package rs.app.digitalcircuscoloringbook;

import static org.junit.Assert.*;
import static rs.app.digitalcircuscoloringbook.MainActivityTest.await;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import rs.app.digitalcircuscoloringbook.fragment.Gallery;
import rs.app.digitalcircuscoloringbook.fragment.Info;
import rs.app.digitalcircuscoloringbook.fragment.MoreImageFragment;
import rs.app.digitalcircuscoloringbook.fragment.PageFragment;

@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {
    private MainActivity activity;

    /** Starts the app and opens a drawer item; gives the screen then shown. */
    private View open(int item, Class<?> screen) throws Exception {
        activity = MainActivityTest.launch().get();
        MainActivityTest.openDrawerItem(activity, item);
        // Checks the exact class, so a subclass of the expected screen does not pass.
        assertEquals(screen, activity.getSupportFragmentManager().findFragmentById(R.id.content).getClass());
        return activity.getSupportFragmentManager().findFragmentById(R.id.content).getView();
    }

    private int premium() {
        // Stays 0 until a reward is earned.
        return activity.getSharedPreferences("YOUR_PREF_NAME", Context.MODE_PRIVATE).getInt("premium", 0);
    }

    @Test
    public void galleryShowsSavedPictures() throws Exception {
        // The same folder Gallery lists, written before launch so the first listing sees both
        // files.
        File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Coloring Book");
        folder.mkdirs();
        for (String name : new String[] {"picture_10-00-00.png", "picture_11-00-00.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        View gallery = open(R.id.gallery, Gallery.class);
        GridView grid = gallery.findViewById(R.id.grid);
        // Waits for both cells and for the second image, since the gallery loads files through the
        // same background download as web pages.
        await(() -> grid.getCount() == 2 && grid.getChildCount() == 2 && ((ImageView) grid.getChildAt(1)).getDrawable() != null);
        // A non-empty adapter makes the grid hide its empty view.
        assertEquals(View.GONE, gallery.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void galleryWithNoPicturesSaysSo() throws Exception {
        // No folder at all: listFiles gives null, the list stays empty and the empty view shows.
        assertEquals(View.VISIBLE, open(R.id.gallery, Gallery.class).findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void aboutShowsAppNameAndText() throws Exception {
        View info = open(R.id.about, Info.class);
        ArrayList<View> texts = new ArrayList<>();
        info.findViewsWithText(texts, activity.getString(R.string.app_name), View.FIND_VIEWS_WITH_TEXT);
        info.findViewsWithText(texts, activity.getString(R.string.info_text), View.FIND_VIEWS_WITH_TEXT);
        // One view per string, so both the app name and the about text are shown.
        assertEquals(2, texts.size());
    }

    @Test
    public void premiumPagesWithoutRewardedAdStayLocked() throws Exception {
        View screen = open(R.id.premium_coloring, MoreImageFragment.class);
        // Every premium link has a cell even while the pages are locked.
        assertEquals(MainActivity.pr_links.size(), ((GridView) screen.findViewById(R.id.grid)).getCount());
        screen.findViewById(R.id.unlock).performClick();
        // No rewarded ad is loaded in the test, so showRewardAd is expected to say so in a toast
        // and change nothing.
        assertEquals("No reward video!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, premium());
    }

    @Test
    public void earnedRewardUnlocksPremiumPages() throws Exception {
        View screen = open(R.id.premium_coloring, MoreImageFragment.class);
        // Its show grants the reward at once through the listener, with no ad content at all.
        MainActivityTest.field(MainActivity.class, "mRewardedAd").set(activity, new RewardedAd() {
            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            }

            @Override
            public void show(Activity activity, OnUserEarnedRewardListener listener) {
                listener.onUserEarnedReward(new RewardItem() {
                });
            }
        });
        screen.findViewById(R.id.unlock).performClick();
        MainActivityTest.idle();

        // Earning the reward is expected to store the flag, grow the page list to the total that
        // startsWithAdsDrawerAndPageListWithPremiumPages expects, hide the premium drawer item and
        // return to the page list with an empty back stack.
        assertEquals(1, premium());
        assertEquals(21 + 24, MainActivity.links.size());
        assertFalse(((NavigationView) activity.findViewById(R.id.nv)).getMenu().findItem(R.id.premium_coloring).isVisible());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof PageFragment);
    }
}
