/**
 * Stand-in for NewbieGuide (com.app.hubert.guide), which no registry serves: a guide page
 * records that it was shown under its label in the "NewbieGuide" preferences; resetLabel
 * forgets that record so the guide with that label shows again.
 */
package com.app.hubert.guide;

import android.content.Context;

public class NewbieGuide {
    private static final String SP_NAME = "NewbieGuide";

    public static void resetLabel(Context context, String label) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().remove(label).apply();
    }
}
