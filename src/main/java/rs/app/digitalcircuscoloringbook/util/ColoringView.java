/*
 * Holds a mutable copy of the page and draws it scaled to fit and centred. A touch is mapped back
 * through the inverse of that same matrix to a page pixel, which starts a breadth-first flood
 * fill. Before each fill the whole pixel array is pushed onto the Library's list, and undo pops
 * the last one back, so fill and undo share that list in last-in, first-out order. The static
 * fields let other code read the state of the most recently built view.
 */
package rs.app.digitalcircuscoloringbook.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;

import rs.app.digitalcircuscoloringbook.library.Library;

/**
 * Shows the page fitted into the view. A tap fills the connected area of like colour under it with
 * the chosen colour; the dark outlines bound it.
 */
public class ColoringView extends View {
    /** Colours whose channels differ by less than this in all count as alike. */
    private static final int TOLERANCE = 96;
    /** An opaque pixel whose channels add up to less than this belongs to an outline. */
    private static final int OUTLINE = 240;

    /**
     * Set by each fill and cleared when the registered view detaches or ColoringMain opens a page;
     * it is static, so it describes only the latest page.
     */
    public static boolean modified;
    public static boolean saved;
    /**
     * The most recently constructed view; getInstance gives it to code that holds no reference of
     * its own.
     */
    private static ColoringView instance;

    private Bitmap page;
    private int color = Color.RED;

    public ColoringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        instance = this;
    }

    public static ColoringView getInstance() {
        return instance;
    }

    public static boolean isModified() {
        return modified;
    }

    public void setPage(Bitmap bitmap) {
        // The copy is ARGB_8888 and mutable, so setPixels works on it and getPixels gives packed
        // ARGB ints; the bitmap passed in is not drawn on.
        page = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void undo() {
        int[] pixels = Library.getInstance().removeLastArray();
        if (pixels != null) {
            // The kept array has the page's full size, so it replaces every pixel; with nothing
            // kept, undo does nothing.
            page.setPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
            invalidate();
        }
    }

    /** The page as drawn, in a bitmap of the view's size that is transparent around the page. */
    public Bitmap saveSignature() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // draw runs onDraw with the same matrix the screen uses, so the page sits in the bitmap
        // exactly where the user sees it.
        draw(new Canvas(bitmap));
        return bitmap;
    }

    private Matrix pageMatrix() {
        // The smaller ratio makes the whole page fit: a 40×40 page in a 400×800 view gets scale 10
        // and is drawn 400×400.
        float scale = Math.min((float) getWidth() / page.getWidth(), (float) getHeight() / page.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The translation centres the scaled page; in that example it leaves (800 − 400) / 2 = 200
        // pixels above and below, and none left or right.
        matrix.postTranslate((getWidth() - page.getWidth() * scale) / 2, (getHeight() - page.getHeight() * scale) / 2);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (page != null) {
            canvas.drawBitmap(page, pageMatrix(), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (page != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            float[] point = {event.getX(), event.getY()};
            Matrix inverse = new Matrix();
            // Inverting the draw matrix turns a view point into page coordinates; continuing the
            // example, a touch at (200, 400) maps to page pixel (20, 20).
            pageMatrix().invert(inverse);
            inverse.mapPoints(point);
            // floor is used rather than a cast, so a point just left of or above the page, such as
            // -0.5, becomes -1 and fill rejects it instead of rounding it to 0.
            fill((int) Math.floor(point[0]), (int) Math.floor(point[1]));
        }
        return true;
    }

    private void fill(int x, int y) {
        int width = page.getWidth();
        int height = page.getHeight();
        // Taps that map outside the page, including taps in the view's margins, are ignored.
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return;
        }
        int[] pixels = new int[width * height];
        page.getPixels(pixels, 0, width, 0, 0, width, height);
        int target = pixels[y * width + x];
        // Tapping an outline, or a pixel that already has exactly the chosen colour, changes
        // nothing and keeps no undo entry.
        if (target == color || isOutline(target)) {
            return;
        }
        // A clone of the pixels as they were before the fill, since the loop below overwrites this
        // array.
        Library.getInstance().addArray(pixels.clone());
        // filled marks pixels when they are queued, so each pixel is queued at most once.
        boolean[] filled = new boolean[pixels.length];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add(y * width + x);
        filled[y * width + x] = true;
        while (!queue.isEmpty()) {
            int p = queue.poll();
            int px = p % width;
            // Left and right are blocked at the row edges, where p − 1 or p + 1 would wrap onto
            // the next row; up and down may fall outside the array and are dropped by the range
            // check below.
            int[] neighbours = {px > 0 ? p - 1 : -1, px < width - 1 ? p + 1 : -1, p - width, p + width};
            for (int n : neighbours) {
                // Neighbours are compared with the tapped pixel's original colour, not with their
                // own, so the fill spreads over colours within TOLERANCE of where it started;
                // white and black differ by 255 per channel, so black lines stop it.
                if (n >= 0 && n < pixels.length && !filled[n] && isAlike(pixels[n], target)) {
                    filled[n] = true;
                    queue.add(n);
                }
            }
            pixels[p] = color;
        }
        page.setPixels(pixels, 0, width, 0, 0, width, height);
        modified = true;
        invalidate();
    }

    private static boolean isOutline(int c) {
        // Alpha above 127 means mostly opaque; black sums to 0 and counts as an outline, while
        // white sums to 765 and does not.
        return Color.alpha(c) > 127 && Color.red(c) + Color.green(c) + Color.blue(c) < OUTLINE;
    }

    private static boolean isAlike(int a, int b) {
        return Math.abs(Color.alpha(a) - Color.alpha(b)) < TOLERANCE && Math.abs(Color.red(a) - Color.red(b)) < TOLERANCE
                && Math.abs(Color.green(a) - Color.green(b)) < TOLERANCE && Math.abs(Color.blue(a) - Color.blue(b)) < TOLERANCE;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The page left the screen: its changes are kept or dropped by now.
        if (instance == this) {
            instance = null;
            // Only the view still registered clears the shared state, so a newer page that has
            // already attached keeps its own.
            modified = false;
        }
    }
}
