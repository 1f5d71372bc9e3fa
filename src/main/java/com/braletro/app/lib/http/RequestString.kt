/*
 * Replaces local .jpg/.png paths in the request with paths of compressed copies, covering both
 * multipart file entries and image-typed data. It then dispatches on the method string to
 * HttpManager and returns the response body as text, or null when there is no body.
 */
package com.braletro.app.lib.http

import com.braletro.app.lib.utils.JstUtilManager
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.default
import java.io.File

internal suspend fun requestString(ro: RequestObject): String? {
    if (ro.contentType == "multipart/form-data") {
        val multiFileParams = ro.multiFileParams
        if (multiFileParams != null) {
            for (entry in multiFileParams) {
                // Only paths ending in lowercase .jpg or .png are compressed; other files are sent
                // unchanged.
                if (entry.value.endsWith(".jpg") || entry.value.endsWith(".png")) {
                    val compressedImageFile = Compressor.compress(
                        JstUtilManager.context, File(entry.value)
                    ) { default() }
                    // Entries are rewritten in place, so the later request sends the compressed
                    // copy.
                    entry.setValue(compressedImageFile.absolutePath)
                }
            }
        }
    }

    if (ro.contentType.startsWith("image/") && (ro.data?.endsWith(".jpg") == true || ro.data?.endsWith(".png") == true)) {
        val compressedImageFile: File = Compressor.compress(
            JstUtilManager.context,
            File(ro.data)
        ) { default() }
        ro.data = compressedImageFile.absolutePath
    }


    // Matching is case-sensitive, so any other value, including "POST", falls through to doPost.
    return when (ro.method) {
        "get" -> {
            HttpManager.instance.doGet(ro).body()?.string()
        }

        "post" -> {
            HttpManager.instance.doPost(ro).body()?.string()
        }

        "put" -> {
            HttpManager.instance.doPut(ro).body()?.string()
        }

        "delete" -> {
            HttpManager.instance.doDelete(ro).body()?.string()
        }

        else -> {
            HttpManager.instance.doPost(ro).body()?.string()
        }
    }
}
