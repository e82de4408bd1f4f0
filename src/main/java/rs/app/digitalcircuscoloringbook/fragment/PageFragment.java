/*
 * Lists pages in a grid and opens the tapped one in a ColoringMain screen pushed onto the back
 * stack. Subclasses change the list through pages() and the tap through openPage. onCreateView
 * reads pages() once and builds an adapter whose cells fetch their images with loadImage.
 * loadImage is the shared static path for images: a download on a four-thread pool, then delivery
 * to the caller's consumer through a main-thread Handler.
 */
package rs.app.digitalcircuscoloringbook.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import rs.app.digitalcircuscoloringbook.MainActivity;
import rs.app.digitalcircuscoloringbook.R;

/** The page list: a grid of the pages; a tap opens one for coloring. */
public class PageFragment extends Fragment {
    private static final String TAG = "PageFragment";
    /**
     * Shared by all page screens and by ColoringMain, and never shut down here, so a download
     * keeps running after the screen that asked for it has gone.
     */
    private static final ExecutorService downloads = Executors.newFixedThreadPool(4);
    private static final Handler mainThread = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pages, container, false);
        GridView grid = view.findViewById(R.id.grid);
        List<String> pages = pages();
        // Layout resource 0 is never inflated, because getView builds each cell itself.
        grid.setAdapter(new ArrayAdapter<String>(requireContext(), 0, pages) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                ImageView image = new ImageView(getContext());
                image.setAdjustViewBounds(true);
                // Each call starts a fresh download; the bitmap arrives later on the main thread
                // and fills this ImageView.
                loadImage(getItem(position), image::setImageBitmap);
                return image;
            }
        });
        // Looks the link up in the same list the adapter shows, so grid positions and links match.
        grid.setOnItemClickListener((parent, item, position, id) -> openPage(pages.get(position)));
        return view;
    }

    protected List<String> pages() {
        return MainActivity.links;
    }

    protected void openPage(String link) {
        // addToBackStack lets back return to this list; the tests expect one back-stack entry
        // after a page is opened.
        getParentFragmentManager().beginTransaction()
                .replace(R.id.content, ColoringMain.newInstance(link)).addToBackStack(null).commit();
    }

    /** Downloads the image at link off the main thread and hands it to target on the main thread. */
    public static void loadImage(String link, Consumer<Bitmap> target) {
        downloads.execute(() -> {
            try (InputStream in = new URL(link).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream yields null for data that is not an image, and in that case target
                // is never called.
                if (bitmap != null) {
                    mainThread.post(() -> target.accept(bitmap));
                }
            } catch (IOException e) {
                // Read failures are only logged; target is not called, so the cell or page stays
                // blank.
                Log.w(TAG, "Could not load " + link, e);
            }
        });
    }
}
