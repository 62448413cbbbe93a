/*
 * Shows a user's media items in a three-column grid with its own vertical scrolling turned off,
 * and opens a full-screen image viewer at the tapped item. The user id travels in the fragment
 * arguments, written by the secondary constructor or newInstance and read back through the userId
 * getter. The grid displays whatever is in mAdapter's data. On a tap, that data is copied into
 * filePathsM and passed to HpLookUserImageActivity with the position and the result of
 * isMe(userId).
 */
package com.nortatra.xidi.ui.fragment

import android.os.Bundle
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseVMFragment
import com.nortatra.xidi.base.adapter.TxGridLayoutManager
import com.nortatra.xidi.entity.userInfo.HpUserMediasEntity
import com.nortatra.xidi.extend.commonEmptyView
import com.nortatra.xidi.manger.UserInfoManger
import com.nortatra.xidi.ui.activity.HpLookUserImageActivity
import com.nortatra.xidi.ui.activity.user.TxUserHomeActivity
import com.nortatra.xidi.viewmodel.HpUserHomeViewModel
import kotlinx.android.synthetic.main.fragment_img_list.*

class ImgListFragment() : BaseVMFragment<HpUserHomeViewModel>() {

    // Kept in the arguments, so the system re-creates the fragment with it.
    constructor(userId: String) : this() {
        // The "userId" key must match the one read by the userId getter below.
        arguments = Bundle().apply { putString("userId", userId) }
    }

    override fun layoutId(): Int {
        return R.layout.fragment_img_list
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        // Three items per row, with vertical scrolling turned off on the grid itself.
        mRecycler.layoutManager = object : TxGridLayoutManager(requireContext(), 3) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // Tells RecyclerView that adapter content changes do not alter the grid's own size.
        mRecycler.setHasFixedSize(true)
        mRecycler.adapter = mAdapter
        // Shown in place of the grid while the adapter has no data.
        mAdapter.setEmptyView(commonEmptyView(requireContext(), mRecycler, "暂无数据"))
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Positions at or past the data item count are ignored, so taps on anything beyond
                // the data items do nothing.
                if (position >= mAdapter.getDefItemCount()) {
                    return
                }
                // The list is rebuilt on each tap so it mirrors the adapter at that moment; with 5
                // items, a tap at 4 passes all 5 and index 4.
                filePathsM.clear()
                filePathsM.addAll(mAdapter.data)
                if (filePathsM.isEmpty() || filePathsM.size <= position) return
                HpLookUserImageActivity.luncher(
                    requireContext(),
                    filePathsM,
                    position,
                    UserInfoManger.getInstance().isMe(userId)
                )
            }
        })

    }

    override fun onViewClick() {
    }

    override fun registerVMObserve() {
    }

    val mAdapter by lazy { TxUserHomeActivity.MediasAdapter() }
    var filePathsM: ArrayList<HpUserMediasEntity.MediasBean> = ArrayList()
    // Falls back to an empty string when the arguments or the key are absent.
    val userId: String get() = arguments?.getString("userId") ?: ""

    companion object {
        /**
         * Goes through the arguments constructor, so the id survives the system re-creating the
         * fragment.
         */
        fun newInstance(userId: String): ImgListFragment {
            return ImgListFragment(userId)
        }
    }
}
