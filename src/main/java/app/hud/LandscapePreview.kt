/*
 * Raises the select-panel flag before asking the window for the load, and lowers it when no task
 * comes back, so a null result leaves no panel showing.
 */
package app.hud

import landscape.OpenLandscapeTask

/**
 * Opens landscapeId as a preview: once it is shown the select panel offers Select (keep it for
 * the location) or Cancel (back to the stored one). Null, and no panel, when it is shown already.
 */
fun HudView.openLandscapePreview(landscapeId: String): OpenLandscapeTask? {
    landscapeConfig.selectPanelVisible = true
    val task = window.landscapeLoad(landscapeId, false)
    if (task == null) landscapeConfig.selectPanelVisible = false
    return task
}
