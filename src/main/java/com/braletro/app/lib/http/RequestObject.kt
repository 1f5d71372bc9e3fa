package com.braletro.app.lib.http

/**
 * 一次 HTTP 请求的描述，交给 HttpManager 执行。
 *
 * @param url 完整地址
 * @param method get、post、put 或 delete（小写）
 * @param contentType 请求体类型：application/json 等文本类型时 data 为请求体；
 * application/x-www-form-urlencoded 时 params 为表单；multipart/form-data 时 params 为文本字段、
 * multiFileParams 为 字段名 -> 文件路径；image/… 时 data 为要上传的图片路径
 */
class RequestObject @JvmOverloads constructor(
    var url: String,
    var method: String = "get",
    var contentType: String = "application/json",
    var data: String? = null,
    var headers: MutableMap<String, String>? = null,
    var params: MutableMap<String, String>? = null,
    var multiFileParams: MutableMap<String, String>? = null
)
