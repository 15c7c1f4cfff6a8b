/*
 * Runs one of several functions, picked by weight.
 */
package chance

object WeightedChoice {
    /** Runs one of the functions, picked by weight. */
    fun pickAndRun(vararg choices: Pair<Float, () -> Unit>) {
        // Picks through WeightedRandom and runs only the chosen function.
        WeightedRandom(*choices).pick().invoke()
    }
}
