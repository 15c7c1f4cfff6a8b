/*
 * Gives seeded, repeatable index picks.
 */
package chance

import kotlin.random.Random

/** A seeded random source: the same seed gives the same picks. */
class RandomGenerator(seed: Int) {
    private val random = Random(seed)

    /** An index in 0 until n. */
    fun nextIndex(n: Int): Int = random.nextInt(n)
}
