/*
 * Holds fixed branding values in two static maps that are filled once when the class loads. One
 * maps names to AWT colors; the other maps names to strings such as the font resource path, font
 * name, vendor and feature flags, cache directory and imprint link.
 */
package de.pelravan.starter;

import java.awt.Color;
import java.util.HashMap;

public class Branding {

    final public static HashMap<String, Color> COLORS = new HashMap<>();
    final public static HashMap<String, String> PROPERTIES = new HashMap<>();

    static {
        COLORS.put("BG", new Color(0x222222));
        COLORS.put("BG2", new Color(0x000000));

        COLORS.put("FG1", new Color(0xFFFFFF));
        COLORS.put("FG2", new Color(0xAAAAAA));
        COLORS.put("FG3", new Color(0x666666));

        // The high byte 0xCC is alpha because hasalpha is true, so the fill is black at 204/255,
        // about 80% opaque.
        COLORS.put("DIALOG_BG", new Color(0xCC000000, true));
        COLORS.put("HIGHLIGHT", new Color(0xF07D00));
        COLORS.put("SEPARATOR", new Color(0x111111));

        PROPERTIES.put("FONT_TTF", "/de/pelravan/starter/fonts/OpenSans-Light.ttf");
        PROPERTIES.put("FONT", "Open Sans Light");
        PROPERTIES.put("SHOW_NEWS", "false");
        PROPERTIES.put("VENDOR_PELRAVAN", "true");
        PROPERTIES.put("VENDOR_BERKER", "false");
        PROPERTIES.put("VENDOR_INTERRA", "false");
        PROPERTIES.put("VIRTUAL_DEVICE_AVAILABLE", "true");
        PROPERTIES.put("PREFERENCES_NODE", "");
        PROPERTIES.put("CACHE_DIR", "bab-starter");
        PROPERTIES.put("IMPRINT_LABEL", "www.vendor.example");
        PROPERTIES.put("IMPRINT_URL", "https://www.vendor.example/impressum/");
    }

    /**
     * Only the exact lowercase text "true" counts; a missing key or "TRUE" gives false.
     */
    public static boolean isTrue(String propName) {
        return "true".equals(PROPERTIES.get(propName));
    }
}
