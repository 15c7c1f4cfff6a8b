package platform;

/** A width and height, as asked of an ad provider. */
public class Size {
}
