package club.brivoza.app.base.net.glide;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.d_2;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class MyGlideModule extends com.bumptech.glide.b.a_2 {
    @Override
    public void registerComponents(Context context, d_2 glide, Registry registry) {
        // GlideUrl models load through this OkHttp client, so ProgressInterceptor sees each image
        // response.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new ProgressInterceptor());
        OkHttpClient okHttpClient = builder.build();
        registry.b(GlideUrl.class, InputStream.class,
                new com.bumptech.glide.integration.okhttp3.c.a_2(okHttpClient));
    }

    @Override
    public boolean a() {
        return false;
    }
}
