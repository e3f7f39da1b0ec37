package app.bytes

import w3.b_2
import w3.e_2

private val HEX_DIGIT_BYTES: ByteArray = b_2.a("0123456789abcdef")

internal fun getHexDigitBytes(): ByteArray = HEX_DIGIT_BYTES

/**
 * A '\r' before the '\n' at newline is dropped too; newline > 0 keeps the index from reaching -1.
 */
public fun e_2.readUtf8Line(newline: Long): String =
    if (newline > 0 && M(newline - 1) == '\r'.code.toByte()) {
      // Read everything until '\r\n'.
      W(newline - 1L).also {
        skip(2) // Skip '\r' and '\n'.
      }
    } else {
      // Read everything until '\n'.
      W(newline).also {
        skip(1) // Skip '\n'.
      }
    }
