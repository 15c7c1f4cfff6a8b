/*
 * Checks the resource ids held by two VerificationStatus constants and resolves them through the
 * Robolectric application's string resources. Per the test name, mask four keeps an action and
 * gets the default fallback, while mask eight drops the action.
 */
package verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import res.Strings;

@RunWith(RobolectricTestRunner.class)
public class VerificationStatusTest {
    @Test
    public void maskFourKeepsActionWithDefaultFallbackAndMaskEightDropsIt() {
        VerificationStatus notInstalled = VerificationStatus.NOT_INSTALLED;
        // fallbackId and actionId are Integer objects, so the expected ints are boxed to compare
        // as equal objects.
        assertEquals(Integer.valueOf(Strings.defaultFallback), notInstalled.fallbackId);
        assertEquals(Integer.valueOf(Strings.notInstalledAction), notInstalled.actionId);

        VerificationStatus banned = VerificationStatus.USER_BANNED;
        assertEquals(Integer.valueOf(Strings.genericFallback), banned.fallbackId);
        assertNull(banned.actionId);

        Context context = RuntimeEnvironment.getApplication();
        // getString takes an int, so actionId is unboxed here; for this reason only the non-null
        // action of notInstalled is resolved, never the null one of banned.
        assertEquals("Install", context.getString(notInstalled.actionId));
        assertEquals("Account blocked", context.getString(banned.titleId));
    }
}
