/*
 * Static shortcuts to Glide.with that cast the result to GlideRequests. The cast throws
 * ClassCastException unless Glide's request manager for that context is a GlideRequests.
 */
package club.brivoza.app.base.net.glide;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class GlideApp {

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }

    @NonNull
    public static GlideRequests with(@NonNull FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }
}
