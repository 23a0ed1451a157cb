package com.telnetro.trivoly.setup;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A step of the setup screen; SetupActivity passes its footer button clicks to the shown step.
 */
public abstract class SetupFragment extends Fragment {
    abstract void onButtonClicked(View view);
}
