package com.cynovia.sitibv.dpp.russianews.utils;

import android.graphics.Color;

/**
 * This contains Color utility methods not available in Android SDK
 */
public class ColorUtils {

    /**
     * Modifies any alpha channel information. Alpha must be between 0 and 1 inclusively.
     */
    public static int parseColor(String color, double alpha) {
        // Clamps alpha to 0..1, scales it to 0..255 and truncates. For example, 0.5 becomes 127
        // and 1.7 becomes 255.
        int corrected_alpha = (int) (Math.max(Math.min(alpha, 1.0), 0.0) * 255.0);
        return parseColor(color, corrected_alpha);
    }

    /**
     * Modifies any alpha channel information. Alpha must be between 0 and 255 inclusively.
     */
    public static int parseColor(String color, int alpha) {
        // Throws IllegalArgumentException for strings Color cannot parse. Any alpha given in the
        // string is discarded.
        int opaque_color = Color.parseColor(color);
        // This overload does not clamp, so callers must pass 0..255.
        return Color.argb(alpha,
                Color.red(opaque_color),
                Color.green(opaque_color),
                Color.blue(opaque_color));
    }

    /**
     * Sets the colour of the given ARGB colour, retaining its alpha.
     */
    public static int setColor(int existingColor, String color) {
        // Only the RGB part comes from the string; the alpha comes from existingColor.
        return parseColor(color, Color.alpha(existingColor));
    }

    /**
     * Modifies any alpha channel information. Alpha must be between 0 and 1 inclusively.
     */
    public static int setAlpha(int existingColor, double alpha) {
        // Same clamping as parseColor(String, double). For example, -0.2 becomes 0.
        int corrected_alpha = (int) (Math.max(Math.min(alpha, 1.0), 0.0) * 255.0);
        return Color.argb(corrected_alpha,
                Color.red(existingColor),
                Color.green(existingColor),
                Color.blue(existingColor));
    }

}
