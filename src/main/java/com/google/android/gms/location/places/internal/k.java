/*
 * Rebuilds a zzat from a parcel: fields 1 to 4 are strings and fields 6 and 7 ints, given to the
 * six-argument zzat constructor. Field 5 has no case and goes to e.b like any unknown number. a
 * builds its zzat with the five-argument constructor, so that path never passes through this
 * creator.
 */
package com.google.android.gms.location.places.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class k implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = com.google.android.gms.internal.e.a(parcel);
        String first = null;
        String second = null;
        String third = null;
        String fourth = null;
        int firstInt = 0;
        int secondInt = 0;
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
                // Numbering jumps from 4 to 6; 5 falls to the default branch.
                case 6:
                    firstInt = com.google.android.gms.internal.e.e(parcel, header);
                    break;
                case 7:
                    secondInt = com.google.android.gms.internal.e.e(parcel, header);
                    break;
                default:
                    com.google.android.gms.internal.e.b(parcel, header);
                    break;
            }
        }
        com.google.android.gms.internal.e.y(parcel, end);
        // Absent fields arrive as null or 0.
        return new zzat(first, second, third, fourth, firstInt, secondInt);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzat[size];
    }
}
