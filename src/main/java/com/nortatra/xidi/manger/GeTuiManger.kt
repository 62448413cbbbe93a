/*
 * Wraps the GYManager carrier login SDK in a lazily created singleton. initGeTui must run first to
 * configure and start the SDK, and its callback records the result in isInitialized. preELogin
 * fetches the phone number and carrier code behind phone and operatorType. loginByGY either reuses
 * a still-valid pre-login result or runs preELogin first, then calls eLogin and returns the gyuid
 * and the token parsed from the response. eLogin calls cancelELogin after either outcome.
 */
package com.nortatra.xidi.manger

import android.content.Context
import android.util.Log
import com.g.gysdk.GYManager
import com.g.gysdk.GYResponse
import com.g.gysdk.GyCallBack
import com.g.gysdk.GyConfig
import com.g.gysdk.cta.ELoginThemeConfig
import com.nortatra.xidi.extend.channelName
import com.nortatra.xidi.extend.logE
import org.json.JSONObject

class GeTuiManger private constructor() {
    companion object {
        /**
         * The Java getter is named instance, so the explicit getInstance below does not clash with
         * the default getter signature.
         */
        @get:JvmName("instance")
        val instance:GeTuiManger by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { GeTuiManger() }
        fun getInstance() = instance
    }

    val TAG = "GeTuiManger"
    val appId = "YOUR_GETUI_APP_ID"
    private var operatorCode:String? = null
    /**
     * Keeps this default text until a successful pre-login replaces it with the number field
     * parsed from the response message.
     */
    var phone:String = "未知号码"
        private set
    /**
     * Set only from the init callback, so it stays false until the SDK reports back. Nothing in
     * this class reads it.
     */
    var isInitialized = false

    // Maps the carrier code from pre-login to its display name
    val operatorType: String get() {
        // operatorCode is null until a successful pre-login; null and unknown codes fall to the
        // else branch.
        return when (operatorCode){
            "CM" ->{
                "中国移动"
            }

            "CU" ->{
                "中国联通"
            }

            "CT" ->{
                "中国电信"
            }
            else ->{
                "秒验"
            }
        }
    }

    fun initGeTui(context: Context){
        val config = GyConfig.with(context)
            .preLoginUseCache(true)
            .debug(false)
            .eLoginDebug(false)
            .channel(channelName)
            .callBack(object : GyCallBack{
                override fun onSuccess(result: GYResponse) {
                    Log.d(TAG,"初始化成功 response:$result")
                    isInitialized = true
                }

                override fun onFailed(result: GYResponse) {
                    Log.e(TAG,"初始化失败 response:$result")
                    isInitialized = false
                }

            })
            .build()

        GYManager.getInstance().init(config)
    }


    fun preELogin(onSuccess:((GYResponse)->Unit)? = null,onError: ((GYResponse) -> Unit)? = null){
        GYManager.getInstance().ePreLogin(8000,object : GyCallBack{
            override fun onSuccess(response: GYResponse) {
                logE(response.toString())
                // Only a successful response updates phone and operatorCode and reaches onSuccess.
                // An unsuccessful response passed to this callback is only logged.
                if(response.isSuccess){
                    // msg is parsed as JSON, so if the number key is missing a JSONException is
                    // thrown inside the SDK callback and operatorCode is left unchanged.
                    phone = JSONObject(response.msg).getString("number")
                    operatorCode = response.operator
                    onSuccess?.invoke(response)
                }
            }
            override fun onFailed(response: GYResponse) {
                logE(response.toString())
                if(onError != null) onError.invoke(response)
            }
        })
    }

    fun loginByGY(onSuccess:(String,String)->Unit, onError: (GYResponse) -> Unit , config: ELoginThemeConfig? = null){
        // Validity is read once, so exactly one of the two branches below runs even if it changes
        // during the call.
        val preLoginValid = GYManager.getInstance().isPreLoginResultValid
        if(preLoginValid){
            eLogin({
                if(it.isSuccess) {
                    // The token is read from msg at data.token. If either key is missing, an
                    // exception is thrown and onError is not called.
                    onSuccess.invoke(
                        it.gyuid, JSONObject(it.msg).getJSONObject("data").getString("token")
                    )
                }else onError.invoke(it)
            },{
                onError.invoke(it)
            },config)
        }
        if(!preLoginValid){
            // eLogin runs only inside preELogin's success path, so the login starts only after
            // phone and operatorCode have been set.
            preELogin({
                eLogin({
                    if(it.isSuccess) {
                        onSuccess.invoke(
                            it.gyuid, JSONObject(it.msg).getJSONObject("data").getString("token")
                        )
                    }else onError.invoke(it)
                },{
                    onError.invoke(it)
                },config)
            },{
                onError.invoke(it)
            })
        }
    }

    fun eLogin(onSuccess: (GYResponse) -> Unit, onError: (GYResponse) -> Unit, config: ELoginThemeConfig? = null ){
        GYManager.getInstance().login(8000, config ,object: GyCallBack{
            override fun onSuccess(result: GYResponse) {
                onSuccess.invoke(result)
                // cancelELogin runs after the caller's callback returns, so the result is handled
                // first.
                GYManager.getInstance().cancelELogin()
            }
            override fun onFailed(result: GYResponse) {
                onError.invoke(result)
                GYManager.getInstance().cancelELogin()
            }
        })
    }
}
