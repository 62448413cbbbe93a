/*
 * Wraps a single user_id integer in a data class, which gives equality and copy.
 */
package com.nortatra.xidi.entity.userInfo

data class UpdateUserInfoResult(val user_id: Int)
