/*
 * Applies and remembers the app language. wrap reads the saved language from the default shared
 * preferences, falling back to the argument, and setLocale saves it again. setLocale then sets the
 * JVM default locale and returns a context whose resources use that language. On API 24 and above
 * a new configuration context is created; below that, the existing resources are updated in place.
 */
package com.ixnevo.flow.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleHelper {
    public static Context wrap(Context context, String locale) {
        // The locale argument is only a fallback: a language persisted earlier always takes
        // precedence.
        return setLocale(context, getPersistedLanguage(context, locale));
    }

    public static Context setLocale(Context context, String language) {
        // Saved before the configuration changes, so the next wrap call picks up this language.
        persistLanguage(context, language);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesApi24(context, language);
        }
        return updateResourcesLegacy(context, language);
    }

    private static String getPersistedLanguage(Context context, String locale) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("Locale.Helper.Selected.Language", locale);
    }

    private static void persistLanguage(Context context, String language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("Locale.Helper.Selected.Language", language);
        edit.apply();
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResourcesApi24(Context context, String language) {
        // new Locale takes a bare language code such as en. A tag like en-US would be kept whole
        // as the language, not split into language and country.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // Callers must use the returned context, because on this path the configuration change
        // lives only in the new context.
        return context.createConfigurationContext(configuration);
    }

    private static Context updateResourcesLegacy(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        // updateConfiguration changes the resources in place, so the same context is returned.
        return context;
    }
}
