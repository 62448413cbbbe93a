/*
 * Shared networking helpers for view models. request runs a suspend API call on the IO dispatcher
 * inside viewModelScope, updates the view model's loading LiveData, sends some response codes to
 * LiveEventBus, and posts either the response or an error result built by createErrorResult into a
 * LiveData. parseResult then splits a BaseResponse into success, cancel or error callbacks. For
 * outgoing calls, basePostBody builds the common field map, sign adds an MD5 signature over the
 * sorted map, and toRequestBody sends it as JSON, so sign must run after every field is added. An
 * OSS upload helper and a resolver for a class's generic view-model type complete the set.
 */
package com.nortatra.xidi.extend

import android.net.ParseException
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import com.nortatra.xidi.MyApplication
import com.nortatra.xidi.base.BaseResponse
import com.nortatra.xidi.base.BaseViewModel
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.network.ApiResponse
import com.nortatra.xidi.network.ErrorCode
import com.nortatra.xidi.utils.Bus
import com.nortatra.xidi.utils.EncodeUtil
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import retrofit2.HttpException
import java.lang.reflect.ParameterizedType
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

/**
 * The salt goes both before and after the sorted pairs when networkSignature builds the string it
 * hashes.
 */
private val salt = "YOUR_SIGN_SALT"

/**
 * Returns the first type argument of the nearest parameterized superclass of owner's class, so for
 * Activity : Base<MyVm>() it yields MyVm's type; the cast is unchecked, so a wrong VM fails only
 * where the result is used.
 */
fun <VM> getVmClazz(owner: Any): VM {
    return getParameterizedType(owner.javaClass).actualTypeArguments[0] as VM
}

/**
 * Climbs the superclass chain one level per call until the generic superclass carries type
 * arguments; a class whose superclass is null ends the search with an exception.
 */
private fun getParameterizedType(javaClass: Class<Any>): ParameterizedType {
    return if (javaClass.superclass.isNull()) {
        throw RuntimeException("找不到对应的VM泛型.请检查泛型及继承关系")
    } else {
        val genericSuperclass = javaClass.genericSuperclass
        if (genericSuperclass is ParameterizedType) {
            genericSuperclass
        } else {
            getParameterizedType(javaClass.superclass as Class<Any>)
        }
    }
}

/**
 * The launched job is added to jobList and removed on completion, whatever the outcome.
 * runCatching also catches the CancellationException thrown when the scope is cancelled, so a
 * cancelled call still resets loading and posts a CANCEL result.
 */
fun <T> BaseViewModel.request(
    block: suspend () -> ApiResponse<out T>,
    resultLiveData: MutableLiveData<ApiResponse<T>>?,
    showLoading: Boolean = false,
    cancelable: Boolean = false,
    extra: Any? = null
) {
    viewModelScope.launch {
        runCatching {
            // loading states: 2 cancelable, 1 not cancelable, 3 finished
            if (showLoading) {
                if (cancelable) {
                    loading.postValue(2)
                } else {
                    loading.postValue(1)
                }
            }
            // Only block runs on IO; the handling below resumes on the scope's dispatcher, and
            // postValue is used throughout anyway.
            withContext(Dispatchers.IO) {
                block()
            }
        }.onSuccess { response ->
            if (showLoading) loading.postValue(3)
            response.apply {
                // The login-elsewhere and token-expired codes post their ErrorCode text to
                // BACK_TO_LOGIN. The three VIP codes post "title&message", so title "Upgrade" with
                // message "Members only" becomes "Upgrade&Members only". Other codes only fall
                // through, and in every case the response is still posted below.
                when (response.code) {
                    ErrorCode.LOGIN_ON_OTHER_DEVICE.key -> LiveEventBus.get(
                        Bus.BACK_TO_LOGIN,
                        String::class.java
                    )
                        .post(ErrorCode.LOGIN_ON_OTHER_DEVICE.value)
                    ErrorCode.TOKEN_EXPIRED.key -> LiveEventBus.get(
                        Bus.BACK_TO_LOGIN,
                        String::class.java
                    )
                        .post(ErrorCode.TOKEN_EXPIRED.value)
                    ErrorCode.NEED_VIP.key -> LiveEventBus.get(
                        Bus.NEED_VIP,
                        String::class.java
                    ).post(response.title + "&" + response.message)
                    ErrorCode.NEED_VIPBIG.key -> LiveEventBus.get(
                        Bus.NEED_VIP,
                        String::class.java
                    ).post(response.title + "&" + response.message)
                    ErrorCode.NEED_VIPBIGS.key -> LiveEventBus.get(
                        Bus.NEED_VIP,
                        String::class.java
                    ).post(response.title + "&" + response.message)
                    else -> {

                    }
                }
                // extra replaces the response's own value only when the caller passed one.
                if (extra != null) {
                    response.extra = extra
                }
                // block returns ApiResponse<out T>, so posting into the invariant LiveData needs
                // this unchecked cast.
                @Suppress("UNCHECKED_CAST")
                resultLiveData?.postValue(response as ApiResponse<T>)
            }
        }.onFailure { throwable ->
            if (showLoading) loading.postValue(3)
            // A failure never propagates; it becomes an ApiResponse carrying an ErrorCode so
            // observers handle one shape.
            resultLiveData?.postValue(createErrorResult(throwable))
        }
    }.apply {
        jobList.add(this)
        invokeOnCompletion { jobList.remove(this) }
    }
}

/**
 * A CANCEL code, such as the one createErrorResult produces for cancellation, goes to onCancel
 * rather than onError; when the matching callback is null the outcome is dropped.
 */
fun <T> parseResult(
    result: BaseResponse<T>,
    onSuccess: ((T) -> Unit),
    onError: ((String, Int) -> Unit)? = null,
    onCancel: (() -> Unit)? = null
) {
    if (result.isSuccess) {
        onSuccess(result.responseData)
    } else {
        if (result.responseCode == ErrorCode.CANCEL.key) {
            onCancel?.invoke()
        } else {
            onError?.invoke(result.responseMsg, result.responseCode)
        }
    }
}

/**
 * The first matching branch wins. A SocketTimeoutException gives TIMEOUT_ERROR, any Retrofit
 * HttpException (a non-2xx reply) gives NETWORK_ERROR, and an unmatched type or a null throwable
 * gives UNKNOWN.
 */
fun <T> createErrorResult(throwable: Throwable?): ApiResponse<T> {
    return throwable?.run {
        when (throwable) {
            is HttpException -> ApiResponse<T>(
                ErrorCode.NETWORK_ERROR.key,
                ErrorCode.NETWORK_ERROR.value
            )
            is SocketTimeoutException -> ApiResponse<T>(
                ErrorCode.TIMEOUT_ERROR.key,
                ErrorCode.TIMEOUT_ERROR.value
            )
            is JsonParseException, is JSONException,
            is ParseException, is MalformedJsonException -> ApiResponse<T>(
                ErrorCode.PARSE_ERROR.key,
                ErrorCode.PARSE_ERROR.value
            )
            is UnknownHostException -> ApiResponse<T>(
                ErrorCode.UNKNOWN_HOST.key,
                ErrorCode.UNKNOWN_HOST.value
            )
            is CancellationException -> ApiResponse<T>(
                ErrorCode.CANCEL.key,
                ErrorCode.CANCEL.value
            )
            else -> ApiResponse<T>(
                ErrorCode.UNKNOWN.key,
                ErrorCode.UNKNOWN.value
            )
        }
    } ?: ApiResponse<T>(ErrorCode.UNKNOWN.key, ErrorCode.UNKNOWN.value)
}

/**
 * A new client is built on every call with temporary STS credentials, and the function returns
 * before the upload finishes; results arrive only through the callbacks. On failure either
 * exception may be null, and a null onError drops the failure.
 */
fun uploadFileByOSS(
    accessKeyId: String,
    secretKeyId: String,
    securityToken: String,
    endPoint: String,
    bucketName: String,
    config: ClientConfiguration?,
    objectKey: String,
    uploadFilePath: String,
    onSuccess: (PutObjectRequest, PutObjectResult) -> Unit,
    onError: ((PutObjectRequest, ClientException?, ServiceException?) -> Unit)? = null,
    onProgress: ((PutObjectRequest, Long, Long) -> Unit)? = null
) {
    val credentialProvider =
        OSSStsTokenCredentialProvider(accessKeyId, secretKeyId, securityToken)
    val ossClient =
        OSSClient(MyApplication.app, endPoint, credentialProvider, config)
    val put = PutObjectRequest(bucketName, objectKey, uploadFilePath)
    // The progress callback is always installed but forwards only when onProgress is given.
    put.progressCallback = OSSProgressCallback<PutObjectRequest> { request, currentSize, totalSize ->
        onProgress?.invoke(
            request,
            currentSize,
            totalSize
        )
    }
    ossClient.asyncPutObject(
        put,
        object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                onSuccess.invoke(request, result)
            }

            override fun onFailure(
                request: PutObjectRequest,
                clientException: ClientException?,
                serviceException: ServiceException?
            ) {
                onError?.invoke(request, clientException, serviceException)
            }
        }
    )
}

/**
 * The same number is stored twice, as 1 under interface_version and as "1" under version. The
 * millisecond timestamp makes each body, and so its signature, differ.
 */
fun basePostBody(interfaceVersion: Int = 1): HashMap<String, Any> {
    val data = HashMap<String, Any>()
    data["interface_version"] = interfaceVersion
    data["version"] = interfaceVersion.toString()
    data["device_brand"] = deviceBrand
    data["device_model"] = deviceModel
    data["os_version"] = deviceDisplay
    data["app_version_name"] = versionName
    data["app_version_code"] = versionCode
    data["device_platform"] = "Android"
    data["timestamp"] = System.currentTimeMillis()
    return data
}

fun baseHeaderMap(): HashMap<String, String> {
    val data = HashMap<String, String>()
    // The token is read when this is called, so each new header map reflects the current login.
    data["Authorization"] = "Bearer ${UserInfoManger.instance.token}"
    return data
}

fun getSalt(): String {
    return salt
}

// MD5 of "salt," + sorted "key:value," pairs + salt
fun HashMap<String, Any>.networkSignature(): String {
    // For {b=2, a=1} and salt S the hashed string is "S,a:1,b:2,S". Keys sort by String.compareTo,
    // so uppercase comes before lowercase, and values use toString, so 1 and "1" sign alike.
    var params = "$salt,"
    val sortedEntries = entries.sortedWith { a, b ->
        a.key.compareTo(b.key)
    }
    sortedEntries.forEach { entry ->
        var signData = entry.key
        signData += ":" + entry.value.toString()
        signData += ","
        params += signData
    }
    params += salt
    return EncodeUtil.encryptionMD5(params.toByteArray())
}

/**
 * Any existing "sign" entry is part of the hashed map, so calling this twice yields a different
 * value than calling it once.
 */
fun HashMap<String, Any>.sign() {
    this["sign"] = this.networkSignature()
}

/**
 * Serializes every entry, including sign, as one JSON object.
 */
fun HashMap<String, Any>.toRequestBody(): RequestBody {
    return this.toJson().toRequestBody(
        "application/json;charset=UTF-8".toMediaTypeOrNull()
    )
}

/**
 * Each wrapper would compile to the same JVM signature as its extension twin, so JvmName gives it
 * a distinct name for Java callers.
 */
@JvmName("signMap")
fun sign(map: HashMap<String, Any>) = map.sign()

@JvmName("networkSignatureOf")
fun networkSignature(map: HashMap<String, Any>) = map.networkSignature()

@JvmName("toRequestBodyOf")
fun toRequestBody(map: HashMap<String, Any>) = map.toRequestBody()

/**
 * Extension form of the top-level parseResult, renamed on the JVM because both would share one
 * signature.
 */
@JvmName("parseResultOf")
fun <T> BaseResponse<T>.parseResult(
    onSuccess: ((T) -> Unit),
    onError: ((String, Int) -> Unit)? = null,
    onCancel: (() -> Unit)? = null
) = parseResult(this, onSuccess, onError, onCancel)
