/*
 * Client for the place detection service, registered with the service id 67, that turns the
 * service binder into a v and forwards detection requests along with a zzat describing the caller.
 * The zzat is built once in the constructor from the package name, the default locale and the name
 * taken from settings.a(), and every request reuses it.
 */
package com.google.android.gms.location.places.internal;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.common.internal.ad;
import com.google.android.gms.common.internal.ay;
import com.google.android.gms.location.places.PlaceFilter;

import java.util.Locale;

public final class a extends com.google.android.gms.common.internal.c {

    /**
     * Read once when the instance is created, so later default-locale changes never reach d.
     */
    private final Locale e = Locale.getDefault();
    private final zzat d;

    private a(Context context, Looper looper, ay settings, com.google.android.gms.common.api.d.b connectionCallbacks, com.google.android.gms.common.api.d.c connectionFailedListener, String packageName) {
        super(context, looper, 67, settings, connectionCallbacks, connectionFailedListener);
        String name = null;
        // When settings.a() is null the name given to zzat stays null.
        if (settings.a() != null) {
            name = settings.a().name;
        }
        d = new zzat(packageName, e, name, null, 0);
    }

    /**
     * Package-visible entry used by b; the byte argument only sets it apart from the private
     * constructor and is ignored.
     */
    a(Context context, Looper looper, ay settings, com.google.android.gms.common.api.d.b connectionCallbacks, com.google.android.gms.common.api.d.c connectionFailedListener, String packageName, byte ignored) {
        this(context, looper, settings, connectionCallbacks, connectionFailedListener, packageName);
    }

    @Override
    protected final IInterface a(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // A binder from the same process returns its local object, which is used directly if it is
        // a v; otherwise the binder is wrapped in w.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.location.places.internal.IGooglePlaceDetectionService");
        return queryLocalInterface instanceof v ? (v) queryLocalInterface : new w(iBinder);
    }

    public final void a(com.google.android.gms.location.places.t callback, PlaceFilter placeFilter) throws RemoteException {
        ad.a(callback, "callback == null");
        // A null filter is replaced with PlaceFilter.zzavm(); ac always passes null, so its
        // requests take this branch.
        if (placeFilter == null) {
            placeFilter = PlaceFilter.zzavm();
        }
        v service = (v) o();
        service.a(placeFilter, this.d, callback);
    }

    @Override
    protected final String j() {
        return "com.google.android.gms.location.places.PlaceDetectionApi";
    }

    @Override
    protected final String k() {
        // Same descriptor that a(IBinder) queries, so the two strings must stay identical.
        return "com.google.android.gms.location.places.internal.IGooglePlaceDetectionService";
    }
}
