/*
 * Holds user options in memory. Each change dispatches YoModel.options.onChange through changed,
 * and the boolean setters skip the dispatch when the value is unchanged.
 */
package yo.core.options

import yo.lib.mp.model.YoModel

object AppOptions {
    @JvmField
    val accelerometer = Accelerometer()

    @JvmField
    val recentLandscapes = RecentLandscapes()

    private var landscapeSelected = false

    /** Whether the user has ever picked a landscape. */
    fun isLandscapeSelected() = landscapeSelected

    fun setLandscapeSelected(value: Boolean) {
        if (landscapeSelected == value) return
        landscapeSelected = value
        changed()
    }

    class Accelerometer {
        /** Whether shaking the device is reacted to. */
        var isEnabled = true
            set(value) {
                if (field == value) return
                field = value
                changed()
            }
    }

    /** Recently picked landscape ids, the latest first, each once. */
    class RecentLandscapes {
        private val ids = ArrayList<String>()

        fun add(id: String) {
            // Removing first keeps ids unique: [a, b] plus b gives [b, a]. The dispatch happens
            // even when nothing moved.
            ids.remove(id)
            ids.add(0, id)
            changed()
        }

        /**
         * Returns the list itself, not a copy; only add changes it.
         */
        fun getIds(): List<String> = ids
    }

    private fun changed() = YoModel.options.onChange.dispatch()
}
