// Stand-in for the native mini game: the same empty node as the game stand-in.
package game

import app.theme.GlView

class NativeGame(glView: GlView) : Game(glView)
