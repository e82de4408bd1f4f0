/*
 * Inflates the fixed about layout, which the drawer's about item shows; the screen has no state or
 * behaviour beyond that layout.
 */
package rs.app.digitalcircuscoloringbook.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import rs.app.digitalcircuscoloringbook.R;

/** About: the app's name and a short text. */
public class Info extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info, container, false);
    }
}
