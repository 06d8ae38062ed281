/*
 * Loads two typefaces from the app's assets and applies them to text views found by ID; init must
 * run before either setter, or the views get a null typeface.
 */
package com.elmevik.lwplib.util;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.TextView;

public class Fonts {
    static Typeface openSans;
    static Typeface openSansRegular;

    public static void init(Activity activity) {
        openSans = Typeface.createFromAsset(activity.getAssets(),
                "fonts/OpenSans-Light.ttf");

        openSansRegular = Typeface.createFromAsset(activity.getAssets(),
                "fonts/OpenSans-Regular.ttf");

    }

    public static void setFont(Activity activity, int res) {
        // The ID must belong to a TextView in the activity's current layout, otherwise this
        // throws.
        TextView tv = (TextView) activity.findViewById(res);
        tv.setTypeface(openSans);
    }

    public static void setFontRegular(Activity activity, int res) {
        TextView tv = (TextView) activity.findViewById(res);
        tv.setTypeface(openSansRegular);
    }

}
