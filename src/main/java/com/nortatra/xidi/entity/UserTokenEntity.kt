/*
 * Holds a token string alongside its expire value, which is kept as a plain string.
 */
package com.nortatra.xidi.entity

data class UserTokenEntity(val token:String,val expire:String)
