/*
 * Converts between byte arrays and hex strings. Encoding writes two uppercase digits per byte, and
 * decoding accepts either case.
 */
package app.util

fun ByteArray?.toHexString(): String? {
    val bytes = this ?: return null

    val hexChars = "0123456789ABCDEF"

    val result = StringBuilder(2 * bytes.size)

    for (aByte in bytes) {
        // Masking with 0xff turns a negative byte such as -1 into 255, giving "FF" instead of a
        // negative index.
        val i = aByte.toInt()
            .and(0xff)

        result.append(hexChars[i shr 4 and 0x0f])
        result.append(hexChars[i and 0x0f])
    }

    return result.toString()
}

private fun hexCharToNibble(ch: Char): Byte {
    return when (ch) {
        in '0'..'9' -> {
            ch.code - ('0'.code) + 0
        }
        in 'a'..'f' -> {
            ch.code - ('a'.code) + 10
        }
        in 'A'..'F' -> {
            ch.code - 'A'.code + 10
        }
        else -> throw NumberFormatException("Wrong hex number: $ch")
    }.toByte()
}

fun hexToBytes(hexStr: String): ByteArray {
    val length = hexStr.length
    // Integer division means an odd-length input ignores its last character.
    val result = ByteArray(length / 2)
    for (n in result.indices) {
        val ch1 = hexStr[2 * n]
        val ch2 = hexStr[2 * n + 1]
        try {
            // Each pair of characters forms one byte, e.g. "7f" gives 16*7+15 = 127. A non-hex
            // character is logged with the whole input and then rethrown.
            result[n] = (16 * hexCharToNibble(ch1) + hexCharToNibble(ch2)).toByte()
        } catch (e: Exception) {
            AppLogger.logError("ByteArrayUtil", "hexToByte str:$hexStr")
            throw e
        }
    }
    return result
}
