/*
 * Lists the three answers a script can give when an activity claims its actor.
 */
package yo.nativeland.village

/** A script's answer to an activity that asks to take its actor. */
enum class ActivityResponse {
    PASS, ACCEPT, REJECT
}
