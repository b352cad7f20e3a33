/*
 * Keeps strings in one private SharedPreferences file and converts Serializable objects to and
 * from Base64 text. Objects are stored with serialize then saveObject, and read back with
 * getObject then deSerialization. Plain strings and serialized objects share the same keys.
 */
package com.lorrabex.scan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 用 SharedPreferences 保存字符串和序列化的对象
 */
public class SpfManager {
    private static final String SPF_NAME = "alpcer_spf";

    private static SharedPreferences getSpf(Context context) {
        return context.getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE);
    }

    public static void saveObject(String value, Context context, String key) {
        // apply writes to disk asynchronously, but reads in this process right after already see
        // the new value.
        getSpf(context).edit().putString(key, value).apply();
    }

    public static Object getObject(Context context, String key) {
        // Returns the stored String, or null when the key is absent; typed as Object so it feeds
        // deSerialization directly.
        return getSpf(context).getString(key, null);
    }

    /**
     * 退出登录时清除保存的用户
     */
    public static void clearUser(Context context) {
        // Both user keys are removed in one edit.
        getSpf(context).edit().remove("FACTORY_USER").remove("USER").apply();
    }

    /**
     * 对象序列化成 Base64 字符串
     */
    public static String serialize(Object object) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(object);
            // Closing flushes the object stream before the bytes are taken.
            objectOutputStream.close();
            // NO_WRAP keeps the text on one line and matches the flag used when decoding.
            return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            // An IOException, for example NotSerializableException from a field that cannot be
            // serialized, is rethrown unchecked.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Base64 字符串还原成对象，没有保存过时返回 null
     */
    public static Object deSerialization(Object str) throws IOException, ClassNotFoundException {
        if (str == null) {
            return null;
        }
        ObjectInputStream objectInputStream = new ObjectInputStream(
                new ByteArrayInputStream(Base64.decode((String) str, Base64.NO_WRAP)));
        Object object = objectInputStream.readObject();
        objectInputStream.close();
        return object;
    }
}
