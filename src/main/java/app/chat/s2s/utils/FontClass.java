package app.chat.s2s.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's fonts from assets/fonts, each loaded once. The files carry Avenir Next names but are
 * copies of DejaVu Sans Condensed (Regular and Medium) and DejaVu Sans Condensed Bold (DemiBold).
 */
public class FontClass {

    private static Typeface avenirNextMedium;
    private static Typeface avenirNextRegular;
    private static Typeface avenirNextDemiBold;

    public static Typeface AVENIR_NEXT_MEDIUM(Context context) {
        if (avenirNextMedium == null) {
            avenirNextMedium = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirNext-Medium.ttf");
        }
        return avenirNextMedium;
    }

    public static Typeface AVENIR_NEXT_REGULAR(Context context) {
        if (avenirNextRegular == null) {
            avenirNextRegular = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirNext-Regular.ttf");
        }
        return avenirNextRegular;
    }

    public static Typeface AVENIR_NEXT_DEMIBOLD(Context context) {
        if (avenirNextDemiBold == null) {
            avenirNextDemiBold = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirNext-DemiBold.ttf");
        }
        return avenirNextDemiBold;
    }
}
