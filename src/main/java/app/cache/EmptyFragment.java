/*
 * Shows a placeholder view that PlaceholderView builds for the hosting activity, with no listeners
 * or state.
 */
package app.cache;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class EmptyFragment extends BaseFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PlaceholderView cv = new PlaceholderView();

        return cv.create(getActivity());
    }
}
