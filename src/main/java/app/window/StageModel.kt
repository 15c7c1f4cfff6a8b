/*
 * Holds what the stage shows. The environment pairs a moment with weather and passes weather
 * changes on. The location keeps the selected id and signals selection and info changes.
 */
package app.window

import location.LocationDelta
import location.LocationInfo
import rs.core.event.DeltaEvent
import rs.core.event.EventDispatcher
import model.Weather
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.moment.Moment
import yo.lib.mp.model.moment.MomentController

/** What the stage shows: the location, its environment (moment and weather) and whether it plays. */
class StageModel {
    val environment = Environment()
    /**
     * Declared after environment: properties start in order, so the moment already exists here.
     */
    val momentController = MomentController(environment.moment)
    val location = StageLocation()
    private var playing = false

    fun isPlaying() = playing

    fun setPlaying(value: Boolean) {
        playing = value
    }

    /** The moment and the weather; onChange tells of a weather change. */
    class Environment {
        val moment = Moment()
        val weather = Weather()
        val onChange = EventDispatcher<DeltaEvent>()

        init {
            // Forwards each weather change, so listeners need only this one dispatcher.
            weather.onChange.add { e: DeltaEvent -> onChange.dispatch(e) }
        }
    }

    /** The location shown, by id (possibly "#home"); a change dispatches a [LocationDelta]. */
    class StageLocation {
        val onChange = EventDispatcher<DeltaEvent>()

        var id: String? = null
            private set

        /** The real id: "#home" resolved to the home location. */
        val resolvedId: String?
            get() = id?.let { YoModel.locationManager.resolveId(it) }

        val info: LocationInfo
            get() = checkNotNull(id?.let { YoModel.locationManager.findLocationInfo(it) }) { "no location info, id=$id" }

        fun isGeoLocation(): Boolean = YoModel.locationManager.isGeoLocation(id)

        fun select(locationId: String) {
            // Selecting the same id again sends no event.
            if (id == locationId) return
            id = locationId
            onChange.dispatch(DeltaEvent(LocationDelta(stateIsChanged = true)))
        }

        /** Tells the listeners that the location's info changed. */
        fun infoChanged() {
            // Unlike select, this always dispatches, even though the id has not changed.
            onChange.dispatch(DeltaEvent(LocationDelta(haveInfoChanged = true)))
        }
    }
}
