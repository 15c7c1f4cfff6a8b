package ads.core;

/** Listener for a video creative's events. */
public interface AdListener {
}
