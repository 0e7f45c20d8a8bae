/*
 * Finds which of three runtime permissions (external storage write, audio recording, phone state)
 * the wrapped activity lacks and asks for them. Both public methods go through missingPermissions,
 * which reports nothing missing below API 23, where permissions are granted at install. The
 * request's answer reaches the activity's onRequestPermissionsResult with REQUEST_CODE.
 */
package com.nordaza.code.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限检测
 */
public class PermissionsChecker {
    public static final int REQUEST_CODE = 2048;
    static final String[] PERMISSIONS = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE
    };

    private final Activity activity;

    public PermissionsChecker(Activity activity) {
        this.activity = activity;
    }

    public boolean lacksPermissions() {
        return !missingPermissions().isEmpty();
    }

    /** Asks for the missing permissions with request code 2048, on the UI thread. */
    public void getPermissionInit() {
        // Final so the runnable requests exactly the list computed now.
        final List<String> missing = missingPermissions();
        // The SDK check also guards requestPermissions, which exists only from API 23.
        if (missing.isEmpty() || Build.VERSION.SDK_INT < 23) {
            return;
        }
        // Posting through runOnUiThread lets this be called from a worker thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
            }
        });
    }

    private List<String> missingPermissions() {
        List<String> missing = new ArrayList<String>();
        if (Build.VERSION.SDK_INT < 23) {
            return missing;
        }
        for (String permission : PERMISSIONS) {
            // checkSelfPermission is an API 23 method, reached only after the version check above.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
