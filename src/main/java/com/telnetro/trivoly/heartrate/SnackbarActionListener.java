package com.telnetro.trivoly.heartrate;

import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * The action click calls dismiss() on the snackbar and does not use the manager.
 */
class SnackbarActionListener implements View.OnClickListener {

    final HeartRateManager manager;
    final Snackbar snackbar;

    SnackbarActionListener(HeartRateManager manager, Snackbar snackbar) {
        this.manager = manager;
        this.snackbar = snackbar;
    }

    @Override
    public void onClick(View v) {
        snackbar.dismiss();
    }
}
