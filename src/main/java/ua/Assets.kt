/*
 * Builds numbered clip names; an n of 0 gives an empty array.
 */
package ua

object Assets {
    /** Clip names prefix + start .. prefix + (start + n - 1), e.g. "photo/pose_1".."photo/pose_6". */
    fun variants(prefix: String, n: Int, start: Int): Array<String> = Array(n) { "$prefix${start + it}" }
}
