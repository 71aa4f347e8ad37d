// Stand-in for the legacy Google Places API's place (com.google.android.gms.location.places.Place, play-services-places
// up to 16, which no registry serves): the members the app reads.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
  CharSequence getName();

  LatLng getLatLng();
}
