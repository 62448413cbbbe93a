/*
 * Reports the freshest cached fix from the GPS and network providers through a listener,
 * synchronously on the calling thread, without requesting new location updates. It fails with a
 * code when no location permission is held, no LocationManager is returned, or neither provider
 * has a cached fix.
 */
package com.nortatra.xidi.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * 读取系统最近一次定位（GPS 与网络定位中较新的一个）
 */
public class TxLocationGPSUtils {
    // 没有定位权限
    public static final int ERROR_NO_PERMISSION = 1;
    // 定位服务不可用
    public static final int ERROR_NO_SERVICE = 2;
    // 没有最近的定位结果
    public static final int ERROR_NO_LOCATION = 3;

    /**
     * 结果在调用线程同步回调：成功给出纬度、经度，失败给出原因和错误码
     */
    public static void getLastKnownLocation(Activity activity, TxOnLocationListener listener) {
        // Null arguments end the call with no callback at all.
        if (activity == null || listener == null) {
            return;
        }
        boolean fine = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Either fine or coarse permission is enough to continue.
        if (!fine && !coarse) {
            listener.onLocationFail("没有定位权限", ERROR_NO_PERMISSION);
            return;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            listener.onLocationFail("定位服务不可用", ERROR_NO_SERVICE);
            return;
        }
        Location best = null;
        // GPS is read first; the comparison below is strict, so a network fix with the same
        // timestamp does not replace it.
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                // The newer getTime() wins: a GPS fix at 1000 ms and a network fix at 2000 ms
                // yield the network fix.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // 该定位方式不可用或无权限，换下一个
            }
        }
        if (best == null) {
            listener.onLocationFail("获取位置失败", ERROR_NO_LOCATION);
        } else {
            // Coordinates are narrowed from double to float for the listener.
            listener.onLocationSuccess((float) best.getLatitude(), (float) best.getLongitude());
        }
    }
}
