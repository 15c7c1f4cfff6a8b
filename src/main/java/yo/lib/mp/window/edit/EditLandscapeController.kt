/*
 * Tracks one landscape edit session at a time over a window. editPage records the page, callback
 * and landscape, then posts the switch to edit mode to the GL thread. close, also reached from the
 * back action, clears that state, posts the switch back to regular mode and calls the callback
 * once with the saved flag and any error. Only one session may be open, so a second editPage
 * throws until close runs.
 */
package yo.lib.mp.window.edit

import app.window.YoWindowBase
import rs.core.RsError
import rs.core.log

/**
 * The landscape editor over the window: a page opens it on a landscape (the window goes to edit
 * mode), the back action closes it and calls the page's callback.
 */
class EditLandscapeController(private val window: YoWindowBase) {
    class Page(val name: String)

    val horizonPage = Page("horizon")
    val panPage = Page("pan")
    val skyEdgePage = Page("skyEdge")

    var isOpen = false
        private set

    /** The landscape the editor has open; null while closed. */
    var openedLandscapeId: String? = null
        private set

    var page: Page? = null
        private set

    private var callback: ((Boolean, RsError?) -> Unit)? = null

    fun editPage(page: Page, callback: (Boolean, RsError?) -> Unit) = editPage(page, null, callback)

    /** Opens the page on landscapeId, or on the landscape shown. */
    fun editPage(page: Page, landscapeId: String?, callback: (Boolean, RsError?) -> Unit) {
        // check throws IllegalStateException while a session is open, before any state is touched.
        check(!isOpen) { "editor already open" }
        isOpen = true
        this.page = page
        this.callback = callback
        // With no explicit id, this falls back to the id of the landscape the host shows, which is
        // null when that landscape has no info.
        openedLandscapeId = landscapeId ?: window.glView.landscapeHost.landscape.info?.id
        log("EditLandscapeController.editPage(), page=${page.name}, landscapeId=$openedLandscapeId")
        setMode(YoWindowBase.ViewMode.EDIT_LANDSCAPE)
    }

    /** Back closes the editor without saving. */
    fun onBackAction() {
        close(false, null)
    }

    fun close(saved: Boolean, error: RsError?) {
        // A second close is a no-op, so the callback fires at most once per session.
        if (!isOpen) return
        isOpen = false
        openedLandscapeId = null
        page = null
        // The callback is cleared before it runs, so a callback that reopens the editor finds it
        // closed and sets a fresh callback.
        val cb = callback
        callback = null
        setMode(YoWindowBase.ViewMode.REGULAR)
        cb?.invoke(saved, error)
    }

    /**
     * Drops the callback without calling it and posts no mode change.
     */
    fun dispose() {
        isOpen = false
        callback = null
    }

    private fun setMode(mode: YoWindowBase.ViewMode) {
        // The mode change runs later on the GL thread and is skipped if the window is disposed by
        // then.
        window.glThreadController.post { if (!window.isDisposed) window.mode = mode }
    }
}
