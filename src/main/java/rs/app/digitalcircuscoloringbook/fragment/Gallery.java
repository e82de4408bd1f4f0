/*
 * Shows the files in the app's external pictures folder under "Coloring Book", using the grid that
 * PageFragment builds plus an empty-state view. pages() lists the folder's files as URI strings,
 * which PageFragment.loadImage then opens as URLs. openPage is overridden to do nothing, so
 * tapping a saved picture does not open it for coloring.
 */
package rs.app.digitalcircuscoloringbook.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rs.app.digitalcircuscoloringbook.R;

/** The pictures saved by MainActivity.saveImage, or a short text when there are none. */
public class Gallery extends PageFragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((GridView) view.findViewById(R.id.grid)).setEmptyView(view.findViewById(R.id.empty));
        return view;
    }

    @Override
    protected List<String> pages() {
        List<String> pictures = new ArrayList<>();
        File[] files = new File(requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Coloring Book").listFiles();
        // listFiles gives null when the folder does not exist yet; the list then stays empty and
        // the empty view shows.
        if (files != null) {
            for (File file : files) {
                // A file URI string, so loadImage can read it through URL just like a web link.
                pictures.add(file.toURI().toString());
            }
        }
        return pictures;
    }

    @Override
    protected void openPage(String link) {
    }
}
