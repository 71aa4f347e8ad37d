/*
 * Rebuilds a zzam from two lists, field 1 holding zzan items and field 2 zzao items, each decoded
 * through e.c with that type's CREATOR. Missing lists stay null; c reads PlaceEntity field 21 with
 * zzam.CREATOR.
 */
package com.google.android.gms.location.places.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class h implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = com.google.android.gms.internal.e.a(parcel);
        // Raw ArrayList types; the element type is fixed only by the CREATOR passed in each case.
        ArrayList firstList = null;
        ArrayList secondList = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch (65535 & header) {
                case 1:
                    firstList = com.google.android.gms.internal.e.c(parcel, header, zzan.CREATOR);
                    break;
                case 2:
                    secondList = com.google.android.gms.internal.e.c(parcel, header, zzao.CREATOR);
                    break;
                default:
                    com.google.android.gms.internal.e.b(parcel, header);
                    break;
            }
        }
        com.google.android.gms.internal.e.y(parcel, end);
        return new zzam(firstList, secondList);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzam[size];
    }
}
