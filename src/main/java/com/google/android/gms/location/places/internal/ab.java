/*
 * Builds an ac request for the api i.b and the given client and hands it to apiClient.a, returning
 * that call's result.
 */
package com.google.android.gms.location.places.internal;

public final class ab implements com.google.android.gms.location.places.e {

    @Override
    public final com.google.android.gms.common.api.e<com.google.android.gms.location.places.g> a(com.google.android.gms.common.api.d apiClient) {
        return apiClient.a(new ac(com.google.android.gms.location.places.i.b, apiClient));
    }
}
