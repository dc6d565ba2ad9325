// Stand-in for ML Kit's Face: the face box found by the stand-in detector, and (contour mode ALL) its oval.
package com.google.mlkit.vision.face;

import android.graphics.PointF;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class Face {

    private final Rect boundingBox;
    private final boolean withContours;

    Face(@NonNull Rect boundingBox, boolean withContours) {
        this.boundingBox = boundingBox;
        this.withContours = withContours;
    }

    @NonNull
    public Rect getBoundingBox() {
        return boundingBox;
    }

    /** Only the face oval is known (an ellipse inside the box); other contours are not found. */
    @Nullable
    public FaceContour getContour(int contourType) {
        // Other contour types give null here even with contour mode ALL, while ML Kit can also
        // return the eye, brow, lip and nose contours.
        if (!withContours || contourType != FaceContour.FACE) {
            return null;
        }
        List<PointF> points = new ArrayList<>();
        float cx = boundingBox.exactCenterX(), cy = boundingBox.exactCenterY();
        float rx = boundingBox.width() / 2f, ry = boundingBox.height() / 2f;
        // The oval here is 36 points on the ellipse inscribed in the box, starting at the top,
        // rather than traced from the face as ML Kit's is.
        for (int i = 0; i < 36; i++) {
            double a = -Math.PI / 2 + 2 * Math.PI * i / 36;
            points.add(new PointF((float) (cx + rx * Math.cos(a)), (float) (cy + ry * Math.sin(a))));
        }
        return new FaceContour(FaceContour.FACE, points);
    }
}
