package org.dratevel.ksbmobilebank.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log, tagged with the simple name of the owning class.
 * Messages may be null: they are logged as "null".
 */
public class AppLogger {

    private final String tag;

    private AppLogger(String tag) {
        this.tag = tag;
    }

    public static AppLogger getLogger(Class<?> clazz) {
        return new AppLogger(clazz.getSimpleName());
    }

    public void d(String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void d(double value) {
        d(String.valueOf(value));
    }

    public void i(String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public void e(String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public void e(Throwable t) {
        e(String.valueOf(t.getMessage()), t);
    }

    public void e(String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
