package com.lorrarex.doraemon.util;

import android.graphics.Typeface;

import com.lorrarex.doraemon.DoraemonApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's fonts, read from assets/fonts/ once and then shared. The role getters (text, title,
 * number, ...) name which of the four fonts a kind of text uses.
 */
public class FontsUtils {

    private static final String GEORGIA = "fonts/Georgia.ttf";
    private static final String GEORGIA_BOLD = "fonts/Georgia-Bold.ttf";
    private static final String ROBOTO_SLAB = "fonts/RobotoSlab-Regular.ttf";
    private static final String ROBOTO_SLAB_BOLD = "fonts/RobotoSlab-Bold.ttf";

    private static final Map<String, Typeface> fonts = new HashMap<String, Typeface>();

    private static synchronized Typeface getFont(String path) {
        Typeface typeface = fonts.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(DoraemonApplication.getContext().getAssets(), path);
            fonts.put(path, typeface);
        }
        return typeface;
    }

    public static Typeface getGeorgiaFont() {
        return getFont(GEORGIA);
    }

    public static Typeface getGeorgiaBoldFont() {
        return getFont(GEORGIA_BOLD);
    }

    public static Typeface getRobotoSlabFont() {
        return getFont(ROBOTO_SLAB);
    }

    public static Typeface getRobotoSlabBoldFont() {
        return getFont(ROBOTO_SLAB_BOLD);
    }

    /** Body text, labels and edit boxes. */
    public static Typeface getTextTypeface() {
        return getRobotoSlabFont();
    }

    /** Titles, tabs and buttons. */
    public static Typeface getTitleTypeface() {
        return getRobotoSlabBoldFont();
    }

    /** Counts, scores and times. */
    public static Typeface getNumberTypeface() {
        return getGeorgiaBoldFont();
    }

    /** Square names. */
    public static Typeface getNameTypeface() {
        return getGeorgiaFont();
    }

    /** Guide texts. */
    public static Typeface getContentTypeface() {
        return getRobotoSlabFont();
    }

    public static Typeface getGuideTypeface() {
        return getGeorgiaFont();
    }

    public static Typeface getLocationTypeface() {
        return getGeorgiaFont();
    }

    public static Typeface getNoteTypeface() {
        return getRobotoSlabFont();
    }
}
