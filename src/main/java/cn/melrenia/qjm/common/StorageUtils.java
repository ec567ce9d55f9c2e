/*
 * Static helpers for external-storage state and free space, cache-directory selection, typed
 * Bundle lookups, the primary CPU ABI, screen size in pixels and runtime permission checks.
 * getCacheDirectory relies on hasEnoughExternalSpace, which in turn uses getAvailableExternalSize
 * and isExternalStorageMounted. Together they pick the external cache directory only when it has
 * more than 100 MiB free; otherwise the internal cache directory is used. Most helpers reach
 * resources through x.app() rather than a passed Context.
 */
package cn.melrenia.qjm.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.Serializable;

import org.xutils.x;

/**
 * 存储工具类
 */
public class StorageUtils {
    /**
     * 外存是否可以使用
     * @return 是否可以使用
     */
    public static Boolean isExternalStorageMounted(){
        // Only MEDIA_MOUNTED counts; read-only or unmounted states return false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取给定键名的Bundle 值
     * @param bundle Bundle
     * @param key 键名
     * @param valueClass 值类型
     * @return 返回的值或null(bundle或key为空时。或key与value的类型不一致)
     */
    @Nullable
    public static <T> T getSerializable(final Bundle bundle, @NonNull final String key, Class<?> valueClass){
        // A null bundle or blank key returns null before the bundle is touched. valueClass must
        // not be null.
        if (bundle==null||CommonTextUtils.isBlank(key)){
            return null;
        }
        Serializable value = bundle.getSerializable(key);
        // A missing key gives a null value, which isInstance rejects, so the method returns null.
        if (valueClass.isInstance(value)){
            // The cast is unchecked. If the caller's T differs from valueClass, the
            // ClassCastException appears at the caller's assignment, not here.
            return (T) value;
        }
        return null;
    }

    /**
     * 获取当前CPU支持的ABI指令集.
     */
    @Nullable
    public static String getCpuAbi(){
        String ret = null;
        final String[] abis = Build.SUPPORTED_ABIS;
        if (abis != null && abis.length > 0) {
            // SUPPORTED_ABIS lists the most preferred ABI first, so only that one is returned.
            ret = abis[0];
        }
        return ret;
    }

    /**
     * 获取可用外存空间的尺寸
     * @return 没有挂载时返回0
     */
    public static long getAvailableExternalSize(){
        if(!isExternalStorageMounted()){
            return 0;
        }
        final File path = Environment.getExternalStorageDirectory();
        final StatFs stat = new StatFs(path.getAbsolutePath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        // The result is in bytes. For example, 25600 available blocks of 4096 bytes give
        // 104857600, which is exactly 100 MiB.
        return availableBlocks * blockSize;
    }

    /**
     * 获取可用外存空间是否大于100MB
     * @see #getAvailableExternalSize()
     * @return 返回true表示可用外存空间足够，返回false则不足.
     */
    public static boolean hasEnoughExternalSpace(){
        // The limit is 104857600 bytes, and the check is strictly greater, so exactly 100 MiB
        // counts as not enough.
        return getAvailableExternalSize() > 100L * 1024L * 1024L;
    }

    /**
     * 获取缓存目录除去子文件后的完整路径
     * @param uniqueName 缓存目录的除去父路径后的若干级子目录
     * @param preferExternal 为true时不使用外部存储空间，只使用内部缓存目录
     * @return 想要的路径，创建目录失败时返回null
     */
    public static String getCacheDirectory(final String uniqueName, final boolean preferExternal){
        File appCacheDir = null;
        File externalCacheDir;
        // The external cache is used only when there is enough space, preferExternal is false and
        // getExternalCacheDir returns non-null. The assignment inside the condition runs only when
        // the first two checks pass.
        if (hasEnoughExternalSpace() && !preferExternal && (externalCacheDir = x.app().getExternalCacheDir()) != null) {
            appCacheDir = new File(externalCacheDir, uniqueName);//外存路径
        }
        if (appCacheDir == null) {
            //不使用外部储存空间或外部储存空间不够，则需要使用内部储存空间
            appCacheDir = new File(x.app().getCacheDir(), uniqueName);
        }
        if (!appCacheDir.exists()) {
            // mkdirs also creates missing parent directories, so a nested uniqueName such as
            // "img/thumbs" works.
            if (!appCacheDir.mkdirs()){
                return null;
            }
        }
        return appCacheDir.getAbsolutePath();
    }

    /**
     * 获取缓存目录除去子文件后的完整路径
     * @param uniqueName 缓存目录的除去父路径后的若干级子目录(优先使用外部存储空间)
     * @return 想要的路径
     */
    public static String getCacheDirectory(final String uniqueName){
        // Passes false, so the external cache directory is used when the space and availability
        // checks allow it.
        return getCacheDirectory(uniqueName, false);
    }

    /**
     * 获取屏幕高
     * @return 屏幕高
     */
    public static int getScreenHeight(){
        // Reads the application's resource display metrics rather than a specific window's.
        return x.app().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获取屏幕宽
     * @return 屏幕宽
     */
    public static int getScreenWidth(){
        return x.app().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 根据指定的Context获取屏幕宽
     * @param context 上下文
     * @return 屏幕宽
     */
    public static int getContextScreenWidth(Context context){
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * A null or empty permissions array returns true.
     */
    public static boolean hasPermissions(final Context context, final String... permissions){
        if (permissions != null&&permissions.length != 0){
            for (final String p : permissions){
                // Returns false at the first denied permission; the rest are not checked.
                if (ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_DENIED){
                    return false;
                }
            }
        }
        return true;
    }
}
