/*
 * Keeps one static Gson so callers convert JSON without building their own.
 */
package com.bramebex.gridsplus.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON text to objects and back.
 */
public class GsonUtils {

    /**
     * A single instance serves every call; Gson objects can be shared between threads.
     */
    private static final Gson gson = new Gson();

    public static <T> T fromJsonString(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    /**
     * Use this overload for generic targets such as a List of some class, which a Class object
     * cannot describe.
     */
    public static <T> T fromJsonString(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public static String toJsonString(Object object) {
        return gson.toJson(object);
    }
}
