/*
 * Callbacks for a file download: progress, save success or failure with the file, and end.
 */
package com.nortatra.xidi.network.down;

import java.io.File;

/**
 *  文件下载线程 监听者
 */
public interface TxDownHttpFileListener {
	void onProcessEnd();
	void onProgressUpdate(int progress);
	void onSaveSuccess(File file);
	void onSaveFailed(File file,Exception e);
}
