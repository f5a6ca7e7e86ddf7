package com.yk.clear.faster.util

import java.security.MessageDigest

object MD5 {

    /**
     * Lowercase hex MD5 of the string's UTF-8 bytes.
     */
    @JvmStatic
    fun md5(s: String): String {
        val bytes = MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
        return bytes.joinToString("") { String.format("%02x", it) }
    }
}
