// Stand-in for the app host's resources: no image files here; atlases hand out named textures of
// a fixed 48 px size, and the sprite tree builds sprites of them.
package host

import rs.lib.mp.pixi.Texture

class AppHost private constructor() {
    /** Images by name. */
    class Atlas {
        fun getBitmapData(name: String): Texture = Texture(name, 48, 48)
    }

    val unzoomedAtlas = Atlas()

    companion object {
        private val host = AppHost()

        @JvmStatic
        fun get(): AppHost = host
    }
}
