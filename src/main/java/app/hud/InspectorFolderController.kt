/*
 * A drag calls startDrag, then setProgress on each move, then finish or animateTo on release.
 * animateTo subscribes one tick to the HUD's frame loop and stopAnimation removes it; target also
 * serves as the animation flag. Reaching 0 or 1 ends in finish, which sets the folder, panel and
 * progress to one side.
 */
package app.hud

import yo.lib.mp.model.options.UiOptions

/**
 * The inspector's folder. Its progress runs from 0 (closed) to 1 (open) and is the folder's alpha;
 * a drag sets it directly, and on release the folder is finished at once or animated to the side
 * it snaps to. The folder shows while the UiOptions.Hud.inspector option is on.
 */
class InspectorFolderController(hud: HudView) : HudPartController(hud) {
    class Folder : controls.Container() {
        private var open = false

        fun isOpen(): Boolean = open

        internal fun setOpen(value: Boolean) {
            open = value
        }
    }

    /** The inspector's content: shown while open. */
    class Panel : controls.Container() {
        fun setOpen(value: Boolean) {
            isVisible = value
        }
    }

    private val folder = Folder()
    private val panel = Panel()
    private var progress = 0f
    private var dragging = false
    /**
     * Null when not animating; otherwise true or false is the side being animated to.
     */
    private var target: Boolean? = null
    private val tick: (Float) -> Unit = { dt -> advance(dt) }

    /**
     * Starts closed: fully transparent, with the panel hidden.
     */
    init {
        folder.addChild(panel)
        folder.alpha = 0f
        panel.setOpen(false)
    }

    fun folder(): Folder? = folder

    fun panel(): Panel = panel

    fun progress(): Float = progress

    fun setProgress(value: Float) {
        // Not clamped: a drag may set any value, and the alpha follows it.
        progress = value
        folder.alpha = value
    }

    fun isDragging(): Boolean = dragging

    fun setDragging(value: Boolean) {
        dragging = value
    }

    fun isAnimating(): Boolean = target != null

    /** A drag toward open (or closed) begins: a running animation stops where it is. */
    fun startDrag(open: Boolean) {
        stopAnimation()
        if (open) panel.setOpen(true)
    }

    /** Moves the progress to 1 (open) or 0 over ANIMATION_MS, then finishes. */
    fun animateTo(open: Boolean) {
        // Subscribes only when no animation is running, so a change of direction midway keeps a
        // single tick.
        if (target == null) hud.threadController.loop().onTick.add(tick)
        target = open
    }

    /** Ends on the side the progress is on: open past halfway. */
    fun finish() {
        stopAnimation()
        // Progress of exactly 0.5 closes.
        apply(progress > 0.5f)
    }

    /** Shows or hides the folder as the option has it. */
    override fun update() {
        super.update()
        folder.isVisible = UiOptions.Hud.inspector.isVisible()
    }

    private fun apply(open: Boolean) {
        folder.setOpen(open)
        panel.setOpen(open)
        setProgress(if (open) 1f else 0f)
    }

    private fun advance(dt: Float) {
        val open = target ?: return
        // Example: dt 0.03 s gives 30 / 300 = 0.1 per tick, so going from 0 to 1 takes ten ticks.
        val step = dt * 1000f / ANIMATION_MS
        setProgress(if (open) minOf(1f, progress + step) else maxOf(0f, progress - step))
        // The clamp makes the end value exact, so this equality test is reached.
        if (progress == (if (open) 1f else 0f)) finish()
    }

    private fun stopAnimation() {
        if (target == null) return
        target = null
        hud.threadController.loop().onTick.remove(tick)
    }

    companion object {
        const val ANIMATION_MS = 300f
    }
}
