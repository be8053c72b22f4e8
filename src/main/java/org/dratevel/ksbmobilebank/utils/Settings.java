/*
 * Every accessor opens the same "settings" file through prefs(), which relies on
 * App.getInstance(). Writes go through apply(), so they reach memory at once and disk later. The
 * language is stored as its enum name and read back with valueOf.
 */
package org.dratevel.ksbmobilebank.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.dratevel.ksbmobilebank.App;

/**
 * User preferences kept in the app's private SharedPreferences.
 */
public class Settings {

    private static final String LANGUAGE_KEY = "language";
    private static final String USER_NAME_KEY = "userName";
    private static final String SHOW_ZERO_BALANCE_KEY = "showZeroBalanceAccounts";

    private static SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Null until a language has been saved.
     */
    public static Language getLanguage() {
        String lang = prefs().getString(LANGUAGE_KEY, null);
        // valueOf throws IllegalArgumentException if the stored name no longer matches a Language
        // constant.
        return lang == null ? null : Language.valueOf(lang);
    }

    public static void setLanguage(Language language) {
        // A null language throws here, at name().
        prefs().edit().putString(LANGUAGE_KEY, language.name()).apply();
    }

    /**
     * "" when no name is saved.
     */
    public static String getUserName() {
        return prefs().getString(USER_NAME_KEY, "");
    }

    public static void saveUserName(String userName) {
        prefs().edit().putString(USER_NAME_KEY, userName).apply();
    }

    /**
     * Reads any key the caller chooses; a missing key gives false, as showZeroBalanceAccounts does
     * for its own key.
     */
    public static boolean getBooleanProperty(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void setBooleanProperty(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static boolean showZeroBalanceAccounts() {
        return prefs().getBoolean(SHOW_ZERO_BALANCE_KEY, false);
    }

    public static void setZeroBalanceAccountsVisibility(boolean show) {
        prefs().edit().putBoolean(SHOW_ZERO_BALANCE_KEY, show).apply();
    }
}
