/*
 * Checks the two storage permissions at runtime and runs a callback once they are held. One
 * process-wide instance keeps at most one pending listener. checkStorage either calls the listener
 * at once or starts the system request. onRequestPermissionsResult, which the activity must
 * forward here, runs the stored listener only if every permission was granted. A second
 * checkStorage before the answer arrives replaces the earlier pending listener.
 */
package com.framework.check;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.framework.callback.OnLoadDataListener;

/**
 * 运行时权限检查（存储权限）。
 * ABaseActivity.onRequestPermissionsResult 需转发到 ICheckPermission.Ins()。
 */
public class ICheckPermission {

    /**
     * Tags the storage request, so that results for other request codes are ignored.
     */
    public static final int REQUEST_CODE_STORAGE = 1901;
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static ICheckPermission instance;
    private OnLoadDataListener pendingListener;

    private ICheckPermission() {
    }

    public static synchronized ICheckPermission Ins() {
        if (instance == null) {
            instance = new ICheckPermission();
        }
        return instance;
    }

    /**
     * 已授权则立即回调 loadSuccess()，否则申请权限，授权后再回调
     */
    public void checkStorage(Activity activity, OnLoadDataListener listener) {
        if (isGranted(activity, STORAGE_PERMISSIONS)) {
            pendingListener = null;
            listener.loadSuccess();
        } else {
            // Kept until the result arrives. Only the latest caller is remembered.
            pendingListener = listener;
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_CODE_STORAGE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_STORAGE) {
            return;
        }
        // The listener is cleared before the result is checked. It therefore runs at most once,
        // and a denied or cancelled request drops it.
        OnLoadDataListener listener = pendingListener;
        pendingListener = null;
        // An empty result array is treated like a denial.
        if (listener == null || grantResults == null || grantResults.length == 0) {
            return;
        }
        // Every requested permission must be granted. A single denial skips the callback without
        // any message.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        listener.loadSuccess();
    }

    /**
     * True only when all listed permissions are already granted. For an empty array it returns
     * true.
     */
    private static boolean isGranted(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
