package ads.core;

/** Listener for a video creative's playback. */
public interface AdVideoListener {
}
