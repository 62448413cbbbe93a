/*
 * Declares the app's HTTP endpoints for Retrofit, which builds an implementation of Api at
 * runtime. Each method's annotation gives a path that is resolved against the companion's base
 * URL, and its parameters become headers, a request body or query parameters. Most methods are
 * suspend functions that return the decoded ApiResponse directly, so a non-2xx status is thrown as
 * Retrofit's HttpException and a network failure as an IOException at the call site. POST methods
 * take a RequestBody the caller has already built, while GET methods take a HashMap that is sent
 * as the query string and defaults to basePostBody(). Headers are never set here: every method
 * with a HeaderMap parameter gets them from its caller.
 */
package com.nortatra.xidi.network

import com.nortatra.xidi.entity.ActivityListEntity
import com.nortatra.xidi.entity.AppCheckUpdateEntity
import com.nortatra.xidi.entity.AppConfigsEntity
import com.nortatra.xidi.entity.BaseListEntity
import com.nortatra.xidi.entity.BlackListEntity
import com.nortatra.xidi.entity.ChatNextMessageEntity
import com.nortatra.xidi.entity.CityTreeEntity
import com.nortatra.xidi.entity.CommBean
import com.nortatra.xidi.entity.CreateActivityResultModel
import com.nortatra.xidi.entity.InviteDateEntity
import com.nortatra.xidi.entity.JoinedGroupChatEntity
import com.nortatra.xidi.entity.LaunchAppEntity
import com.nortatra.xidi.entity.NearDataEntity
import com.nortatra.xidi.entity.NoticeMultiEntity
import com.nortatra.xidi.entity.OSSAuthEntity
import com.nortatra.xidi.entity.OtherAccountInfoEntity
import com.nortatra.xidi.entity.SwitchCloneAccountEntity
import com.nortatra.xidi.entity.SwitchMainAccountEntity
import com.nortatra.xidi.entity.UserTokenEntity
import com.nortatra.xidi.entity.userInfo.BottleListBean
import com.nortatra.xidi.entity.userInfo.HpUserMediasEntity
import com.nortatra.xidi.entity.userInfo.OtherUserInfoEntity
import com.nortatra.xidi.entity.userInfo.UpdateUserInfoResult
import com.nortatra.xidi.entity.userInfo.UserChatListDetailsEntity
import com.nortatra.xidi.entity.userInfo.UserInfoEntity
import com.nortatra.xidi.entity.vip.MyVipCardEntity
import com.nortatra.xidi.entity.vip.VipProductInfoEntity
import com.nortatra.xidi.entity.vip.WXPuchaseCheckEntity
import com.nortatra.xidi.entity.vip.WXPurchaseContentEntity
import com.nortatra.xidi.entity.wine.BottleContentEntity
import com.nortatra.xidi.entity.wine.PutBottleEntity
import com.nortatra.xidi.entity.wine.WineCabinetEntity
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.viewmodel.Head
import kotlinx.coroutines.Deferred
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Retrofit reads these annotations through a dynamic proxy, so each method must carry exactly one
 * HTTP method annotation. The paths have no leading slash, which keeps them under the base URL's
 * /app-service/v1/ segment instead of the host root.
 */
interface Api {

    /**
     * Its members belong to the companion object, not to the proxied methods, so they can be read
     * without creating a Retrofit instance.
     */
    companion object {
        /**
         * Ends with a slash, which Retrofit's builder requires of a base URL path. With it, a
         * relative path such as "vipconfig/experience" resolves to
         * .../app-service/v1/vipconfig/experience. A value given through the system property
         * replaces this string entirely, so that value also needs the trailing slash.
         */
        val Base_URL = "https://api.service.example/app-service/v1/"

        /** The base URL in use: the setting "xidi.api.base_url" when given, else Base_URL. */
        val baseUrl: String get() = System.getProperty("xidi.api.base_url", Base_URL)
    }

    /**
     * Takes no header map, so this request carries only headers that are set on the underlying
     * HTTP client, if there are any. The same holds for login, logincode and sendsms.
     */
    @POST("checkappupdate")
    suspend fun checkAppUpdate(@Body body: RequestBody): ApiResponse<AppCheckUpdateEntity>

    /**
     * Shares its result type, UserTokenEntity, with loginByCode and refreshToken. A change to that
     * entity therefore changes how all three responses are decoded.
     */
    @POST("login")
    suspend fun loginByGY(@Body body: RequestBody): ApiResponse<UserTokenEntity>

    @POST("logincode")
    suspend fun loginByCode(@Body body: RequestBody): ApiResponse<UserTokenEntity>

    /**
     * The result is decoded as UserInfoEntity. That type is distinct from OtherUserInfoEntity,
     * which otheruserprofile and the follow and friend lists return.
     */
    @POST("userprofile")
    suspend fun getUserInfo(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody?
    ): ApiResponse<UserInfoEntity>

    /**
     * Returns ApiResponse<String>, so the caller gets only the wrapper and whatever string data
     * the converter reads from it.
     */
    @POST("sendsms")
    suspend fun sendSMS(
        @Body body: RequestBody?
    ): ApiResponse<String>

    /**
     * Unlike the login and SMS calls above it, this call passes a caller-supplied header map along
     * with its body.
     */
    @POST("agreeprotocol")
    suspend fun agreeProtocol(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<String>


    /**
     * 刷新[userId]和[token]
     */
    @GET("refresh_token")
    suspend fun refreshToken(
        @HeaderMap headers: HashMap<String, String>,
        @QueryMap maps: HashMap<String, Any> = basePostBody()
    ): ApiResponse<UserTokenEntity>


    /**
     * 上传idfa
     */
    @POST("uploadidfa")
    fun uploadIdfa(
        @Body body: RequestBody
    ): Call<ApiResponse<String>>

    /**
     * 获取OSS授权
     */
    @POST("ossauth")
    fun getOSSAuthAsync(): Deferred<ApiResponse<OSSAuthEntity>>

    /**
     * 拉取好友列表
     */
    @POST("friendslist")
    suspend fun getFriendsList(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<BaseListEntity<OtherUserInfoEntity>>

    /**
     * Kotlin fills in the default maps argument at the call site, calling basePostBody() again for
     * each request before the Retrofit proxy is reached. Retrofit turns each map value into a
     * query string with its string converter, and it rejects null keys or values.
     */
    @GET("friend")
    suspend fun getContent(
        @HeaderMap headers: HashMap<String, String>,
        @QueryMap maps: HashMap<String, Any> = basePostBody()
    ): ApiResponse<String>

    /**
     * 获取app版本配置信息
     */
    @GET("configs")
    suspend fun getAppConfigs(
        @QueryMap maps: HashMap<String, Any> = basePostBody()
    ): ApiResponse<AppConfigsEntity>

    /**
     * 城市列表
     */
    @GET("citylist")
    suspend fun getCityList(
        @QueryMap maps: HashMap<String, Any> = basePostBody()
    ): ApiResponse<CityTreeEntity>

    /**
     * im用户多IM新消息提醒
     */
    @POST("notice")
    suspend fun getNoticeMsg(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<List<NoticeMultiEntity>>

    /**
     * 读取其它IM消息
     */
    @POST("c2cunreadmessagenum")
    suspend fun getOtherAccountInfo(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<OtherAccountInfoEntity>

    /**
     * 主账号切换成克隆账号     */
    @GET("changetoclone")
    suspend fun changeToCloneAccount(
        @HeaderMap headers: HashMap<String, String>,
        @QueryMap maps: HashMap<String, Any> = basePostBody()
    ): ApiResponse<SwitchCloneAccountEntity>

    /**
     * 克隆账号切换成主账号     */
    @GET("backtomain")
    suspend fun backToMainAccount(
        @HeaderMap headers: HashMap<String, String>,
        @QueryMap maps: HashMap<String, Any> = basePostBody()
    ): ApiResponse<SwitchMainAccountEntity>

    /**
     * 反馈建议
     */
    @POST("suggestion")
    suspend fun feedbackSuggestion(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<String>

    /**
     * 用户关注
     */
    @POST("userfollow")
    suspend fun userFollow(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<String>

    /**
     * Has the same path, parameters and result type as userFollow. Either method reaches the same
     * endpoint, so a change to that endpoint has to be made in both.
     */
    @POST("userfollow")
    suspend fun followUser(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<String>

    /**
     * 用户取消关注
     */
    @POST("userfollowdel")
    suspend fun userFollowDelete(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<String>


    /**
     * 附近的人
     */
    @POST("usernearby1")
    suspend fun getNearByList(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<BaseListEntity<NearDataEntity.DataBean>>

    /**
     * 用户的多媒体资源列表
     */
    @POST("usermedias")
    suspend fun getUserMedias(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody,
    ): ApiResponse<HpUserMediasEntity>


    /**
     * 上传图片更新
     */
    @POST("updatemedia")
    suspend fun sendUpdateMedia(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody,
    ): ApiResponse<Any>

    /**
     * 上传资源置顶
     */
    @POST("topmedia")
    suspend fun setTopMedia(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody,
    ): ApiResponse<String>

    /**
     * Posts to the same path as setTopMedia but decodes the data as Any instead of String. Callers
     * get the data in whatever untyped form the converter produces for Any.
     */
    @POST("topmedia")
    suspend fun postImgTop(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody,
    ): ApiResponse<Any>

    /**
     * 删除资源
     */
    @POST("deletemedia")
    suspend fun deleteMedia(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody,
    ): ApiResponse<String>

    /**
     * Posts to the same path as deleteMedia with the same split: this method decodes the data as
     * Any, the other as String.
     */
    @POST("deletemedia")
    suspend fun postImgDelete(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody,
    ): ApiResponse<Any>


    /**
     * 获取黑名单列表
     */
    @POST("userblacklist")
    suspend fun getUserBlackList(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody,
    ): ApiResponse<BlackListEntity>

    /**
     * 加入，移除黑名单
     */
    @POST("userblack")
    suspend fun setBlackList(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody,
    ): ApiResponse<String>

    /**
     * 判断是否在黑名单
     */
    @POST("userblackcheck")
    suspend fun checkBlackList(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody,
    ): ApiResponse<Int>

    /**
     * 举报用户
     */
    @POST("reportuser")
    suspend fun reportUser(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody,
    ): ApiResponse<String>


    /**
     * 更新密码
     */
    @POST("updatesecurity")
    suspend fun updateAppPassword(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody,
    ): ApiResponse<String>


    /**
     * 绑定设备
     */
    @POST("bindingdevice")
    suspend fun bindDevice(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody,
    ): ApiResponse<String>


    /**
     * 获取其他用户信息
     */
    @POST("otheruserprofile")
    suspend fun getOtherUserInfo(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<OtherUserInfoEntity>

    /**
     * 更新用户信息
     */
    @POST("userupdate")
    suspend fun updateUserInfo(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<UpdateUserInfoResult>


    /**
     * 获取邀请的数据
     */
    @POST("invite")
    suspend fun getInviteData(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<InviteDateEntity>


    /**
     * 邀请码
     */
    @POST("invitecode")
    suspend fun setInviteCodeData(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<String>


    /**
     * 用户切换隐身
     */
    @POST("userhide")
    suspend fun setStealth(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<String>


    /**
     * 切换手机号
     * 更换绑定手机号
     *
     */
    @POST("modifyphone")
    suspend fun modifyPhone(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<String>


    /**
     * 退出登录
     */
    @GET("logout")
    suspend fun logout(
        @HeaderMap headers: HashMap<String, String>,
        @QueryMap maps: HashMap<String, Any> = basePostBody()
    ): ApiResponse<String>


    /**
     * 删除账户
     */
    @GET("deleteaccount")
    suspend fun deleteAccount(
        @HeaderMap headers: HashMap<String, String>,
        @QueryMap maps: HashMap<String, Any> = basePostBody()
    ): ApiResponse<String>


    /**
     * 拉取关注我的用户列表
     */
    @POST("followmeusers")
    suspend fun getFollowMeList(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<BaseListEntity<OtherUserInfoEntity>>

    /**
     * 拉取我关注的用户列表
     */
    @POST("mefollowusers")
    suspend fun getMeFollowList(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<BaseListEntity<OtherUserInfoEntity>>

    /**
     * 推下一条消息提示
     */
    @GET("appconfig")
    suspend fun getChatNextMessageConfig(
        @HeaderMap headers: HashMap<String, String>,
        @QueryMap maps: HashMap<String, Any> = basePostBody()
    ): ApiResponse<ChatNextMessageEntity>


    /**
     * Posts to its own path. The related settings come from getChatNextMessageConfig, which reads
     * the shared appconfig GET path.
     */
    @POST("getnewchatmessage")
    suspend fun getChatNextMessage(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<String>


    /**
     * The result type Head is imported from the viewmodel package, so changes to that class also
     * change how the userstat response is decoded.
     */
    @GET("userstat")
    suspend fun getHideState(
        @HeaderMap headers: HashMap<String, String>,
        @QueryMap maps: HashMap<String, Any> = basePostBody()
    ): ApiResponse<Head>

    /**
     * Uses the same GET path as getChatNextMessageConfig but decodes the result as CommBean.Data.
     * With default query maps and the same headers, the two calls send identical requests and
     * differ only in the type the response is parsed into.
     */
    @GET("appconfig")
    suspend fun getNearBanners(
        @HeaderMap headers: HashMap<String, String>,
        @QueryMap maps: HashMap<String, Any> = basePostBody()
    ): ApiResponse<CommBean.Data>

    /**
     * As with the other GET calls, everything in the map travels in the URL's query string rather
     * than in a request body.
     */
    @GET("launchapptohome")
    suspend fun launchAppToHome(
        @HeaderMap headers: HashMap<String, String>,
        @QueryMap maps: HashMap<String, Any> = basePostBody()
    ): ApiResponse<LaunchAppEntity>


    /**
     * 活动列表
     */
    @POST("activitylist")
    suspend fun getActivityList(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<ActivityListEntity>

    /**
     * 关注的人的活动列表
     */
    @POST("activitylistfollow")
    suspend fun getFollowActivities(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<ActivityListEntity>

    /**
     * Same path, parameters and result type as getChatGroupActivityList, so both methods reach one
     * endpoint and any change to it applies to both.
     */
    @POST("groupactivitylist")
    suspend fun getGroupActivityList(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<ActivityListEntity>

    /**
     * Duplicates getGroupActivityList exactly apart from its name.
     */
    @POST("groupactivitylist")
    suspend fun getChatGroupActivityList(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<ActivityListEntity>

    /**
     * 创建活动
     */
    @POST("createactivity")
    suspend fun createActivity(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<CreateActivityResultModel>

    /**
     * 通过房间号进入活动
     */
    @POST("enteractivitybyno")
    suspend fun enterActivityByRoomNo(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<CreateActivityResultModel>

    /**
     * Returns CreateActivityResultModel, as createActivity and enterActivityByRoomNo do. Creating,
     * entering by room number and joining by list id therefore all hand back one result shape.
     */
    @POST("activityjoin")
    suspend fun joinActivityByListId(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<CreateActivityResultModel>

    /**
     * Returns ApiResponse<String>; the caller learns the outcome only from the wrapper and its
     * string data.
     */
    @POST("activityexit")
    suspend fun exitAction(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<String>

    /**
     * Has the same signature shape as exitAction but a different path; the body the caller builds
     * is the only other difference.
     */
    @POST("activitydel")
    suspend fun deleteAction(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<String>

    /**
     * 群聊
     */
    @POST("isjoingroup")
    suspend fun chatGroupJoined(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<JoinedGroupChatEntity>

    /**
     * Returns the same paged list wrapper of OtherUserInfoEntity as the friend and follow lists,
     * so list handling for users can be shared with them.
     */
    @POST("groupmemberlist")
    suspend fun getChatGroupMembers(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<BaseListEntity<OtherUserInfoEntity>>

    /**
     * Returns ApiResponse<String>, unlike groupexit and groupdestroy, which decode their data as
     * Int.
     */
    @POST("groupupdate")
    suspend fun chatGroupInfoUpdate(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<String>

    /**
     * The data is decoded as Int, as in checkBlackList and chatGroupDestroy, so the converter must
     * find a numeric data field for this call.
     */
    @POST("groupexit")
    suspend fun chatGroupExit(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<Int>

    /**
     * Shares its Int result type with chatGroupExit.
     */
    @POST("groupdestroy")
    suspend fun chatGroupDestroy(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<Int>


    /**
     * 用户状态  是否vip以及隐身状态
     */
    @POST("getuservinfosbyimuid")
    suspend fun getUserVipDetailsByImUid(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<UserChatListDetailsEntity>



    /**
     * 获取vip商品配置
     */
    @GET("vipconfig")
    suspend fun getVipProductInfo(
        @HeaderMap headers: HashMap<String, String>,
        @QueryMap maps: HashMap<String, Any> = basePostBody()
    ): ApiResponse<VipProductInfoEntity>


    /**
     * 获取体验vip商品配置
     */
    @GET("vipconfig/experience")
    suspend fun getVipProductInfoNew(
        @HeaderMap headers: HashMap<String, String>,
        @QueryMap maps: HashMap<String, Any> = basePostBody()
    ): ApiResponse<VipProductInfoEntity>


    /**
     * 获取vip卡
     */
    @POST("myvipcard")
    suspend fun getMyVipCard(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<MyVipCardEntity>

    /**
     * 微信预支付
     */
    @POST("wxgoodprepay")
    suspend fun getWXPurchaseContent(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<WXPurchaseContentEntity>

    /**
     * The path contains a slash and still resolves under the base URL, to
     * .../app-service/v1/android/givevip. The result is the same WXPurchaseContentEntity that
     * wxgoodprepay returns, so one payment step can consume either response.
     */
    @POST("android/givevip")
    suspend fun getWXGivePurchaseContent(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<WXPurchaseContentEntity>

    /**
     * 微信订单校验
     */
    @POST("wxcheckorder")
    suspend fun wxPurchaseCheck(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<WXPuchaseCheckEntity>


    /**
     * 漂流瓶
     */
    @GET("getbottleconfig")
    suspend fun getBottleConfig(
        @HeaderMap headers: HashMap<String, String>,
        @QueryMap maps: HashMap<String, Any> = basePostBody()
    ): ApiResponse<PutBottleEntity>

    /**
     * Returns BottleListBean from the userInfo entity package, while the single-bottle and cabinet
     * calls use types from the wine package.
     */
    @POST("getbottles")
    suspend fun getBottleList(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<BottleListBean>

    /**
     * Decodes the response as BottleContentEntity for the bottle the request body identifies.
     */
    @POST("getbottle1")
    suspend fun getBottleContent(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<BottleContentEntity>

    /**
     * The data is decoded as Any, so callers get the untyped converter output rather than a
     * specific entity.
     */
    @POST("sendbottle")
    suspend fun sendBottle(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<Any>

    /**
     * Like sendBottle, its data is decoded as Any.
     */
    @POST("readbottle")
    suspend fun readBottle(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<Any>

    /**
     * Posts to recordreplybottle with headers and a body; its result is also untyped Any.
     */
    @POST("recordreplybottle")
    suspend fun recordReplyBottle(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<Any>

    /**
     * The data is decoded as Any, unlike reportUser, which returns ApiResponse<String>.
     */
    @POST("reportbottle")
    suspend fun reportBottle(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<Any>

    /**
     * Returns ApiResponse<String>, not Any as most of the other bottle calls do.
     */
    @POST("delmybottle")
    suspend fun delBottle(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<String>

    /**
     * Another bottle call whose data is decoded as Any.
     */
    @POST("wantmorebottles")
    suspend fun wantMoreBottles(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<Any>

    /**
     * Returns WineCabinetEntity from the wine package, in line with BottleContentEntity and
     * PutBottleEntity.
     */
    @POST("getwinecabinet")
    suspend fun getWineCabinet(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<WineCabinetEntity>


    /**
     * 封禁账号
     */
    @POST("banaccount")
    suspend fun banAccount(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<Any>

    /**
     * 标记账号类型
     */
    @POST("tagaccounttype")
    suspend fun tagAccountType(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<Any>

    /**
     * 修改账号信息
     */
    @POST("modifyaccountinfo")
    suspend fun modifyAccountInfo(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: RequestBody
    ): ApiResponse<Any>


}
