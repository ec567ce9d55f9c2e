/*
 * Stand-in for MMKV (com.tencent:mmkv; the served AAR loads a native .so and throws on a JVM):
 * a key-value store per ID, held in memory and written to <root>/<id> (a java.util.Properties
 * file) on each change, so values survive a new instance and a new process. The root is
 * context.getFilesDir()/mmkv, set by initialize. The crypt key is taken but the file is not
 * encrypted; it lives in the app's private files dir.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MMKV {
    public static final int MULTI_PROCESS_MODE = 2;

    private static final String TAG = "MMKV";
    private static final Map<String, MMKV> instances = new HashMap<>();
    private static String rootDir;
    private static MMKVLogLevel logLevel = MMKVLogLevel.LevelInfo;

    private final File file;
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        load();
    }

    /**
     * Sets the root dir (files dir/mmkv) and the log level; returns the root dir.
     */
    public static String initialize(Context context, MMKVLogLevel level) {
        File dir = new File(context.getFilesDir(), "mmkv");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
        }
        synchronized (instances) {
            rootDir = dir.getAbsolutePath();
            logLevel = level == null ? MMKVLogLevel.LevelInfo : level;
        }
        return rootDir;
    }

    /**
     * Opens (or returns the already open) store with the given ID.
     */
    public static MMKV mmkvWithID(String mmapID, int mode, String cryptKey) {
        // mode is ignored here. With MULTI_PROCESS_MODE, real MMKV shares changes between
        // processes. This stub reads the file once, when a process first opens the store, and
        // never sees another process's later writes.
        synchronized (instances) {
            if (rootDir == null) {
                throw new IllegalStateException("You should Call MMKV.initialize() first.");
            }
            if (mmapID == null || mmapID.isEmpty()) {
                throw new IllegalArgumentException("mmapID is empty");
            }
            MMKV kv = instances.get(mmapID);
            if (kv == null) {
                kv = new MMKV(new File(rootDir, mmapID));
                instances.put(mmapID, kv);
            }
            return kv;
        }
    }

    /**
     * Writes every open store and closes them.
     */
    public static void onExit() {
        synchronized (instances) {
            for (MMKV kv : instances.values()) {
                synchronized (kv) {
                    kv.save();
                }
            }
            instances.clear();
        }
    }

    public synchronized boolean encode(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, value);
        }
        return save();
    }

    public synchronized boolean encode(String key, boolean value) {
        values.setProperty(key, String.valueOf(value));
        return save();
    }

    public synchronized boolean encode(String key, int value) {
        values.setProperty(key, String.valueOf(value));
        return save();
    }

    public synchronized String decodeString(String key) {
        return values.getProperty(key);
    }

    public synchronized String decodeString(String key, String defaultValue) {
        return values.getProperty(key, defaultValue);
    }

    public synchronized boolean decodeBool(String key, boolean defaultValue) {
        String value = values.getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public synchronized int decodeInt(String key, int defaultValue) {
        String value = values.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * All keys, or null when the store is empty.
     */
    public synchronized String[] allKeys() {
        if (values.isEmpty()) {
            return null;
        }
        return values.stringPropertyNames().toArray(new String[0]);
    }

    public synchronized MMKV remove(String key) {
        if (values.remove(key) != null) {
            save();
        }
        return this;
    }

    public synchronized void removeValuesForKeys(String[] keys) {
        if (keys == null || keys.length == 0) {
            return;
        }
        boolean changed = false;
        for (String key : keys) {
            if (key != null && values.remove(key) != null) {
                changed = true;
            }
        }
        if (changed) {
            save();
        }
    }

    public synchronized void clearAll() {
        values.clear();
        save();
    }

    private void load() {
        if (!file.isFile()) {
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            values.load(in);
        } catch (IOException e) {
            log("cannot read " + file + ": " + e.getMessage());
        }
    }

    private boolean save() {
        File tmp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            values.store(out, null);
        } catch (IOException e) {
            log("cannot write " + file + ": " + e.getMessage());
            return false;
        }
        if (!tmp.renameTo(file)) {
            log("cannot replace " + file);
            return false;
        }
        return true;
    }

    private static void log(String message) {
        if (logLevel != MMKVLogLevel.LevelNone) {
            Log.e(TAG, message);
        }
    }
}
