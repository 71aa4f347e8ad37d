/*
 * Holds a place-request filter made of an open-now flag and three lists: Integer types, String
 * place IDs and zzo values. Every constructor ends in the package-private List constructor. It
 * turns null lists into empty ones, wraps the rest as unmodifiable views, and derives a Set from
 * each through zzad. writeToParcel sends the lists. equals, hashCode, toString and getPlaceIds
 * read only the derived sets and the flag.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.android.gms.common.internal.ab;
import com.google.android.gms.common.internal.ac;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Filter parameters for place requests: whether places must be open now, and a set of place IDs.
 */
public final class PlaceFilter extends zza {
    public static final Parcelable.Creator<PlaceFilter> CREATOR = new n();
    /**
     * Shared instance built by the no-arg constructor: the flag is false and there are no place
     * IDs.
     */
    private static final PlaceFilter zzimr = new PlaceFilter();
    private final Set<Integer> zzimw;
    /**
     * Each list is what gets parceled, while its matching set, derived once in the constructor, is
     * what the other methods read.
     */
    private List<Integer> zzims;
    private boolean zzimt;
    private final Set<zzo> zzimx;
    private List<zzo> zzimu;
    private final Set<String> zzimy;
    private List<String> zzimv;

    @Deprecated
    public static final class a {
        private Collection<Integer> a = null;
        private boolean b = false;
        private Collection<zzo> c = null;
        private String[] d = null;

        private a() {
        }

        /**
         * The ignored byte parameter lets the enclosing class construct this type while the no-arg
         * constructor stays private.
         */
        a(byte b) {
            this();
        }
    }

    PlaceFilter(@Nullable List<Integer> typeList, boolean requireOpenNow, @Nullable List<String> placeIdList, @Nullable List<zzo> userDataTypeList) {
        // Null becomes an empty list; otherwise the caller's list is wrapped, not copied, so later
        // changes to it show through this view.
        if (typeList == null) {
            typeList = Collections.emptyList();
        } else {
            typeList = Collections.unmodifiableList(typeList);
        }
        this.zzims = typeList;
        this.zzimt = requireOpenNow;
        if (userDataTypeList == null) {
            userDataTypeList = Collections.emptyList();
        } else {
            userDataTypeList = Collections.unmodifiableList(userDataTypeList);
        }
        this.zzimu = userDataTypeList;
        if (placeIdList == null) {
            placeIdList = Collections.emptyList();
        } else {
            placeIdList = Collections.unmodifiableList(placeIdList);
        }
        this.zzimv = placeIdList;
        // The sets come from the normalized lists, so a null argument gives a set derived from an
        // empty list.
        this.zzimw = zzad(this.zzims);
        this.zzimx = zzad(this.zzimu);
        this.zzimy = zzad(this.zzimv);
    }

    /** Only the place IDs are kept; the type and user data type arguments are not used. */
    private PlaceFilter(@Nullable Collection<Integer> typeCollection, boolean requireOpenNow, @Nullable Collection<String> placeIdCollection, @Nullable Collection<zzo> userDataTypeCollection) {
        // zzj converts each Collection for the List constructor; for example, place IDs {"x"} with
        // the flag true give empty type and zzo lists, the flag true, and a place-ID list built by
        // zzj from {"x"}.
        this(zzj(null), requireOpenNow, zzj(placeIdCollection), zzj(null));
    }

    public PlaceFilter() {
        this(false, null);
    }

    /**
     * Create a new {@link PlaceFilter} instance.
     *
     * @param requireOpenNow    Require that any places that are returned are open right now.
     * @param additionalPlaceIds The place IDs held by this filter.
     */
    public PlaceFilter(boolean requireOpenNow, @Nullable Collection<String> additionalPlaceIds) {
        // additionalPlaceIds is typed Collection, so this call resolves to the private Collection
        // overload, not the List one.
        this(null, requireOpenNow, additionalPlaceIds, null);
    }

    @Deprecated
    public static PlaceFilter zzavm() {
        new a((byte) 0);
        // With all-null arguments the more specific List constructor is chosen, giving three empty
        // lists and the flag false.
        return new PlaceFilter(null, false, null, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PlaceFilter)) {
            return false;
        }
        PlaceFilter filter = (PlaceFilter) o;
        // Compares the derived sets and the flag, not the lists; hashCode below hashes the same
        // four values to stay consistent with this.
        return this.zzimw.equals(filter.zzimw) && this.zzimt == filter.zzimt && this.zzimx.equals(filter.zzimx) && this.zzimy.equals(filter.zzimy);
    }

    @Override
    public Set<String> getPlaceIds() {
        return this.zzimy;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{this.zzimw, Boolean.valueOf(this.zzimt), this.zzimx, this.zzimy});
    }

    @Override
    public boolean isRestrictedToPlacesOpenNow() {
        return this.zzimt;
    }

    @Override
    public String toString() {
        ac helper = ab.a(this);
        // Types, place IDs and zzo values are printed only when non-empty, while requireOpenNow is
        // always printed.
        if (!this.zzimw.isEmpty()) {
            helper.a("types", this.zzimw);
        }
        helper.a("requireOpenNow", Boolean.valueOf(this.zzimt));
        if (!this.zzimy.isEmpty()) {
            helper.a("placeIds", this.zzimy);
        }
        if (!this.zzimx.isEmpty()) {
            helper.a("requestedUserDataTypes", this.zzimx);
        }
        return helper.toString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int start = com.google.android.gms.internal.f.a(out);
        // The lists, not the sets, are written, under field ids 1, 3, 4 and 6; the int from the
        // first call is handed back to the last call.
        com.google.android.gms.internal.f.a(out, 1, this.zzims);
        com.google.android.gms.internal.f.a(out, 3, isRestrictedToPlacesOpenNow());
        com.google.android.gms.internal.f.c(out, 4, this.zzimu);
        com.google.android.gms.internal.f.b(out, 6, this.zzimv);
        com.google.android.gms.internal.f.a(out, start);
    }
}
