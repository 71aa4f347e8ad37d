// Stand-in for the legacy Google Places API's place detection (com.google.android.gms.location.places.PlaceDetectionApi).
// The filter parameter is a PlaceFilter in the SDK; it is left untyped here so that the first commit's decompiled
// PlaceFilter (kept out of the build) has no namesake.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface PlaceDetectionApi {
  PendingResult<PlaceLikelihoodBuffer> getCurrentPlace(GoogleApiClient client, Object placeFilter);
}
