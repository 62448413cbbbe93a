/*
 * Shows one short toast at a time through a lazily created singleton. Each show method first
 * cancels and drops the current toast and returns on empty input. It then builds a fresh toast
 * from the application context, wraps that toast's internal handler by reflection, and sets
 * gravity and text before showing it. Every public entry point is static synchronized, so calls
 * serialize on the class.
 */
package com.nortatra.xidi.utils;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.nortatra.xidi.MyApplication;

import java.lang.reflect.Field;

public class TxToastUtils {
    private static TxToastUtils mToastUtils = null;
    /**
     * The toast currently shown, or null after cancel(); only the synchronized static methods
     * touch it.
     */
    private Toast mToast;
    public TxToastUtils() {
    }

    /**
     * Checks a second time inside the class lock so two racing first calls still end up sharing
     * one object.
     */
    private static TxToastUtils getInstance() {
        if (mToastUtils == null) {
            synchronized (TxToastUtils.class) {
                if (mToastUtils == null) {
                    mToastUtils = new TxToastUtils();
                }
            }
        }
        return mToastUtils;
    }
    
    /**
     * Reflective handles to Toast's private mTN field and to that object's mHandler field,
     * resolved once at class load.
     */
    private static Field sField_TN;
    private static Field sField_TN_Handler;

    static {
        // A failed lookup leaves a field null; hook() then throws inside its own catch and changes
        // nothing.
        try {
            sField_TN = Toast.class.getDeclaredField("mTN");
            sField_TN.setAccessible(true);
            sField_TN_Handler = sField_TN.getType().getDeclaredField("mHandler");
            sField_TN_Handler.setAccessible(true);
        } catch (Exception e) {
        }
    }

    /**
     * Runs messages through the base dispatch, which ends in handleMessage and so in the wrapped
     * handler, but discards any Exception raised on the way.
     */
    static class SafelyHandlerWarpper extends Handler {

        private Handler impl;

        public SafelyHandlerWarpper(Handler impl) {
            this.impl = impl;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {

            }
        }

        @Override
        public void handleMessage(Message msg) {
            impl.handleMessage(msg);
        }
    }

    /**
     * Swaps the toast's internal handler for a wrapper around it, so exceptions raised while it
     * dispatches are swallowed; any reflection failure leaves the toast as it was.
     */
    public static void hook(Toast toast) {
        try {
            Object tn = sField_TN.get(toast);
            Handler preHandler = (Handler) sField_TN_Handler.get(tn);
            sField_TN_Handler.set(tn, new SafelyHandlerWarpper(preHandler));
        } catch (Exception e) {
        }
    }

    private static synchronized void cancel() {
        if (getInstance().mToast != null) {
            getInstance().mToast.cancel();
            getInstance().mToast = null;
        }
    }

    public static synchronized void showToastShort(String content) {
        cancel();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Always true after cancel(), so each call builds and hooks a new Toast; two calls in a
        // row cancel the first toast and show a second.
        if (getInstance().mToast == null) {
            getInstance().initToast(content, 0, true);
            hook(getInstance().mToast);
        }
        getInstance().mToast.setGravity(Gravity.CENTER, 0, 0);
        getInstance().mToast.setText(content);
        getInstance().mToast.show();
    }

    public static synchronized void showCenterToast(String content) {
        cancel();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (getInstance().mToast == null) {
            getInstance().initToast(content, 0, true);
            hook(getInstance().mToast);
        }
        getInstance().mToast.setGravity(Gravity.CENTER, 0, 0);
        getInstance().mToast.setText(content);
        getInstance().mToast.show();
    }

    public static synchronized void showCenterToast(int resId) {
        cancel();
        // Ids of zero or below show nothing.
        if (resId <= 0) {
            return;
        }
        if (getInstance().mToast == null) {
            getInstance().initToast("", resId, false);
            hook(getInstance().mToast);
        }
        getInstance().mToast.setGravity(Gravity.CENTER, 0, 0);
        getInstance().mToast.setText(resId);
        getInstance().mToast.show();
    }

    public static synchronized void showBottomToast(String content) {
        cancel();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (getInstance().mToast == null) {
            getInstance().initToast(content, 0, true);
            hook(getInstance().mToast);
        }
        // Bottom gravity with zero offsets, unlike the centered variants.
        getInstance().mToast.setGravity(Gravity.BOTTOM, 0, 0);
        getInstance().mToast.setText(content);
        getInstance().mToast.show();
    }

    /**
     * Uses the application context so no Activity is held. fromString selects the text or
     * resource-id overload.
     */
    private void initToast(String content, int resId, boolean fromString) {
        if (fromString) {
            mToast = Toast.makeText(MyApplication.Companion.getApp(), content, Toast.LENGTH_SHORT);
        } else {
            mToast = Toast.makeText(MyApplication.Companion.getApp(), resId, Toast.LENGTH_SHORT);
        }
    }
}
