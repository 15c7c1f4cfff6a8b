/*
 * Lists the two kinds of human actor.
 */
package app.village

enum class HumanType {
    GRANDPA,
    GRANDMA,
}
