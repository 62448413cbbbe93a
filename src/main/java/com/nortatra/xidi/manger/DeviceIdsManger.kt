/*
 * Obtains the device's OAID through the Mdid SDK and sends it to the server. getDevicesIds reads a
 * PEM certificate from assets, registers it, then starts the SDK with this singleton as the
 * listener. The SDK later calls onSupport, which stores the oaid and posts it in a signed request
 * when it is not blank. Until that callback runs, oaid stays null.
 */
package com.nortatra.xidi.manger

import android.content.Context
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import com.nortatra.xidi.MyApplication
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.logE
import com.nortatra.xidi.extend.sign
import com.nortatra.xidi.extend.toRequestBody
import com.nortatra.xidi.network.ApiResponse
import com.nortatra.xidi.network.HttpRequestClient
import java.io.BufferedReader
import java.io.InputStreamReader
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeviceIdsManger private constructor() : IIdentifierListener {

    var oaid:String? = null
    private set

    companion object {
        /**
         * The instance is created on first access under a lock, so every caller shares one
         * listener and one oaid value.
         */
        val instance: DeviceIdsManger by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DeviceIdsManger()
        }
    }

    fun getDevicesIds() {
        // Only Error subclasses are caught, so an Exception thrown by InitCert or InitSdk
        // propagates to the caller.
        try {
            MdidSdkHelper.InitCert(
                MyApplication.app,
                loadPemFromAssetFile(MyApplication.app, "com.drink.hole.cert.pem")
            )
            MdidSdkHelper.InitSdk(MyApplication.app, false, true, false, false, this)
        } catch (e: Error) {
            e.printStackTrace()
        }


    }

    override fun onSupport(idSupplier: IdSupplier?) {
        oaid = idSupplier?.oaid
        // Skips the upload when the supplier or its oaid is null, empty or only whitespace.
        if(oaid != null && !oaid!!.isBlank()) {
            HttpRequestClient.api.uploadIdfa(basePostBody().apply {
                this["oaid"] = oaid!!
                sign(this)
            }.toRequestBody()).enqueue(object : Callback<ApiResponse<String>>{
                override fun onResponse(
                    call: Call<ApiResponse<String>>,
                    response: Response<ApiResponse<String>>
                ) {
                    response.body()
                }

                override fun onFailure(call: Call<ApiResponse<String>>, t: Throwable) {
                    t.printStackTrace()
                }

            })
        }
    }

    fun loadPemFromAssetFile(context: Context, assetFileName: String): String {
        return try {
            val inputStream = context.assets.open(assetFileName)
            val bufferedReader = BufferedReader(
                InputStreamReader(inputStream)
            )
            val stringBuilder = StringBuilder()

            // Each line gets a trailing newline, so the result always ends with '\n' even if the
            // asset's last line had none.
            bufferedReader.forEachLine {
                stringBuilder.append(it)
                stringBuilder.append('\n')
            }
            // Any failure to open or read the asset is logged, and the method returns an empty
            // string.
            stringBuilder.toString()
        } catch (e: Exception) {
            "".also {
                logE("loadPemFromAssetFile failed")
            }
        }
    }
}
