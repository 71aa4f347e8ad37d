package com.google.android.gms.location.places;

/**
 * An object that holds a place.
 */
public interface f {
    /**
     * Returns the held place as a c, which exposes its name.
     */
    public c getPlace();
}
