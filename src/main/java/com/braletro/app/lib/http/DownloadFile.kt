/*
 * Fetches a GET response for the request and streams its body into a timestamp-named file in the
 * app cache directory, reporting start, per-chunk progress and completion to the listener on the
 * main dispatcher. The file is returned only when the bytes read equal the declared content length
 * or the length is undeclared (negative); otherwise the result is null. On any exception the
 * partially written file is deleted and null is returned, and both streams are closed in the
 * finally block on every path.
 */
package com.braletro.app.lib.http

import com.braletro.app.lib.http.progress.ProgressListener
import com.braletro.app.lib.utils.JstUtilManager
import com.braletro.app.lib.utils.platform.StorageUtils
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun downloadFile(
    ro: RequestObject,
    progressListener: ProgressListener
): File? {
    // A response without a body returns null before any file is created.
    val responseBody = HttpManager.instance.doGet(ro).body() ?: return null
    var inputStream: InputStream? = null
    var outputStream: FileOutputStream? = null
    var destFile: File? = null
    try {
        inputStream = responseBody.byteStream()
        val fileDir = StorageUtils.getCacheDirectory(JstUtilManager.context)
        val url = ro.url
        val index: Int = url.lastIndexOf("?")
        // The extension dot is searched only before the query mark, so "…/a.png?x=1" yields ".png"
        // and a name like timestamp + ".png".
        val formatIndex = if (index >= 0) url.lastIndexOf(".", index) else url.lastIndexOf(".")
        val fileName: String
        // Timestamp plus the URL's extension, without any query string
        fileName = if (formatIndex < 0) {
            System.currentTimeMillis().toString()
        } else if (index >= 0) {
            System.currentTimeMillis().toString() + url.substring(formatIndex, index)
        } else {
            System.currentTimeMillis().toString() + url.substring(formatIndex)
        }

        val file = File(fileDir, fileName)
        destFile = file
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        if (!file.exists()) {
            file.createNewFile()
        }

        outputStream = FileOutputStream(file)
        val buffer = ByteArray(1024)
        var len = 0L
        val total = responseBody.contentLength()
        withContext(Dispatchers.Main) {
            progressListener.onStart(total)
        }
        // Each read of up to 1024 bytes is written and then reported, so onProgress fires once per
        // chunk with the running total.
        var bytesRead = inputStream!!.read(buffer)
        while (bytesRead != -1) {
            outputStream.write(buffer, 0, bytesRead)
            len += bytesRead
            withContext(Dispatchers.Main) {
                progressListener.onProgress(len, total)
            }
            bytesRead = inputStream.read(buffer)
        }
        // Only an exact match with the declared length, or a fully read body of undeclared length,
        // counts as complete, so onDone fires only then.
        if (total < 0 || len == total) {
            withContext(Dispatchers.Main) {
                progressListener.onDone(len, total)
            }
        } else {
            // When the count differs from the declared length, null is returned without calling
            // onDone.
            return null
        }
        return file
    } catch (e: Exception) {
        // destFile is assigned only after the file name is built, so earlier failures have nothing
        // to delete.
        if (destFile != null && destFile.exists()) {
            destFile.delete()
        }
        return null
    } finally {
        if (inputStream != null) {
            inputStream.close()
        }
        if (outputStream != null) {
            // Flushing before closing runs on both the success and failure paths.
            outputStream.flush()
            outputStream.close()
        }
    }
}
