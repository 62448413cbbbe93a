/*
 * Wraps a list of BottleContentEntity items together with two integers, more and page.
 */
package com.nortatra.xidi.entity.userInfo

import com.nortatra.xidi.entity.wine.BottleContentEntity

data class BottleListBean(val list:List<BottleContentEntity>,val more:Int,val page: Int)
