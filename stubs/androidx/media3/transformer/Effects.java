// Stand-in for media3 transformer's Effects: the audio processors and video effects of an item (kept, not
// applied by the stand-in Transformer).
package androidx.media3.transformer;

import androidx.annotation.NonNull;
import androidx.media3.common.Effect;
import androidx.media3.common.audio.AudioProcessor;

import java.util.List;

public final class Effects {

    public final List<AudioProcessor> audioProcessors;
    public final List<Effect> videoEffects;

    public Effects(@NonNull List<AudioProcessor> audioProcessors, @NonNull List<Effect> videoEffects) {
        this.audioProcessors = audioProcessors;
        this.videoEffects = videoEffects;
    }
}
