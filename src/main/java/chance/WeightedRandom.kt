/*
 * Picks a value at random, in proportion to its weight.
 */
package chance

import kotlin.random.Random

/** Picks one value, each with its weight over the total of the weights. */
class WeightedRandom<T>(private vararg val entries: Pair<Float, T>) {
    fun pick(): T {
        require(entries.isNotEmpty()) { "nothing to pick" }
        // For example, weights 1 and 3 give a total of 4.
        val total = entries.sumOf { it.first.toDouble() }.toFloat()
        // r lies in 0 up to total. A value of r below 1 picks the first entry (25%); otherwise r
        // drops by 1, and a value below 3 picks the second.
        var r = Random.nextFloat() * total
        for ((weight, value) in entries) {
            if (r < weight) return value
            r -= weight
        }
        // Reached when rounding brings r up to the total, or when every weight is 0.
        return entries.last().second
    }
}
