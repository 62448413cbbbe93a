// Stand-in for HeyTap (OPPO) push's CompatibleDataMessageCallbackService (com.heytap.msp.push.service): a plain Service, nothing is received here.
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.msp.push.mode.DataMessage;

public class CompatibleDataMessageCallbackService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called with each data message; subclasses handle it. */
    public void processMessage(Context context, DataMessage message) {
    }
}
