/*
 * Wraps one shared Gson with default settings, converting objects to JSON and back from strings or
 * readers, with either a class or a generic Type as the target.
 */
package org.dratevel.ksbmobilebank.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.lang.reflect.Type;

public class GsonUtils {
    /**
     * Built once when the class loads; each helper below uses this same instance, and getGson
     * returns it.
     */
    private static Gson GSON = createSimpleGson();

    public static Gson createSimpleGson() {
        return new GsonBuilder().create();
    }

    public static Gson getGson() {
        return GSON;
    }

    public static String toJson(Object src) {
        return GSON.toJson(src);
    }

    public static <V> V fromJson(String json, Class<V> classOfT) {
        return GSON.fromJson(json, classOfT);
    }

    public static <V> V fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static <V> V fromJson(Reader json, Class<V> classOfT) {
        return GSON.fromJson(json, classOfT);
    }

    public static <V> V fromJson(Reader json, Type type) {
        return GSON.fromJson(json, type);
    }

}
