/*
 * Rebuilds a zzak from a parcel: fields 1 to 4 are strings and field 5 a string list, passed to
 * the zzak constructor in that order. Field numbers are the low 16 bits of each header and any
 * other number goes to e.b; c decodes PlaceEntity field 3 with zzak.CREATOR.
 */
package com.google.android.gms.location.places.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class g implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = com.google.android.gms.internal.e.a(parcel);
        String first = null;
        String second = null;
        String third = null;
        String fourth = null;
        ArrayList<String> strings = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch (65535 & header) {
                case 1:
                    first = com.google.android.gms.internal.e.m(parcel, header);
                    break;
                case 2:
                    second = com.google.android.gms.internal.e.m(parcel, header);
                    break;
                case 3:
                    third = com.google.android.gms.internal.e.m(parcel, header);
                    break;
                case 4:
                    fourth = com.google.android.gms.internal.e.m(parcel, header);
                    break;
                case 5:
                    // Same e.v call that c uses for the PlaceEntity attributions list.
                    strings = com.google.android.gms.internal.e.v(parcel, header);
                    break;
                default:
                    com.google.android.gms.internal.e.b(parcel, header);
                    break;
            }
        }
        com.google.android.gms.internal.e.y(parcel, end);
        // Missing fields arrive as null.
        return new zzak(first, second, third, fourth, strings);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzak[size];
    }
}
