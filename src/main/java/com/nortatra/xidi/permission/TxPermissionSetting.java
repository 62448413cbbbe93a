/*
 * Opens this app's system details page so the user can grant permissions by hand. An instance is
 * created through instence and used with execute.
 */
package com.nortatra.xidi.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 打开本应用的系统设置页，让用户手动开启权限
 */
public class TxPermissionSetting {
    private final Activity mActivity;

    private TxPermissionSetting(Activity activity) {
        mActivity = activity;
    }

    public static TxPermissionSetting instence(Activity activity) {
        return new TxPermissionSetting(activity);
    }

    /**
     * 跳转应用详情页；没有该页面时退回系统设置首页
     */
    public void execute() {
        // Does nothing when there is no activity or it is finishing, so no screen is started from
        // a closing one.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI with this app's package name selects its own details page.
        intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Falls back to the general settings screen, where the user has to find the app
            // themselves.
            mActivity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
