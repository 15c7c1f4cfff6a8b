/*
 * Abstract LevelTarget fixed at construction to one village location, printing that level's name
 * as text.
 */
package village.animal

import yo.nativeland.village.LevelTarget
import app.walk.VillageLevel

abstract class TargetScriptAnimal(location: VillageLevel.Location) : LevelTarget() {
    init {
        levelId = location
    }

    override fun toString(): String {
        return "TargetScriptAnimal(level=${levelId.asString})"
    }
}
