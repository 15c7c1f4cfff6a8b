/*
 * Queues the whole painting at start and calls finish() on the first frame that reaches onUpdate.
 */
package app.scene.grandpa

/** The grandpa paints at the easel: a start, the main strokes with a pause now and then, a finish. */
open class ArtistScript : GrandpaScript("artist") {
    override fun onStart() {
        playAnimation("artist/start")
        // Only odd steps get a clip before the stroke, so the order is start, paint_1, look_2,
        // paint_2, paint_3, look_4, paint_4, paint_5, look_6, paint_6, finish. look_1, look_3,
        // look_5 and look_7 are never queued here.
        for (i in MAIN.indices) {
            if (i % 2 == 1) playAnimation(EXTRA[i])
            playAnimation(MAIN[i])
        }
        playAnimation("artist/finish")
    }

    override fun onUpdate() {
        finish()
    }

    companion object {
        private val MAIN = Array(6) { "artist/paint_${it + 1}" }
        private val EXTRA = Array(7) { "artist/look_${it + 1}" }

        /** The six painting clips, in order. */
        fun mainAnimations(): Array<String> = MAIN

        /** Seven clips between strokes; the last ends the sitting. */
        fun extraAnimations(): Array<String> = EXTRA
    }
}
