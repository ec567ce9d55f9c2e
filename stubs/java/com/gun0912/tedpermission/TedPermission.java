/*
 * Intents cannot carry the listener object, so check() passes only the missing permissions and
 * texts, plus an id for the listener held in TedPermissionActivity's static map.
 */
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for TedPermission 2.x (com.gun0912.tedpermission, not served here): a builder that asks
 * Android for runtime permissions. If all are granted already it answers granted at once; otherwise
 * {@link TedPermissionActivity} (a transparent activity) shows the rationale, asks the system,
 * shows the denied message with a way to the app's settings, and answers from the real result.
 */
public class TedPermission {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PermissionListener listener;
        private String[] permissions = new String[0];
        private CharSequence rationaleMessage;
        private CharSequence deniedMessage;
        private CharSequence rationaleConfirmText;
        private CharSequence deniedCloseButtonText;
        private CharSequence gotoSettingButtonText;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /** Shown before the system asks. */
        public Builder setRationaleMessage(CharSequence message) {
            rationaleMessage = message;
            return this;
        }

        public Builder setRationaleConfirmText(CharSequence text) {
            rationaleConfirmText = text;
            return this;
        }

        /** Shown after a denial, with a button to the app's settings. */
        public Builder setDeniedMessage(CharSequence message) {
            deniedMessage = message;
            return this;
        }

        public Builder setDeniedCloseButtonText(CharSequence text) {
            deniedCloseButtonText = text;
            return this;
        }

        public Builder setGotoSettingButtonText(CharSequence text) {
            gotoSettingButtonText = text;
            return this;
        }

        public void check() {
            if (listener == null) {
                throw new IllegalArgumentException("You must setPermissionListener() on TedPermission");
            }
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                listener.onPermissionGranted();
                return;
            }
            Intent intent = new Intent(context, TedPermissionActivity.class)
                    .putExtra(TedPermissionActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0]))
                    .putExtra(TedPermissionActivity.EXTRA_RATIONALE_MESSAGE, rationaleMessage)
                    .putExtra(TedPermissionActivity.EXTRA_RATIONALE_CONFIRM_TEXT, rationaleConfirmText)
                    .putExtra(TedPermissionActivity.EXTRA_DENIED_MESSAGE, deniedMessage)
                    .putExtra(TedPermissionActivity.EXTRA_DENIED_CLOSE_TEXT, deniedCloseButtonText)
                    .putExtra(TedPermissionActivity.EXTRA_SETTING_TEXT, gotoSettingButtonText)
                    .putExtra(TedPermissionActivity.EXTRA_LISTENER, TedPermissionActivity.register(listener));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
