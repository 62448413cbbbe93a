/*
 * Holds the signed-in session as a singleton. It picks the token from preferences under
 * "NotSaveSpKey", caches the profile, VIP card and app configs, and decodes the token's JWT claims
 * for the user id, IM signature and clone flag. token is lateinit, so init or saveToken must run
 * before it is read. Profile and VIP updates post LiveEventBus events, and logout clears the
 * stored preferences and logs out of IM.
 */
package com.nortatra.xidi.manger

import com.auth0.android.jwt.JWT
import com.nortatra.xidi.entity.AppConfigsEntity
import com.nortatra.xidi.entity.userInfo.UserInfoEntity
import com.nortatra.xidi.entity.vip.MyVipCardEntity
import com.nortatra.xidi.extend.isNull
import com.nortatra.xidi.utils.clearSpValue
import com.nortatra.xidi.utils.getSpValue
import com.nortatra.xidi.utils.putSpValue
import com.jeremyliao.liveeventbus.LiveEventBus

class UserInfoManger private constructor() {

    companion object {
        @get:JvmName("instance")
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { UserInfoManger() }
        fun getInstance() = instance
    }

    lateinit var token: String
        private set
    var userInfo: UserInfoEntity? = null
        private set
    var userVipInfo: MyVipCardEntity? = null
        private set
    var appConfigs: AppConfigsEntity? = null
    /**
     * Read once when the singleton is created. saveToken writes the preference, but this value
     * does not change during the same process.
     */
    val lastUpdateTokenTime: Long = getSpValue("NotSaveSpKey", "last_update_token_time", 0L)
    var appPasswordChecked = false

    fun init() {
        // If the current token is blank, the real user token is used. Otherwise vip_kind 0 also
        // picks user_token, while any other kind, for example 10, picks user_current_token.
        token = if (getSpValue("NotSaveSpKey", "user_current_token", "").isBlank()) {
            getSpValue("NotSaveSpKey", "user_token", "")
        } else {
            // normal
            if (getSpValue("NotSaveSpKey", "user_vip_kind", 0) == 0) {
                // 如果是普通用户
                getSpValue("NotSaveSpKey", "user_token", "")
            } else {
                // vip 用户则需要返回当前显示的身份
                getSpValue("NotSaveSpKey", "user_current_token", "")
            }
        }
    }

    fun isMe(userId: String?): Boolean {
        // With no profile loaded or an empty id, the result is true.
        return if (userInfo == null || userId.isNullOrEmpty()) true
        else userId == userInfo?.id.toString()
    }

    fun isYearVip(): Boolean {
        // Thresholds on vip_kind: 10 or more counts as yearly. Under isVip below, for example, 5
        // is a VIP but not yearly.
        return if (userInfo == null) false else userInfo!!.vip_kind!! >= 10
    }

    fun isVip(): Boolean {
        return if (userInfo == null) false else userInfo!!.vip_kind!! >= 1
    }

    fun getCloneTagByToken(): Int {
        // Any decode failure or missing claim gives 0, the same as a non-clone token.
        try {
            val jwt = JWT(token)
            val isClone = jwt.getClaim("is_clone").asInt()
            return isClone ?: 0
        } catch (e: Exception) {
            return 0
        }
    }

    /**
     * A blank or missing id claim gives "", but a token that cannot be parsed is not caught here.
     */
    fun getUserIdByToken(): String {
        val jwt = JWT(token)
        val id = jwt.getClaim("id").asString()
        return if (id.isNullOrBlank()) "" else id
    }

    fun getIMUserSigByToken(): String {
        val jwt = JWT(token)
        val userSig = jwt.getClaim("user_sig").asString()
        return if (userSig.isNullOrBlank()) "" else userSig
    }

    fun getImUserId(): String {
        // For example, id "42" gives "hole_42".
        return "hole_${getUserIdByToken()}"
    }

    fun updateAllUserInfo(userInfo: UserInfoEntity?) {
        // Null input is ignored, so the previous profile stays cached and no event is posted.
        if (!isNull(userInfo)) {
            this.userInfo = userInfo
            LiveEventBus.get("update_user_info", UserInfoEntity::class.java).post(userInfo)
        }
    }

    fun updateMyVipInfo(vipInfo: MyVipCardEntity?) {
        if (!isNull(vipInfo)) {
            userVipInfo = vipInfo
            // Stored so that init can choose between the two tokens after a restart.
            putSpValue("NotSaveSpKey", "user_vip_kind", vipInfo!!.vip_kind)
            LiveEventBus.get("update_user_vip_info", MyVipCardEntity::class.java).post(userVipInfo)
        }
    }

    fun saveToken(token: String) {
        this.token = token
        // The field is assigned first because getCloneTagByToken reads it. With a clone token,
        // only user_current_token changes, and user_token keeps the real account.
        if (getCloneTagByToken() == 0) {
            // 保留真实用户的 token，如果登录的是副号的 token，则不需要拦截
            putSpValue("NotSaveSpKey", "user_token", token)
        }
        putSpValue("NotSaveSpKey", "user_current_token", token)
        putSpValue("NotSaveSpKey", "last_update_token_time", System.currentTimeMillis())
    }

    fun isSelf(any: Any?): Boolean {
        // Compares against toString, so a null argument is compared as "null".
        return getUserIdByToken() == any.toString()
    }

    // 退出登录
    fun logout() {
        token = ""
        appPasswordChecked = false
        // Clearing the store removes both tokens and vip_kind, so the next init yields an empty
        // token.
        clearSpValue("NotSaveSpKey")
        PonyIMManger.instance.logoutIM()
    }


}
