// Stand-in for Baidu's OCPC conversion SDK (com.baidu.mobads.action.BaiduAction): records calls in memory, sends nothing.
package com.baidu.mobads.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BaiduAction {
    private static final List<String> LOG = new ArrayList<>();
    private static int privacyStatus = -1;
    private static long userActionSetId;

    private BaiduAction() {
    }

    public static synchronized void init(Context context, long actionSetId, String appSecretKey) {
        userActionSetId = actionSetId;
    }

    public static synchronized void setPrivacyStatus(int status) {
        privacyStatus = status;
    }

    /** Records "type json"; the real SDK would upload it. */
    public static synchronized void logAction(String type, JSONObject params) {
        LOG.add(type + " " + (params == null ? "{}" : params.toString()));
    }

    public static synchronized int getPrivacyStatus() {
        return privacyStatus;
    }

    public static synchronized boolean isInitialized() {
        return userActionSetId != 0;
    }

    /** What logAction recorded, oldest first. */
    public static synchronized List<String> getLoggedActions() {
        return Collections.unmodifiableList(new ArrayList<>(LOG));
    }
}
