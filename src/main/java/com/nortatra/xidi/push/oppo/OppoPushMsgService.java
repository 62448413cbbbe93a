/*
 * Receives OPPO data messages through the HeyTap push callback service and hands each one to
 * ServiceManager, tagged with the "oppo" channel name.
 */
package com.nortatra.xidi.push.oppo;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;
import com.nortatra.xidi.push.ServiceManager;
import com.nortatra.xidi.push.bean.MessageDataBean;
import com.nortatra.xidi.push.bean.PushDataBean;

public class OppoPushMsgService extends DataMessageCallbackService {
    private static final String TAG = OppoPushMsgService.class.getSimpleName();

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context,dataMessage);
        MessageDataBean bean = new MessageDataBean();
        bean.setContent(dataMessage.getContent());
        new PushDataBean(16).setThroughMessage(bean);
        // The payload sent on is the DataMessage's toString form rather than only its content, so
        // the receiving side gets the whole message text.
        ServiceManager.sendPushDataToService(context,dataMessage.toString(),"oppo");
    }
}
