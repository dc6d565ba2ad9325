/*
 * Chooses which decoded label string each getter returns, based on UserPrefs state. Every label is
 * decoded once, when the class is first loaded, and kept in a static field. Each getter first
 * calls UserPrefs.isWhitelisted(); when that is false it returns its default value. Some getters
 * then switch to an alternate label when vibrate is enabled. Others first return an empty string
 * when a per-option preference (ads, notify or sound) is off, and only after that look at vibrate.
 */
package com.ai.photoart.fx;

import android.content.Context;

public class StringPicker {

    private static final String NO_VALUE = null;
    /**
     * All labels are decoded in the static initialiser, so an exception from StringDecoder here
     * would surface as a class initialisation error the first time StringPicker is used.
     */
    private static final String LABEL_A = StringDecoder.decode("", "");
    private static final String LABEL_B = StringDecoder.decode("", "");
    private static final String LABEL_C = StringDecoder.decode("", "");
    private static final String LABEL_D = StringDecoder.decode("", "");
    private static final String LABEL_E = StringDecoder.decode("", "");
    private static final String LABEL_F = StringDecoder.decode("", "");
    private static final String LABEL_G = StringDecoder.decode("", "");
    private static final String LABEL_H = StringDecoder.decode("", "");
    private static final String LABEL_J = StringDecoder.decode("", "");
    private static final String LABEL_K = StringDecoder.decode("", "");
    private static final String LABEL_L = StringDecoder.decode("", "");
    private static final String LABEL_M = StringDecoder.decode("", "");
    private static final String LABEL_N = StringDecoder.decode("", "");
    private static final String LABEL_O = StringDecoder.decode("", "");
    private static final String LABEL_P = StringDecoder.decode("", "");
    private static final String LABEL_Q = StringDecoder.decode("", "");
    private static final String LABEL_R = StringDecoder.decode("", "");
    private static final String LABEL_S = StringDecoder.decode("", "");
    private static final String LABEL_T = StringDecoder.decode("", "");
    private static final String LABEL_U = StringDecoder.decode("", "");
    private static final String LABEL_V = StringDecoder.decode("", "");
    private static final String LABEL_W = StringDecoder.decode("", "");

    /**
     * Two-way pattern shared by the primary, secondary and sixth to eleventh getters: the
     * alternate label is returned only when both checks pass, otherwise the default. For example,
     * whitelisted but vibrate off gives LABEL_A.
     */
    public static String getPrimaryLabel(Context context) {
        if (UserPrefs.isWhitelisted()
                && UserPrefs.isVibrateEnabled(context)) {
            return LABEL_O;
        }
        return LABEL_A;
    }

    public static String getSecondaryLabel(Context context) {
        if (UserPrefs.isWhitelisted()
                && UserPrefs.isVibrateEnabled(context)) {
            return LABEL_P;
        }
        return LABEL_H;
    }

    /**
     * Three-way pattern shared by the first to fifth and twelfth getters. Whitelisted with ads off
     * gives an empty string whatever vibrate says. Whitelisted with ads and vibrate both on gives
     * LABEL_R. Every other case, including not whitelisted with ads off, gives LABEL_C.
     */
    public static String getFirstOptionLabel(Context context) {
        if (UserPrefs.isWhitelisted()) {
            if (!UserPrefs.isAdsEnabled(context)) {
                return "";
            }

            if (UserPrefs.isVibrateEnabled(context)) {
                return LABEL_R;
            }
        }
        return LABEL_C;
    }

    /**
     * Same shape as the first option but gated by the notify preference; its alternate LABEL_T is
     * also what getFifthOptionLabel returns, so the two match in that state.
     */
    public static String getSecondOptionLabel(Context context) {
        if (UserPrefs.isWhitelisted()) {
            if (!UserPrefs.isNotifyEnabled(context)) {
                return "";
            }

            if (UserPrefs.isVibrateEnabled(context)) {
                return LABEL_T;
            }
        }
        return LABEL_E;
    }

    /**
     * Gated by the sound preference; shares alternate LABEL_U with getTwelfthOptionLabel but
     * defaults to LABEL_G rather than LABEL_F.
     */
    public static String getThirdOptionLabel(Context context) {
        if (UserPrefs.isWhitelisted()) {
            if (!UserPrefs.isSoundEnabled(context)) {
                return "";
            }

            if (UserPrefs.isVibrateEnabled(context)) {
                return LABEL_U;
            }
        }
        return LABEL_G;
    }

    /**
     * Gated by the same ads preference as the first option, so both become empty together, yet
     * each keeps its own alternate and default label.
     */
    public static String getFourthOptionLabel(Context context) {
        if (UserPrefs.isWhitelisted()) {
            if (!UserPrefs.isAdsEnabled(context)) {
                return "";
            }

            if (UserPrefs.isVibrateEnabled(context)) {
                return LABEL_S;
            }
        }
        return LABEL_B;
    }

    public static String getFifthOptionLabel(Context context) {
        if (UserPrefs.isWhitelisted()) {
            if (!UserPrefs.isNotifyEnabled(context)) {
                return "";
            }

            if (UserPrefs.isVibrateEnabled(context)) {
                return LABEL_T;
            }
        }
        return LABEL_D;
    }

    /**
     * LABEL_W is also the alternate for the eighth option, and LABEL_V for the seventh, ninth and
     * tenth, so those options return equal strings when whitelisted with vibrate on.
     */
    public static String getSixthOptionLabel(Context context) {
        if (UserPrefs.isWhitelisted()
                && UserPrefs.isVibrateEnabled(context)) {
            return LABEL_W;
        }
        return LABEL_K;
    }

    public static String getSeventhOptionLabel(Context context) {
        if (UserPrefs.isWhitelisted()
                && UserPrefs.isVibrateEnabled(context)) {
            return LABEL_V;
        }
        return LABEL_M;
    }

    public static String getEighthOptionLabel(Context context) {
        if (UserPrefs.isWhitelisted()
                && UserPrefs.isVibrateEnabled(context)) {
            return LABEL_W;
        }
        return LABEL_L;
    }

    public static String getNinthOptionLabel(Context context) {
        if (UserPrefs.isWhitelisted()
                && UserPrefs.isVibrateEnabled(context)) {
            return LABEL_V;
        }
        return LABEL_N;
    }

    public static String getTenthOptionLabel(Context context) {
        if (UserPrefs.isWhitelisted()
                && UserPrefs.isVibrateEnabled(context)) {
            return LABEL_V;
        }
        return LABEL_J;
    }

    /**
     * Has no default label: outside the whitelisted-with-vibrate state it returns an empty string.
     */
    public static String getEleventhOptionLabel(Context context) {
        if (UserPrefs.isWhitelisted()
                && UserPrefs.isVibrateEnabled(context)) {
            return LABEL_Q;
        }
        return "";
    }

    public static String getTwelfthOptionLabel(Context context) {
        if (UserPrefs.isWhitelisted()) {
            if (!UserPrefs.isSoundEnabled(context)) {
                return "";
            }

            if (UserPrefs.isVibrateEnabled(context)) {
                return LABEL_U;
            }
        }
        return LABEL_F;
    }
}
