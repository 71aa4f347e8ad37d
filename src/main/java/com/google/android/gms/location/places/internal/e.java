/*
 * Rebuilds a zzah that pairs a PlaceEntity from field 1 with a float from field 2; absent fields
 * leave null and 0.0f.
 */
package com.google.android.gms.location.places.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class e implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = com.google.android.gms.internal.e.a(parcel);
        PlaceEntity place = null;
        float value = 0.0f;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch (65535 & header) {
                case 1:
                    // Decodes with PlaceEntity.CREATOR, which is c, so any change to PlaceEntity's
                    // field numbers affects this path too.
                    place = com.google.android.gms.internal.e.a(parcel, header, PlaceEntity.CREATOR);
                    break;
                case 2:
                    value = com.google.android.gms.internal.e.i(parcel, header);
                    break;
                default:
                    com.google.android.gms.internal.e.b(parcel, header);
                    break;
            }
        }
        com.google.android.gms.internal.e.y(parcel, end);
        return new zzah(place, value);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzah[size];
    }
}
