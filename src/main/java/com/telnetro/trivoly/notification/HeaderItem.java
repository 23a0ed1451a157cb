/*
 * A section header row in the notification list, with type 0 and the string resource used as its
 * title.
 */
package com.telnetro.trivoly.notification;

import android.support.annotation.StringRes;

class HeaderItem extends ListItem {
    private int titleRes;

    public HeaderItem(@StringRes int titleRes) {
        super(0);
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
