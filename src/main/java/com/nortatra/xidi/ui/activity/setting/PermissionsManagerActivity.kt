/*
 * Shows which of four fixed runtime permissions (phone state, camera, storage read, microphone)
 * the app currently holds, each as a row with icon, title and description, and offers a button
 * into the system app-details screen where they can be changed. The list is rebuilt in onResume,
 * so after returning from system settings the rows reflect any grant or revocation made there.
 * PermissionAdapter renders the Permission rows and shows an empty view when none is granted.
 */
package com.nortatra.xidi.ui.activity.setting

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nortatra.xidi.R
import com.nortatra.xidi.base.BaseActivity
import com.nortatra.xidi.extend.clickNoRepeat
import com.nortatra.xidi.extend.commonEmptyView
import com.permissionx.guolindev.PermissionX

class PermissionsManagerActivity : BaseActivity() {

    /**
     * Created lazily on first access, so initView and checkPermission share one adapter instance.
     */
    private val adapter by lazy { PermissionAdapter() }

    override fun layoutId() = R.layout.activity_permissions_manager

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.rv).run {
            layoutManager = LinearLayoutManager(context)
            adapter = this@PermissionsManagerActivity.adapter
            // Attached once here; whenever checkPermission supplies an empty list, the adapter
            // displays this view in place of rows.
            this@PermissionsManagerActivity.adapter.setEmptyView(
                commonEmptyView(
                    this@PermissionsManagerActivity,
                    this@PermissionsManagerActivity.findViewById(R.id.rv),
                    "尚无授权的权限"
                )
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume rather than in initData, so the list is recomputed each time the
        // screen becomes visible again, including after the settings page opened below.
        checkPermission()
    }

    override fun onViewClick() {
        // Opens this app's page in the system settings
        findViewById<TextView>(R.id.system_config_btn).clickNoRepeat {
            startActivity(Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // The package: scheme with this app's package name selects its own details page.
                data = Uri.parse("package:$packageName")
            })
        }
    }

    override fun initData() {
    }

    override fun title() = "系统权限管理"

    // Lists only the permissions that are currently granted
    private fun checkPermission() {
        val list = arrayListOf<Permission>()
        mutableListOf(
            Permission(Manifest.permission.READ_PHONE_STATE, R.drawable.system_phone_icon,"电话","读取设备的状态和移动网络信息，设备信息"),
            Permission(Manifest.permission.CAMERA, R.drawable.system_camera_icon,"相机","拍摄后发送图文或视频，使用扫一扫等功能"),
            Permission(Manifest.permission.READ_EXTERNAL_STORAGE, R.drawable.system_store_icon,"储存","发送手机上的照片，设置头像，内容信息"),
            Permission(Manifest.permission.RECORD_AUDIO, R.drawable.system_mic_icon,"麦克风","发送语音消息，进行音视频通话"),
        ).forEach {
            // Permissions that are not granted are dropped, so the list holds zero to four rows.
            if (PermissionX.isGranted(this, it.permissionStr)) {
                list.add(it)
            }
        }
        adapter.setList(list)
        adapter.notifyDataSetChanged()
    }


    /**
     * The icon is a drawable resource id handed to setImageResource; title and description default
     * to empty strings.
     */
    data class Permission(
        val permissionStr: String,
        val permissionIcon: Int,
        var permissionTitle: String = "",
        var permissionDes: String = "",
    )

    private class PermissionAdapter : BaseQuickAdapter<Permission, BaseViewHolder>(R.layout.item_permissions_manager) {

        override fun convert(holder: BaseViewHolder, item: Permission) {
            holder.setText(R.id.permission_title, item.permissionTitle)
                .setText(R.id.permission_des, item.permissionDes)
            holder.getView<ImageView>(R.id.permission_icon).setImageResource(item.permissionIcon)
        }

    }


}
