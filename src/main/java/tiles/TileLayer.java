/*
 * Tile layer that can toggle its visibility, clear cached tiles, and remove itself.
 */
package tiles;

public interface TileLayer {
    void clearTileCache();

    boolean isVisible();

    void remove();

    void setVisible(boolean visible);
}
