// Stand-in for the renderer's weather particle effects (rain, falling leaves): no GL; it keeps
// which effects run with their particle counts and the particle parameters, and logs changes.
package weather

import rs.core.log

class WeatherEffects {
    /** One effect: its name and the renderer's parameters for it (none here). */
    class Effect(val name: String, val params: Any?)

    /** The settings of the ambient particles. */
    class ParticleParams {
        var isEnabled = false
            private set
        var rate = 0f
            private set
        var range = 0f
            private set
        var scale = 1f
            private set

        fun setEnabled(on: Boolean) {
            isEnabled = on
        }

        fun setRate(rate: Float) {
            this.rate = rate
        }

        fun setRange(range: Float) {
            this.range = range
        }

        fun setScale(scale: Float) {
            this.scale = scale
        }
    }

    private val effects = LinkedHashMap<String, Pair<Effect, Int>>()
    private val particleParams = ParticleParams()
    var isStopped = false
        private set

    fun has(name: String): Boolean = effects.containsKey(name)

    /** Starts the effect with that many particles, replacing one of the same name. */
    fun add(effect: Effect, particles: Int) {
        effects[effect.name] = Pair(effect, particles)
        isStopped = false
        log("weather effect on: ${effect.name} ($particles)")
    }

    fun remove(name: String) {
        if (effects.remove(name) != null) log("weather effect off: $name")
    }

    /** Halts every effect where it is. */
    fun stop() {
        isStopped = true
    }

    fun clear() {
        effects.clear()
    }

    fun getParticleParams(): ParticleParams = particleParams
}
