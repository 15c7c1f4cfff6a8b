/*
 * Holds the limits under which an autonomous action may run, as read-only values behind getters;
 * the defaults allow every hour, any rain or snow amount, any cloud, and running while restricted,
 * but not during precipitation or thunder.
 */
package scene

/**
 * When an autonomous action may run: seasons, cloud ids (empty = any), rain and snow amounts
 * (ends included), hours of the day, and whether it may run while the state is restricted, while
 * something falls, or in a thunderstorm.
 */
class ActionCondition(
    private val seasons: List<String>,
    private val hours: Set<Int> = ALL_DAY,
    private val rainRange: Range = ANY,
    private val snowRange: Range = ANY,
    private val climates: List<String> = emptyList(),
    private val allowedWhenRestricted: Boolean = true,
    private val allowedInPrecipitation: Boolean = false,
    private val allowedInThunder: Boolean = false,
) {
    /** Two ends, both included. */
    class Range(private val start: Float, private val end: Float) {
        fun getStart(): Float = start
        fun getEnd(): Float = end
    }

    fun getSeasons(): List<String> = seasons
    fun getHours(): Set<Int> = hours
    fun getRainRange(): Range = rainRange
    fun getSnowRange(): Range = snowRange
    fun getClimates(): List<String> = climates
    fun isAllowedWhenRestricted(): Boolean = allowedWhenRestricted
    fun isAllowedInPrecipitation(): Boolean = allowedInPrecipitation
    fun isAllowedInThunder(): Boolean = allowedInThunder

    companion object {
        /**
         * Hours run 0 to 23, so this set holds all 24.
         */
        val ALL_DAY: Set<Int> = (0..23).toSet()
        /**
         * From zero up to the largest float, so any non-negative amount fits.
         */
        val ANY = Range(0f, Float.MAX_VALUE)
    }
}
