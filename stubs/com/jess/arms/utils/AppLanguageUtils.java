/**
 * Stand-in for AppLanguageUtils of the project's MVPArms copy (com.jess.arms.utils), which no
 * registry serves: switches the app's locale, and gives each screen the language chosen on Home.
 */
package com.jess.arms.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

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

    /**
     * The context a screen is made with: in the language chosen on Home ("choose_language_type"),
     * which also goes to the application for the texts taken from it; with no choice stored,
     * English, the default that Home shows and preselects.
     */
    public static Context attachBaseContext(Context context) {
        String language = PreferenceManager.getDefaultSharedPreferences(context).getString("choose_language_type", "en");
        changeAppLanguage(context.getApplicationContext(), language);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(language));
        return context.createConfigurationContext(config);
    }
}
