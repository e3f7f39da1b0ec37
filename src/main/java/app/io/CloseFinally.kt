/*
 * Closes a nullable resource, suppressing any close failure onto a pending cause instead of
 * throwing.
 */
package app.io

import java.io.Closeable

public fun Closeable?.closeFinally(cause: Throwable?): Unit = when {
  this == null -> {}
  cause == null -> close()
  else ->
    try {
      close()
    } catch (closeException: Throwable) {
      cause.addSuppressed(closeException)
    }
}
