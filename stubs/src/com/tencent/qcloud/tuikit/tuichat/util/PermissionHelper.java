// Stand-in for TUIKit's com.tencent.qcloud.tuikit.tuichat.util.PermissionHelper.
package com.tencent.qcloud.tuikit.tuichat.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.tencent.qcloud.tuicore.TUICore;

/**
 * Answers from the permissions the app holds (it does not ask the user); from Android 10 storage counts as granted,
 * since MediaStore and app dirs need no permission.
 */
public class PermissionHelper {
    public static final int PERMISSION_MICROPHONE = 1;
    public static final int PERMISSION_CAMERA = 2;
    public static final int PERMISSION_STORAGE = 3;

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    private PermissionHelper() {
    }

    public static void requestPermission(int type, PermissionCallback callback) {
        boolean granted;
        switch (type) {
            case PERMISSION_MICROPHONE:
                granted = has(Manifest.permission.RECORD_AUDIO);
                break;
            case PERMISSION_CAMERA:
                granted = has(Manifest.permission.CAMERA);
                break;
            case PERMISSION_STORAGE:
                granted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || has(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            default:
                granted = false;
        }
        if (callback == null) {
            return;
        }
        if (granted) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }

    private static boolean has(String permission) {
        return ContextCompat.checkSelfPermission(TUICore.getAppContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
