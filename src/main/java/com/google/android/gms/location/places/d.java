/*
 * Like the buffer a, this turns rows into j views over the holder. It also caches the Status at
 * construction and reads an attributions string from the holder's extras.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

/**
 * Data buffer of places that also keeps the attributions string from the {@link DataHolder}'s extras.
 */
public final class d extends com.google.android.gms.common.data.a implements com.google.android.gms.common.api.g {
    private final String c;

    private final Status b;

    public d(DataHolder dataHolder) {
        super(dataHolder);
        this.b = k.b(dataHolder.getStatusCode());
        // Null when the extras Bundle is absent; otherwise the stored string, which is also null
        // if the key is missing.
        this.c = (dataHolder == null || dataHolder.zzagk() == null) ? null : dataHolder.zzagk().getString("com.google.android.gms.location.places.PlaceBuffer.ATTRIBUTIONS_EXTRA_KEY");
    }

    @Override
    public final Object a(int row) {
        return new com.google.android.gms.location.places.internal.j(this.a, row);
    }

    @Override
    public Status getStatus() {
        return this.b;
    }
}
