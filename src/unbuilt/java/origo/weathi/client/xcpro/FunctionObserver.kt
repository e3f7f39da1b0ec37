package origo.weathi.client.xcpro

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Observer that forwards each change to [function]; two of them are equal when they wrap the same function.
 */
internal class FunctionObserver<in T>(
    @JvmField
    val function: (T) -> Unit,
) : Observer<T>, FunctionAdapter {
    override fun onChanged(t: T) = function(t)

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Matches any observer adapter wrapping an equal function, not only FunctionObserver.
     */
    override fun equals(other: Any?) = other is Observer<*>
            && other is FunctionAdapter
            && function == other.getFunctionDelegate()

    /**
     * Kept in step with equals: equal wrappers share one hash.
     */
    override fun hashCode() = function.hashCode()
}
