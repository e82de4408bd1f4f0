/*
 * Drives the coloring flow under Robolectric on the 40 by 40 page that MainActivityTest.launch
 * writes: white, with a black line at x = 30. openPage launches the app, waits for the first grid
 * cell's image, taps it and waits until the ColoringView shows white at its centre. pixel reads
 * colours back by drawing the view and cropping its transparent margin, so coordinates are
 * fractions of the page. The tests then tap, undo, answer the save dialog and leave, checking the
 * page, the saved PNG and the back stack.
 */
package rs.app.digitalcircuscoloringbook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static rs.app.digitalcircuscoloringbook.MainActivityTest.await;
import static rs.app.digitalcircuscoloringbook.MainActivityTest.idle;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import rs.app.digitalcircuscoloringbook.fragment.ColoringMain;
import rs.app.digitalcircuscoloringbook.fragment.PageFragment;
import rs.app.digitalcircuscoloringbook.util.ColoringView;

@RunWith(RobolectricTestRunner.class)
public class ColoringTest {
    private MainActivity activity;

    /** Starts the app and taps the first page of the list once its image has come. */
    private ColoringView openPage() throws Exception {
        activity = MainActivityTest.launch().get();
        GridView grid = activity.findViewById(R.id.grid);
        // Cells load their images on background threads, so the test polls until the first cell
        // has a drawable.
        await(() -> grid.getChildCount() > 0 && ((ImageView) grid.getChildAt(0)).getDrawable() != null);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
        // Before the page bitmap arrives the view draws nothing, the crop returns the transparent
        // bitmap whole and its centre is not white, so this waits for the download.
        await(() -> pixel(0.5f, 0.5f) == Color.WHITE);
        return ColoringView.getInstance();
    }

    /** The colour at a point of the page as drawn, given as fractions of the page's size. */
    private static int pixel(float x, float y) {
        // Cropping removes the transparent margin around the fitted page, so fractions refer to
        // the page alone: 0.5 lands on page pixel 20 of 40, left of the line, and 0.9 lands on 36,
        // right of it.
        Bitmap page = ColoringMain.createTrimmedBitmap(ColoringView.getInstance().saveSignature());
        return page.getPixel((int) (x * page.getWidth()), (int) (y * page.getHeight()));
    }

    private static void tap(ColoringView view, float x, float y) {
        // Only ACTION_DOWN starts a fill, so a single down event makes a whole tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private static void tapCentre(ColoringView view) {
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    private void pressBackAndAnswer(int button) {
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Back on a modified page is expected to ask whether to save before leaving.
        assertEquals(activity.getString(R.string.save), shadowOf(dialog).getTitle());
        dialog.getButton(button).performClick();
        idle();
    }

    private File[] savedPictures() {
        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Coloring Book").listFiles();
    }

    @Test
    public void pageListOpensTappedPageForColoring() throws Exception {
        openPage();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ColoringMain);
        // One entry: the coloring screen pushed on top of the page list.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(ColoringView.isModified());
    }

    @Test
    public void tapFillsRegionUpToOutlineInChosenColourAndUndoRestores() throws Exception {
        ColoringView view = openPage();
        tapCentre(view);
        // The centre maps to page pixel (20, 20); the fill covers x from 0 to 29 and stops at the
        // black line, so the right part stays white.
        assertEquals(Color.RED, pixel(0.5f, 0.5f));
        assertEquals(Color.WHITE, pixel(0.9f, 0.5f));
        assertTrue(ColoringView.isModified());
        ((ViewGroup) activity.findViewById(R.id.palette)).getChildAt(5).performClick();
        tapCentre(view);
        // The red area is now the region under the tap, so all of it turns blue, corners included.
        assertEquals(Color.BLUE, pixel(0.1f, 0.1f));
        assertEquals(Color.WHITE, pixel(0.9f, 0.5f));

        activity.findViewById(R.id.undo).performClick();
        // Undo goes back one fill at a time: first to red, then to the original white.
        assertEquals(Color.RED, pixel(0.1f, 0.1f));
        activity.findViewById(R.id.undo).performClick();
        assertEquals(Color.WHITE, pixel(0.1f, 0.1f));
    }

    @Test
    public void tapOnOutlineOrOffThePageFillsNothing() throws Exception {
        ColoringView view = openPage();
        // The same fit scale that ColoringView computes for a 40-pixel square page.
        float scale = Math.min(view.getWidth(), view.getHeight()) / 40f;
        // The left margin plus 30.5 page pixels lands in the middle of column 30, the black line,
        // so the fill refuses it.
        tap(view, (view.getWidth() - 40 * scale) / 2 + 30.5f * scale, view.getHeight() / 2f);
        // Five pixels below the view maps past the page's last row, so fill rejects it as out of
        // range.
        tap(view, view.getWidth() / 2f, view.getHeight() + 5);
        assertFalse(ColoringView.isModified());
        // With no fill kept, undo has nothing to pop and the page stays white.
        activity.findViewById(R.id.undo).performClick();
        assertEquals(Color.WHITE, pixel(0.5f, 0.5f));
    }

    @Test
    public void backWithChangesSavesPngThenLeavesWithInterstitial() throws Exception {
        tapCentre(openPage());
        pressBackAndAnswer(AlertDialog.BUTTON_POSITIVE);
        File[] saved = savedPictures();
        assertEquals(1, saved.length);
        // Every open descriptor of this process is compared with the saved file, so the test fails
        // if saving left its stream open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(saved[0].getCanonicalFile(), fd.getCanonicalFile());
        }
        Bitmap png = BitmapFactory.decodeStream(new FileInputStream(saved[0]));
        // The page is 40 by 40, so a square PNG is what a picture cropped to the page gives.
        assertEquals(png.getWidth(), png.getHeight());
        assertEquals(Color.RED, png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());

        boolean[] shown = {false};
        // A stub interstitial that records that it was shown; its callback setter does nothing.
        MainActivity.mInterstitialAd = new InterstitialAd() {
            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            }

            @Override
            public void show(Activity activity) {
                shown[0] = true;
            }
        };
        // After saving, the next back is expected to leave the page and show the interstitial
        // instead of asking again.
        activity.onBackPressed();
        idle();
        assertTrue(shown[0]);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof PageFragment);
    }

    @Test
    public void cancelLeavesWithoutSaving() throws Exception {
        tapCentre(openPage());
        pressBackAndAnswer(AlertDialog.BUTTON_NEGATIVE);
        // listFiles returns null, so cancelling never created the pictures folder.
        assertNull(savedPictures());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        // The coloring view detached on leaving, which clears modified.
        assertFalse(ColoringView.isModified());
    }

    @Test
    public void upWithoutChangesLeavesPage() throws Exception {
        openPage();
        // android.R.id.home is the Up button; with no changes it leaves at once, and the call
        // reports the item as handled.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof PageFragment);
    }

    @Test
    public void trimCropsFullyTransparentBorderOnly() {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // A fully transparent bitmap comes back as the same object, not as a copy.
        assertSame(bitmap, ColoringMain.createTrimmedBitmap(bitmap));
        bitmap.setPixel(3, 4, Color.RED);
        // Alpha 1 with no colour is still kept, so only alpha 0 counts as border.
        bitmap.setPixel(5, 8, 0x01000000);
        Bitmap trimmed = ColoringMain.createTrimmedBitmap(bitmap);
        // Columns 3 to 5 and rows 4 to 8 give 3 by 5, and the red pixel moves to (0, 0).
        assertEquals(3, trimmed.getWidth());
        assertEquals(5, trimmed.getHeight());
        assertEquals(Color.RED, trimmed.getPixel(0, 0));
    }
}
