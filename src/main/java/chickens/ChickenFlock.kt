/*
 * Keeps the current flock's birds, each with a kind. spawn builds a new flock, update rebuilds it
 * only once a flock exists, and clear empties it.
 */
package chickens

import kotlin.random.Random
import view.LandscapeView

/** The chickens in the yard; each bird has a kind (0 hen, 1 chick, 2 rooster). */
class ChickenFlock(val view: LandscapeView) {
    class Bird(private val kind: Int) {
        fun getKind(): Int = kind
    }

    private val birds = mutableListOf<Bird>()
    private var spawned = false

    /** Puts a new flock in the yard: three to six birds with one rooster at most. */
    fun spawn() {
        birds.clear()
        // The upper bound is exclusive, so the count runs from 3 to 6.
        val count = Random.nextInt(3, 7)
        // The first bird is always a rooster; each other bird is kind 0 or 1 at random.
        birds.add(Bird(2))
        repeat(count - 1) { birds.add(Bird(Random.nextInt(2))) }
        spawned = true
    }

    /** A new day brings a new flock, once the flock was spawned. */
    fun update() {
        // After clear, update makes no flock until spawn is called again.
        if (spawned) spawn()
    }

    fun clear() {
        birds.clear()
        spawned = false
    }

    fun visit(fn: (Bird) -> Unit) {
        // Iterates over a copy, so fn may call spawn or clear safely.
        for (bird in birds.toList()) fn(bird)
    }
}
