/*
 * Colours are ARGB ints with a full-opacity alpha byte. They live in static fields and keep any
 * change until they are set again, which is why tests that change them restore the old values.
 */
package com.ixnevo.flow.rozfeed;

/**
 * The screens' colours and activity animations, set through RozFeedManager. An animation of -1
 * means none.
 */
public class FeedColors {
    public static int enterAnim = -1;
    public static int exitAnim = -1;
    /**
     * Theme, selected-tab and accent colours start out equal but are separate fields, so changing
     * one leaves the others as they were.
     */
    public static int themeColor = 0xFFE53935;
    public static int tabNormalColor = 0xFF666666;
    public static int tabSelectedColor = 0xFFE53935;
    public static int notifyTextColor = 0xFFFFFFFF;
    public static int notifyBackgroundColor = 0xFF4A6FA5;
    /** Equal to R.color.last_read_solid. */
    public static int lastReadSolidColor = 0xFFFDECEA;
    /** Equal to R.color.red. */
    public static int accentColor = 0xFFE53935;
}
