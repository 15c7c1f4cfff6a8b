package ads;

/** Listener for an ad's events, handed to builders and callback targets. */
public interface AdEventListener {
}
