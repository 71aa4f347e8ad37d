package com.google.android.gms.location.places;

/**
 * Implemented by objects that can report a place name.
 */
public interface c {
    /**
     * Get the name for this place.
     *
     * @return The name of this place.
     */
    CharSequence getName();
}
