/*
 * Lets a picker tell its host that it has closed after a selection.
 */
package com.telnetro.trivoly.picker;

public interface PickerDismissListener {
    void hide();
}
