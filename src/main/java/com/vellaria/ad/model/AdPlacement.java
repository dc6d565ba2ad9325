/*
 * Immutable value model for an ad placement: an id, five boolean flags and a name/value source
 * pair. Equality and hashing compare every field at every level, so two placements built from
 * equal parts are equal and hash alike, which lets them serve as map keys or set members. All
 * fields are final, so a placement's hash cannot change after construction.
 */
package com.vellaria.ad.model;

import androidx.core.util.ObjectsCompat;

import com.ai.photoart.fx.StringDecoder;

public class AdPlacement {

    public final String placementId;
    public final PlacementFlags flags;
    public final PlacementSource source;

    public AdPlacement(String placementId, PlacementFlags flags, PlacementSource source) {
        this.placementId = placementId;
        this.flags = flags;
        this.source = source;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AdPlacement)) return false;
        AdPlacement that = (AdPlacement) o;
        // ObjectsCompat.equals treats two nulls as equal, so placements with a null id, flags or
        // source still compare without throwing.
        return ObjectsCompat.equals(placementId, that.placementId) &&
                ObjectsCompat.equals(flags, that.flags) &&
                ObjectsCompat.equals(source, that.source);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, which keeps the equals/hashCode
        // contract; a null field adds a fixed value instead of failing.
        return ObjectsCompat.hash(placementId, flags, source);
    }

    public static class PlacementSource {
        public final String name;
        public final String value;

        public PlacementSource(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PlacementSource)) return false;
            PlacementSource that = (PlacementSource) o;
            return ObjectsCompat.equals(name, that.name) && ObjectsCompat.equals(value, that.value);
        }

        @Override
        public int hashCode() {
            return ObjectsCompat.hash(name, value);
        }

        @Override
        public String toString() {
            // Builds a brace-closed text that alternates a decoded label with each field; the
            // quote after each field is appended here, not by the labels.
            return StringDecoder.decode("", "")
                    + name + '\''
                    + StringDecoder.decode("", "")
                    + value + '\''
                    + '}';
        }
    }

    public static class PlacementFlags {
        public final boolean enabled;
        public final boolean clickable;
        public final boolean visible;
        public final boolean preload;
        public final boolean autoRefresh;

        public PlacementFlags(boolean enabled, boolean clickable, boolean visible, boolean preload, boolean autoRefresh) {
            this.enabled = enabled;
            this.clickable = clickable;
            this.visible = visible;
            this.preload = preload;
            this.autoRefresh = autoRefresh;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PlacementFlags)) return false;
            PlacementFlags that = (PlacementFlags) o;
            // Primitive booleans are compared with ==, so all five flags must match and there is
            // no null case.
            return enabled == that.enabled && clickable == that.clickable && visible == that.visible && preload == that.preload && autoRefresh == that.autoRefresh;
        }

        @Override
        public int hashCode() {
            return ObjectsCompat.hash(enabled, clickable, visible, preload, autoRefresh);
        }

        @Override
        public String toString() {
            // Alternates a decoded label with each flag in declaration order and ends with a
            // closing brace, giving one readable line for all five flags.
            return StringDecoder.decode("", "")
                    + enabled
                    + StringDecoder.decode("", "")
                    + clickable
                    + StringDecoder.decode("", "")
                    + visible
                    + StringDecoder.decode("", "")
                    + preload
                    + StringDecoder.decode("", "")
                    + autoRefresh + '}';
        }
    }
}
