/*
 * Stand-in for Realm's io.realm.Realm: a small replacement written from this app's calls, because
 * the Realm library is not served here. One process-wide store holds the objects; createObject adds
 * an instance that the store keeps, so setters on it change the stored object. commitTransaction
 * writes every stored object (its declared non-static, non-transient fields, via Gson) to the
 * configuration's JSON file, and getDefaultInstance loads that file into the store when the store
 * does not hold it yet (first use in a process, or a configuration with another file).
 */
package io.realm;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {
    private static final List<RealmObject> store = new ArrayList<RealmObject>();
    // Held from beginTransaction to commitTransaction, so one thread writes at a time.
    private static final ReentrantLock writeLock = new ReentrantLock();
    private static final Gson gson = new Gson();
    private static RealmConfiguration defaultConfiguration;
    private static File storeFile;

    private Realm() {
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * Instances are not tied to a thread here, unlike Realm, which throws when one is used on
     * another thread.
     */
    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call Realm.setDefaultConfiguration first");
        }
        synchronized (store) {
            if (!configuration.getFile().equals(storeFile)) {
                storeFile = configuration.getFile();
                store.clear();
                load();
            }
        }
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(clazz);
    }

    public void beginTransaction() {
        writeLock.lock();
    }

    /**
     * No open transaction is checked, unlike Realm, which throws IllegalStateException when an
     * object is created outside one.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        E object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
        synchronized (store) {
            store.add(object);
        }
        return object;
    }

    // The objects live in the process-wide store, so an instance holds nothing of its own to release.
    public void close() {
    }

    public void commitTransaction() {
        try {
            synchronized (store) {
                save();
            }
        } finally {
            writeLock.unlock();
        }
    }

    static List<RealmObject> storedObjects() {
        synchronized (store) {
            return new ArrayList<RealmObject>(store);
        }
    }

    static Object readField(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + object.getClass().getName());
    }

    // Called with the store locked. Each entry is {"class": name, "fields": {...}}.
    private static void save() {
        JsonArray array = new JsonArray();
        for (RealmObject object : store) {
            JsonObject entry = new JsonObject();
            entry.addProperty("class", object.getClass().getName());
            entry.add("fields", gson.toJsonTree(object));
            array.add(entry);
        }
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(storeFile), "UTF-8");
            try {
                gson.toJson(array, writer);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + storeFile, e);
        }
    }

    // Called with the store locked.
    private static void load() {
        if (!storeFile.exists()) {
            return;
        }
        try {
            Reader reader = new InputStreamReader(new FileInputStream(storeFile), "UTF-8");
            try {
                JsonArray array = gson.fromJson(reader, JsonArray.class);
                for (JsonElement element : array) {
                    JsonObject entry = element.getAsJsonObject();
                    Class<?> clazz = Class.forName(entry.get("class").getAsString());
                    store.add((RealmObject) gson.fromJson(entry.get("fields"), clazz));
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + storeFile, e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Cannot read " + storeFile, e);
        }
    }
}
