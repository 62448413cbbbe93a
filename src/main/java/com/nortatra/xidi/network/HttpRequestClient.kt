/*
 * Builds Retrofit service proxies on top of a newly configured OkHttp client, and keeps one lazily
 * created shared Api proxy. getApi sets the base URL and a client from okHttpClient on a Retrofit
 * builder, then setRetrofitBuilder adds the coroutine call adapter and the converters before
 * create. Each getApi call builds a new OkHttpClient with body logging, a 10 MB disk cache in the
 * app cache directory, and one timeout used for connect, read and write. Building a client reads
 * MyApplication.app.cacheDir, so the application object must exist first.
 */
package com.nortatra.xidi.network

import com.nortatra.xidi.MyApplication
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Retrofit & OkHttp 管理器
 */
class HttpRequestClient private constructor() {

    companion object {

        /**
         * Created once, under a lock, on first access.
         */
        val instance: HttpRequestClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            HttpRequestClient()
        }

        /**
         * Built on first access with the default 30-second timeout; every later access returns the
         * same proxy.
         */
        val api: Api by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            instance.getApi(Api::class.java, Api.baseUrl)
        }
    }

    /**
     * 生成Retrofit API 接口
     *
     * @param serviceClass Api class
     * @param baseUrl 域名
     * @param timeout 默认超时时间30秒
     * @return api
     */
    fun <T> getApi(serviceClass: Class<T>, baseUrl: String, timeout: Long = 30L): T {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient(timeout)).let {
                setRetrofitBuilder(it)
            }.build()
            .create(serviceClass)
    }


    /**
     * 生成OKHttp
     */
    private fun okHttpClient(timeout: Long) :OkHttpClient = OkHttpClient.Builder()
        .let {
            setHttpClientBuilder(it, timeout)
        }.build()

    /**
     * 设置OKHttpClientBuilder参数
     */
    private fun setHttpClientBuilder(
        builder: OkHttpClient.Builder,
        timeout: Long
    ): OkHttpClient.Builder {
        //设置http log 拦截器
        val httpLoggingInterceptor =
            HttpLoggingInterceptor()
        // BODY logs the headers and the full body of each request and response.
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        builder.addInterceptor(httpLoggingInterceptor)

        //缓存
        builder.cache(
            Cache(
                File(MyApplication.app.cacheDir, "hole_network_cache"),
                10 * 1024 * 1024
            )
        )

        //超时时间 连接、 读、 写
        builder.connectTimeout(timeout, TimeUnit.SECONDS)
        builder.readTimeout(timeout, TimeUnit.SECONDS)
        builder.writeTimeout(timeout, TimeUnit.SECONDS)
        return builder
    }

    /**
     * 设置Retrofit.Builder参数
     */
    private fun setRetrofitBuilder(builder: Retrofit.Builder): Retrofit.Builder {
        builder.addCallAdapterFactory(CoroutineCallAdapterFactory())
        // Retrofit tries converter factories in the order they were added, so String and primitive
        // types go to the scalars converter as plain text before Gson could claim them.
        builder.addConverterFactory(ScalarsConverterFactory.create())
        builder.addConverterFactory(GsonConverterFactory.create())
        return builder
    }
}
