package io.appmetrica.analytics.identifiers.impl

import android.os.IBinder
import kotlin.jvm.internal.Lambda

// Turns a bound service's binder into its service interface proxy.
internal object BinderInterfaceMapper : Lambda<Any?>(1), Function1<IBinder, Any?> {
    /**
     * Returned as Any?, so callers must cast it to AdvidServiceInterface.
     */
    override fun invoke(p0: IBinder): Any? = AdvidServiceInterface.Stub.asInterface(p0)
}
