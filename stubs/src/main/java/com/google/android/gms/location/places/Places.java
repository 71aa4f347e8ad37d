// Stand-in for the legacy Google Places API (com.google.android.gms.location.places.Places, play-services-places up
// to 16), which no registry serves. The APIs are real play-services Api objects, so a GoogleApiClient builds with
// them; their client needs Google Play services, which this device lacks, so connecting fails as it does on such a
// device. A current-place lookup answers (on the main thread) an empty buffer with status SERVICE_MISSING.
package com.google.android.gms.location.places;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class Places {
  private static final Api.ClientKey<PlacesClient> GEO_DATA_KEY = new Api.ClientKey<>();
  private static final Api.ClientKey<PlacesClient> PLACE_DETECTION_KEY = new Api.ClientKey<>();

  public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API =
      new Api<>("Places.GEO_DATA_API", new PlacesClientBuilder(), GEO_DATA_KEY);
  public static final Api<Api.ApiOptions.NoOptions> PLACE_DETECTION_API =
      new Api<>("Places.PLACE_DETECTION_API", new PlacesClientBuilder(), PLACE_DETECTION_KEY);

  public static final PlaceDetectionApi PlaceDetectionApi =
      (client, placeFilter) -> new ImmediateResult(new PlaceLikelihoodBuffer(
          Collections.<PlaceLikelihood>emptyList(), new Status(ConnectionResult.SERVICE_MISSING)));

  private Places() {
  }

  /** A result that is already known; callbacks get it on the main thread. */
  private static final class ImmediateResult extends PendingResult<PlaceLikelihoodBuffer> {
    private final PlaceLikelihoodBuffer result;
    private boolean canceled;

    ImmediateResult(PlaceLikelihoodBuffer result) {
      this.result = result;
    }

    @Override
    public PlaceLikelihoodBuffer await() {
      return result;
    }

    @Override
    public PlaceLikelihoodBuffer await(long time, TimeUnit unit) {
      return result;
    }

    @Override
    public void cancel() {
      canceled = true;
    }

    @Override
    public boolean isCanceled() {
      return canceled;
    }

    @Override
    public void setResultCallback(ResultCallback<? super PlaceLikelihoodBuffer> callback) {
      new Handler(Looper.getMainLooper()).post(() -> {
        if (!canceled) {
          callback.onResult(result);
        }
      });
    }

    @Override
    public void setResultCallback(ResultCallback<? super PlaceLikelihoodBuffer> callback, long time, TimeUnit unit) {
      setResultCallback(callback);
    }
  }

  private static final class PlacesClientBuilder extends Api.AbstractClientBuilder<PlacesClient, Api.ApiOptions.NoOptions> {
    @Override
    public PlacesClient buildClient(Context context, Looper looper, ClientSettings settings,
        Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
        GoogleApiClient.OnConnectionFailedListener failedListener) {
      return new PlacesClient();
    }
  }

  /** The Places service client: it lives in Google Play services, so it never connects here. */
  private static final class PlacesClient implements Api.Client {
    @Override
    public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
      callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
    }

    @Override
    public void disconnect() {
    }

    @Override
    public boolean isConnected() {
      return false;
    }

    @Override
    public boolean isConnecting() {
      return false;
    }

    @Override
    public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
    }

    @Override
    public boolean requiresSignIn() {
      return false;
    }

    @Override
    public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
    }

    @Override
    public boolean requiresAccount() {
      return false;
    }

    @Override
    public boolean requiresGooglePlayServices() {
      return true;
    }

    @Override
    public boolean providesSignIn() {
      return false;
    }

    @Override
    public Intent getSignInIntent() {
      return null;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    }

    @Override
    public IBinder getServiceBrokerBinder() {
      return null;
    }

    @Override
    public Feature[] getRequiredFeatures() {
      return new Feature[0];
    }

    @Override
    public String getEndpointPackageName() {
      return "com.google.android.gms";
    }

    @Override
    public int getMinApkVersion() {
      return 0;
    }

    @Override
    public Feature[] getAvailableFeatures() {
      return new Feature[0];
    }
  }
}
