/*
 * Keeps one process-wide map from download URL to its progress object, so repeated requests for
 * the same URL share one TxDownVideoMaterialDownloadProgress and its busy flag.
 */
package com.nortatra.xidi.network.down;

import java.util.HashMap;
import java.util.Map;

public class TxDownVideoMaterialDownloadManager {
    private static TxDownVideoMaterialDownloadManager instance = new TxDownVideoMaterialDownloadManager();
    private Map<String, TxDownVideoMaterialDownloadProgress> mDPMap;

    public static TxDownVideoMaterialDownloadManager getInstance(){
        return  instance;
    }

    /**
     * Keyed by url only: a later call with the same url but another materialId gets the existing
     * object, whose file name still uses the first materialId.
     */
    public TxDownVideoMaterialDownloadProgress get(String materialId, String url){
        TxDownVideoMaterialDownloadProgress progress = mDPMap.get(url);
        if(progress == null) {
            progress = new TxDownVideoMaterialDownloadProgress(materialId, url);
            mDPMap.put(url, progress);
        }
        return progress;
    }

    private TxDownVideoMaterialDownloadManager(){
        mDPMap = new HashMap<String, TxDownVideoMaterialDownloadProgress>();
    }


}
