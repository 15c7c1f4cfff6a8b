/*
 * Checks that two shared getters return the same instance on every call and that the
 * always-granted check reports granted.
 */
package app.permission;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.theme.ThemeColorKeys;
import channels.Channels;
import org.junit.Test;

public class SharedInstancesTest {
    @Test
    public void sharedInstancesAndTheAlwaysGrantedCheck() {
        assertSame(Channels.getCore(), Channels.getCore());
        assertSame(ThemeColorKeys.getKeys(), ThemeColorKeys.getKeys());
        assertTrue(new AlwaysGrantedCheck().isGranted());
    }
}
