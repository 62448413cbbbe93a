package com.nortatra.xidi.entity

/**
 * 另一账号(分身)的信息, 客户端不读取其字段
 */
class OtherAccountInfoEntity
