package layout;

/** Places the children of a container. */
public abstract class Layout {
}
