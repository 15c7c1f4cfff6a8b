/*
 * Shows a title and a column with Select and Cancel buttons while a landscape is previewed, and
 * hides once either button finishes its work. Visibility follows
 * screen.landscapeConfig.selectPanelVisible, which is read again on stage entry and on every
 * landscape switch. Both buttons read the location on the UI thread, do the model work on the
 * background thread, then post back to clear the flag and hide the panel. Each posted block
 * returns early once the panel is disposed.
 */
package app.landscape.panel

import app.hud.HudView
import controls.Button
import i18n.translate
import landscape.LandscapeSwitch
import layout.HorizontalLayout
import layout.Layout
import layout.VerticalLayout
import location.LocationPreferences
import rs.core.event.EventListener
import rs.lib.mp.ui.LayoutContainer
import runtime.Threads.background as backgroundThreadController
import yo.lib.mp.model.YoModel

class LandscapeSelectPanel(private val screen: HudView) : LayoutContainer(createLayout(screen)) {

    companion object {
        /**
         * Lives in the companion because its result goes to the superclass constructor. It reads
         * the screen's stage before the panel exists.
         */
        private fun createLayout(screen: HudView): Layout {
            val uiManager = screen.requireStage().uiManager
            val scale = uiManager.dpScale()
            val layout = HorizontalLayout()
            layout.gap = 20 * scale
            layout.align = 5
            return layout
        }
    }


    private val selectListener = EventListener<Button> { e -> onSelectClick(e) }

    private val cancelListener = EventListener<Button> { e -> onCancelClick(e) }

    /**
     * Ignores the switch details and only reads the flag again. It is kept in a field so that
     * doDispose removes the same instance.
     */
    private val onLandscapeChanged: (LandscapeSwitch) -> Unit = { updateVisibility() }

    init {
        val titleLabel = Button()
        titleLabel.interactive = false
        titleLabel.init()
        titleLabel.setText(translate("Landscape") + " - " + translate("Preview"))
        titleLabel.validate()
        addChild(titleLabel)

        val uiManager = screen.requireStage().uiManager
        val scale = uiManager.dpScale()
        val layout = VerticalLayout()
        layout.gap = 20 * scale
        layout.align = 2
        val buttonsContainer = LayoutContainer(layout)
        addChild(buttonsContainer)

        val selectButton = Button()
        selectButton.init()
        selectButton.setText(translate("Select"))
        buttonsContainer.addChild(selectButton)
        selectButton.onClick.addListener(selectListener)

        val cancelButton = Button()
        cancelButton.init()
        cancelButton.setText(translate("Cancel"))
        buttonsContainer.addChild(cancelButton)
        cancelButton.onClick.addListener(cancelListener)
        buttonsContainer.validate()
        val landscapeOrganizer = screen.landscapeController.model
        landscapeOrganizer.onLandscapeSwitch.add(onLandscapeChanged)
    }

    /**
     * The flag is the only input; invalidate then validate applies the change at once.
     */
    private fun updateVisibility() {
        visible = screen.landscapeConfig.selectPanelVisible
        invalidate()
        validate()
    }


    override fun doDispose() {
        screen.landscapeController.model.onLandscapeSwitch.remove(onLandscapeChanged)
        super.doDispose()
    }

    /**
     * Reads the previewed landscape id and the location id on the UI thread. A missing location id
     * throws before any work is posted.
     */
    private fun onSelectClick(e: Button) {
        val landscapeId = screen.landscape.requireInfo().getId()
        val locationState = screen.view.locationController().locationState()
        val locationId = checkNotNull(locationState.locationId())
        /*
        Store the selected landscape id
         */
        val bg = backgroundThreadController()
        bg.post {
            if (isDisposed) return@post
            val locationManager = locationState.locationManager
            val prefs = LocationPreferences.edit(locationManager.findLocationInfo(locationId))
            val oldSelectedLandscapeId =
                YoModel.landscapeManager.resolveLandscapeIdForLocationId(locationId)
            // Preferences and the location manager are written only when the stored id differs.
            // Selecting the landscape that is already stored writes nothing but still hides the
            // panel.
            if (oldSelectedLandscapeId != landscapeId) {
                prefs.setLandscapeId(landscapeId)
                prefs.apply()
                locationManager.markChanged()
                locationManager.apply()
            }
            /*
            Get back to the UI thread.
            */
            screen.threadController.post {
                if (this.isDisposed) return@post
                screen.landscapeConfig.selectPanelVisible = false
                this.updateVisibility()
            }
        }
    }

    /**
     * The window and the location id are read on the UI thread. The background task only looks up
     * the stored landscape id, and the reload runs back on this panel's thread controller.
     */
    private fun onCancelClick(e: Button) {
        val window = screen.window
        val landscapeContext = screen.view.locationController().locationState()
        val locationId = checkNotNull(landscapeContext.locationId())
        val bg = backgroundThreadController()
        bg.post {
            if (isDisposed) return@post
            /*
            Get the previously selected landscape id
             */
            val landscapeId = YoModel.landscapeManager.resolveLandscapeIdForLocationId(locationId)
            threadController.post {
                if (isDisposed) return@post
                /*
                Switch back the previously selected landscape.
                */
                window.landscapeLoad(landscapeId, false)
                screen.landscapeConfig.selectPanelVisible = false
                updateVisibility()
            }
        }
    }

    /**
     * Brings visibility in line with the flag on each stage entry.
     */
    override fun doStageAdded() {
        super.doStageAdded()
        updateVisibility()
    }
}
