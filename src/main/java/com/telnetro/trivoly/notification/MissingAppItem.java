/*
 * The closing row of the notification list, fixed at type 3 and carrying the string resource for
 * its text.
 */
package com.telnetro.trivoly.notification;

import android.support.annotation.StringRes;

class MissingAppItem extends ListItem {
    private int titleRes;

    public MissingAppItem(@StringRes int titleRes) {
        super(3);
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
