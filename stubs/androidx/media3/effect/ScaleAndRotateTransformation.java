// Stand-in for media3 effect's ScaleAndRotateTransformation: a video effect the stand-in Transformer carries
// without applying.
package androidx.media3.effect;

import androidx.annotation.NonNull;
import androidx.media3.common.Effect;

public final class ScaleAndRotateTransformation implements Effect {

    public final float scaleX;
    public final float scaleY;

    private ScaleAndRotateTransformation(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * Unlike media3's Builder, which also has setRotationDegrees, this stub's Builder can only set
     * scale.
     */
    public static final class Builder {
        private float scaleX = 1f;
        private float scaleY = 1f;

        @NonNull
        public Builder setScale(float scaleX, float scaleY) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            return this;
        }

        @NonNull
        public ScaleAndRotateTransformation build() {
            return new ScaleAndRotateTransformation(scaleX, scaleY);
        }
    }
}
