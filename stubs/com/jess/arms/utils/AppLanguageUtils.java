/**
 * Stand-in for AppLanguageUtils of the project's MVPArms copy (com.jess.arms.utils), which no
 * registry serves: switches the app's locale.
 */
package com.jess.arms.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class AppLanguageUtils {

    /**
     * Makes the language the default locale and updates the context's resources to it.
     *
     * @param language language code, e.g. "zh" or "en"
     */
    @SuppressWarnings("deprecation")
    public static void changeAppLanguage(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
