/*
 * Every path ends in answer(), which reports once, removes the listener from the static map and
 * finishes without animation.
 */
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the TedPermission stand-in (com.gun0912.tedpermission, not served here): the transparent
 * activity that shows the rationale, asks the system for the permissions, shows the denied message
 * and hands the result to the request's PermissionListener. Declared in the manifest with a
 * translucent theme.
 */
public class TedPermissionActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_RATIONALE_MESSAGE = "rationale_message";
    static final String EXTRA_RATIONALE_CONFIRM_TEXT = "rationale_confirm_text";
    static final String EXTRA_DENIED_MESSAGE = "denied_message";
    static final String EXTRA_DENIED_CLOSE_TEXT = "denied_close_text";
    static final String EXTRA_SETTING_TEXT = "setting_button_text";
    static final String EXTRA_LISTENER = "listener_id";

    private static final int REQUEST_PERMISSIONS = 10;
    private static final Map<Integer, PermissionListener> LISTENERS = new HashMap<>();
    private static int nextListenerId;

    private String[] permissions;
    private int listenerId;
    private boolean answered;

    static synchronized int register(PermissionListener listener) {
        int id = ++nextListenerId;
        LISTENERS.put(id, listener);
        return id;
    }

    private static synchronized PermissionListener take(int id) {
        return LISTENERS.remove(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
        listenerId = intent.getIntExtra(EXTRA_LISTENER, 0);
        if (savedInstanceState != null) {
            return;
        }
        if (permissions == null || permissions.length == 0) {
            answer(new ArrayList<>());
            return;
        }
        CharSequence rationale = intent.getCharSequenceExtra(EXTRA_RATIONALE_MESSAGE);
        if (TextUtils.isEmpty(rationale)) {
            requestPermissions(permissions, REQUEST_PERMISSIONS);
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(textOr(intent.getCharSequenceExtra(EXTRA_RATIONALE_CONFIRM_TEXT), android.R.string.ok),
                            (dialog, which) -> requestPermissions(permissions, REQUEST_PERMISSIONS))
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        final List<String> denied = new ArrayList<>();
        for (int i = 0; i < requested.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(requested[i]);
            }
        }
        if (requested.length == 0) {
            // The request was interrupted: nothing was granted
            for (String permission : permissions) {
                denied.add(permission);
            }
        }
        CharSequence deniedMessage = getIntent().getCharSequenceExtra(EXTRA_DENIED_MESSAGE);
        if (denied.isEmpty() || TextUtils.isEmpty(deniedMessage)) {
            answer(denied);
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(deniedMessage)
                .setCancelable(false)
                .setNegativeButton(textOr(getIntent().getCharSequenceExtra(EXTRA_DENIED_CLOSE_TEXT), android.R.string.cancel),
                        (dialog, which) -> answer(denied))
                .setPositiveButton(textOr(getIntent().getCharSequenceExtra(EXTRA_SETTING_TEXT), android.R.string.ok),
                        (dialog, which) -> {
                            Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", getPackageName(), null));
                            try {
                                startActivity(settings);
                            } catch (RuntimeException ignored) {
                                // no settings screen on this device
                            }
                            // Denial is reported as soon as the settings screen opens, without
                            // checking again when the user comes back, unlike TedPermission, which
                            // checks the permissions again after returning from settings.
                            answer(denied);
                        })
                .show();
    }

    private CharSequence textOr(CharSequence text, int fallbackRes) {
        return TextUtils.isEmpty(text) ? getString(fallbackRes) : text;
    }

    private void answer(List<String> denied) {
        if (answered) {
            return;
        }
        answered = true;
        PermissionListener listener = take(listenerId);
        if (listener != null) {
            if (denied.isEmpty()) {
                listener.onPermissionGranted();
            } else {
                listener.onPermissionDenied(denied);
            }
        }
        finish();
        overridePendingTransition(0, 0);
    }
}
