package com.pridelio.maddj.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Gson helpers for the messages, the stored jukebox and the Realmable models.
 */
public class JsonUtils {

    /**
     * Fields declared by this class are Realm's own bookkeeping, not model data.
     */
    private static final String REALM_OBJECT_CLASS = "io.realm.RealmObject";

    public static String getJsonString(Object object, Class<?> cls) {
        return new Gson().toJson(object, cls);
    }

    public static Object getObject(String json, Class<?> cls) {
        return new Gson().fromJson(json, cls);
    }

    /**
     * A Gson for the Realmable models: it skips the fields they inherit from RealmObject, so only
     * the model's own fields are written and read back.
     */
    public static Gson getRealmableGson() {
        return new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        return REALM_OBJECT_CLASS.equals(f.getDeclaringClass().getName());
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .create();
    }
}
