/*
 * Pairs a Status with an optional BitmapTeleporter, pulling the Bitmap out through zzajw once in
 * the constructor so getBitmap is a plain field read. The teleporter, not the bitmap, is parceled
 * alongside the status.
 */
package com.google.android.gms.location.places;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.BitmapTeleporter;
import com.google.android.gms.common.internal.ab;
import com.google.android.gms.internal.zzbfm;

public class PlacePhotoResult extends zzbfm implements com.google.android.gms.common.api.g {
    public static final Parcelable.Creator<PlacePhotoResult> CREATOR = new q();

    private BitmapTeleporter zzing;

    private final Bitmap mBitmap;

    private final Status mStatus;

    public PlacePhotoResult(Status status, BitmapTeleporter bitmapTeleporter) {
        this.mStatus = status;
        this.zzing = bitmapTeleporter;
        // With no teleporter the bitmap is null, and toString then prints a null bitmap.
        this.mBitmap = this.zzing != null ? bitmapTeleporter.zzajw() : null;
    }

    public Bitmap getBitmap() {
        return this.mBitmap;
    }

    @Override
    public Status getStatus() {
        return this.mStatus;
    }

    @Override
    public String toString() {
        return ab.a(this).a("status", this.mStatus).a("bitmap", this.mBitmap).toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = com.google.android.gms.internal.f.a(dest);
        com.google.android.gms.internal.f.a(dest, 1, getStatus(), flags);
        // Field 2 holds the teleporter; mBitmap is derived locally and is not written.
        com.google.android.gms.internal.f.a(dest, 2, this.zzing, flags);
        com.google.android.gms.internal.f.a(dest, start);
    }
}
