/*
 * Wraps TedPermission. hasPermission checks one permission directly. requestPermission builds a
 * request for several permissions, maps its granted and denied results to the two
 * PermissionCallback methods, and starts it.
 */
package permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.List;

/**
 * Asks for runtime permissions with a rationale and answers through a PermissionCallback.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void onDenied();

        void onGranted();
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @param rationale        shown before the system asks
     * @param showDeniedDialog after a denial, show a message with a way to the app's settings
     */
    public static void requestPermission(Context context, PermissionCallback callback, String rationale,
                                         boolean showDeniedDialog, String... permissions) {
        TedPermission.Builder builder = TedPermission.with(context)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        callback.onGranted();
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                        // The list of denied permissions is dropped, so the callback learns only
                        // that the request was refused.
                        callback.onDenied();
                    }
                })
                .setRationaleMessage(rationale)
                .setRationaleConfirmText("确定")
                .setPermissions(permissions);
        // Without this flag the builder gets no denial message and no settings button texts.
        if (showDeniedDialog) {
            builder.setDeniedMessage("未获取到必要权限，可以在 [设置] > [权限] 中开启.")
                    .setDeniedCloseButtonText("关闭")
                    .setGotoSettingButtonText("去设置");
        }
        // check must come last, because it starts the request with whatever the builder holds;
        // options set after it would not apply.
        builder.check();
    }
}
