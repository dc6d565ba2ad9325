// Stand-in for ML Kit's FaceDetection: hands out the stand-in detector.
package com.google.mlkit.vision.face;

import androidx.annotation.NonNull;

public class FaceDetection {

    private FaceDetection() {
    }

    @NonNull
    public static FaceDetector getClient(@NonNull FaceDetectorOptions options) {
        return new FaceDetector(options);
    }
}
