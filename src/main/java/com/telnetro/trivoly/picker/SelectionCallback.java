/*
 * Tells the host that a picker in the app's own row was opened.
 */
package com.telnetro.trivoly.picker;

public interface SelectionCallback {
    void onSelectionMade();
}
