package com.nortatra.xidi.entity

/**
 * 活动列表项, 客户端不读取其字段
 */
class ActivitiesMultiEntity
