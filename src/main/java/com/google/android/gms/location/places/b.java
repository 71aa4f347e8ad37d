/*
 * Interface that declares no members.
 */
package com.google.android.gms.location.places;

public interface b {}
