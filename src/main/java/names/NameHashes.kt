/*
 * Hashes names with String.hashCode, so equal names always give equal hashes.
 */
package names

/** Hashes of display names, the same as DisplayObject.nameHash. */
object NameHashes {
    fun hash(name: String): Int = name.hashCode()
}
