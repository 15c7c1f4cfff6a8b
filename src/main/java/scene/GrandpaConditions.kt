/*
 * Builds the table of conditions for the grandpa's autonomous actions, keyed by script name, from
 * a few shared season lists, hour sets and rain ranges. load() makes a new map on each call, and
 * RECOVER keys one of its entries. No entry passes climates, so all apply under any cloud.
 */
package scene

import scene.ActionCondition.Range

/** The conditions of the grandpa's autonomous actions, one per condition id (the script's name). */
object GrandpaConditions {
    /** The id of the companion's recover script: the dog's script, named "dog". */
    const val RECOVER = "dog"

    private val ALL = listOf("spring", "summer", "autumn", "winter")
    private val WARM = listOf("spring", "summer", "autumn")
    private val WINTER = listOf("winter")
    /**
     * Hours 7 through 20, ends included: fourteen hours.
     */
    private val DAY = (7..20).toSet()
    /**
     * Hours 6 through 22, ends included.
     */
    private val WAKING = (6..22).toSet()
    /**
     * Two windows joined, 12 through 16 and 20 through 23: nine hours in all.
     */
    private val NAP = (12..16).toSet() + (20..23).toSet()
    /**
     * Both ends are zero, so only a rain amount of exactly 0 passes.
     */
    private val DRY = Range(0f, 0f)
    /**
     * Amounts from 0 up to 0.5, ends included.
     */
    private val DRIZZLE = Range(0f, 0.5f)

    /**
     * Positional arguments fill seasons, hours, then the rain range; the snow range stays ANY, so
     * no entry limits snow. For example "chicken" runs spring to autumn, hours 7 to 20, with no
     * rain, and never while restricted, in precipitation or in thunder.
     */
    fun load(): Map<String, ActionCondition> = mapOf(
        "reaction" to ActionCondition(ALL, allowedInPrecipitation = true, allowedInThunder = true),
        "chicken" to ActionCondition(WARM, DAY, DRY, allowedWhenRestricted = false),
        "winter" to ActionCondition(WINTER, DAY, DRY, allowedWhenRestricted = false, allowedInPrecipitation = true),
        "warm_season" to ActionCondition(WARM, DAY, DRIZZLE, allowedWhenRestricted = false),
        "dig_variant" to ActionCondition(WARM, DAY, DRY, allowedWhenRestricted = false),
        "sleep" to ActionCondition(ALL, NAP, DRIZZLE, allowedInPrecipitation = true),
        "bow" to ActionCondition(ALL, WAKING),
        "shovel" to ActionCondition(WARM, DAY, DRY, allowedWhenRestricted = false),
        "exercise" to ActionCondition(ALL, DAY, DRY, allowedWhenRestricted = false),
        "jump" to ActionCondition(ALL, DAY, DRY, allowedWhenRestricted = false),
        "hop" to ActionCondition(ALL, DAY, DRY, allowedWhenRestricted = false),
        "dig" to ActionCondition(WARM, DAY, DRY, allowedWhenRestricted = false),
        "greet" to ActionCondition(ALL, WAKING, DRIZZLE, allowedInPrecipitation = true),
        "stretch" to ActionCondition(ALL, WAKING),
        "front" to ActionCondition(ALL, allowedInPrecipitation = true),
        "hug" to ActionCondition(ALL, allowedInPrecipitation = true, allowedInThunder = true),
        "indexed" to ActionCondition(ALL, WAKING, DRIZZLE, allowedInPrecipitation = true),
        "pullups" to ActionCondition(ALL, DAY, DRY, allowedWhenRestricted = false),
        "spin" to ActionCondition(WARM, DAY, DRY, allowedWhenRestricted = false),
        "laugh" to ActionCondition(ALL, WAKING, allowedInPrecipitation = true),
        "nod" to ActionCondition(ALL, allowedInPrecipitation = true, allowedInThunder = true),
        "twirl" to ActionCondition(ALL, WAKING, allowedInPrecipitation = true),
        "face" to ActionCondition(ALL, allowedInPrecipitation = true, allowedInThunder = true),
        "pushup" to ActionCondition(ALL, DAY, DRY, allowedWhenRestricted = false),
        "shrug" to ActionCondition(ALL, allowedInPrecipitation = true, allowedInThunder = true),
        "carry" to ActionCondition(WARM, DAY, DRY, allowedWhenRestricted = false),
        "animation" to ActionCondition(ALL, allowedInPrecipitation = true),
        "move" to ActionCondition(ALL, WAKING, DRIZZLE, allowedInPrecipitation = true),
        RECOVER to ActionCondition(ALL, WAKING, DRY),
    )
}
