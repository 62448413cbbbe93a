package com.nortatra.xidi.network

/**文件上传类型 : 对应上传到阿里云的不同目录*/
enum class AliOSSUploadScene{
    /**
     * Each constant stands for its own upload directory.
     */
    AVATAR,           // 用户头像
    AVATAR_BG,        // 主页背景图
    REPORT,
    PROFILE_PHOTO,
    BOTTLE_PHOTO,     // 漂流瓶 图片
    BOTTLE_VOICE      // 漂流瓶 语音
}
