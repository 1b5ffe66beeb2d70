/*
 * Wraps two platform calls in plain functions: one creates a CloseGuard, one reads the cache's
 * entry for a class.
 */
package okhttp3.internal.platform

import android.util.CloseGuard
import kotlinx.coroutines.internal.`ClassValueCtorCache$cache$1`

object ExternalSyntheticApiModelOutline0 {
    fun createCloseGuard(): CloseGuard {
        return CloseGuard()
    }

    /**
     * Passes back whatever the cache's get returns for clazz, without changing it.
     */
    fun getCachedConstructor(cache: `ClassValueCtorCache$cache$1`, clazz: Class<*>): Any? {
        return cache.get(clazz)
    }

    // Intentionally does nothing.
    fun noOp() {}
}
