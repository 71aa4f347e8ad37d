/*
 * Row view over a DataHolder at an index, whose getPlace builds a j from the inherited a and b.
 */
package com.google.android.gms.location.places.internal;

import com.google.android.gms.common.data.DataHolder;

public final class f extends l implements com.google.android.gms.location.places.f {

    public f(DataHolder dataHolder, int index) {
        super(dataHolder, index);
    }

    @Override
    public final com.google.android.gms.location.places.c getPlace() {
        // Creates a new j on every call instead of caching one.
        return new j(a, b);
    }
}
