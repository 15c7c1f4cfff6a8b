/*
 * An animal with a mouth-item state, a bark, and a few scripted behaviours built on DogScript. Its
 * routine is a fresh DogScript, and the bone behaviour takes control before running its own
 * DogScript. Leaving a scene clears the scene tag and the scene together.
 */
package dogactor

import app.village.VillageScript
import app.walk.VillageLevel
import rs.core.log
import view.LandscapeView
import village.DogScript
import village.animal.Animal

/** The village dog: it walks the levels, may carry an item in its mouth, and barks. */
class Dog(view: LandscapeView) : Animal(view) {
    enum class Item {
        NONE,
        SAUSAGE,
    }

    var item = Item.NONE
        private set
    var isMouthFree = true
        private set

    fun setMouthFree(value: Boolean) {
        isMouthFree = value
    }

    fun setItem(value: Item) {
        item = value
    }

    /** Barks the text ("" for a plain bark). */
    fun say(text: String) {
        log("${name ?: "dog"} says \"$text\"")
        // Throws IllegalStateException when the spine is absent. The bark plays once on track 1,
        // so the body clip on track 0 keeps playing.
        checkNotNull(spineObject) { "dog has no spine" }.setAnimation(1, "bark", false)
    }

    /** The level the dog's scenes take place on: the one it is on. */
    fun getSpotType(): VillageLevel.Location = levelId

    /** Sends the dog to gnaw a bone. */
    fun startBone() {
        requestControl {
            // The bone script runs only inside the block passed to requestControl, once control is
            // granted.
            runScript(DogScript { it.gnawBone() })
            Unit
        }
    }

    /** A fresh dog script; instant places the dog at once. */
    fun createScript(instant: Boolean): VillageScript = DogScript().also { if (instant) it.setInstant() }

    /** Leaves the scene the dog is in; its routine goes on. */
    fun stopScene() {
        setSceneTag(null)
        setScene(null)
    }

    override fun createRoutine(): VillageScript = DogScript()
}
