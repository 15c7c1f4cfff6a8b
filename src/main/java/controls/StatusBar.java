package controls;

/** The bar along the screen's top edge. */
public class StatusBar extends Container {
}
