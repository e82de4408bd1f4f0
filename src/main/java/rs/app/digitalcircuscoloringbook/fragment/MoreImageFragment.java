/*
 * Reuses PageFragment's grid for the premium link list and reveals the layout's unlock control,
 * which asks MainActivity to show a rewarded ad. openPage does nothing, so tapping a page here
 * opens nothing.
 */
package rs.app.digitalcircuscoloringbook.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.List;

import rs.app.digitalcircuscoloringbook.MainActivity;
import rs.app.digitalcircuscoloringbook.R;

/** The premium pages, locked, and a control that unlocks them for a rewarded ad. */
public class MoreImageFragment extends PageFragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View unlock = view.findViewById(R.id.unlock);
        // The shared layout's unlock control is made visible here; PageFragment itself never
        // touches it.
        unlock.setVisibility(View.VISIBLE);
        unlock.setOnClickListener(v -> ((MainActivity) requireActivity()).showRewardAd());
        return view;
    }

    @Override
    protected List<String> pages() {
        return MainActivity.pr_links;
    }

    @Override
    protected void openPage(String link) {
    }
}
