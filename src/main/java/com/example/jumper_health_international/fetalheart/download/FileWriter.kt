package com.example.jumper_health_international.fetalheart.download

import okhttp3.ResponseBody
import java.io.File

/**
 * Streams a download's body into file, creating its folder, and reports the share written
 * (0.0 to 1.0) each time it grows by a percent. An unknown length (-1) reports no progress.
 */
suspend fun writeFileInDisk(body: ResponseBody, file: File, contentLength: Long, onProgress: suspend (Double) -> Unit) {
    file.parentFile?.mkdirs()
    body.byteStream().use { input ->
        file.outputStream().use { output ->
            val buffer = ByteArray(8 * 1024)
            var written = 0L
            var reported = -1L
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                output.write(buffer, 0, read)
                written += read
                if (contentLength > 0 && written * 100 / contentLength != reported) {
                    reported = written * 100 / contentLength
                    onProgress(written.toDouble() / contentLength)
                }
            }
        }
    }
}
