/*
 * Computes MD5 digests as lowercase hex, either of a string's bytes or of a file's contents read
 * in 8 KB chunks. getMD5 and md5ForFile pad every byte to two characters, so they give 32
 * characters. getFileMD5 goes through BigInteger and can give fewer. Each method catches any
 * exception and returns null.
 */
package com.example.jumper_health_international.fetalheart.utils

import java.io.File
import java.io.FileInputStream
import java.math.BigInteger
import java.security.DigestInputStream
import java.security.MessageDigest
import okhttp3.internal.and

object MD5Utils {

    fun getMD5(s: String): String? {
        val hexDigits = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')
        try {
            // Kotlin's toByteArray encodes as UTF-8, so the same text hashes alike on every
            // device.
            val btInput = s.toByteArray()
            //获得MD5摘要算法的 MessageDigest 对象
            val mdInst = MessageDigest.getInstance("MD5")
            //使用指定的字节更新摘要
            mdInst.update(btInput)
            //获得摘要
            val md = mdInst.digest()
            //把摘要转换成十六进制的字符串形式
            val j = md.size
            // Two hex characters per digest byte: 16 bytes give 32 characters.
            val str = CharArray(j * 2)
            var k = 0
            for (i in 0 until j) {
                val byte0 = md[i]
                // Byte 0xA7 is -89, and toInt sign-extends it to 0xFFFFFFA7. ushr 4 then "and 0xf"
                // leaves 0xA, giving 'a'. The low nibble comes from okhttp's Byte.and, which
                // widens before masking and gives 7, so the pair is "a7".
                str[k++] = hexDigits[byte0.toInt().ushr(4).and(0xf)]
                str[k++] = hexDigits[byte0.and(0xf)]
            }
            return String(str)
        } catch (e: Exception) {
            return null

        }

    }

    /**
     * 获取文件的MD5验证码
     *
     * @param filePath 文件路径
     * @return MD5验证码
     */
    fun getFileMD5(filePath: String?): String? {
        var bi: BigInteger? = null
        try {
            val buffer = ByteArray(8192)
            var len = 0
            val md = MessageDigest.getInstance("MD5")
            val f = File(filePath)
            // use closes the stream even if a read throws.
            FileInputStream(f).use { fis ->
                while (true) {
                    len = fis.read(buffer)
                    if (len == -1) break
                    // Only the first len bytes are hashed, because the last read usually fills the
                    // buffer only in part.
                    md.update(buffer, 0, len)
                }
            }
            val digest = md.digest()
            bi = BigInteger(1, digest)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // toString(16) drops leading zeros, so a digest starting 0x0A yields "a…" and the result
        // can be shorter than 32 chars, unlike md5ForFile. A file that cannot be read gives null.
        return bi?.toString(16)
    }


    /**
     * 获取文件的MD5验证码
     */
    fun md5ForFile(filePath: String?): String? {
        val file = File(filePath)
        try {
            val digest = MessageDigest.getInstance("MD5")
            val inputStream = FileInputStream(file)
            val digestInputStream = DigestInputStream(inputStream, digest)
            val buffer = ByteArray(8192)
            digestInputStream.use {
                // The empty loop just drains the stream, since DigestInputStream feeds every byte
                // it reads into the digest.
                while (it.read(buffer) >= 0) {
                }
            }
            val md5 = digestInputStream.messageDigest
            val digestData = md5.digest()
            val sb = StringBuilder(digestData.size * 2)
            digestData.forEach {
                // Masking with 0xFF maps the byte to 0..255. Values below 0x10 would print as one
                // digit, so 0x0A gets a "0" prefix and becomes "0a".
                if (it and 0xFF < 0x10) sb.append("0")
                sb.append(Integer.toHexString(it and 0xFF))
            }
            return sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached only after an exception has been logged.
        return null
    }
}
