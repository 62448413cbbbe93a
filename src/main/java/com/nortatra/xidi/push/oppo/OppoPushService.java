/*
 * Does the same forwarding as the other OPPO service, but on the compatible callback base class,
 * so data messages arriving through that path also reach ServiceManager under the "oppo" tag.
 */
package com.nortatra.xidi.push.oppo;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;
import com.nortatra.xidi.push.ServiceManager;
import com.nortatra.xidi.push.bean.MessageDataBean;
import com.nortatra.xidi.push.bean.PushDataBean;

public class OppoPushService extends CompatibleDataMessageCallbackService {
    private static final String TAG = OppoPushService.class.getSimpleName();
    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context,dataMessage);
        MessageDataBean bean = new MessageDataBean();
        bean.setContent(dataMessage.getContent());
        new PushDataBean(16).setThroughMessage(bean);
        // The string form of the whole DataMessage is forwarded, with the channel name as the last
        // argument.
        ServiceManager.sendPushDataToService(context,dataMessage.toString(),"oppo");

    }
}
