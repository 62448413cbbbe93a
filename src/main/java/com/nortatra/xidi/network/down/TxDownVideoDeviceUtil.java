/*
 * Picks the directory where downloads are saved, preferring app-specific external storage and
 * otherwise using internal storage.
 */
package com.nortatra.xidi.network.down;

import android.content.Context;

import java.io.File;

/**
 * 下载文件的存储目录
 */
public class TxDownVideoDeviceUtil {

    /**
     * 应用外部私有目录下的 folder 子目录；外部存储不可用时退回内部 files 目录，
     * context 为空时返回 null
     */
    public static File getExternalFilesDir(Context context, String folder) {
        if (context == null) {
            return null;
        }
        // Returns null when shared storage is unavailable; a non-null result is created by the
        // platform.
        File dir = context.getExternalFilesDir(folder);
        if (dir == null) {
            // This fallback directory is not created here; TxDownHttpFileUtil creates missing
            // folders itself.
            dir = folder == null ? context.getFilesDir() : new File(context.getFilesDir(), folder);
        }
        return dir;
    }
}
