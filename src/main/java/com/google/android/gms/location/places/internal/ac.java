/*
 * Request that casts the client it runs on to the detection client a and asks it for places,
 * passing a t that wraps this request as the callback.
 */
package com.google.android.gms.location.places.internal;

import android.os.RemoteException;

import com.google.android.gms.location.places.PlaceFilter;

final class ac extends com.google.android.gms.location.places.t.d {

    /**
     * Only assigned here, so every request sends null and a.a substitutes its default filter.
     */
    private PlaceFilter b = null;

    ac(com.google.android.gms.common.api.a api, com.google.android.gms.common.api.d apiClient) {
        super(api, apiClient);
    }

    @Override
    protected final void b(com.google.android.gms.common.api.a.c client) throws RemoteException {
        ((com.google.android.gms.location.places.internal.a) client).a(new com.google.android.gms.location.places.t(this), this.b);
    }
}
