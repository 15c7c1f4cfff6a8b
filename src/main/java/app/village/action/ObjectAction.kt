package app.village.action

import app.actions.ScriptAction
import app.village.village
import task.MoveTask

/** Does something with a landmark by id; MOVE walks the actor to it. */
class ObjectAction(private val id: Int, private val mode: Mode) : ScriptAction() {
    enum class Mode {
        MOVE,
    }

    private var move: MoveTask? = null

    override fun start() {
        when (mode) {
            Mode.MOVE -> {
                val m = MoveTask(script.village.getLocationSystem().getLocation(id).getPosition())
                m.setFaceTarget(true)
                m.script = script
                m.start()
                move = m
            }
        }
    }

    override fun update(dt: Float) {
        super.update(dt)
        val m = move ?: return
        m.update(dt)
        if (m.isFinished) finish()
    }

    override fun label(): String = "object($id, $mode)"
}
