/*
 * Checks that BinderInterfaceMapper returns a local AdvidServiceInterface stub as itself and wraps
 * any other Binder in a proxy implementing that interface.
 */
package io.appmetrica.analytics.identifiers.impl;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinderInterfaceMapperTest {
    @Test
    public void mapsLocalStubToItselfAndRemoteBinderToProxy() {
        AdvidServiceInterface.Stub local = new AdvidServiceInterface.Stub() {
        };
        assertSame(local, BinderInterfaceMapper.INSTANCE.invoke(local));

        Binder remote = new Binder();
        Object proxy = BinderInterfaceMapper.INSTANCE.invoke(remote);
        assertTrue(proxy instanceof AdvidServiceInterface);
        // The proxy keeps the original binder as its asBinder result.
        assertSame(remote, ((AdvidServiceInterface) proxy).asBinder());
    }
}
