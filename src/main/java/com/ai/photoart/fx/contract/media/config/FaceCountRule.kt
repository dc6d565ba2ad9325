/*
 * Four face-count constraints: an exact count, a min-max range, a lower bound and no bound. Each
 * variant parcels only its own ints, with no tag naming the variant, so a reader must deserialize
 * with the CREATOR of the variant that was written. The field-less Unbounded writes a single
 * marker int instead.
 */
package com.ai.photoart.fx.contract.media.config

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

sealed interface FaceCountRule : Parcelable {

    @Keep
    data class Exact(val count: Int) : FaceCountRule {
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(count)
        }

        /**
         * Naming the companion CREATOR exposes it as the static CREATOR field that Android looks
         * up when unparceling Exact.
         */
        companion object CREATOR : Parcelable.Creator<Exact> {
            override fun createFromParcel(parcel: Parcel): Exact {
                return Exact(parcel.readInt())
            }

            override fun newArray(size: Int): Array<Exact?> {
                return arrayOfNulls(size)
            }
        }
    }

    @Keep
    data class Range(val min: Int, val max: Int) : FaceCountRule {
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(min)
            dest.writeInt(max)
        }

        companion object CREATOR : Parcelable.Creator<Range> {
            override fun createFromParcel(parcel: Parcel): Range {
                // Kotlin evaluates arguments left to right, so the first readInt fills min and the
                // second fills max, matching the write order; Range(2, 5) writes 2 then 5 and
                // reads back as Range(2, 5).
                return Range(parcel.readInt(), parcel.readInt())
            }

            override fun newArray(size: Int): Array<Range?> {
                return arrayOfNulls(size)
            }
        }
    }

    @Keep
    data class AtLeast(val min: Int) : FaceCountRule {
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(min)
        }

        companion object CREATOR : Parcelable.Creator<AtLeast> {
            override fun createFromParcel(parcel: Parcel): AtLeast {
                return AtLeast(parcel.readInt())
            }

            override fun newArray(size: Int): Array<AtLeast?> {
                return arrayOfNulls(size)
            }
        }
    }

    @Keep
    data object Unbounded : FaceCountRule {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Unbounded> {
            override fun createFromParcel(parcel: Parcel): Unbounded {
                // Skip the marker written by writeToParcel; the singleton has no state.
                parcel.readInt()
                return Unbounded
            }

            override fun newArray(size: Int): Array<Unbounded?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0
        /**
         * Writes one int that CREATOR skips, keeping the write and read layouts symmetric.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }
}
