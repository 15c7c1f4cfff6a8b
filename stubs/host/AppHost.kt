// Stand-in for the app host's resources: no image files here; atlases hand out named textures of
// a fixed 48 px size, and the sprite tree builds sprites of them.
package host

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Rect
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.Texture
import rs.lib.mp.pixi.TextureRegion

class AppHost private constructor() {
    /** Images by name. */
    class Atlas {
        fun getBitmapData(name: String): Texture = Texture(name, SIZE, SIZE)

        fun texture(name: String): TextureRegion = TextureRegion(getBitmapData(name), Rect(0f, 0f, SIZE.toFloat(), SIZE.toFloat()))

        fun createSprite(name: String): Sprite = Sprite(texture(name))
    }

    /** Builds display nodes by name. */
    class SpriteTree(private val atlas: Atlas) {
        fun build(name: String): DisplayObject = atlas.createSprite(name).also { it.name = name }
    }

    class LandscapeResources {
        val spriteTree: SpriteTree? = SpriteTree(Atlas())
    }

    class Resources {
        private val landscapeResources = LandscapeResources()

        fun landscapeResources(): LandscapeResources = landscapeResources
    }

    val unzoomedAtlas = Atlas()
    private val uiAtlas = Atlas()
    private val resources = Resources()

    fun uiAtlas(): Atlas = uiAtlas

    fun resources(): Resources = resources

    companion object {
        private const val SIZE = 48
        private val host = AppHost()

        @JvmStatic
        fun get(): AppHost = host
    }
}
