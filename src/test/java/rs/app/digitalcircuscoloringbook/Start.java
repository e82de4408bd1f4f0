/*
 * Drives MainActivity through MainActivityTest's launch, await and idle helpers so each step sees
 * the state the last one left. The grid's first cell must hold a picture before the drawer opens,
 * and the main looper must be idle before the views are read and drawn.
 */
package rs.app.digitalcircuscoloringbook;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The app's start, outside the test run: launches MainActivity under Robolectric as a phone's
 * launcher would, with pages made on this machine, opens the drawer, prints the texts on the
 * screen and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        MainActivity activity = MainActivityTest.launch().get();
        GridView grid = activity.findViewById(R.id.grid);
        // A child count alone could catch cells whose pictures are not set yet, so the first
        // cell's drawable is also checked.
        MainActivityTest.await(() -> grid.getChildCount() > 0 && ((ImageView) grid.getChildAt(0)).getDrawable() != null);
        ((DrawerLayout) activity.findViewById(R.id.activity_main)).openDrawer(Gravity.START, false);
        MainActivityTest.idle();
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // isShown also leaves out views hidden through an ancestor.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // Depth-first, so texts print in view-tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
