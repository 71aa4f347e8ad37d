/*
 * Factory that creates the place detection client a for a connection, giving it the calling app's
 * package name from the context.
 */
package com.google.android.gms.location.places.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.ay;

public final class b extends com.google.android.gms.common.api.a.b {

    @Override
    public final com.google.android.gms.common.api.a.f a(Context context, Looper looper, ay settings, Object options, com.google.android.gms.common.api.d.b connectionCallbacks, com.google.android.gms.common.api.d.c connectionFailedListener) {
        // Options are never passed on to the client; for null options a default is built but not
        // stored.
        if ((com.google.android.gms.location.places.j) options == null) {
            new com.google.android.gms.location.places.j.a().a();
        }
        String packageName = context.getPackageName();
        // The byte 0 selects the package-visible constructor of a.
        return new a(context, looper, settings, connectionCallbacks, connectionFailedListener, packageName, (byte) 0);
    }
}
