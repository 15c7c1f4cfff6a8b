package media;

/** Image data of an ad (main image, icon, close icon). */
public class ImageData {
}
