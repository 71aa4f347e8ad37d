/*
 * Carries a Status and an optional DataHolder of photo metadata, wrapping the holder in an h once
 * at construction so getPhotoMetadata is a plain field read. Only the status and the raw holder
 * are parceled.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.internal.zzbfm;

public class PlacePhotoMetadataResult extends zzbfm implements com.google.android.gms.common.api.g {
    public static final Parcelable.Creator<PlacePhotoMetadataResult> CREATOR = new p();

    private DataHolder zzine;

    private final h zzinf;

    private final Status mStatus;

    public PlacePhotoMetadataResult(Status status, DataHolder dataHolder) {
        this.mStatus = status;
        this.zzine = dataHolder;
        // A null holder leaves getPhotoMetadata returning null rather than an h.
        this.zzinf = this.zzine == null ? null : new h(this.zzine);
    }

    public h getPhotoMetadata() {
        return this.zzinf;
    }

    @Override
    public Status getStatus() {
        return this.mStatus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = com.google.android.gms.internal.f.a(dest);
        com.google.android.gms.internal.f.a(dest, 1, getStatus(), flags);
        // Field 2 is the holder itself; the h wrapper is not written.
        com.google.android.gms.internal.f.a(dest, 2, this.zzine, flags);
        com.google.android.gms.internal.f.a(dest, start);
    }
}
