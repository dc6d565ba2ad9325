package androidx.cardview;

public final class R {

    // Hide Constructor
    private R() {}

    // Static Classes
    public static final class attr {
        public static final int cardBackgroundColor = 0x7f0300af;
        public static final int cardCornerRadius = 0x7f0300b0;
        public static final int cardElevation = 0x7f0300b1;
        public static final int cardMaxElevation = 0x7f0300b3;
        public static final int cardPreventCornerOverlap = 0x7f0300b4;
        public static final int cardUseCompatPadding = 0x7f0300b5;
        public static final int cardViewStyle = 0x7f0300b6;
        public static final int contentPadding = 0x7f030168;
        public static final int contentPaddingBottom = 0x7f030169;
        public static final int contentPaddingLeft = 0x7f03016b;
        public static final int contentPaddingRight = 0x7f03016c;
        public static final int contentPaddingTop = 0x7f03016e;

        private attr() {}
    }

    public static final class color {
        public static final int cardview_dark_background = 0x7f050063;
        public static final int cardview_light_background = 0x7f050064;
        public static final int cardview_shadow_end_color = 0x7f050065;
        public static final int cardview_shadow_start_color = 0x7f050066;

        private color() {}
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 0x7f060063;
        public static final int cardview_default_elevation = 0x7f060064;
        public static final int cardview_default_radius = 0x7f060065;

        private dimen() {}
    }

    public static final class style {
        public static final int Base_CardView = 0x7f130013;
        public static final int CardView = 0x7f13011f;
        public static final int CardView_Dark = 0x7f130120;
        public static final int CardView_Light = 0x7f130121;

        private style() {}
    }

    public static final class styleable {
        public static final int CardView_android_minHeight = 0x00000001;
        public static final int CardView_android_minWidth = 0x00000000;
        public static final int CardView_cardBackgroundColor = 0x00000002;
        public static final int CardView_cardCornerRadius = 0x00000003;
        public static final int CardView_cardElevation = 0x00000004;
        public static final int CardView_cardMaxElevation = 0x00000005;
        public static final int CardView_cardPreventCornerOverlap = 0x00000006;
        public static final int CardView_cardUseCompatPadding = 0x00000007;
        public static final int CardView_contentPadding = 0x00000008;
        public static final int CardView_contentPaddingBottom = 0x00000009;
        public static final int CardView_contentPaddingLeft = 0x0000000a;
        public static final int CardView_contentPaddingRight = 0x0000000b;
        public static final int CardView_contentPaddingTop = 0x0000000c;
        public static final int[] CardView = {
                0x0101013f, 0x01010140, 0x7f0300af, 0x7f0300b0, 0x7f0300b1,
                0x7f0300b3, 0x7f0300b4, 0x7f0300b5, 0x7f030168, 0x7f030169,
                0x7f03016b, 0x7f03016c, 0x7f03016e
        };

        private styleable() {}
    }
}
