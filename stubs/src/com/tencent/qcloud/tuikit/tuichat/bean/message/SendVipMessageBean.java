// Stand-in for the app's modified-TUIKit class com.tencent.qcloud.tuikit.tuichat.bean.message.SendVipMessageBean.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

/**
 * The JSON body (Gson) of the custom "VIP gift" message.
 */
public class SendVipMessageBean {
    public String businessID;
    public String title_name;
}
