package media;

/** Binds an ad's media to its views. */
public interface MediaBinder {
}
