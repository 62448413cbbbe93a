/*
 * Runs the network calls behind a user home page and its bottle features, one method per server
 * operation. Each method builds a header map with baseHeaderMap, turns the caller's map into a
 * request body (getContent passes the map as it is), and hands the API call to request with a
 * target LiveData. Results come back only through that LiveData, so a screen must observe the
 * matching field before or while calling the method. Calls share no state apart from these fields,
 * and the code imposes no order between them.
 */
package com.nortatra.xidi.viewmodel

import androidx.lifecycle.MutableLiveData
import com.nortatra.xidi.base.BaseViewModel
import com.nortatra.xidi.entity.userInfo.BottleListBean
import com.nortatra.xidi.entity.userInfo.HpUserMediasEntity
import com.nortatra.xidi.entity.userInfo.OtherUserInfoEntity
import com.nortatra.xidi.entity.userInfo.UserInfoEntity
import com.nortatra.xidi.entity.vip.WXPurchaseContentEntity
import com.nortatra.xidi.extend.baseHeaderMap
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.request
import com.nortatra.xidi.extend.toRequestBody
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.network.ApiResponse
import com.nortatra.xidi.network.HttpRequestClient

class HpUserHomeViewModel : BaseViewModel() {
    
    //用户信息
    val mUserInfo = MutableLiveData<ApiResponse<UserInfoEntity>>()
    
    //他人主页信息
    val mOtherUserInfo = MutableLiveData<ApiResponse<OtherUserInfoEntity>>()
    
    //他人图片文件信息
    val mUserMediasInfo = MutableLiveData<ApiResponse<HpUserMediasEntity>>()
    
    /**
     * Receives the response of sendImage. No method in this class posts anything else into it.
     */
    val mSendBottle = MutableLiveData<ApiResponse<Any>>()
    
    /**
     * Declared var, unlike most fields here. Assigning a new instance would leave observers
     * attached to the old one, and they would miss later results.
     */
    var mUserFollow = MutableLiveData<ApiResponse<String>>()
    
    var mDeleteImage = MutableLiveData<ApiResponse<String>>()
    
    var mTopSet = MutableLiveData<ApiResponse<String>>()
    
    var mUserFollowCancel = MutableLiveData<ApiResponse<String>>()
    
    val mSetBlackList = MutableLiveData<ApiResponse<String>>()
    
    /**
     * The only field with an Int payload. It is filled by checkBlackList.
     */
    val mCheckBlackList = MutableLiveData<ApiResponse<Int>>()
    
    /**
     * 获取瓶子列表
     * */
    val mBottleList = MutableLiveData<ApiResponse<BottleListBean>>()
    
    /** 获取瓶子的内容 */
    val mChatGetContentLiveData = MutableLiveData<ApiResponse<String>>()
    
    /** 记录回复瓶子 */
    val mRecordReplyBottle = MutableLiveData<ApiResponse<Any>>()
    
    /** 购买微信呼唤内容 */
    val mWXPurchaseContent = MutableLiveData<ApiResponse<WXPurchaseContentEntity>>()
    
    /**
     * 继续呼唤更多瓶子
     * */
    val mWantMoreBottles = MutableLiveData<ApiResponse<Any>>()
    
    /** 删除瓶子 */
    val mDelBottle = MutableLiveData<ApiResponse<String>>()
    
    /**
     * 获取用户信息：是自己时获取自己的信息，否则获取他人信息
     * */
    fun getOtherUserInfo(userId: String?, mBody: HashMap<String, Any>) {
        // Own profile: mBody is ignored and the body comes from basePostBody, so the caller's
        // parameters never reach getUserInfo. The result lands in mUserInfo, not mOtherUserInfo. A
        // screen that may show either profile must observe both fields.
        if (UserInfoManger.instance.isMe(userId)) {
            request({
                HttpRequestClient.api.getUserInfo(baseHeaderMap(), basePostBody().toRequestBody())
            }, mUserInfo, true, true)
            
        } else {
            request({
                HttpRequestClient.api.getOtherUserInfo(baseHeaderMap(), mBody.toRequestBody())
            }, mOtherUserInfo, true, true)
        }
        
    }
    
    /**
     * 获取他人主页图片文件信息
     * */
    fun getUserMedias(mBody: HashMap<String, Any>) {
        request({
            HttpRequestClient.api.getUserMedias(baseHeaderMap(), mBody.toRequestBody())
        }, mUserMediasInfo, true, true)
    }
    
    /**
     * 更新图片文件
     * */
    fun sendImage(mBody: HashMap<String, Any>) {
        request({
            HttpRequestClient.api.sendUpdateMedia(baseHeaderMap(), mBody.toRequestBody())
        }, mSendBottle, true, true)
    }
    
    /**
     * 关注用户
     * */
    fun userFollow(mBody: HashMap<String, Any>) {
        // Passes false as the last flag to request, as do userFollowCancel, userDeleteImage and
        // setTopMedia. The profile, media and bottle calls pass true.
        request({
            HttpRequestClient.api.userFollow(baseHeaderMap(), mBody.toRequestBody())
        }, mUserFollow, true, false)
    }
    
    /**
     * 取消关注用户
     * */
    fun userFollowCancel(mBody: HashMap<String, Any>) {
        request({
            HttpRequestClient.api.userFollowDelete(baseHeaderMap(), mBody.toRequestBody())
        }, mUserFollowCancel, true, false)
    }
    
    /**
     * 删除图片
     * */
    fun userDeleteImage(mBody: HashMap<String, Any>) {
        // Reports to mDeleteImage. This field and mTopSet are declared var, so the same rule about
        // keeping one instance applies.
        request({
            HttpRequestClient.api.deleteMedia(baseHeaderMap(), mBody.toRequestBody())
        }, mDeleteImage, true, false)
    }
    
    /**
     * 设置图片文件置顶
     * */
    fun setTopMedia(mBody: HashMap<String, Any>) {
        request({
            HttpRequestClient.api.setTopMedia(baseHeaderMap(), mBody.toRequestBody())
        }, mTopSet, true, false)
    }
    
    /**
     * 屏蔽操作
     * */
    fun setBlackList(mBody: HashMap<String, Any>) {
        request(
            { HttpRequestClient.api.setBlackList(baseHeaderMap(), mBody.toRequestBody()) },
            mSetBlackList,
            true,
            true
        )
    }
    
    /**
     * 获取瓶子列表
     * */
    fun getBottleList(mBody: HashMap<String, Any>) {
        // The same mBody map is serialized on every call, so paging or filter keys must be set in
        // it by the caller.
        request(
            {
                HttpRequestClient.api.getBottleList(
                    baseHeaderMap(),
                    mBody.toRequestBody()
                )
            },
            mBottleList,
            true,
            true
        )
    }
    
    /**
     * 抽取瓶子查看黑名单
     * */
    fun checkBlackList(mBody: HashMap<String, Any>) {
        request(
            { HttpRequestClient.api.checkBlackList(baseHeaderMap(), mBody.toRequestBody()) },
            mCheckBlackList,
            true,
            true
        )
    }

    //获取该瓶子的聊天内容
    fun getContent(mBody: HashMap<String, Any>) {
        // Sends mBody without toRequestBody, so api.getContent is given the map directly, unlike
        // every other call in this class.
        request({
            HttpRequestClient.api.getContent(
                baseHeaderMap(),
                mBody
            )
        }, mChatGetContentLiveData, true, true)
    }

    /** 记录回复瓶子 */
    fun recordReplyBottle(mBody: HashMap<String, Any>) {
        request({
            HttpRequestClient.api.recordReplyBottle(baseHeaderMap(), mBody.toRequestBody())
        }, mRecordReplyBottle, true, true)
    }

    /** 购买微信呼唤内容 */
    fun getWXPurchaseContent(mBody: HashMap<String, Any>) {
        // The parsed WXPurchaseContentEntity reaches observers only inside the ApiResponse posted
        // to mWXPurchaseContent.
        request({
            HttpRequestClient.api.getWXPurchaseContent(baseHeaderMap(), mBody.toRequestBody())
        }, mWXPurchaseContent, true, true)
    }
    
    /**
     * 继续呼唤更多瓶子
     * */
    fun wantMoreBottles(mBody: HashMap<String, Any>) {
        request({
            HttpRequestClient.api.wantMoreBottles(baseHeaderMap(), mBody.toRequestBody())
        }, mWantMoreBottles, true, true)
    }

    /** 删除瓶子 */
    fun delBottle(mBody: HashMap<String, Any>) {
        // Passes true for both flags, like the other bottle calls. Success or failure is visible
        // only through mDelBottle.
        request({
            HttpRequestClient.api.delBottle(
                baseHeaderMap(),
                mBody.toRequestBody()
            )
        }, mDelBottle, true, true)
    }
}
