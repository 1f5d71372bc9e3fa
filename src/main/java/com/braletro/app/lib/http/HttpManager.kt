/*
 * Turns a RequestObject into an OkHttp request and runs it on one shared client, returning the raw
 * Response. Each doXxx method gets a header-filled builder from newBuilder, then sets the URL and
 * verb. POST, PUT and a DELETE with content take their body from createBody. execute blocks the
 * calling thread until a response arrives or an exception is thrown.
 */
package com.braletro.app.lib.http

import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * 同步执行 RequestObject 描述的请求（调用方负责放在后台线程或协程里）。
 * 返回的 Response 由调用方读取并关闭。
 */
class HttpManager private constructor() {

    /**
     * A call fails with an I/O exception if it cannot connect within 20 seconds, or if a read or
     * write stalls for 60 seconds.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    companion object {
        // Built once under Kotlin's default synchronized lazy, so all callers share one client and
        // its connection pool.
        @JvmStatic
        val instance: HttpManager by lazy { HttpManager() }
    }

    /** GET：params 拼在地址后面 */
    fun doGet(ro: RequestObject): Response {
        // HttpUrl.get throws IllegalArgumentException on a malformed url. Params are encoded and
        // appended after any query the url already has.
        val urlBuilder = HttpUrl.get(ro.url).newBuilder()
        ro.params?.forEach { (key, value) -> urlBuilder.addQueryParameter(key, value) }
        val request = newBuilder(ro).url(urlBuilder.build()).get().build()
        return client.newCall(request).execute()
    }

    fun doPost(ro: RequestObject): Response {
        val request = newBuilder(ro).url(ro.url).post(createBody(ro)).build()
        return client.newCall(request).execute()
    }

    fun doPut(ro: RequestObject): Response {
        val request = newBuilder(ro).url(ro.url).put(createBody(ro)).build()
        return client.newCall(request).execute()
    }

    /** DELETE：有 data 或 params 时带请求体，否则不带 */
    fun doDelete(ro: RequestObject): Response {
        val builder = newBuilder(ro).url(ro.url)
        // A body is built when any of data, params or file fields is present.
        if (ro.data != null || !ro.params.isNullOrEmpty() || !ro.multiFileParams.isNullOrEmpty()) {
            builder.delete(createBody(ro))
        } else {
            builder.delete()
        }
        return client.newCall(builder.build()).execute()
    }

    private fun newBuilder(ro: RequestObject): Request.Builder {
        val builder = Request.Builder()
        ro.headers?.forEach { (key, value) -> builder.addHeader(key, value) }
        return builder
    }

    private fun createBody(ro: RequestObject): RequestBody {
        val contentType = ro.contentType
        return when {
            // This is an exact string match, so a multipart type that carries extra parameters
            // falls to the else branch.
            contentType == "multipart/form-data" -> {
                val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                ro.params?.forEach { (key, value) -> builder.addFormDataPart(key, value) }
                // Each entry maps a field name to a file path. The part uses the file's own name
                // and a type guessed from its extension.
                ro.multiFileParams?.forEach { (key, path) ->
                    val file = File(path)
                    builder.addFormDataPart(
                        key, file.name,
                        RequestBody.create(MediaType.parse(guessMediaType(file.name)), file)
                    )
                }
                // 没有任何字段时 MultipartBody 无法构建，放一个空字段
                if (ro.params.isNullOrEmpty() && ro.multiFileParams.isNullOrEmpty()) {
                    builder.addFormDataPart("", "")
                }
                builder.build()
            }
            contentType == "application/x-www-form-urlencoded" -> {
                val builder = FormBody.Builder()
                ro.params?.forEach { (key, value) -> builder.add(key, value) }
                builder.build()
            }
            // Taken only when data names an existing file. Otherwise the case falls to the else
            // branch and data is sent as text.
            contentType.startsWith("image/") && ro.data != null && File(ro.data!!).isFile -> {
                RequestBody.create(MediaType.parse(contentType), File(ro.data!!))
            }
            else -> {
                // Covers application/json and any other type. Null data sends an empty body.
                RequestBody.create(MediaType.parse(contentType), ro.data ?: "")
            }
        }
    }

    /**
     * Looks up the lowercased extension, e.g. Photo.JPG gives image/jpeg and report.pdf gives
     * application/octet-stream.
     */
    private fun guessMediaType(fileName: String): String {
        val lower = fileName.lowercase()
        return when {
            lower.endsWith(".jpg") || lower.endsWith(".jpeg") -> "image/jpeg"
            lower.endsWith(".png") -> "image/png"
            lower.endsWith(".gif") -> "image/gif"
            lower.endsWith(".txt") || lower.endsWith(".log") -> "text/plain"
            lower.endsWith(".zip") -> "application/zip"
            else -> "application/octet-stream"
        }
    }
}
