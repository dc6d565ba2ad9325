// Stand-in for media3 transformer's EditedMediaItem: a MediaItem (with its clipping range) and the edits
// asked for it.
package androidx.media3.transformer;

import androidx.annotation.NonNull;
import androidx.media3.common.MediaItem;

public final class EditedMediaItem {

    public final MediaItem mediaItem;
    public final boolean removeVideo;
    public final Effects effects;
    public final int frameRate;

    private EditedMediaItem(Builder builder) {
        this.mediaItem = builder.mediaItem;
        this.removeVideo = builder.removeVideo;
        this.effects = builder.effects;
        this.frameRate = builder.frameRate;
    }

    public static final class Builder {
        private final MediaItem mediaItem;
        private boolean removeVideo;
        /**
         * Null until setEffects is called; the library defaults to Effects.EMPTY.
         */
        private Effects effects;
        /**
         * Starts at 0 here; the library starts at C.RATE_UNSET_INT.
         */
        private int frameRate;

        public Builder(@NonNull MediaItem mediaItem) {
            this.mediaItem = mediaItem;
        }

        @NonNull
        public Builder setRemoveVideo(boolean removeVideo) {
            this.removeVideo = removeVideo;
            return this;
        }

        @NonNull
        public Builder setEffects(@NonNull Effects effects) {
            this.effects = effects;
            return this;
        }

        @NonNull
        public Builder setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        @NonNull
        public EditedMediaItem build() {
            return new EditedMediaItem(this);
        }
    }
}
