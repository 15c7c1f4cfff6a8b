/*
 * Picks an array element uniformly with Kotlin's default Random.
 */
package util

import kotlin.random.Random

object ArrayUtil {
    /** A random element, or null for an empty array. */
    @JvmStatic
    fun <T> randomItem(items: Array<T>): T? = if (items.isEmpty()) null else items[Random.nextInt(items.size)]
}
