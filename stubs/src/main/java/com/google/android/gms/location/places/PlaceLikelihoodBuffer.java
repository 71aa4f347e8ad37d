// Stand-in for the legacy Google Places API's result of a current-place lookup
// (com.google.android.gms.location.places.PlaceLikelihoodBuffer): the likelihoods the service found, and its status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;
import java.util.Collections;
import java.util.List;

public class PlaceLikelihoodBuffer extends AbstractDataBuffer<PlaceLikelihood> implements Result {
  private final List<PlaceLikelihood> likelihoods;
  private final Status status;

  PlaceLikelihoodBuffer(List<PlaceLikelihood> likelihoods, Status status) {
    super(null);
    this.likelihoods = Collections.unmodifiableList(likelihoods);
    this.status = status;
  }

  @Override
  public int getCount() {
    return likelihoods.size();
  }

  @Override
  public PlaceLikelihood get(int position) {
    return likelihoods.get(position);
  }

  @Override
  public Status getStatus() {
    return status;
  }
}
