/*
 * Fixed table of eight shared LED colors, each built from a string resource and an int from 0 to
 * 7. forIndex maps that int back to its shared instance and never creates a new one. populate
 * fills a list in the same order, so a list position equals the int that forIndex accepts.
 */
package com.telnetro.trivoly;

import java.util.List;

public class LedColors {

    public static LedColor colorOff = new LedColor(R.string.color_off, 0);
    public static LedColor colorRed = new LedColor(R.string.color_red, 1);
    public static LedColor colorGreen = new LedColor(R.string.color_green, 2);
    public static LedColor colorBlue = new LedColor(R.string.color_blue, 3);
    public static LedColor colorYellow = new LedColor(R.string.color_yellow, 4);
    public static LedColor colorCyan = new LedColor(R.string.color_cyan, 5);
    public static LedColor colorPurple = new LedColor(R.string.color_purple, 6);
    public static LedColor colorWhite = new LedColor(R.string.color_white, 7);

    public static LedColor forIndex(int index) {
        switch (index) {
            case 0:
                return colorOff;
            case 1:
                return colorRed;
            case 2:
                return colorGreen;
            case 3:
                return colorBlue;
            case 4:
                return colorYellow;
            case 5:
                return colorCyan;
            case 6:
                return colorPurple;
            case 7:
                return colorWhite;
            // Any value outside 0 to 7, negatives included, falls back to colorOff instead of
            // failing; for example, forIndex(9) returns colorOff.
            default:
                return colorOff;
        }
    }

    public static void populate(List<LedColor> colors) {
        // Existing entries are cleared first, so repeated calls always leave exactly eight items.
        colors.clear();
        colors.add(colorOff);
        colors.add(colorRed);
        colors.add(colorGreen);
        colors.add(colorBlue);
        colors.add(colorYellow);
        colors.add(colorCyan);
        colors.add(colorPurple);
        colors.add(colorWhite);
    }
}
