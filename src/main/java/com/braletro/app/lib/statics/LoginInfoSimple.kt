package com.braletro.app.lib.statics

/**
 * 埋点用的登录用户信息。
 *
 * @param uid 用户 ID
 * @param uname 用户名
 * @param ucoid 公司 ID
 * @param uconame 公司名
 * @param ext 其他附加信息，可为 null
 */
data class LoginInfoSimple(
    val uid: String,
    val uname: String,
    val ucoid: String,
    val uconame: String,
    val ext: Any?
)
