/*
 * Builds the coloring screen from a page link passed in its arguments and wires a row of colour
 * swatches and an undo button to the ColoringView in its layout. newInstance stores the link.
 * onCreateView clears the view's static modified and saved flags, downloads the page through
 * PageFragment.loadImage and hands the bitmap to setPage on the main thread. A static helper crops
 * a bitmap to its non-transparent pixels, which the tests use to read back the page as drawn.
 */
package rs.app.digitalcircuscoloringbook.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import rs.app.digitalcircuscoloringbook.R;
import rs.app.digitalcircuscoloringbook.util.ColoringView;

/** The coloring screen: the page, a palette and undo. */
public class ColoringMain extends Fragment {
    private static final String LINK = "link";
    private static final int[] PALETTE = {Color.RED, 0xFFFF9800, Color.YELLOW, Color.GREEN, 0xFF00BCD4,
            Color.BLUE, 0xFF9C27B0, 0xFFFF80AB, 0xFF8D6E63, Color.WHITE};

    public static ColoringMain newInstance(String link) {
        ColoringMain fragment = new ColoringMain();
        Bundle args = new Bundle();
        args.putString(LINK, link);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coloring, container, false);
        ColoringView coloringView = view.findViewById(R.id.coloringView);
        // Both flags are static and shared by every page, so they are reset here for a freshly
        // opened page to start unmodified and unsaved.
        ColoringView.modified = false;
        ColoringView.saved = false;
        PageFragment.loadImage(requireArguments().getString(LINK), coloringView::setPage);

        LinearLayout palette = view.findViewById(R.id.palette);
        for (int color : PALETTE) {
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            // The chosen colour stands out; the others are faded.
            swatch.setAlpha(color == PALETTE[0] ? 1f : 0.4f);
            swatch.setOnClickListener(v -> {
                coloringView.setColor(color);
                for (int i = 0; i < palette.getChildCount(); i++) {
                    // Every swatch is faded again and only the clicked one, matched by identity
                    // with v, is made opaque.
                    palette.getChildAt(i).setAlpha(palette.getChildAt(i) == v ? 1f : 0.4f);
                }
            });
            // Zero width with weight 1 splits the row evenly, so each of the ten swatches takes a
            // tenth of it.
            palette.addView(swatch, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        view.findViewById(R.id.undo).setOnClickListener(v -> coloringView.undo());
        return view;
    }

    /** The bitmap without its fully transparent border; a fully transparent bitmap comes back whole. */
    public static Bitmap createTrimmedBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The bounds start inverted, with left and top past the end and right and bottom at -1, so
        // the first non-transparent pixel sets all four.
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Color.alpha(pixels[y * width + x]) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // right still at -1 means no pixel had any alpha, the case in which the bitmap is returned
        // unchanged.
        if (right < 0) {
            return bitmap;
        }
        // The bounds are inclusive, hence the +1; for example, pixels with alpha at (3,4) and
        // (5,8) give a crop 3 wide and 5 high starting at (3,4).
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }
}
