// Stand-in for the legacy Google Places API's place likelihood (com.google.android.gms.location.places.PlaceLikelihood).
package com.google.android.gms.location.places;

public interface PlaceLikelihood {
  Place getPlace();
}
