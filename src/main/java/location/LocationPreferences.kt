/*
 * edit reads the info's landscape id into an Editor when the Editor is made, and apply writes that
 * copy back. A null info makes edit throw IllegalStateException.
 */
package location

/** Per-location preferences; an [Editor] collects changes and writes them into the info on apply. */
object LocationPreferences {
    @JvmStatic
    fun edit(info: LocationInfo?): Editor = Editor(checkNotNull(info) { "location info not found" })

    class Editor internal constructor(private val info: LocationInfo) {
        private var landscapeId = info.landscapeId

        fun setLandscapeId(id: String?) {
            landscapeId = id
        }

        /** Writes the edits; the caller then calls markChanged() and apply() on the manager. */
        fun apply() {
            info.landscapeId = landscapeId
        }
    }
}
