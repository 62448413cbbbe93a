package com.nortatra.xidi.network

/***************************** 错误的枚举值 **************/

/**错误码 : [key=code, value="message"]*/
enum class ErrorCode(val key:Int, val value:String){


    /***************************** 应用层     **************/

    /**未知错误*/
    UNKNOWN(-1,"未知错误,请稍后重试"),

    /**请求取消*/
    CANCEL(999,"请求取消"),

    /**请求的参数异常(不可继续)*/
    AUTH_HEADER_EMPTY(1000, "请求参数异常"),

    /**请求失败*/
    UNKNOWN_HOST(1001, "请求失败,请检查网络连接是否正常"),

    /**数据解析失败*/
    PARSE_ERROR(1002, "数据解析失败"),

    /**网络连接错误*/
    NETWORK_ERROR(1003, "网络连接错误，请稍后重试"),

    /**网络连接超时*/
    TIMEOUT_ERROR(1004,"网络连接超时，请稍后重试"),

    /***************************** 服务器端     **************/

    /**未登录*/
    NOT_LOGIN(9997, "尚未登录"),

    /**登录的token被其它设备登录*/
    LOGIN_ON_OTHER_DEVICE(9998, "网络异常，需重新登陆"),

    /**登录的token失效*/
    TOKEN_EXPIRED(9999, "网络异常，请重新登陆"),

    /**该功能需要购买vip*/
    NEED_VIP(10, "该功能需要VIP"),

    /**该功能需要购买vip*/
    NEED_VIPBIG(120010, "该功能需要VIP"),

    /**该功能需要购买vip*/
    NEED_VIPBIGS(120011, "该功能需要VIP"),

}
