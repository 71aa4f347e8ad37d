/*
 * Exposes the rows of a DataHolder as place entries, creating a fresh o view over the shared
 * holder for each requested row.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.internal.ab;

/**
 * Data buffer of place entries built from the rows of a {@link DataHolder}.
 */
public final class a extends com.google.android.gms.common.data.a<Object> implements com.google.android.gms.common.api.g {
    public a(DataHolder dataHolder) {
        super(dataHolder);
    }

    @Override
    public final Object a(int row) {
        return new com.google.android.gms.location.places.internal.o(this.a, row);
    }

    @Override
    public Status getStatus() {
        // The status is recomputed from the holder's status code through k.b on every call rather
        // than cached.
        return k.b(this.a.getStatusCode());
    }

    @Override
    public String toString() {
        return ab.a(this).a("status", getStatus()).toString();
    }
}
