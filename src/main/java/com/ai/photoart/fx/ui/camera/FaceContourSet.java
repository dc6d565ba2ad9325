/*
 * Copies the contour points of an ML Kit Face into one list per facial feature, plus a combined
 * allPoints list. fromFace is the only code that fills the fields. It returns null when the face
 * has no FACE contour and leaves every other missing feature as an empty list. It then
 * concatenates all lists in a fixed order. The getters return the stored lists themselves, so a
 * caller's edits are seen by every other holder of the same set.
 */
package com.ai.photoart.fx.ui.camera;

import android.graphics.PointF;

import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceContour;

import java.util.ArrayList;

/**
 * A set made with new has every list null; only fromFace populates them.
 */
public class FaceContourSet {
    /**
     * Face outline; the only contour whose absence makes fromFace give up.
     */
    private ArrayList<PointF> faceOval;
    private ArrayList<PointF> leftEyebrowTop;
    private ArrayList<PointF> leftEyebrowBottom;
    private ArrayList<PointF> rightEyebrowTop;
    private ArrayList<PointF> rightEyebrowBottom;
    private ArrayList<PointF> leftEye;
    private ArrayList<PointF> rightEye;
    private ArrayList<PointF> upperLipTop;
    private ArrayList<PointF> upperLipBottom;
    private ArrayList<PointF> lowerLipTop;
    private ArrayList<PointF> lowerLipBottom;
    private ArrayList<PointF> noseBridge;
    private ArrayList<PointF> noseBottom;

    /**
     * Concatenation of the thirteen feature lists in the order fixed at the end of fromFace; it
     * holds the same PointF objects as the feature lists, not copies of them.
     */
    private ArrayList<PointF> allPoints;

    /**
     * Callers must check for null before use. Each point list is copied into a new ArrayList,
     * which copies references only: the PointF objects are the ones the Face contour holds.
     */
    public static FaceContourSet fromFace(Face face) {
        FaceContourSet set = new FaceContourSet();

        // The outline is read first, so a face without it is rejected before any other contour is
        // copied.
        FaceContour faceContour = face.getContour(FaceContour.FACE);
        if (faceContour != null) {
            set.faceOval = new ArrayList<>(faceContour.getPoints());
        } else {
            // 没有人脸轮廓时返回 null
            return null;
        }

        // For every other feature a missing contour yields an empty list, so on a set produced
        // here those getters never return null.
        FaceContour leftEyebrowTopContour = face.getContour(FaceContour.LEFT_EYEBROW_TOP);
        if (leftEyebrowTopContour != null) {
            set.leftEyebrowTop = new ArrayList<>(leftEyebrowTopContour.getPoints());
        } else {
            set.leftEyebrowTop = new ArrayList<>();
        }

        FaceContour leftEyebrowBottomContour = face.getContour(FaceContour.LEFT_EYEBROW_BOTTOM);
        if (leftEyebrowBottomContour != null) {
            set.leftEyebrowBottom = new ArrayList<>(leftEyebrowBottomContour.getPoints());
        } else {
            set.leftEyebrowBottom = new ArrayList<>();
        }

        FaceContour rightEyebrowTopContour = face.getContour(FaceContour.RIGHT_EYEBROW_TOP);
        if (rightEyebrowTopContour != null) {
            set.rightEyebrowTop = new ArrayList<>(rightEyebrowTopContour.getPoints());
        } else {
            set.rightEyebrowTop = new ArrayList<>();
        }

        FaceContour rightEyebrowBottomContour = face.getContour(FaceContour.RIGHT_EYEBROW_BOTTOM);
        if (rightEyebrowBottomContour != null) {
            set.rightEyebrowBottom = new ArrayList<>(rightEyebrowBottomContour.getPoints());
        } else {
            set.rightEyebrowBottom = new ArrayList<>();
        }

        FaceContour leftEyeContour = face.getContour(FaceContour.LEFT_EYE);
        if (leftEyeContour != null) {
            set.leftEye = new ArrayList<>(leftEyeContour.getPoints());
        } else {
            set.leftEye = new ArrayList<>();
        }

        FaceContour rightEyeContour = face.getContour(FaceContour.RIGHT_EYE);
        if (rightEyeContour != null) {
            set.rightEye = new ArrayList<>(rightEyeContour.getPoints());
        } else {
            set.rightEye = new ArrayList<>();
        }

        FaceContour upperLipTopContour = face.getContour(FaceContour.UPPER_LIP_TOP);
        if (upperLipTopContour != null) {
            set.upperLipTop = new ArrayList<>(upperLipTopContour.getPoints());
        } else {
            set.upperLipTop = new ArrayList<>();
        }

        FaceContour upperLipBottomContour = face.getContour(FaceContour.UPPER_LIP_BOTTOM);
        if (upperLipBottomContour != null) {
            set.upperLipBottom = new ArrayList<>(upperLipBottomContour.getPoints());
        } else {
            set.upperLipBottom = new ArrayList<>();
        }

        FaceContour lowerLipTopContour = face.getContour(FaceContour.LOWER_LIP_TOP);
        if (lowerLipTopContour != null) {
            set.lowerLipTop = new ArrayList<>(lowerLipTopContour.getPoints());
        } else {
            set.lowerLipTop = new ArrayList<>();
        }

        FaceContour lowerLipBottomContour = face.getContour(FaceContour.LOWER_LIP_BOTTOM);
        if (lowerLipBottomContour != null) {
            set.lowerLipBottom = new ArrayList<>(lowerLipBottomContour.getPoints());
        } else {
            set.lowerLipBottom = new ArrayList<>();
        }

        FaceContour noseBridgeContour = face.getContour(FaceContour.NOSE_BRIDGE);
        if (noseBridgeContour != null) {
            set.noseBridge = new ArrayList<>(noseBridgeContour.getPoints());
        } else {
            set.noseBridge = new ArrayList<>();
        }

        FaceContour noseBottomContour = face.getContour(FaceContour.NOSE_BOTTOM);
        if (noseBottomContour != null) {
            set.noseBottom = new ArrayList<>(noseBottomContour.getPoints());
        } else {
            set.noseBottom = new ArrayList<>();
        }

        // Order is oval, left eyebrow top and bottom, right eyebrow top and bottom, left eye,
        // right eye, upper lip bottom, lower lip top, upper lip top, lower lip bottom, nose
        // bridge, nose bottom; the lips differ from the field order. With a 36-point oval and a
        // 5-point left eyebrow top, indices 0 to 35 are the oval and 36 to 40 the eyebrow. Any
        // later index shifts when an earlier contour is empty.
        set.allPoints = new ArrayList<>();
        if (set.faceOval != null) {
            set.allPoints.addAll(set.faceOval);
        }
        if (set.leftEyebrowTop != null) {
            set.allPoints.addAll(set.leftEyebrowTop);
        }
        if (set.leftEyebrowBottom != null) {
            set.allPoints.addAll(set.leftEyebrowBottom);
        }
        if (set.rightEyebrowTop != null) {
            set.allPoints.addAll(set.rightEyebrowTop);
        }
        if (set.rightEyebrowBottom != null) {
            set.allPoints.addAll(set.rightEyebrowBottom);
        }
        if (set.leftEye != null) {
            set.allPoints.addAll(set.leftEye);
        }
        if (set.rightEye != null) {
            set.allPoints.addAll(set.rightEye);
        }
        if (set.upperLipBottom != null) {
            set.allPoints.addAll(set.upperLipBottom);
        }
        if (set.lowerLipTop != null) {
            set.allPoints.addAll(set.lowerLipTop);
        }
        if (set.upperLipTop != null) {
            set.allPoints.addAll(set.upperLipTop);
        }
        if (set.lowerLipBottom != null) {
            set.allPoints.addAll(set.lowerLipBottom);
        }
        if (set.noseBridge != null) {
            set.allPoints.addAll(set.noseBridge);
        }
        if (set.noseBottom != null) {
            set.allPoints.addAll(set.noseBottom);
        }


        return set;
    }

    /**
     * The size equals the sum of the thirteen feature list sizes as they were when fromFace ran;
     * later edits to a feature list do not reach this list.
     */
    public ArrayList<PointF> getAllPoints() {
        return allPoints;
    }

    /**
     * Non-null on any set from fromFace, because a missing outline makes fromFace return null
     * instead.
     */
    public ArrayList<PointF> getFaceOval() {
        return faceOval;
    }

    /**
     * This and the remaining feature getters return the stored list without copying.
     */
    public ArrayList<PointF> getLeftEyebrowBottom() {
        return leftEyebrowBottom;
    }

    public ArrayList<PointF> getLeftEyebrowTop() {
        return leftEyebrowTop;
    }

    public ArrayList<PointF> getLeftEye() {
        return leftEye;
    }

    public ArrayList<PointF> getLowerLipBottom() {
        return lowerLipBottom;
    }

    public ArrayList<PointF> getLowerLipTop() {
        return lowerLipTop;
    }

    public ArrayList<PointF> getNoseBottom() {
        return noseBottom;
    }

    public ArrayList<PointF> getNoseBridge() {
        return noseBridge;
    }

    public ArrayList<PointF> getRightEyebrowBottom() {
        return rightEyebrowBottom;
    }

    public ArrayList<PointF> getRightEyebrowTop() {
        return rightEyebrowTop;
    }

    public ArrayList<PointF> getRightEye() {
        return rightEye;
    }

    public ArrayList<PointF> getUpperLipBottom() {
        return upperLipBottom;
    }

    public ArrayList<PointF> getUpperLipTop() {
        return upperLipTop;
    }
}
