package ads.core;

/** Media (image or video) data of an ad. */
public class AdMediaData {
}
