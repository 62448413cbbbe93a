// Stand-in for TUIKit's com.tencent.qcloud.tuicore.util.ErrorMessageConverter.
package com.tencent.qcloud.tuicore.util;

import com.tencent.imsdk.v2.InProcessIMService;

/**
 * Chinese text for the error codes the IM stand-in returns; any other code keeps the service's own message.
 */
public class ErrorMessageConverter {
    private ErrorMessageConverter() {
    }

    public static String convertIMError(int code, String msg) {
        switch (code) {
            case InProcessIMService.ERR_SDK_NOT_INITIALIZED:
                return "IM SDK 未初始化";
            case InProcessIMService.ERR_SDK_NOT_LOGGED_IN:
                return "IM 未登录";
            case InProcessIMService.ERR_INVALID_PARAMETERS:
                return "参数错误";
            case InProcessIMService.ERR_USER_SIG_EXPIRED:
                return "登录签名已过期";
            default:
                return msg;
        }
    }
}
