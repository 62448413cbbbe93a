/*
 * Upload credential data whose server fields default to empty strings when absent, plus two
 * mutable client-side fields for the upload name and local path.
 */
package com.nortatra.xidi.entity

/**
 * OSS 上传凭证(STS), uploadFileName / localFilePath 由客户端填写
 */
data class OSSAuthEntity(
    val access_key_id: String = "",
    val access_key_secret: String = "",
    val security_token: String = "",
    val end_point: String = "",
    val bucket_name: String = "",
    val host_name: String = "",
    val expiration: String = ""
) {
    var uploadFileName: String = ""
    var localFilePath: String = ""
}
