/*
 * Immutable record of one audio file's id, name, size, duration, content Uri and data string, with
 * value equality.
 */
package com.ai.photoart.fx.beans;

import android.net.Uri;

import java.util.Objects;

/**
 * An audio file on the device as the audio picker lists it.
 */
public class AudioItem {
    public final long id;
    public final String displayName;
    public final long size;
    public final long duration;
    public final Uri contentUri;
    public final String data;

    public AudioItem(long id, String displayName, long size, long duration, Uri contentUri, String data) {
        this.id = id;
        this.displayName = displayName;
        this.size = size;
        this.duration = duration;
        this.contentUri = contentUri;
        this.data = data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AudioItem)) {
            return false;
        }
        AudioItem that = (AudioItem) o;
        // Equal only when all six fields match, so the same id with a changed name or size counts
        // as a different item.
        return id == that.id && size == that.size && duration == that.duration
                && Objects.equals(displayName, that.displayName)
                && Objects.equals(contentUri, that.contentUri)
                && Objects.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal items always give the same
        // hash.
        return Objects.hash(id, displayName, size, duration, contentUri, data);
    }
}
