/*
 * Rationale the permission library shows before asking to allow installing unknown apps. The
 * dialog cannot be dismissed with back or an outside touch, so the request only goes on or stops
 * through one of its two buttons.
 */
package com.nortatra.xidi.permission;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.io.File;

/**
 * 安装未知应用权限的说明弹窗：用户同意后继续去开启权限，取消则放弃安装
 */
public class TxPermissionInstallRationale implements Rationale<File> {

    @Override
    public void showRationale(Context context, File data, final RequestExecutor executor) {
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("提示")
                .setMessage("安装新版本需要允许“安装未知应用”权限，请在接下来的页面中开启")
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Lets the library continue to the system permission screen.
                        executor.execute();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stops the pending request; the File argument is not read here.
                        executor.cancel();
                    }
                })
                .show();
    }
}
