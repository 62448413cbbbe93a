/*
 * Uploads local files to OSS storage under a folder chosen by scene and hands back their remote
 * URLs. upload decides whether the cached temporary credentials can still be used; if not, it
 * observes a fresh LiveData holder and asks the view model to fetch new ones, caching them before
 * uploading. uploadByOSS gives each file a new name and reports host_name/path, or null on
 * failure. The credentials, their expiry string, the holder and its observer are shared across
 * calls, while each call counts its own finished uploads.
 */
package com.nortatra.xidi.network

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.nortatra.xidi.entity.OSSAuthEntity
import com.nortatra.xidi.extend.isNull
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.extend.request
import com.nortatra.xidi.extend.uploadFileByOSS
import com.nortatra.xidi.manger.UserInfoManger
import java.text.SimpleDateFormat
import java.util.TimeZone
import kotlin.random.Random

object FileUploader {
    private val vm = UploadViewModel()
    private var mOSSAuth = MutableLiveData<ApiResponse<OSSAuthEntity>>()
    private var mOSSAuthObserver: Observer<ApiResponse<OSSAuthEntity>>? = null

    private var expirationTimeInGMTFormat: String? = null
    private var ossAuthEntity: OSSAuthEntity? = null
    internal fun uploadByOSS(
        cacheFileDir: String,
        filePath: String,
        completion: (String?) -> Unit
    ) {
        // With no cached credentials this returns without ever calling completion.
        if (ossAuthEntity == null) return
        var fileName = filePath
        try {
            // The extension keeps its dot, so "img.jpg" gives ".jpg". With no dot, lastIndexOf
            // gives -1 and subSequence throws, so the catch leaves fileName as the full filePath.
            val extension = filePath.subSequence(filePath.lastIndexOf("."), filePath.length)
            fileName = if (UserInfoManger.instance.userInfo?.im_user_id.isNullOrEmpty()) {
                "${Random.nextLong(10000)}R_${System.currentTimeMillis()}${extension}"
            } else {
                "${UserInfoManger.instance.userInfo?.im_user_id}_${System.currentTimeMillis()}${extension}"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val path = "$cacheFileDir/$fileName"
        ossAuthEntity!!.apply {
            // On success the URL is host_name plus the object path, such as
            // host_name/avatar/<id>_<millis>.jpg. On failure it is null.
            uploadFileByOSS(
                access_key_id,
                access_key_secret,
                security_token,
                end_point,
                bucket_name,
                null,
                path,
                filePath,
                { _, _ ->
                    completion("$host_name/$path")
                },
                { _, _, _ ->
                    completion(null)
                }
            )
        }
    }

    fun upload(
        owner: LifecycleOwner,
        scene: AliOSSUploadScene,
        filePaths: List<String>,
        completion: (List<String>?) -> Unit
    ) {
        val cacheFileDir = when (scene) {
            AliOSSUploadScene.AVATAR -> "avatar"
            AliOSSUploadScene.AVATAR_BG -> "cover"
            AliOSSUploadScene.REPORT -> "report"
            AliOSSUploadScene.PROFILE_PHOTO -> "profile_photo"
            AliOSSUploadScene.BOTTLE_PHOTO -> "bottle_photo"
            AliOSSUploadScene.BOTTLE_VOICE -> "bottle_voice"
        }

        // The credentials count as expired when 60 seconds or less remain
        val isExpired = if (expirationTimeInGMTFormat == null || ossAuthEntity == null) {
            true
        } else {
            // The expiry is read as GMT in the form yyyy-MM-ddTHH:mm:ssZ.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").apply {
                timeZone = TimeZone.getTimeZone("GMT")
            }
            val date = sdf.parse(expirationTimeInGMTFormat!!)
            // For example, an expiry 90 s ahead gives secondsLeft 90, which is not expired, while
            // 60 s or less counts as expired.
            val secondsLeft = (date.time - System.currentTimeMillis()) / 1000
            secondsLeft <= 60
        }
        val uploadAsyncAction = fun() {
            val uploadFilePathList = ArrayList<String>(0)
            var finishTaskCount = 0

            // It is synchronized because upload callbacks may arrive on other threads. Failures
            // also count toward finishTaskCount, so completion fires once every file has reported.
            // It gets null if any upload failed, otherwise the URLs sorted as strings rather than
            // in input order. With an empty filePaths, completion is never called.
            val uploadFinishHandler = object : (String?) -> Unit {
                @Synchronized
                override fun invoke(result: String?) {
                    finishTaskCount++
                    result?.let { uploadFilePathList.add(it) }
                    if (finishTaskCount >= filePaths.size) {
                        if (uploadFilePathList.size != filePaths.size) {
                            completion.invoke(null)
                        } else {
                            uploadFilePathList.sort()
                            completion.invoke(uploadFilePathList)
                        }
                    }
                }
            }

            filePaths.forEach {
                uploadByOSS(cacheFileDir, it, uploadFinishHandler)
                // The pause keeps the millisecond timestamps in successive file names apart.
                Thread.sleep(10)
            }
        }
        // Dropping any earlier observer leaves at most one listener waiting for credentials.
        val removeObserverIfNeed: () -> Unit = {
            mOSSAuthObserver?.let {
                mOSSAuth.removeObserver(it)
                mOSSAuthObserver = null
            }
        }
        if (!isExpired && ossAuthEntity != null) {
            uploadAsyncAction()
            return
        }
        removeObserverIfNeed()
        // A fresh holder, so the new observer does not get an earlier call's stored response.
        mOSSAuth = MutableLiveData()
        val observer = object : Observer<ApiResponse<OSSAuthEntity>> {
            override fun onChanged(response: ApiResponse<OSSAuthEntity>?) {
                // The observer removes itself at once, so it handles only one response.
                removeObserverIfNeed()
                // A null payload ends with completion(null). Otherwise the credentials and their
                // expiry are cached for later calls before the uploads start.
                parseResult(response!!, onSuccess = {
                    if (isNull(it)) {
                        completion.invoke(null)
                    }
                    if (!isNull(it)) {
                        expirationTimeInGMTFormat = it?.expiration
                        ossAuthEntity = it
                        uploadAsyncAction()
                    }
                }, onError = { errorMsg, _ ->
                    completion.invoke(null)
                })
            }
        }
        mOSSAuth.observe(owner, observer)
        mOSSAuthObserver = observer
        vm.request({ HttpRequestClient.api.getOSSAuthAsync().await() }, mOSSAuth)
    }
}
