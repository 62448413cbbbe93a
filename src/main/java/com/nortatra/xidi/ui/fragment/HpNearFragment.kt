/*
 * Shows a paged list of nearby users for a chosen province, city and district, with a banner
 * header and a ranking-tip header above the rows. Refresh, load-more, the location picker, the
 * filter dialog and a GPS fix all set mPage and isRefresh and then call getData, which builds a
 * signed body and asks CabinetViewModel for a page. registerVMObserve handles the answers: a
 * loaded page replaces or extends the adapter list and moves lastCity, lastDistrict and
 * lastProvince, while code 1300 rolls the location back. isRefresh is read when the answer
 * arrives, so it must be set before each request.
 */
package com.nortatra.xidi.ui.fragment

import android.Manifest
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMFragment
import com.nortatra.xidi.base.adapter.TxCommRecyclerAdapter
import com.nortatra.xidi.base.adapter.TxCommRecyclerViewHolder
import com.nortatra.xidi.base.adapter.TxGridLayoutManager
import com.nortatra.xidi.base.adapter.TxLinearLayoutManager
import com.nortatra.xidi.entity.CityTreeEntity
import com.nortatra.xidi.entity.NearDataEntity
import com.nortatra.xidi.extend.basePostBody
import com.nortatra.xidi.extend.clickNoRepeat
import com.nortatra.xidi.extend.dp2px
import com.nortatra.xidi.extend.gone
import com.nortatra.xidi.extend.isNull
import com.nortatra.xidi.extend.parseResult
import com.nortatra.xidi.extend.sign
import com.nortatra.xidi.extend.toast
import com.nortatra.xidi.extend.visible
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.ui.activity.CommonWebActivity
import com.nortatra.xidi.ui.activity.MainActivity
import com.nortatra.xidi.ui.activity.TxLookMaxImageActivity
import com.nortatra.xidi.ui.activity.user.TxUserHomeActivity
import com.nortatra.xidi.ui.activity.vip.VipPurchaseActivity
import com.nortatra.xidi.ui.dialog.CommonUseDialog
import com.nortatra.xidi.ui.dialog.HpNearByFilterDialog
import com.nortatra.xidi.ui.dialog.ProvinceAndCitySelectorDialog
import com.nortatra.xidi.utils.JavaHelper
import com.nortatra.xidi.utils.TxLocationGPSUtils
import com.nortatra.xidi.utils.TxOnLocationListener
import com.nortatra.xidi.viewmodel.CabinetViewModel
import com.nortatra.xidi.widget.NoLeakDialogFragment
import com.permissionx.guolindev.PermissionX
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.wuyr.activitymessenger.startActivity
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.indicator.CircleIndicator
import kotlinx.android.synthetic.main.hp_fragment_nearby.*

class HpNearFragment : BaseVMFragment<CabinetViewModel>() {
    // True makes the data observer replace the rows with setList and finish the refresh; false
    // makes it append with addData and finish load-more. The observer reads it when the response
    // arrives, so every request path sets it first.
    var isRefresh = true
    // Page number sent as "page". Every refresh path resets it to 1, and only load-more for VIP
    // users increments it.
    var mPage = 1
    private val adapter by lazy { NearAdapter() }

    //当前城市
    var city: String = "全国"
    // Last location that loaded without a refusal; restored into city, district and province
    // when the server answers with code 1300.
    var lastCity: String = "全国"
    var lastDistrict: String = "全国"
    var lastProvince: String = "全国"
    // City, district and province go into every request. The location picker sets all three at
    // once from its result.
    var district: String = "全国"
    var province: String = "全国"
    // Filled only on the first city-tree response: a "全国" pseudo-province first, then the server's
    // children. Later responses reuse it instead of rebuilding.
    val provinces = mutableListOf<CityTreeEntity.Province>()
    // Go-VIP footer, inflated only while this is null. The check stops setVipState from adding a
    // second footer on each resume.
    private var goVipView: View? = null
    // setVipState toggles vertical scrolling through this manager, which is why it is a field and
    // not a local.
    private val mLayoutManager by lazy {
        TxLinearLayoutManager(activity, RecyclerView.VERTICAL, false)
    }
    // Taken from the banner header in initView. The banner observer and setEmpty read these
    // lateinit views, so they rely on initView having run.
    private lateinit var mBanner: Banner<String, BannerAdapter<String, RecyclerView.ViewHolder>>
    private lateinit var mTvEmpty: TextView
    // Filter state. Gender and age are sent only when non-empty, and mMax picks the vip/online/new
    // flags and the row's third-line mode. All three go back into HpNearByFilterDialog so it opens
    // with the current choices.
    var mGenderStr = ""
    var mAge = ""
    var mMax = 0
    // 0.0f means no fix yet, and getData leaves lat and lng out while they are zero.
    private var mLatitudeResult = 0.0f
    private var mLongitudeResult = 0.0f

    // Views in the second header. The user-media observer rewrites their text and click target
    // depending on how many photos the user has.
    var tvContent: TextView? = null
    var tvVip: TextView? = null

    override fun layoutId(): Int {
        return R.layout.hp_fragment_nearby
    }

    // Wires the list and the refresh and load-more listeners, then adds the banner header before
    // the ranking header, so data rows come after both headers.
    override fun initView(savedInstanceState: Bundle?) {
        rvRecycle.layoutManager = mLayoutManager
        rvRecycle.setHasFixedSize(true)
        rvRecycle.adapter = adapter
        //刷新
        smartLayout.setOnRefreshListener {
            // Resets to the first page in replace mode before initData sends the request.
            isRefresh = true
            mPage = 1
            initData()
        }
        //加载更多
        smartLayout.setOnLoadMoreListener {
            // Only VIP users can page past the first response. Others get a toast, and the footer
            // is set to no-more-data.
            if (UserInfoManger.getInstance().isVip()) {
                isRefresh = false
                mPage++
                initData()
            } else {
                toast("非会员可查看5条")
                smartLayout.finishLoadMoreWithNoMoreData()
            }
        }

        // Inflated with no parent because the adapter attaches it as a header. The indicator is
        // sized to 6dp, converted with dp2px.
        val bannerHeader = LayoutInflater.from(activity)
            .inflate(R.layout.hp_layout_nearby_head, null)
        mBanner = bannerHeader.findViewById(R.id.vip_product_banner_layout)
        mTvEmpty = bannerHeader.findViewById(R.id.empty_des_tv)
        val indicator = bannerHeader.findViewById<CircleIndicator>(R.id.indicator)
        // Registers the banner as an observer of this fragment's lifecycle.
        mBanner.addBannerLifecycleObserver(this)
            .setIndicator(indicator, false)
            .setIndicatorWidth(dp2px(requireActivity(), 6), dp2px(requireActivity(), 6))
            .setIndicatorHeight(dp2px(requireActivity(), 6))


        adapter.addHeaderView(bannerHeader)


        val rankingHeader = LayoutInflater.from(activity)
            .inflate(R.layout.hp_layout_nearby_head1, null)

        adapter.addHeaderView(rankingHeader)
        tvContent = rankingHeader.findViewById(R.id.tv_content)
        tvVip = rankingHeader.findViewById(R.id.tv_vip)
        // Default target before the media response arrives. It needs userInfo to be set, because
        // of the non-null assertion.
        tvVip?.setOnClickListener {
            TxUserHomeActivity.luncher(requireActivity(), UserInfoManger.getInstance().userInfo!!.id.toString())
        }
    }

    // Requests banner data once per view, then hooks the title to the location picker and the
    // filter icon to the filter dialog.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewModel.getNearByBannerData()
        title_nearby.clickNoRepeat {
            var selector = ProvinceAndCitySelectorDialog.newInstance(1)
            selector.setCustomCallback(object : NoLeakDialogFragment.CustomCallback {
                override fun callback(type: Int, data: Any?) {
                    if (isNull(data)) {
                        toast("数据异常,无法更新用户信息,请重试")
                    } else {
                        Log.e("tag", data.toString())

                        // 将获取到的地址分解成数组
                        val parts = data.toString().split("-")

                        city = parts[1]
                        district = parts[2]
                        province = parts[0]

                        // 使用分解后的数据进行更新视图
                        title_nearby.text = city

                        mPage = 1
                        isRefresh = true
                        // Calls getData directly, not initData, so the adapter's mVipFun is not
                        // touched here. mMax has not changed, so that does not matter.
                        getData()
                    }
                }
            })
            selector.show(childFragmentManager, "ProvinceAndCitySelectorDialog")
        }
        mIvFilter.clickNoRepeat {
            HpNearByFilterDialog
                .getInstance(mGenderStr, mAge, mMax)
                .setCustomCallback(object : HpNearByFilterDialog.CustomCallback {
                    // The dialog's three choices are stored here and then passed to
                    // refreshFilterData, which stores them again before reloading.
                    override fun callback(genderStr: String, age: String, max: Int) {
                        mGenderStr = genderStr
                        mAge = age
                        mMax = max
                        refreshFilterData(genderStr, age, max)
                    }
                })
                .show(childFragmentManager)
        }
    }


    // Starts over from page 1 with the new filter. autoRefresh shows the refresh header and
    // getData sends the request.
    fun refreshFilterData(genderStr: String, age: String, max: Int) {
        isRefresh = true
        mPage = 1
        mGenderStr = genderStr
        mAge = age
        mMax = max
        smartLayout.autoRefresh()
        getData()
    }

    /**
     * 跳转到顶部
     */
    fun gotoTop() {
        // getDefItemCount counts only data rows, without headers or footers, so nothing scrolls
        // while the list has no rows.
        if (adapter.getDefItemCount() != 0) {
            rvRecycle.scrollToPosition(0)
        }
    }

    // Ends any running refresh animation right away and pushes mMax into the adapter, so new rows
    // show the matching third line, then requests.
    override fun initData() {
        if (smartLayout.isRefreshing) {
            smartLayout.finishRefresh(true)
        }
        adapter.setVipFun(mMax)
        getData()
    }


    // Builds the page request from the paging, filter, location and city state. For example, mMax
    // = 2 sends vip 0, online 0, new 1. Any value outside 1 to 3, including the default 0, sends
    // all three as 0.
    fun getData() {
        val params = basePostBody().apply {
            put("page", mPage)
            // Page size is fixed at 10 rows.
            put("perpage", 10)
            if (mAge.isNotEmpty()) {
                put("age", mAge)
            }
            if (mGenderStr.isNotEmpty()) {
                put("gender_str", mGenderStr)
            }
            // Present only after onVisible got a location fix.
            if (0.0f != mLatitudeResult) {
                put("lat", mLatitudeResult)
            }
            if (0.0f != mLongitudeResult) {
                put("lng", mLongitudeResult)
            }
            // Always sent, and "全国" until the picker changes them.
            put("city", city)
            put("district", district)
            put("province", province)
            when (mMax) {
                1 -> {
                    put("vip", 1)
                    put("online", 0)
                    put("new", 0)
                }
                2 -> {
                    put("vip", 0)
                    put("online", 0)
                    put("new", 1)
                }
                3 -> {
                    put("vip", 0)
                    put("online", 1)
                    put("new", 0)
                }
                else -> {
                    put("vip", 0)
                    put("online", 0)
                    put("new", 0)
                }
            }
            // Runs after every put, so it acts on the finished body.
            sign()
        }
        mViewModel.getNearByData(params)
    }


    // Only ivHeader is registered as a child-click view, so only avatar taps reach this. The
    // position goes straight to getItem to find the user to open.
    override fun onViewClick() {
        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (view.id == R.id.ivHeader) {
                    activity?.let {
                        TxUserHomeActivity.luncher(it, this@HpNearFragment.adapter.getItem(position).id.toString())
                    }
                }
            }
        })
    }


    // Updates the VIP UI and requests user info. The user-info observer then chains a media
    // request that rewrites the ranking header.
    override fun onResume() {
        super.onResume()
        setVipState()
        mViewModel.getUserInfo()
    }

    // Asks for location permission each time the fragment becomes visible. Nothing loads here if
    // the permission is refused.
    override fun onVisible() {
        super.onVisible()
        setVipState()
        PermissionX.init(this)
            .permissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
            .request { allGranted, _, _ ->
                if (allGranted) {
                    // Returns from the request lambda if the fragment is no longer attached to an
                    // activity.
                    TxLocationGPSUtils.getLastKnownLocation(activity ?: return@request, object : TxOnLocationListener {
                        override fun onLocationSuccess(latitudeResult: Float, longitudeResult: Float) {
                            mLatitudeResult = latitudeResult
                            mLongitudeResult = longitudeResult
                            // A fix always reloads, now with lat and lng included.
                            getData()
                        }

                        override fun onLocationFail(msg: String, code: Int) {
                            // On failure it loads only when the list is empty, so rows already
                            // shown are kept as they are.
                            if (adapter.data.size <= 0) {
                                getData()
                            }
                        }
                    })
                }
            }
    }

    // VIP users lose any footer. Non-VIP users get the go-VIP footer once. Both branches keep
    // refresh, load-more and scrolling enabled.
    fun setVipState() {
        if (UserInfoManger.getInstance().isVip()) {
            smartLayout.setEnableRefresh(true)
            smartLayout.setEnableLoadMore(true)
            mLayoutManager.setCanVerticalScroll(true)
            adapter.removeAllFooterView()
        } else {
            smartLayout.setEnableRefresh(true)
            smartLayout.setEnableLoadMore(true)
            mLayoutManager.setCanVerticalScroll(true)
            if (goVipView == null) {
                goVipView =
                    LayoutInflater.from(requireContext()).inflate(R.layout.item_vip_go, smartLayout, false)
                goVipView?.findViewById<TextView>(R.id.mTvOpenVip)?.setOnClickListener {
                    startActivity<VipPurchaseActivity>("vipSource" to "send_bottle")
                }
                // goVipView was just assigned, so the elvis return only covers a null inflate
                // result.
                adapter.addFooterView(goVipView ?: return)
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }


    // Binds one nearby user per row. mVipFun chooses what the third text line shows.
    class NearAdapter : BaseQuickAdapter<NearDataEntity.DataBean, BaseViewHolder>(R.layout.hp_item_near_fragment) {

        var mVipFun = 0
        /**
         * Made public so the fragment can count data rows without headers or footers, for gotoTop
         * and for the duplicate check on load-more.
         */
        public override fun getDefItemCount(): Int {
            return super.getDefItemCount()
        }

        init {
            // Registers the avatar for child clicks, which onViewClick handles.
            addChildClickViewIds(R.id.ivHeader)
        }

        fun setVipFun(vipFun: Int) {
            mVipFun = vipFun
        }

        override fun convert(holder: BaseViewHolder, item: NearDataEntity.DataBean) {
            // A null avatar gets the default image. Otherwise Glide loads into the view it is
            // bound to.
            if (item.avatar != null) {
                Glide.with(holder.getView<QMUIRadiusImageView>(R.id.ivHeader))
                    .load(item.avatar)
                    .into(holder.getView<QMUIRadiusImageView>(R.id.ivHeader))
            } else {
                holder.getView<QMUIRadiusImageView>(R.id.ivHeader)
                    .setImageResource(R.drawable.default_avatar)
            }


            holder.setText(R.id.m_tv_nickname, item.nickname)

            // VIP users get the confirm color and a visible label with vipName. Others get white
            // text, and the label is hidden, since setGone with true hides it.
            if (item.haveVip()) {
                holder.setTextColor(R.id.m_tv_nickname,
                    ContextCompat.getColor(context, R.color.confirm_text_color)
                )
                holder.setGone(R.id.mTvVip, false)
                holder.setText(R.id.mTvVip, item.vipName)
            } else {
                holder.setTextColor(R.id.m_tv_nickname,
                    ContextCompat.getColor(context, R.color.white)
                )
                holder.setGone(R.id.mTvVip, true)
            }

            holder.setImageResource(R.id.mIvSex, item.genderIcon)
            holder.setText(R.id.mTvContent, item.introduction)
            // Mode 2 shows createTimeShow and makes the line visible. Mode 3 shows joinTimeShow
            // and leaves visibility as it is. Any other mode checks user_local: empty gives fixed
            // text, and otherwise city is shown with a prefix.
            when (mVipFun) {
                2 -> {
                    holder.setGone(R.id.mTvTimeOrCity, false)
                    holder.setText(R.id.mTvTimeOrCity, item.createTimeShow)
                }
                3 -> {
                    holder.setText(R.id.mTvTimeOrCity, item.joinTimeShow)

                }
                else -> {
                    if (item.user_local.isNullOrEmpty()) {
                        holder.setText(R.id.mTvTimeOrCity, "来自火星")
                    } else {
                        holder.setText(R.id.mTvTimeOrCity, "来自" + item.city)
                    }
                }
            }

            // With photos, each bind installs a new 3-column grid manager and adapter.
            // canScrollVertically returns false, so the outer list does all the scrolling.
            if (item.userPhotos.isEmpty()) {
                holder.setGone(R.id.mRecycleImage, true)
            } else {
                holder.setGone(R.id.mRecycleImage, false)
                val mRecycler = holder.getView<RecyclerView>(R.id.mRecycleImage)
                mRecycler.layoutManager = object : TxGridLayoutManager(mRecycler.context, 3) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                mRecycler.setHasFixedSize(true)
                mRecycler.adapter = object : TxCommRecyclerAdapter() {
                    // The count comes from the item captured in this bind, so a recycled holder
                    // always shows its current item's photos.
                    override fun getItemCount() = item.userPhotos.size
                    override fun onBindView(helper: TxCommRecyclerViewHolder?, position: Int) {
                        val data = item.userPhotos[position]
                        // A null photo shows the default image and gets no click listener.
                        if (data != null) {
                            val imageView = helper?.getView<QMUIRadiusImageView>(R.id.mImageUrl)!!
                            Glide.with(imageView)
                                .load(data)
                                .into(imageView)
                            imageView.setOnClickListener {
                                // Opens the full-image viewer with the whole photo list and the
                                // tapped index.
                                TxLookMaxImageActivity.luncher(mRecycler.context, item.userPhotos, position)
                            }
                        } else {
                            helper?.getView<QMUIRadiusImageView>(R.id.mImageUrl)
                                ?.setImageResource(R.drawable.default_avatar)
                        }
                    }

                    override fun getLayoutID(viewType: Int): Int {
                        return R.layout.hp_item_near_fragment_image
                    }
                }
            }

        }

    }

    // Banner, page-data and media observers use the activity as owner, while the city-tree and
    // user-info observers use this fragment.
    override fun registerVMObserve() {
        //获取banner数据
        activity?.let { owner ->
            mViewModel.mNearBannerByData.observe(owner) {
                // A banner tap opens CommonWebActivity with that banner's title and url.
                JavaHelper.setBanner(mBanner, it.data?.banners) { title, url ->
                    startActivity<CommonWebActivity>("title" to title, "url" to url)
                }
            }
            //获取数据
            mViewModel.mNearByData.observe(owner) {
                // Code 1300 means the city switch was refused: the location and the title go back
                // to the last ones that loaded, and a dialog offers the VIP purchase.
                if (it.code == 1300) {
                    city = lastCity
                    district = lastDistrict
                    province = lastProvince
                    title_nearby.text = city
                    toast(it.message)
                    // Only the right button acts, opening the purchase screen with vipSource
                    // "chat_limit". The other button just closes the dialog.
                    CommonUseDialog.newInstance("需要小酒馆年VIP", "开通年VIP可无限切换城市哦~", "放弃", "开通")
                        .setCustomCallback(object : NoLeakDialogFragment.CustomCallback {
                            override fun callback(type: Int, data: Any?) {
                                if (type == CommonUseDialog.RIGHT_BUTTON_CLICK) {
                                    startActivity<VipPurchaseActivity>("vipSource" to "chat_limit")
                                }
                            }
                        })
                        .show(childFragmentManager, "")
                } else {
                    // parseResult takes a success lambda with the parsed body and a failure lambda
                    // with message and code.
                    it.parseResult({
                        if (it != null) {

                            // Only a successful response moves these, so they always hold the
                            // last location whose list actually loaded.
                            lastCity = city
                            lastDistrict = district
                            lastProvince = province
                            if (it.list.isNullOrEmpty()) {
                                // An empty refresh clears the old rows; an empty page ends paging.
                                if (isRefresh) adapter.setList(it.list)
                                // Both the refresh and load-more footers are set to no-more-data,
                                // so load-more stops until the next refresh.
                                smartLayout.finishLoadMoreWithNoMoreData()
                                smartLayout.finishRefreshWithNoMoreData()
                                //空数据显示
                                setEmpty()
                            } else {
                                //刷新
                                if (isRefresh) {
                                    adapter.setList(it.list)
                                    // Fewer than 2 rows counts as the last page. For example, a
                                    // refresh returning 1 row ends with no-more-data, while 10
                                    // rows finish normally.
                                    if (it.list.size < 2) {
                                        smartLayout.finishRefreshWithNoMoreData()
                                    } else {
                                        smartLayout.finishRefresh(true)
                                    }
                                    // After a refresh the view jumps back to the top of the new
                                    // list.
                                    rvRecycle.scrollToPosition(0)
                                }
                                //加载更多
                                if (!isRefresh) {
                                    //原始长度
                                    val oldSize = it.list.size
                                    //去重
                                    for (index in it.list.size - 1 downTo 0) {
                                        for (index1 in adapter.getDefItemCount() - 1 downTo 0) {
                                            if (it.list[index].id == adapter.getItem(index1).id) {
                                                it.list.removeAt(index)
                                                break
                                            }
                                        }
                                    }
                                    adapter.addData(it.list)
                                    if (oldSize < 2) {
                                        smartLayout.finishLoadMoreWithNoMoreData()
                                    } else {
                                        smartLayout.finishLoadMore(true)
                                    }
                                }
                                //空数据显示
                                setEmpty()
                            }
                        }
                    }, { msg, code ->
                        toast(msg)
                        // On failure the animation for the current mode finishes with false, and
                        // the rows already shown stay.
                        if (isRefresh) {
                            smartLayout.finishRefresh(false)
                        }
                        if (!isRefresh) {
                            smartLayout.finishLoadMore(false)
                        }
                        //空数据显示
                        setEmpty()
                    })
                }
            }

            // Puts the cached province list, with its leading nationwide entry, back into the
            // response's children, so readers of this entity see the "全国" option first.
            mViewModel.mCityTree.observe(this) { respond ->
                respond.parseResult({
                    val noData = isNull(it)
                    if (noData) {
                        toast("数据异常,无法更新用户信息,请重试")
                    }
                    if (!noData) {
                        if (provinces.size == 0) {
                            val nationwideCities = mutableListOf<CityTreeEntity.Province.City>()
                            nationwideCities.add(CityTreeEntity.Province.City("全国"))
                            val province = CityTreeEntity.Province(nationwideCities, "全国")
                            provinces.add(province)
                            provinces.addAll(it.children)
                        }
                        it.children = provinces
                    }
                }, { msg, code ->
                    toast("数据异常,无法更新用户信息,请重试")
                })
            }


            // Stores the fresh user info and then requests that user's media. The user id string
            // is converted with toInt, so it must be numeric.
            mViewModel.mUserInfo.observe(this) { resp ->
                resp.parseResult({ userInfo ->
                    UserInfoManger.getInstance().updateAllUserInfo(userInfo)
                    UserInfoManger.getInstance().isVip()
                    val userId = UserInfoManger.getInstance().userInfo!!.id.toString()
                    mViewModel.getUserMedias(basePostBody().apply {
                        put("user_id", userId.toInt())
                        sign()
                    })
                })
            }

            // Sets the ranking tip from the photo count. For example, 2 photos ask for an update,
            // 3 or more point to bottles, and none or null ask for an upload.
            mViewModel.mUserMediasInfo.observe(owner) { resp ->
                resp.parseResult({ data ->
                    if (data != null) {
                        if (!data.medias.isNullOrEmpty()) {
                            if (data.medias.size < 3) {
                                tvContent?.text = "更新形象照完善你的个人形象进行提升排名哦~"
                                tvVip?.text = "更新形象照"
                                tvVip?.setOnClickListener {
                                    TxUserHomeActivity.luncher(
                                        requireActivity(),
                                        UserInfoManger.getInstance().userInfo!!.id.toString()
                                    )
                                }

                            } else {
                                tvContent?.text = "多查看瓶子并回应增加互动值进而提升排名哦~"
                                tvVip?.text = "查看瓶子并回应"
                                // Switches the host to its first fragment. This cast requires the
                                // host activity to be MainActivity.
                                tvVip?.setOnClickListener {
                                    (requireActivity() as MainActivity).switchCurrentFragment(0)
                                }
                            }

                        } else {
                            tvContent?.text = "上传形象照完善您的个人形象进行提升排名哦~"
                            tvVip?.text = "上传形象照"
                            tvVip?.setOnClickListener {
                                TxUserHomeActivity.luncher(
                                    requireActivity(),
                                    UserInfoManger.getInstance().userInfo!!.id.toString()
                                )
                            }
                        }
                    }
                }, { msg, code ->
                    toast(msg)
                })
            }
        }

    }

    // Shows the empty text in the banner header when the adapter has no data rows and hides it
    // otherwise. It runs after every page response, including failures.
    fun setEmpty() {
        val isEmpty = adapter.data.isNullOrEmpty()
        if (isEmpty) {
            mTvEmpty.visible()
        }
        if (!isEmpty) {
            mTvEmpty.gone()
        }
    }
}
