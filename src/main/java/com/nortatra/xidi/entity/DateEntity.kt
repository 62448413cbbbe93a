/*
 * A Serializable date entry; toString yields only the date, and selector stays mutable.
 */
package com.nortatra.xidi.entity

import java.io.Serializable

data class DateEntity(
    val date: String,
    val index: Int,
    var selector: Boolean = false
) : Serializable {
    override fun toString() = date
}
