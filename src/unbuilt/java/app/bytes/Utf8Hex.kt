package app.bytes

import w3.e_2
import w3.h_2

private val HEX_DIGITS = charArrayOf(
    '0', '1', '2', '3', '4', '5', '6', '7',
    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',
)

/**
 * Maps a code-point index to a UTF-16 char index. Returns -1 if a control character other than
 * '\n' or '\r', a U+FFFD, or malformed UTF-8 comes first. Past the end, it returns the total char
 * count.
 */
public fun ByteArray.utf8CharIndex(index: Int): Int {
  return scanUtf8CharIndex(index)
}

public fun Char.hexDigitValue(): Int = parseHexDigit(this)

private fun ByteArray.scanUtf8CharIndex(index: Int): Int {
  var utf8Index = 0
  var columnIndex = 0

  // Returns true when scanning must stop; on an invalid code point utf8Index is set to -1 first.
  fun checkAndAdvance(codePoint: Int): Boolean {
    // The match is tested before validity, so an invalid code point sitting exactly at index still
    // yields its offset.
    if (columnIndex++ == index) return true // MATCHED A TARGET!
    val isControl = codePoint in 0..31 || codePoint in 127..159
    if (isControl && codePoint != '\n'.code && codePoint != '\r'.code) {
      utf8Index = -1
      return true // Entering INVALID.
    } else if (codePoint == 0xfffd) {
      utf8Index = -1
      return true // Entering INVALID.
    }
    // Supplementary code points need a surrogate pair: U+1F600 adds 2, U+00E9 adds 1.
    utf8Index += if (codePoint < 0x10000) 1 else 2
    return false
  }

  var i = 0
  while (i < size) {
    val b0 = this[i].toInt()

    if ((b0 and 0x80) == 0) {
      if (checkAndAdvance(b0)) return utf8Index

      // 0xxxxxxx
      while (true) {
        // Stays in this loop while bytes are ASCII; a negative byte has its high bit set and
        // starts a multi-byte sequence.
        i++
        if (i >= size || this[i] < 0) break // Not an ASCII character.

        if (checkAndAdvance(this[i].toInt())) return utf8Index
      }
    } else if ((b0 shr 5) == -2) {
      if (i + 1 >= size) {
        if (checkAndAdvance(0xfffd)) return utf8Index
        return -1 // Expected continuation UTF-8 byte at EOF. INCOMPLETE!
      }
      val b1 = this[i + 1].toInt()
      if ((b1 and 0xc0) != 0x80) {
        if (checkAndAdvance(0xfffd)) return utf8Index
        return -1 // INCOMPLETE!
      }

      // 110xxxxx 10xxxxxx
      val codePoint = (b0 shl 6) xor (b1 xor 0xf80)
      // The xor strips the marker bits: 0xC3 0xA9 gives 0xE9. Results below 0x80 are overlong
      // encodings.
      if (codePoint < 0x80) {
        if (checkAndAdvance(0xfffd)) return utf8Index
        return -1 // Code point is ancient. INCOMPLETE!
      }

      if (checkAndAdvance(codePoint)) return utf8Index
      i += 2
    } else if ((b0 shr 4) == -2) {
      if (i + 2 >= size) {
        if (checkAndAdvance(0xfffd)) return utf8Index
        return -1 // Expected continuation UTF-8 bytes at EOF. INCOMPLETE!
      }
      val b1 = this[i + 1].toInt()
      if ((b1 and 0xc0) != 0x80) {
        if (checkAndAdvance(0xfffd)) return utf8Index
        return -1 // INCOMPLETE!
      }
      val b2 = this[i + 2].toInt()
      if ((b2 and 0xc0) != 0x80) {
        if (checkAndAdvance(0xfffd)) return utf8Index
        return -1 // INCOMPLETE!
      }

      // 1110xxxx 10xxxxxx 10xxxxxx
      val codePoint = (b0 shl 12) xor (b1 shl 6) xor (b2 xor 0xfffe1f80.toInt())
      if (codePoint < 0x800) {
        if (checkAndAdvance(0xfffd)) return utf8Index
        return -1 // Code point is ancient. INCOMPLETE!
      }
      if (codePoint in 0xd800..0xdfff) {
        if (checkAndAdvance(0xfffd)) return utf8Index
        return -1 // Code point is a surrogate. INCOMPLETE!
      }

      if (checkAndAdvance(codePoint)) return utf8Index
      i += 3
    } else if ((b0 shr 3) == -2) {
      if (i + 3 >= size) {
        if (checkAndAdvance(0xfffd)) return utf8Index
        return -1 // Expected continuation UTF-8 bytes at EOF. INCOMPLETE!
      }
      val b1 = this[i + 1].toInt()
      if ((b1 and 0xc0) != 0x80) {
        if (checkAndAdvance(0xfffd)) return utf8Index
        return -1 // INCOMPLETE!
      }
      val b2 = this[i + 2].toInt()
      if ((b2 and 0xc0) != 0x80) {
        if (checkAndAdvance(0xfffd)) return utf8Index
        return -1 // INCOMPLETE!
      }
      val b3 = this[i + 3].toInt()
      if ((b3 and 0xc0) != 0x80) {
        if (checkAndAdvance(0xfffd)) return utf8Index
        return -1 // INCOMPLETE!
      }

      // 11110xxx 10xxxxxx 10xxxxxx 10xxxxxx
      val codePoint =
          (b0 shl 18) xor (b1 shl 12) xor (b2 shl 6) xor (b3 xor 0x381f80)
      if (codePoint > 0x10ffff) {
        if (checkAndAdvance(0xfffd)) return utf8Index
        return -1 // Code point lies beyond Unicode. INCOMPLETE!
      }
      if (codePoint in 0xd800..0xdfff) {
        if (checkAndAdvance(0xfffd)) return utf8Index
        return -1 // Code point is a surrogate. INCOMPLETE!
      }
      if (codePoint < 0x10000) {
        if (checkAndAdvance(0xfffd)) return utf8Index
        return -1 // Code point wastes bytes. INCOMPLETE!
      }

      if (checkAndAdvance(codePoint)) return utf8Index
      i += 4
    } else {
      if (checkAndAdvance(0xfffd)) return utf8Index
      return -1 // INCOMPLETE!
    }
  }

  // There was no match for the column index.
  return utf8Index
}

// Writes [byteCount] bytes of this byte string, starting at [offset], to [buffer].
internal fun h_2.commonWrite(buffer: e_2, offset: Int, byteCount: Int) {
  buffer.write(h(), offset, byteCount)
}

/**
 * Accepts both letter cases; any other character throws IllegalArgumentException.
 */
private fun parseHexDigit(c: Char): Int {
  return when (c) {
    in '0'..'9' -> c - '0'
    in 'a'..'f' -> c - 'a' + 10
    in 'A'..'F' -> c - 'A' + 10
    else -> throw IllegalArgumentException("Unexpected hex digit: $c")
  }
}

public fun getHexDigits(): CharArray = HEX_DIGITS
