/*
 * Row view over a DataHolder at an index that keeps the result of c("photo_fife_url"), computed
 * when the object is built.
 */
package com.google.android.gms.location.places.internal;

import com.google.android.gms.common.data.DataHolder;

public final class i extends l {

    /**
     * Field initializers run after super(dataHolder, index) returns, once per instance.
     */
    private final String c = c("photo_fife_url");

    public i(DataHolder dataHolder, int index) {
        super(dataHolder, index);
    }
}
