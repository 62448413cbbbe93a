// Stand-in for MSA OAID SDK's MdidSdkHelper (com.bun.miitmdid.core): answers with an id derived from ANDROID_ID.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class MdidSdkHelper {
    /** The real SDK's code for "called successfully, result delivered synchronously". */
    public static final int INIT_INFO_RESULT_OK = 1008610;

    private static final String PROCESS_SEED = UUID.randomUUID().toString();
    private static String cert;

    private MdidSdkHelper() {
    }

    public static synchronized boolean InitCert(Context context, String pem) {
        cert = pem;
        return pem != null && !pem.trim().isEmpty();
    }

    /** Calls {@code listener.onSupport} at once with a supplier whose ids stay stable for this device. */
    public static int InitSdk(Context context, boolean isDebug, boolean isGetOAID, boolean isGetVAID,
                              boolean isGetAAID, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = (androidId == null || androidId.isEmpty()) ? PROCESS_SEED : androidId;
        final String oaid = id("oaid", seed);
        final String vaid = id("vaid:" + context.getPackageName(), seed);
        final String aaid = id("aaid:" + context.getPackageName(), seed);
        if (listener != null) {
            listener.onSupport(new IdSupplier() {
                @Override public boolean isSupported() { return true; }
                @Override public String getOAID() { return oaid; }
                @Override public String getVAID() { return vaid; }
                @Override public String getAAID() { return aaid; }
            });
        }
        return INIT_INFO_RESULT_OK;
    }

    private static String id(String kind, String seed) {
        return UUID.nameUUIDFromBytes((kind + ":" + seed).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
