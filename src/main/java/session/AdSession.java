package session;

/** An ad session; renderers report to its listener. */
public class AdSession {
    /** Listener for the ads a renderer shows. */
    public interface AdListener {
    }
}
