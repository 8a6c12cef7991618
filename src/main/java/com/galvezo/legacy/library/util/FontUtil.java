package com.galvezo.legacy.library.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.HashMap;

/**
 * Loads each asset font once and reuses it for the life of the process.
 */
public class FontUtil {

    /**
     * Future development should restrict to only using 3 fonts --> Light, Medium and Bold.
     * Definitely do not use Bold Italic or Italic.
     */
    public static final String FONT_BOLD = "fonts/HelveticaNeue-Bold.otf";
    public static final String FONT_LIGHT = "fonts/HelveticaNeue-Light.otf";
    public static final String FONT_MEDIUM = "fonts/HelveticaNeue-Medium.otf";

    private static FontUtil mInstance;
    /**
     * Keyed by asset path. Entries are never removed.
     */
    private HashMap<String, Typeface> mTypeFace = new HashMap<String, Typeface>();

    /**
     * This is to load the custom fonts that we use in Galvezo apps.  You will
     * have to load the various buttons manually (i.e., Left/Right Navigation,
     * Tab items, etc) as those are not covered.
     * @return the reference to the font utility instance
     */
    public synchronized static FontUtil getInstance() {
        if (mInstance == null) {
            mInstance = new FontUtil();
        }
        return mInstance;
    }

    /**
     * Sets the given font on a button, loading and caching it on first use.
     *
     * @param butt Your button instance (from the UI)
     * @param context Your context as this is where the font is loaded from
     * @param fontLoc Asset path of the font to use
     */
    @Deprecated
    public void setButtonFont(Button butt, Context context, String fontLoc) {
        // The first use of a path loads it from assets, and a bad path makes createFromAsset
        // throw. Later calls reuse the same Typeface.
        if (!mTypeFace.containsKey(fontLoc)) {
            mTypeFace.put(fontLoc, Typeface.createFromAsset(context.getAssets(), fontLoc));
        }
        butt.setTypeface(mTypeFace.get(fontLoc));
    }

    /**
     * Private. Only overrideFonts calls it, through the singleton.
     */
    private void setTextFont(TextView text, Context context, String fontLoc) {
        if (!mTypeFace.containsKey(fontLoc)) {
            mTypeFace.put(fontLoc, Typeface.createFromAsset(context.getAssets(), fontLoc));
        }
        text.setTypeface(mTypeFace.get(fontLoc));
    }

    @Deprecated
    public void setCheckboxFont( CheckBox check, Context context, String fontLoc){
        if (!mTypeFace.containsKey(fontLoc)) {
            mTypeFace.put(fontLoc, Typeface.createFromAsset(context.getAssets(), fontLoc));
        }

        check.setTypeface(mTypeFace.get(fontLoc));
    }

    /**
     * @param toggleBox some sort of a toggle button instance
     * @param context Your context to pull in assets
     * @param fontLoc Asset path of the font to use
     */
    @Deprecated
    public void setToggleButtonFont(ToggleButton toggleBox, Context context, String fontLoc){
        if (!mTypeFace.containsKey(fontLoc)) {
            mTypeFace.put(fontLoc, Typeface.createFromAsset(context.getAssets(), fontLoc));
        }

        toggleBox.setTypeface(mTypeFace.get(fontLoc));
    }

    /**
     * Use this for an overall default override: walks the view tree and applies
     * the custom fonts to every TextView found.
     * @param v Top view / relative layout
     * @return View
     */
    public static View overrideFonts(View v) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    overrideFonts(vg.getChildAt(i));
                }
            } else if (v instanceof TextView) {
                TextView rowText = ((TextView) v);
                Typeface rowTextTypeFace = rowText.getTypeface();
                if (rowTextTypeFace == null) {
                    getInstance()
                            .setTextFont(rowText, v.getContext(), FONT_LIGHT);
                }
                else if (rowTextTypeFace.getStyle() != Typeface.BOLD){
                    //Change to light font when the TextView is normal
                    getInstance()
                            .setTextFont(rowText, v.getContext(), FONT_LIGHT);
                }
                else {
                    getInstance()
                            .setTextFont(rowText, v.getContext(), FONT_BOLD);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }
}
