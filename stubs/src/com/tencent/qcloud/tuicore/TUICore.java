// Stand-in for TUIKit's com.tencent.qcloud.tuicore.TUICore.
package com.tencent.qcloud.tuicore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The kit's app context and its table of activities started by route name.
 * The app start calls TUICore.init(appContext) and TUICore.registerActivity(name, ActivityClass) (TUILogin.init also sets the context).
 */
public class TUICore {
    private static final String TAG = "TUICore";
    private static Context sAppContext;
    private static final Map<String, Class<? extends Activity>> sRoutes = new HashMap<>();

    private TUICore() {
    }

    /** Gives the kit the application context (a later call replaces it). */
    public static void init(Context context) {
        sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The context given to init (or TUILogin.init); throws if neither ran. */
    public static Context getAppContext() {
        if (sAppContext == null) {
            throw new IllegalStateException("TUICore.init(Context) has not been called");
        }
        return sAppContext;
    }

    /** Makes startActivity(name, ...) open this activity. */
    public static void registerActivity(String name, Class<? extends Activity> activityClass) {
        synchronized (sRoutes) {
            sRoutes.put(name, activityClass);
        }
    }

    /** Starts the activity registered under name, from the app context, with param as its extras. An unknown name is logged and ignored. */
    public static void startActivity(String activityName, Bundle param) {
        Class<? extends Activity> target;
        synchronized (sRoutes) {
            target = sRoutes.get(activityName);
        }
        if (target == null) {
            Log.e(TAG, "startActivity: no activity registered as " + activityName);
            return;
        }
        Context context = getAppContext();
        Intent intent = new Intent(context, target);
        if (param != null) {
            intent.putExtras(param);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
