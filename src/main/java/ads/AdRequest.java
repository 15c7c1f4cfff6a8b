package ads;

/** A request for an ad, as passed to loaders and slots. */
public class AdRequest {
}
