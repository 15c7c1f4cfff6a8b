/*
 * Hosts at most one child container and sizes itself to that child, or to 20 by 20 when it is
 * empty. A resize of the child invalidates the wrapper, so the next doLayout measures the child
 * again, except while doLayout itself runs.
 */
package app.landscape.panel

import controls.Container
import rs.core.event.Event
import rs.core.event.EventListener

/**
 * Wraps a child in a [Container].
 */
class ChildWrapper(
    child: Container?
) : Container() {
    private var updating = false
    private var child: Container? = null

    /**
     * The updating flag ignores resizes reported during doLayout, so the wrapper's own layout pass
     * does not invalidate it again.
     */
    private val childListener = EventListener<Event> {
        if (!updating) {
            invalidate()
        }
    }

    init {
        if (child != null) {
            setChild(child)
        }
    }

    fun setChild(child: Container?) {
        // Passing the current child, or null when no child is set, changes nothing.
        if (this.child === child) {
            return
        }
        this.child?.apply {
            onResize.removeListener(childListener)
            this@ChildWrapper.removeChild(this)
        }
        this.child = child
        child?.apply {
            this@ChildWrapper.addChild(this)
            onResize.addListener(childListener)
        }
        invalidate()
    }

    override fun doLayout() {
        updating = true
        val child = this.child
        var width = 20f
        var height = 20f
        if (child != null) {
            child.measure()
            width = child.width
            height = child.height
            // compensate for the pivot
            child.x = child.pivotX
            child.y = child.pivotY
        }
        setSize(width, height, false)
        updating = false
    }
}
