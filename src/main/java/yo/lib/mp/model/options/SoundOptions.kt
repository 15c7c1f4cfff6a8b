/*
 * Keeps the sound volume and announces each real change on the shared options signal; setting an
 * equal value fires nothing.
 */
package yo.lib.mp.model.options

import yo.lib.mp.model.YoModel

object SoundOptions {
    /** Sound volume, 0 to 1. */
    var volume = 1f
        set(value) {
            if (field == value) return
            field = value
            YoModel.options.onChange.dispatch()
        }
}
