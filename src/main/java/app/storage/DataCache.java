/*
 * Combines two stores: an encrypted, multi-process MMKV key-value store for strings, booleans and
 * ints, and serialized objects kept as files. getInstance lazily creates the single instance and
 * opens MMKV, so every kv method depends on it having run. saveObject writes the file and then
 * records a timestamp string under the same key in MMKV. Staleness checks read the file's
 * modification time instead.
 */
package app.storage;

import android.content.Context;

import androidx.annotation.Nullable;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.StorageUtils;

import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

import org.xutils.common.util.LogUtil;

/**
 * 本地数据缓存管理
 */
public class DataCache {
    /**
     * Shared singleton, created and initialised only inside getInstance while holding lock.
     */
    private static DataCache instance;
    /**
     * 默认数据缓存失效时间，单位为分钟
     */
    private int defaultExpireMinutes = 10;

    /**
     * Guards both the lazy creation and the MMKV setup, so concurrent first calls open the store
     * only once.
     */
    private static final Object lock = new Object();
    private final AppContext appContext = AppContext.getInstance();
    private MMKV kv = null;

    private DataCache() {
    }

    /**
     * 创建键值数据缓存管理器单例对象
     */
    public static DataCache getInstance() {
        synchronized (lock) {
            if (instance == null)
                instance = new DataCache();

            // initKv writes through the static instance, so it must run after the instance exists,
            // as it does here.
            if (instance.kv == null) {
                initKv();
            }
            return instance;
        }
    }

    /**
     * 获取缓存文件
     */
    private File getCacheFile(final String key) {
        // Uses the same directory rule as the stream openers below. A non-blank cache directory is
        // used, otherwise the app's private files directory, so existence checks, reads and writes
        // all resolve to the same file.
        String cacheDir = StorageUtils.getCacheDirectory("obj", true);
        File file = null;
        if (!CommonTextUtils.isBlank(cacheDir)) {
            file = new File(cacheDir + File.separator + key);
        } else {
            file = appContext.getFileStreamPath(key);
        }
        return file;
    }

    /**
     * 打开缓存文件输入流
     */
    private FileInputStream openInputStream(final String key) {
        FileInputStream fis = null;
        try {
            String cacheDir = StorageUtils.getCacheDirectory("obj", true);

            if (!CommonTextUtils.isBlank(cacheDir)) {
                fis = new FileInputStream(cacheDir + File.separator + key);
            } else {
                fis = appContext.openFileInput(key);
            }
        } catch (IOException e) {
            // On failure the error is only logged and null is returned. loadObject then fails on
            // the null stream and returns null.
            LogUtil.e("操作缓存对象出现错误：" + e.getMessage());
            e.printStackTrace();
        }

        return fis;
    }

    /**
     * 打开缓存文件输出流
     */
    private FileOutputStream openOutputStream(final String key) {
        FileOutputStream fos = null;
        try {
            String cacheDir = StorageUtils.getCacheDirectory("obj", true);
            if (!CommonTextUtils.isBlank(cacheDir)) {
                fos = new FileOutputStream(cacheDir + File.separator + key);
            } else {
                // MODE_PRIVATE truncates an existing file, as does the FileOutputStream above, so
                // each save replaces the previous object.
                fos = appContext.openFileOutput(key, Context.MODE_PRIVATE);
            }
        } catch (IOException e) {
            LogUtil.e("操作缓存对象出现错误：" + e.getMessage());
            e.printStackTrace();
        }

        return fos;
    }

    /**
     * 初始化腾讯的轻量级存储
     */
    private static void initKv() {
        // Names the store by the app channel and opens it in multi-process mode with an encryption
        // key, so other processes share the same values.
        instance.kv = MMKV.mmkvWithID(AppContext.getInstance().getChannel(), MMKV.MULTI_PROCESS_MODE, "YOUR_CRYPT_KEY");
    }

    /**
     * 检查数据缓存文件是否存在
     */
    private boolean cacheExists(String key) {
        boolean result = false;
        try {
            File file = getCacheFile(key);
            result = file.exists();
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    //-----以下对键值数据方法（putString、getString、putBoolean、getBoolean、markUpdated）------//

    /**
     * 清理除传入的key以外所有的mmkv，未传入key时全部清理
     */
    public void clearExcept(@Nullable String... keys) {
        // A null or empty varargs array wipes the entire store.
        if (keys == null || keys.length == 0) {
            kv.clearAll();
        } else {
            //移除除keys以外的mmkv
            String[] arr = kv.allKeys();
            if (arr != null) {
                for (String value : arr) {
                    boolean isFind = false;
                    //keys是否存在key
                    for (int i = 0; i < keys.length; i++) {
                        // Matching ignores case, so keeping "Token" also keeps a stored "token".
                        if (value.equalsIgnoreCase(keys[i])) {
                            isFind = true;
                            break;
                        }
                    }

                    if (!isFind) {
                        // arr is an array obtained before the loop, so removals don't disturb the
                        // iteration.
                        kv.remove(value);
                    }
                }
            }
        }
    }

    /**
     * 获取键值对象数据
     */
    public String getString(String key) {
        String result = null;
        if (key != null) {
            // A null key short-circuits to null, and a missing key also reads as null.
            result = kv.decodeString(key);
        }
        return result;
    }

    /**
     * 获取键值对象数据，为空返回默认值
     */
    public String getStringOrDefault(String key, String def) {
        String result = def;
        if (key != null) {
            result = kv.decodeString(key, def);
        }
        return result;
    }

    /**
     * 获取键值布尔类型数据
     */
    public Boolean getBoolean(String key) {
        Boolean result = null;
        if (key != null) {
            // The result is null only for a null key; a key with nothing stored reads as false.
            result = kv.decodeBool(key, false);
        }
        return result;
    }

    /**
     * 获取键值布尔类型数据，为空返回默认值
     */
    public Boolean getBooleanOrDefault(String key, boolean defValue) {
        Boolean result = defValue;
        if (key != null) {
            result = kv.decodeBool(key, defValue);
        }
        return result;
    }

    /**
     * 获取整型key-value键值
     */
    public int getInt(String key, int defValue) {
        int result = defValue;
        if (key != null) {
            result = kv.decodeInt(key, defValue);
        }
        return result;
    }

    //-----以下与判断数据是否有更新相关实现--------------------------------------------------------------------------------------//

    /**
     * 判断缓存数据是否需要刷新,使用默认刷新时间（10分钟）
     *
     * @param key：缓存文件名称
     * @return true ：需要刷新数据, false: 无需刷新数据
     */
    public boolean isStale(String key) {
        return isStaleAfter(key, defaultExpireMinutes);
    }

    /**
     * 判断缓存数据是否需要刷新
     *
     * @param key：缓存文件名称
     * @param minutes：刷新时间间隔
     * @return true ：需要刷新数据, false: 无需刷新数据
     */
    public boolean isStaleAfter(String key, int minutes) {

        try {
            File file = getCacheFile(key);
            // The data is stale when no object can be loaded or the file is at least minutes old.
            // With 10 minutes, a file written 600000 ms ago or earlier is stale. hasData
            // deserializes the whole object just to test presence.
            return !hasData(key) ||
                    (System.currentTimeMillis() - file.lastModified() >= minutes * 60 * 1000);
        } catch (Exception e) {
            LogUtil.e("isMustRefreshData error");
            e.printStackTrace();
        }
        // Any error counts as needing a refresh.
        return true;
    }

    /**
     * 是否有缓存数据
     *
     * @return true:有缓存,false:无缓存
     */
    public boolean hasData(String key) {
        return this.loadObject(key) != null;
    }

    /**
     * 获取磁盘中存储的对象数据
     *
     * @param key：key值
     * @return 获取成功返回对象数据，否则null值
     */
    @SuppressWarnings("unchecked")
    public <T extends Serializable> T loadObject(String key) {
        // Checks existence first, so a missing file returns null without opening a stream.
        if (!cacheExists(key)) {
            return null;
        }
        T data = null;
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {

            fis = openInputStream(key);
            ois = new ObjectInputStream(fis);
            data = (T) ois.readObject();

        } catch (Exception e) {
            e.printStackTrace();
            //类结构不兼容时删除旧的缓存文件
            if (e instanceof InvalidClassException) {
                // A file written with an incompatible class shape can't be read back, so it is
                // removed and later isStale calls report a refresh.
                deleteCache(key);
            }
        } finally {
            try {

                // Closing the object stream also closes fis, so the second close is harmless.
                // Errors from either close are ignored.
                if (ois != null) ois.close();
            } catch (Exception e) {
            }
            try {
                if (fis != null) fis.close();
            } catch (Exception e) {
            }
        }
        return data;
    }


    /**
     * 删除关联的key,保留原文件
     */
    public DataCache removeKeys(String... keys) {
        if (keys != null) {
            // Only MMKV entries are removed; object files with the same keys stay on disk, so
            // hasData is unaffected.
            kv.removeValuesForKeys(keys);
        }
        return DataCache.instance;
    }

    /**
     * 删除key对应的缓存文件
     *
     * @return DataCache — cache管理对象
     */
    public DataCache deleteCache(String key) {
        File file;
        try {
            file = getCacheFile(key);
            // The result of delete is ignored, and the MMKV timestamp for the key is left in
            // place.
            file.delete();
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            e.printStackTrace();
        }
        return DataCache.instance;
    }

    //--------------------------------------------------------------------------------------------//

    /**
     * 保存key-value键值对象
     *
     * @return DataCache
     */
    public DataCache putString(String key, String value) {

        kv.encode(key, value);
        return DataCache.instance;
    }

    /**
     * 保存Boolean键值对象
     *
     * @param value 值
     * @return DataCache缓存管理者对象
     */
    public DataCache putBoolean(String key, Boolean value) {
        kv.encode(key, value);
        return DataCache.instance;
    }

    /**
     * 记录该key对应数据的更新时间
     */
    public void markUpdated(String key) {
        // Stores the time as formatted local text under the same key, overwriting any string saved
        // there with putString.
        DateFormat dateFormat = CommonTextUtils.createDateFormat("yyyy-MM-dd HH:mm:ss");
        putString(key, dateFormat.format(new Date()));
    }

    /**
     * 保存整型key-value键值
     */
    public DataCache putInt(String key, int value) {
        kv.encode(key, value);
        return DataCache.instance;
    }

    //-----------以下对对象数据方法（saveObject、loadObject）------------------------------------//

    /**
     * 保存Object到磁盘
     *
     * @param data：数据对象
     * @param key：key值
     * @return true：保存成功，否则：保存失败
     */
    public <T extends Serializable> boolean saveObject(T data, String key) {
        ObjectOutputStream oos = null;
        FileOutputStream fos = null;
        try {

            // If opening fails, fos is null and the ObjectOutputStream constructor throws, so the
            // method reports false.
            fos = openOutputStream(key);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(data);
            // The timestamp is recorded only after writeObject and flush succeed, so a failed
            // write leaves any earlier timestamp in place.
            oos.flush();
            //更新时间
            markUpdated(key);
            return true;
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            e.printStackTrace();
            return false;
        } finally {
            try {
                // Close errors are swallowed, so true is still returned if a final close fails.
                if (oos != null) oos.close();
            } catch (Exception e) {
            }
            try {
                if (fos != null) fos.close();
            } catch (Exception e) {
            }
        }
    }
    //--------------------------------------------------------------------------------------------//
}
