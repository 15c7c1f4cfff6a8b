/*
 * Returns raw tile bytes by x, y and zoom; dispose releases the provider.
 */
package tiles;

public interface TileProvider {
    void dispose();

    byte[] getTile(int x, int y, int zoom);
}
