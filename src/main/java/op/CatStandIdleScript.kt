/*
 * Plays the stand clip once and finishes; no pose is applied.
 */
package op

/** The standing cat looks about once. */
class CatStandIdleScript : CatBaseScript() {
    override fun onStart() {
        playAnimation("idle/stand")
        finish()
    }
}
