/*
 * Lets VibrationPicker ask its host to move the panels back after a choice.
 */
package com.telnetro.trivoly.picker;

public interface PickerResetListener {
    void reset();
}
