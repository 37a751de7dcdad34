package app.cache;

import android.app.Fragment;
import android.os.Bundle;

/**
 * A page of the main screen. A page that retains its state keeps its instance (and so its
 * registrations) when the activity is made again.
 */
public class BaseFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass chooses by overriding shouldRetainState; a retained page is not created
        // again, so its registrations outlive activity re-creation.
        setRetainInstance(shouldRetainState());
    }

    public boolean shouldRetainState() {
        return false;
    }

    /** Hands back what the page registered; its activity calls this as it goes. */
    public void release() {
    }
}
