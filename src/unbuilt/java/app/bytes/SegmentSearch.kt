package app.bytes

import w3.y_2

internal fun IntArray.binarySearch(value: Int, fromIndex: Int, toIndex: Int): Int {
  var left = fromIndex
  var right: Int = toIndex - 1

  while (left <= right) {
    val mid = (left + right).ushr(1)
    val midVal = this[mid]

    when {
      midVal < value -> left = mid + 1
      midVal > value -> right = mid - 1
      else -> return mid // value found
    }
  }
  return -(left + 1) // value not found
}

/**
 * Returns the index of the segment that holds byte [index]; a miss maps to its insertion point.
 */
internal fun y_2.segment(index: Int): Int {
  // Searches for index + 1; on a miss, inv() turns -(p + 1) back into the insertion point p.
  val i = z().binarySearch(value = index + 1, fromIndex = 0, toIndex = A().size)
  return if (i < 0) i.inv() else i
}
