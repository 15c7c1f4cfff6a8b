/*
 * Takes the shared milk bowl for the whole drink or sniff and empties it between the drink and end
 * clips. The bowl is freed either by a callback after the clips or on cancel.
 */
package op

import app.village.village

/** The cat drinks from the bowl until it is empty; the bowl is taken while it drinks. */
class CatMilkBowlScript : CatBaseScript() {
    override fun onStart() {
        val bowl = village.milkBowl
        bowl.isOccupied = true
        if (bowl.hasMilk) {
            playAnimation("milk/start")
            playAnimation("milk/drink")
            addCallback { bowl.hasMilk = false }
            playAnimation("milk/end")
        } else {
            playAnimation("milk/sniff")
        }
        addCallback { bowl.isOccupied = false }
        finish()
    }

    override fun onCancel() {
        village.milkBowl.isOccupied = false
    }
}
