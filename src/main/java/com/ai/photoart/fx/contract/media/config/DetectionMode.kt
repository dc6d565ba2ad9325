/*
 * Two stateless detection-mode singletons, each made Parcelable by writing one int marker and
 * reading it back, so that deserialization returns the same object instance.
 */
package com.ai.photoart.fx.contract.media.config

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

sealed interface DetectionMode : Parcelable {

    @Keep
    data object Detect : DetectionMode {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Detect> {
            override fun createFromParcel(parcel: Parcel): Detect {
                // Skip the marker written by writeToParcel; the singleton has no state.
                parcel.readInt()
                return Detect
            }

            override fun newArray(size: Int): Array<Detect?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0
        /**
         * Writes exactly one int, and CREATOR reads exactly one, so fields parceled after this
         * value in a shared Parcel stay aligned.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    @Keep
    data object PlaceholderCenter : DetectionMode {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PlaceholderCenter> {
            override fun createFromParcel(parcel: Parcel): PlaceholderCenter {
                parcel.readInt()
                // Returning the singleton rather than a new object keeps identity checks and when
                // branches on PlaceholderCenter working after a round trip.
                return PlaceholderCenter
            }

            override fun newArray(size: Int): Array<PlaceholderCenter?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }
}
