/*
 * Static factory methods build the models shown by intro pages, video style pickers, the share
 * sheet and the home tab bar, filling them from the string, drawable and raw resources of the
 * given Context. Several lists are built in a fixed order and then pruned in place with removeIf,
 * which drops entries whose business StyleRepository cannot resolve. Their contents therefore
 * depend on what that singleton holds at call time, and on remote config and stored preferences
 * where those are read. The class holds no instance state. Its constants, including the
 * StringDecoder-derived strings and the screen width, are computed once when the class
 * initializes.
 */
package com.ai.photoart.fx;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.beans.HomeTabModel;
import com.ai.photoart.fx.beans.IntroItemModel;
import com.ai.photoart.fx.beans.IntroStyleModel;
import com.ai.photoart.fx.beans.ShareItemModel;
import com.ai.photoart.fx.common.utils.UriHelper;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.home.HomeCreationFragment;
import com.ai.photoart.fx.ui.home.HomeFaceSwapFragment;
import com.ai.photoart.fx.ui.home.HomeHomeFragment;
import com.ai.photoart.fx.ui.home.HomeStudioFragment;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import com.generator.art.ai.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.business.BusinessTypes;
import app.business.ModelDescriptor;

/**
 * Unified data builder for intro pages and related static resources
 */
public class IntroCatalog {

    /** Ratio constants */
    public static final float RATIO_1_1 = 1.0f;
    /**
     * Each fraction is computed in float when the class loads: 3f / 4f is 0.75 and 9f / 16f is
     * 0.5625. getRatioLabel matches against these exact values with ==, so callers should pass the
     * constant itself rather than a ratio recomputed from pixel sizes.
     */
    public static final float RATIO_3_4 = 3f / 4f;
    public static final float RATIO_4_3 = 4f / 3f;
    public static final float RATIO_4_5 = 4f / 5f;
    public static final float RATIO_5_4 = 5f / 4f;
    public static final float RATIO_9_16 = 9f / 16f;
    public static final float RATIO_16_9 = 16f / 9f;
    /**
     * RATIO_1_3, RATIO_2_3 and RATIO_1_15 have no branch in getRatioLabel, so passing any of them
     * yields the empty string.
     */
    public static final float RATIO_1_3 = 1f / 3f;
    public static final float RATIO_2_3 = 2f / 3f;
    public static final float RATIO_1_15 = 1.15f;

    public static final int CODE_1001 = 1001;
    public static final int CODE_1002 = 1002;
    public static final int CODE_1003 = 1003;
    public static final int CODE_1004 = 1004;
    public static final int CODE_1005 = 1005;
    public static final int CODE_1006 = 1006;

    public static final int MAX_ITEMS = 50;
    /**
     * Evaluated once during static initialization: 1080 when DisplayUtils.isAtLeastSdk(28) returns
     * true, otherwise 640. The value is fixed for the life of the process.
     */
    public static final int SCREEN_WIDTH_PX = DisplayUtils.isAtLeastSdk(28) ? 1080 : 640;

    /** String constants */
    public static final String STRING_CONST_A = StringDecoder.decode("", "");
    public static final String STRING_CONST_B = StringDecoder.decode("",
            "");
    public static final String STRING_CONST_C = StringDecoder.decode("",
            "");
    public static final String STRING_CONST_D = StringDecoder.decode("", "");
    public static final String STRING_CONST_E = StringDecoder.decode("", "");
    public static final String STRING_CONST_F = StringDecoder.decode("",
            "");
    public static final String STRING_CONST_G = StringDecoder.decode("",
            "");
    public static final String STRING_CONST_H = StringDecoder.decode("",
            "");
    public static final String STRING_CONST_J = StringDecoder.decode("", "");
    public static final String STRING_CONST_K = StringDecoder.decode("", "");
    public static final String STRING_CONST_L = StringDecoder.decode("", "");
    public static final String STRING_CONST_M = StringDecoder.decode("",
            "");
    public static final String STRING_CONST_N = StringDecoder.decode("", "");
    public static final String STRING_CONST_O = StringDecoder.decode("", "");
    public static final String STRING_CONST_P = StringDecoder.decode("", "");
    public static final String STRING_CONST_Q = StringDecoder.decode("", "");

    /**
     * The context is not read. The model has null title and description, resource id 0 (which
     * Android treats as no resource) and a null fourth argument, so consumers must tolerate
     * missing content.
     */
    public static @NonNull IntroItemModel createEmptyIntro(@NonNull Context context) {
        return new IntroItemModel(null, null, 0, null);
    }

    /**
     * The title and intro come from localized string resources at call time, so a configuration
     * change needs a fresh call. The fourth argument is produced by StringDecoder.decode.
     */
    public static @NonNull IntroItemModel createFutureBabyIntro(@NonNull Context context) {
        return new IntroItemModel(
                context.getString(R.string.toolbox_content_future_baby_title),
                context.getString(R.string.toolbox_content_future_baby_intro),
                R.drawable.img_cover_intro_baby_prediction,
                StringDecoder.decode("", "")
        );
    }

    public static @NonNull IntroItemModel createAiCoupleIntro(@NonNull Context context) {
        return new IntroItemModel(
                context.getString(R.string.toolbox_content_ai_couple_title),
                context.getString(R.string.toolbox_content_ai_couple_intro),
                R.drawable.img_cover_intro_ai_couple,
                StringDecoder.decode("", "")
        );
    }

    /**
     * 创建视频帧介绍
     */
    public static @NonNull IntroItemModel createVideoFramesIntro(@NonNull Context context) {
        return new IntroItemModel(
                context.getString(R.string.business_tool_video_frames_title),
                context.getString(R.string.business_tool_video_frames_title),
                R.drawable.img_cover_intro_video_frames2,
                StringDecoder.decode("", "")
        );
    }

    /**
     * Unlike the other intro factories, this passes the raw video resource id itself as the fourth
     * argument. That selects the IntroItemModel constructor taking an int rather than a String,
     * and leaves the title and description null.
     */
    public static @NonNull IntroItemModel createSeedanceIntro(@NonNull Context context) {
        return new IntroItemModel(
                null,
                null,
                R.drawable.img_cover_intro_seedance,
                R.raw.video_intro_seedance
        );
    }

    public static @NonNull IntroItemModel createCustomSwapIntro(@NonNull Context context) {
        return new IntroItemModel(
                context.getString(R.string.intro_title_custom_swap),
                context.getString(R.string.intro_desc_custom_swap),
                R.drawable.img_cover_intro_custom_swap,
                StringDecoder.decode("", "")
        );
    }

    public static @NonNull IntroItemModel createKissIntro(@NonNull Context context) {
        return new IntroItemModel(
                context.getString(R.string.kiss_everywhere),
                context.getString(R.string.customize_the_most_romantic_kiss_between_you_and_your_crush),
                R.drawable.img_cover_intro_kiss_everywhere,
                StringDecoder.decode("", "")
        );
    }

    /**
     * Matching uses reference identity (==) against the BusinessTypes constants, so only those
     * exact instances select a cover. Any other descriptor, including an equal but distinct one,
     * falls through to an empty model. Each matched branch leaves the title and description null
     * and supplies only a cover drawable plus a StringDecoder-produced value.
     */
    public static @NonNull IntroItemModel createBusinessIntro(@NonNull Context context, @NonNull ModelDescriptor businessType) {
        // 图生视频
        if (businessType == BusinessTypes.CREATION_IMAGE_TO_VIDEO) {
            return new IntroItemModel(
                    null,
                    null,
                    R.drawable.img_cover_intro_creation_img2video,
                    StringDecoder.decode("", "")
            );
        }

        // 文生视频
        if (businessType == BusinessTypes.CREATION_TEXT_TO_VIDEO) {
            return new IntroItemModel(
                    null,
                    null,
                    R.drawable.img_cover_intro_creation_text2video,
                    StringDecoder.decode("", "")
            );
        }

        // 视频延长
        if (businessType == BusinessTypes.VIDEO_EXTEND) {
            return new IntroItemModel(
                    null,
                    null,
                    R.drawable.img_cover_intro_creation_video_extend,
                    StringDecoder.decode("", "")
            );
        }

        // 视频帧处理
        if (businessType == BusinessTypes.VIDEO_FRAME) {
            return new IntroItemModel(
                    null,
                    null,
                    R.drawable.img_cover_intro_creation_video_frame,
                    StringDecoder.decode("", "")
            );
        }

        // Same shape as createEmptyIntro: null texts, resource id 0, null media.
        return new IntroItemModel(null, null, 0, null);
    }

    /**
     * Returns an empty list when reward is disabled in remote config. Otherwise it returns exactly
     * one item whose media is the aivideo_magic raw clip turned into a Uri by
     * UriHelper.resourceUri.
     */
    public static @NonNull ArrayList<IntroItemModel> createDefaultIntroItems(@NonNull Context context) {
        ArrayList<IntroItemModel> result = new ArrayList<>();

        if (RemoteConfigManager.getInstance().isRewardEnabled()) {
            // The app name is passed as a format argument, so it fills the placeholder inside
            // intro_title_default_sth.
            String title = context.getString(
                    R.string.intro_title_default_sth,
                    context.getString(R.string.app_name)
            );

            result.add(new IntroItemModel(
                    title,
                    context.getString(R.string.ai_video_generator),
                    R.drawable.img_cover_business_aivideo_magic,
                    UriHelper.resourceUri(R.raw.video_business_aivideo_magic)
            ));
        }
        return result;
    }

    /**
     * Builds four styles in the order AIVIDEO_MAGIC, GHIBLI_FILTER, IMAGE_TO_VIDEO, TEXT_TO_VIDEO,
     * each pairing a cover drawable with a raw video and its business descriptor.
     */
    public static @NonNull ArrayList<IntroStyleModel> createVideoStylesUnfiltered(@NonNull Context context) {
        ArrayList<IntroStyleModel> result = new ArrayList<>();

        result.add(
                new IntroStyleModel(
                        context.getString(R.string.toolbox_content_aivideo_magic_title),
                        context.getString(R.string.toolbox_content_aivideo_magic_intro),
                        R.drawable.img_cover_business_aivideo_magic,
                        R.raw.video_business_aivideo_magic,
                        BusinessTypes.AIVIDEO_MAGIC
                )
        );

        result.add(
                new IntroStyleModel(
                        context.getString(R.string.toolbox_content_ghibli_filter_title),
                        context.getString(R.string.toolbox_content_ghibli_filter_intro),
                        R.drawable.img_cover_business_ghibli_filter,
                        R.raw.video_business_ghibli_filter,
                        BusinessTypes.GHIBLI_FILTER
                )
        );

        result.add(
                new IntroStyleModel(
                        context.getString(R.string.toolbox_content_image_to_video_title),
                        context.getString(R.string.toolbox_content_image_to_video_intro),
                        R.drawable.img_cover_business_image_to_video,
                        R.raw.video_business_image_to_video,
                        BusinessTypes.IMAGE_TO_VIDEO
                )
        );

        result.add(
                new IntroStyleModel(
                        context.getString(R.string.toolbox_content_text_to_video_title),
                        context.getString(R.string.toolbox_content_text_to_video_intro),
                        R.drawable.img_cover_business_text_to_video,
                        R.raw.video_business_text_to_video,
                        BusinessTypes.TEXT_TO_VIDEO
                )
        );

        // Pruning happens after all entries are added and keeps the relative order. For example,
        // if findBusiness returns null only for GHIBLI_FILTER, the result holds three styles:
        // AIVIDEO_MAGIC, IMAGE_TO_VIDEO and TEXT_TO_VIDEO.
        result.removeIf(style -> StyleRepository.getInstance()
                .findBusiness(style.getBusinessType()) == null);

        return result;
    }

    /**
     * Builds the same four styles and applies the same StyleRepository filter as
     * createVideoStylesUnfiltered, so both return equal contents for the same repository state.
     */
    public static @NonNull ArrayList<IntroStyleModel> createVideoStyles(@NonNull Context context) {
        ArrayList<IntroStyleModel> result = new ArrayList<>();

        result.add(
                new IntroStyleModel(
                        context.getString(R.string.toolbox_content_aivideo_magic_title),
                        context.getString(R.string.toolbox_content_aivideo_magic_intro),
                        R.drawable.img_cover_business_aivideo_magic,
                        R.raw.video_business_aivideo_magic,
                        BusinessTypes.AIVIDEO_MAGIC
                )
        );

        result.add(
                new IntroStyleModel(
                        context.getString(R.string.toolbox_content_ghibli_filter_title),
                        context.getString(R.string.toolbox_content_ghibli_filter_intro),
                        R.drawable.img_cover_business_ghibli_filter,
                        R.raw.video_business_ghibli_filter,
                        BusinessTypes.GHIBLI_FILTER
                )
        );

        result.add(
                new IntroStyleModel(
                        context.getString(R.string.toolbox_content_image_to_video_title),
                        context.getString(R.string.toolbox_content_image_to_video_intro),
                        R.drawable.img_cover_business_image_to_video,
                        R.raw.video_business_image_to_video,
                        BusinessTypes.IMAGE_TO_VIDEO
                )
        );

        result.add(
                new IntroStyleModel(
                        context.getString(R.string.toolbox_content_text_to_video_title),
                        context.getString(R.string.toolbox_content_text_to_video_intro),
                        R.drawable.img_cover_business_text_to_video,
                        R.raw.video_business_text_to_video,
                        BusinessTypes.TEXT_TO_VIDEO
                )
        );

        result.removeIf(style -> StyleRepository.getInstance()
                .findBusiness(style.getBusinessType()) == null);

        return result;
    }

    /**
     * At most two styles are returned, AIVIDEO_MAGIC and GHIBLI_FILTER, and only when the
     * preference checks below allow them. Whatever survives the gate is still filtered against
     * StyleRepository.
     */
    public static @NonNull ArrayList<IntroStyleModel> createAiVideoStyles(@NonNull Context context) {
        // Passes 4 to ThrottlePrefs.isWithinHours; a true result alone is enough to add the
        // styles.
        final boolean hasConfig = AppSettings.ThrottlePrefs.isWithinHours(context, 4);

        ArrayList<IntroStyleModel> result = new ArrayList<>();

        // Without the time-window result, both per-business flags stored under the AI_VIDEO name
        // must allow showing. For example, if isWithinHours is false and canShowBanner is false,
        // nothing is added and the method returns an empty list.
        if (hasConfig
                || (AppSettings.BusinessFlagPrefs.canShowStartPrompt(context, BusinessTypes.AI_VIDEO.getName())
                && AppSettings.BusinessFlagPrefs.canShowBanner(context, BusinessTypes.AI_VIDEO.getName()))) {
            result.add(
                    new IntroStyleModel(
                            context.getString(R.string.toolbox_content_aivideo_magic_title),
                            context.getString(R.string.toolbox_content_aivideo_magic_intro),
                            R.drawable.img_cover_business_aivideo_magic,
                            R.raw.video_business_aivideo_magic,
                            BusinessTypes.AIVIDEO_MAGIC
                    )
            );

            result.add(
                    new IntroStyleModel(
                            context.getString(R.string.toolbox_content_ghibli_filter_title),
                            context.getString(R.string.toolbox_content_ghibli_filter_intro),
                            R.drawable.img_cover_business_ghibli_filter,
                            R.raw.video_business_ghibli_filter,
                            BusinessTypes.GHIBLI_FILTER
                    )
            );
        }

        // Applied even when the gate added nothing; on an empty list it simply removes nothing.
        result.removeIf(item -> StyleRepository.getInstance()
                .findBusiness(item.getBusinessType()) == null);

        return result;
    }

    /**
     * Builds a new list of six share targets on every call. Each entry has a numeric id, a label
     * string resource and an icon value.
     */
    public static @NonNull ArrayList<ShareItemModel> createShareItems() {
        ArrayList<ShareItemModel> items = new ArrayList<>();
        // List order (Instagram, TikTok, Facebook, WhatsApp, Twitter, others) differs from the
        // numeric ids 1, 5, 2, 3, 4, 0. Code needing a particular target should match on the id,
        // not the list index.
        items.add(new ShareItemModel(1, R.string.share_instagram, 2131165895));
        items.add(new ShareItemModel(5, R.string.share_tiktok, 2131165899));
        items.add(new ShareItemModel(2, R.string.share_facebook, 2131165894));
        items.add(new ShareItemModel(3, R.string.share_whatsapp, 2131165901));
        items.add(new ShareItemModel(4, R.string.share_twitter, 2131165900));
        items.add(new ShareItemModel(0, R.string.share_others, 2131165897));
        return items;
    }

    /**
     * Creates the tabs in the fixed order home, creation, face swap, studio, then removes those
     * whose required businesses are missing. Home and studio carry empty business lists, so they
     * are never removed.
     */
    public static @NonNull ArrayList<HomeTabModel> createHomeTabs(@NonNull Context context) {
        ArrayList<HomeTabModel> result = new ArrayList<>();

        result.add(
                new HomeTabModel(
                        HomeHomeFragment.class,
                        TabCategory.HOME,
                        R.string.home,
                        R.drawable.tab_icon_home_sel,
                        context.getString(R.string.app_name),
                        false,
                        null,
                        Collections.emptyList()
                )
        );

        // Unlike the other tabs, this one has an empty display string, the boolean set to true and
        // a StringDecoder-produced value in place of null. It requires both CREATION_PRIMARY and
        // CREATION_SECONDARY.
        result.add(
                new HomeTabModel(
                        HomeCreationFragment.class,
                        TabCategory.CREATION,
                        R.string.creation,
                        R.drawable.tab_icon_creation_sel,
                        "",
                        true,
                        StringDecoder.decode("", ""),
                        Arrays.asList(new ModelDescriptor[]{BusinessTypes.CREATION_PRIMARY, BusinessTypes.CREATION_SECONDARY})
                )
        );

        result.add(
                new HomeTabModel(
                        HomeFaceSwapFragment.class,
                        TabCategory.FACE_SWAP,
                        R.string.face_swap,
                        R.drawable.tab_icon_custom_sel,
                        context.getString(R.string.face_swap),
                        false,
                        null,
                        Arrays.asList(new ModelDescriptor[]{BusinessTypes.FACE_SWAP_PRIMARY, BusinessTypes.FACE_SWAP_SECONDARY})
                )
        );

        result.add(
                new HomeTabModel(
                        HomeStudioFragment.class,
                        TabCategory.STUDIO,
                        R.string.art_gallery,
                        R.drawable.tab_icon_studio_sel,
                        context.getString(R.string.art_gallery),
                        false,
                        null,
                        Collections.emptyList()
                )
        );

        // Removal keeps the order of the remaining tabs. For example, if only FACE_SWAP_PRIMARY is
        // missing, the face swap tab stays because SECONDARY suffices. If CREATION_SECONDARY is
        // missing, the creation tab is dropped and three tabs remain.
        result.removeIf(IntroCatalog::isTabUnavailable);

        return result;
    }

    // ==================== 私有辅助方法 ====================

    private static boolean isTabUnavailable(@NonNull HomeTabModel tab) {
        // Negation of hasAvailableBusiness so it can serve directly as the removeIf predicate.
        return !hasAvailableBusiness(tab);
    }

    /**
     * Resolves each descriptor through StyleRepository.findBusinessOf, while the style lists above
     * use findBusiness.
     */
    private static boolean hasAvailableBusiness(@NonNull HomeTabModel tab) {
        // An empty requirement list counts as available, which is what keeps the home and studio
        // tabs.
        if (tab.getBusinessList().isEmpty()) {
            return true;
        }

        // The face swap tab needs any one business; other tabs need all of them
        if (tab.getTabCategory() == TabCategory.FACE_SWAP) {
            // Returns on the first descriptor that resolves. Later entries are not queried.
            for (ModelDescriptor type : tab.getBusinessList()) {
                if (StyleRepository.getInstance().findBusinessOf(type) != null) {
                    return true;
                }
            }
            return false;
        }

        // Returns false at the first descriptor that does not resolve. For a creation tab where
        // PRIMARY resolves and SECONDARY does not, the result is false and the tab is removed.
        for (ModelDescriptor type : tab.getBusinessList()) {
            if (StyleRepository.getInstance().findBusinessOf(type) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Chooses a label by exact float equality against seven of the ratio constants, checked in
     * declaration order. For example, 0.75f hits the RATIO_3_4 branch.
     */
    public static String getRatioLabel(float ratio) {
        if (RATIO_1_1 == ratio) {
            return StringDecoder.decode("", "");
        } else if (RATIO_3_4 == ratio) {
            return StringDecoder.decode("", "");
        } else if (RATIO_4_3 == ratio) {
            return StringDecoder.decode("", "");
        } else if (RATIO_4_5 == ratio) {
            return StringDecoder.decode("", "");
        } else if (RATIO_5_4 == ratio) {
            return StringDecoder.decode("", "");
        } else if (RATIO_9_16 == ratio) {
            return StringDecoder.decode("", "");
        } else if (RATIO_16_9 == ratio) {
            return StringDecoder.decode("", "");
        }
        // Reached by any unmatched value, such as 0.7f, 1.15f or NaN, since NaN never equals
        // anything.
        return "";
    }

    private IntroCatalog() {
        // 工具类，防止实例化
    }

    /**
     * An annotation type with no elements, used here only to hold the int constants 0, 1 and 2.
     * Fields of an annotation type are implicitly public static final.
     */
    public @interface FlagValues {
        int FLAG_NONE = 0;
        int FLAG_ONE = 1;
        int FLAG_TWO = 2;
    }

    /**
     * Interface fields are implicitly public static final, and these four values are compile-time
     * constants that are inlined wherever they are referenced.
     */
    public interface BusinessType {
        int TYPE_FORTY = 40;
        int TYPE_FIFTY = 50;
        int TYPE_SIXTY = 60;
        int TYPE_SEVENTY = 70;
    }

    /**
     * These initializers call a method, so they are not compile-time constants. They are computed
     * when this nested annotation type is first initialized, not when IntroCatalog loads.
     */
    public @interface ResourceTags {
        String TITLE_KEY = StringDecoder.decode("", "");
        String DESC_KEY = StringDecoder.decode("", "");
        String ICON_KEY = StringDecoder.decode("", "");
        String PATH_KEY = StringDecoder.decode("", "");
    }

    /**
     * As with ResourceTags, these StringDecoder results are computed on first access to a field of
     * this interface and are not inlined into callers.
     */
    public interface StringKeys {
        String KEY_ONE = StringDecoder.decode("", "");
        String KEY_TWO = StringDecoder.decode("", "");
        String KEY_THREE = StringDecoder.decode("", "");
        String KEY_FOUR = StringDecoder.decode("", "");
        String KEY_FIVE = StringDecoder.decode("", "");
        String KEY_SIX = StringDecoder.decode("", "");
        String KEY_SEVEN = StringDecoder.decode("", "");
    }
}
