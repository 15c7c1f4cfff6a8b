/*
 * Builds tweens on a display object's y, a new Tween on every call.
 */
package motion

import anim.Tween
import rs.lib.mp.pixi.DisplayObject

object TweenFactory {
    /** A tween of the object's y. */
    @JvmStatic
    fun createYTween(target: DisplayObject): Tween = Tween(target, Tween.Y)
}
