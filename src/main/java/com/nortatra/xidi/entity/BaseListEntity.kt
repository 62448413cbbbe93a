/*
 * Paging envelope: page counters plus two nullable mutable item lists, data and list.
 */
package com.nortatra.xidi.entity

data class BaseListEntity<T>(
    val next_page: Int,
    val page_size: Int,
    val page: Int,
    val total_count: Int,
    val data: MutableList<T>?,
    val list: MutableList<T>?
)
