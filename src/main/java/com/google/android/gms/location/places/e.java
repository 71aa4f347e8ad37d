/*
 * Single-method interface; its call takes a d client, returns e<g>, and is annotated as needing
 * ACCESS_FINE_LOCATION.
 */
package com.google.android.gms.location.places;

import android.support.annotation.RequiresPermission;

public interface e {
    @RequiresPermission("android.permission.ACCESS_FINE_LOCATION")
    com.google.android.gms.common.api.e<g> a(
            com.google.android.gms.common.api.d client);
}
