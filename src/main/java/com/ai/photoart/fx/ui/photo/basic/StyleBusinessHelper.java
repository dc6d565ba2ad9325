/*
 * Maps a business-type string to what the photo screens need for it: limits, a preview drawable,
 * intro and title text, a processing timeout and a material category. Most lookups first check a
 * fixed set of built-in BusinessTypes cases and then fall back to the PhotoStyleBusiness config
 * held by the StyleRepository singleton. When neither matches, text lookups build a readable label
 * from the type string itself. The limit methods build on each other: a style's limit defers to
 * its business's limit, and video credit cost comes from the face-swap-video credit rule.
 */
package com.ai.photoart.fx.ui.photo.basic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.beans.BaseConfig;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.utils.CommonUtils;
import com.generator.art.ai.R;
import com.quametix.common.utils.ResourceUtils;

import java.util.List;

import app.business.BusinessTypes;
import app.business.SkinToneGroup;

public class StyleBusinessHelper {
    /**
     * Interface used only as a holder of string constants; its fields are implicitly public static
     * final and are computed once, when the interface is first initialized.
     */
    public interface ToolTypeKeys {
        String ENHANCE = BusinessTypes.ENHANCE.getValue();
        String KEY_ONE = StringDecoder.decode("", "");
        String KEY_TWO = StringDecoder.decode("", "");
        String KEY_THREE = StringDecoder.decode("", "");
        String KEY_FOUR = StringDecoder.decode("", "");
        String KEY_FIVE = StringDecoder.decode("", "");
        String REMOVE_BG = BusinessTypes.REMOVE_BG.getValue();
        String REMOVE_OBJECT = BusinessTypes.REMOVE_OBJECT.getValue();
        String KEY_SIX = StringDecoder.decode("", "");
        String KEY_SEVEN = StringDecoder.decode("", "");
        String KEY_EIGHT = StringDecoder.decode("", "");
        String KEY_NINE = StringDecoder.decode("", "");
        String SMART_BEAUTY = BusinessTypes.SMART_BEAUTY.getValue();
    }

    public interface SkinToneKeys {
        String TONE_ONE = StringDecoder.decode("", "");
        String TONE_TWO = StringDecoder.decode("", "");
        String TONE_THREE = StringDecoder.decode("", "");
        String TONE_FOUR = StringDecoder.decode("", "");
    }

    public interface GenderKeys {
        String GENDER_ONE = StringDecoder.decode("", "");
        String GENDER_TWO = StringDecoder.decode("", "");
    }

    private static final String defaultTag = StringDecoder.decode("", "");

    /**
     * Builds the VIP/credit requirement for one business type. Three types are skipped and always
     * get (false, 0). Any other type, null included, is looked up in the repository; an unknown
     * type also yields (false, 0). For a found config, a credit rule of "3" gives (true, 3), and
     * an empty rule with isPro() false gives (false, 0).
     */
    @NonNull
    public static LimitCondition getLimitCondition(@Nullable String businessType) {
        boolean isNeedVip = false;
        int creditNum = 0;
        // Remove object, HD upscale and compress carry no limit
        if (!BusinessTypes.REMOVE_OBJECT.getValue().equals(businessType) &&
                !BusinessTypes.HD_UPSCALE.getValue().equals(businessType) &&
                !BusinessTypes.CONVERT_COMPRESS.getValue().equals(businessType)) {
            PhotoStyleBusiness businessConfig = StyleRepository.getInstance().findBusiness(businessType);
            if (businessConfig != null) {
                String creditRuleStr = businessConfig.getCreditRule();
                if (!TextUtils.isEmpty(creditRuleStr)) {
                    try {
                        // A rule that is not a plain integer, such as "5:15", throws here and is
                        // only logged. creditNum then stays 0, so the VIP flag below depends on
                        // isPro() alone.
                        creditNum = Integer.parseInt(creditRuleStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                isNeedVip = creditNum > 0 || businessConfig.isPro();
            }
        }
        return LimitCondition.obtain(isNeedVip, creditNum);
    }

    @DrawableRes
    public static int getPreviewImageRes(String businessType) {
        switch (BusinessTypes.fromValue(businessType)) {
            case ENHANCE:
                return R.drawable.img_tool_preview_enhance;
            case HD_UPSCALE:
                return R.drawable.img_tool_preview_upscale;
            case REMOVE_BG:
                return R.drawable.img_tool_preview_remove_bg;
            case COLORIZE:
                return R.drawable.img_tool_preview_colorize;
            case CONVERT_COMPRESS:
                return R.drawable.img_tool_preview_compress;
            case SMART_BEAUTY:
                return R.drawable.img_tool_preview_smart_beauty;
            case REMOVE_OBJECT:
                return R.drawable.img_tool_preview_remove_object;
            case GHIBLI_FILTER:
                return R.drawable.img_tool_preview_ghibli_filter;
        }
        return 0;
    }

    /**
     * Resolves the intro in three tiers: built-in tools use string resources, other types use the
     * intro from their repository config, and the rest get a label made from the type string.
     */
    public static String getIntroText(Context context, String businessType) {
        switch (BusinessTypes.fromValue(businessType)) {
            case ENHANCE:
                return ResourceUtils.getString(context, R.string.tools_enhance_intro);
            case HD_UPSCALE:
                return ResourceUtils.getString(context, R.string.tools_hd_upscale_intro);
            case REMOVE_BG:
                return ResourceUtils.getString(context, R.string.tools_remove_bg_intro);
            case COLORIZE:
                return ResourceUtils.getString(context, R.string.tools_colorize_intro);
            case CONVERT_COMPRESS:
                return ResourceUtils.getString(context, R.string.tools_convert_compress_intro);
            case SMART_BEAUTY:
                return ResourceUtils.getString(context, R.string.tools_smart_beauty_intro);
            case REMOVE_OBJECT:
                return ResourceUtils.getString(context, R.string.tools_remove_object_intro);
            case GHIBLI_FILTER:
                return ResourceUtils.getString(context, R.string.tools_ghibli_filter_intro);
        }
        PhotoStyleBusiness businessConfig = StyleRepository.getInstance().findBusiness(businessType);
        if (businessConfig != null) {
            return businessConfig.getIntroText();
        }
        // replaceAll treats the pattern from AppSettings.key as a regular expression. If that
        // pattern is "_", "old_photo" becomes "old photo" before it is title-cased. A null type
        // gives an empty string rather than throwing.
        return businessType != null ? CommonUtils.toTitleCase(businessType.replaceAll(AppSettings.key(StringDecoder.decode("", ""), "_"), " ")) : "";
    }

    /**
     * Editor-tool keys are matched first, each by exact string equality. Face swap follows, then
     * the built-in tools, then the repository config title, and finally the same derived label
     * that getIntroText uses.
     */
    public static String getTitleText(Context context, String businessType) {
        if (AppSettings.key(StringDecoder.decode("", ""), "filter").equals(businessType)) {
            return ResourceUtils.getString(context, R.string.filter);
        }
        if (AppSettings.key(StringDecoder.decode("", ""), "brush").equals(businessType)) {
            return ResourceUtils.getString(context, R.string.brush);
        }
        if (AppSettings.key(StringDecoder.decode("", ""), "poster").equals(businessType)) {
            return ResourceUtils.getString(context, R.string.template);
        }
        if (AppSettings.key(StringDecoder.decode("", ""), "border").equals(businessType)) {
            return ResourceUtils.getString(context, R.string.border);
        }
        if (AppSettings.key(StringDecoder.decode("", ""), "text").equals(businessType)) {
            return ResourceUtils.getString(context, R.string.text);
        }
        if (AppSettings.key(StringDecoder.decode("", ""), "sticker").equals(businessType)) {
            return ResourceUtils.getString(context, R.string.sticker);
        }
        if (AppSettings.key(StringDecoder.decode("", ""), "effect").equals(businessType)) {
            return ResourceUtils.getString(context, R.string.effects);
        }
        if (AppSettings.key(StringDecoder.decode("", ""), "adjust").equals(businessType)) {
            return ResourceUtils.getString(context, R.string.adjust);
        }
        if (AppSettings.key(StringDecoder.decode("", ""), "crop").equals(businessType)) {
            return ResourceUtils.getString(context, R.string.crop);
        }
        // Both face-swap variants share one title. This switch runs before the tool switch, so
        // those two types never reach the repository lookup.
        switch (BusinessTypes.fromValue(businessType)) {
            case FACE_SWAP_VIDEO:
            case FACE_SWAP:
                return ResourceUtils.getString(context, R.string.face_swap);
        }
        switch (BusinessTypes.fromValue(businessType)) {
            case ENHANCE:
                return ResourceUtils.getString(context, R.string.tools_enhance_title);
            case HD_UPSCALE:
                return ResourceUtils.getString(context, R.string.tools_hd_upscale_title);
            case REMOVE_BG:
                return ResourceUtils.getString(context, R.string.tools_remove_bg_title);
            case COLORIZE:
                return ResourceUtils.getString(context, R.string.tools_colorize_title);
            case CONVERT_COMPRESS:
                return ResourceUtils.getString(context, R.string.tools_convert_compress_title);
            case SMART_BEAUTY:
                return ResourceUtils.getString(context, R.string.tools_smart_beauty_title);
            case REMOVE_OBJECT:
                return ResourceUtils.getString(context, R.string.tools_remove_object_title);
            case GHIBLI_FILTER:
                return ResourceUtils.getString(context, R.string.tools_ghibli_filter_title);
        }
        // Reached only by types that none of the fixed checks above matched, so a config title
        // cannot override a built-in tool's title.
        PhotoStyleBusiness businessConfig = StyleRepository.getInstance().findBusiness(businessType);
        if (businessConfig != null) {
            return businessConfig.getTitleText();
        }
        return businessType != null ? CommonUtils.toTitleCase(businessType.replaceAll(AppSettings.key(StringDecoder.decode("", ""), "_"), " ")) : "";
    }

    /**
     * A null or empty list counts as "all genders", so both flags are set and the first label
     * wins. Otherwise the first label is returned whenever the list holds the first key, even if
     * it also holds the second. The last label is used when neither key is present.
     */
    public static String getGenderLabel(List<String> styleGenderList) {
        boolean showMaleLabel;
        boolean showFemaleLabel;
        if (styleGenderList == null || styleGenderList.isEmpty()) {
            showMaleLabel = true;
            showFemaleLabel = true;
        } else {
            showMaleLabel = styleGenderList.contains(StringDecoder.decode("", ""));
            showFemaleLabel = styleGenderList.contains(StringDecoder.decode("", ""));
        }
        if (showMaleLabel) {
            return StringDecoder.decode("", "");
        } else if (showFemaleLabel) {
            return StringDecoder.decode("", "");
        } else {
            return StringDecoder.decode("", "");
        }
    }

    /**
     * Timeouts are in milliseconds: 180 s for a business whose category is a long task, 30 s for
     * any other configured business, and 120 s when the type has no config.
     */
    public static long getProcessingTimeout(String businessType) {
        PhotoStyleBusiness businessConfig = StyleRepository.getInstance().findBusiness(businessType);
        if (businessConfig != null) {
            if (businessConfig.getCategoryId().isLongTask()) {
                return 180 * 1000L;
            } else {
                return 30 * 1000L;
            }
        }
        return 120 * 1000L;
    }

    /**
     * Same scheme as getGenderLabel with four keys checked in fixed order; the first one present
     * decides the label. A null or empty list returns the first label, and a list holding none of
     * the keys falls through to the last return.
     */
    public static String getSkinToneLabel(List<String> styleSkinToneList) {
        boolean showTone1Label, showTone2Label, showTone3Label, showTone4Label;
        if (styleSkinToneList == null || styleSkinToneList.isEmpty()) {
            showTone1Label = true;
            showTone2Label = true;
            showTone3Label = true;
            showTone4Label = true;
        } else {
            showTone1Label = styleSkinToneList.contains(StringDecoder.decode("", ""));
            showTone2Label = styleSkinToneList.contains(StringDecoder.decode("", ""));
            showTone3Label = styleSkinToneList.contains(StringDecoder.decode("", ""));
            showTone4Label = styleSkinToneList.contains(StringDecoder.decode("", ""));
        }
        if (showTone1Label) {
            return StringDecoder.decode("", "");
        } else if (showTone2Label) {
            return StringDecoder.decode("", "");
        } else if (showTone3Label) {
            return StringDecoder.decode("", "");
        } else if (showTone4Label) {
            return StringDecoder.decode("", "");
        } else {
            return StringDecoder.decode("", "");
        }
    }

    /**
     * The business-level limit takes priority as a whole. The style's own isPro()/getCreditNum()
     * apply only when the business requires neither VIP nor credit. For example, a business rule
     * of "2" returns (true, 2) even if the style itself asks for 5 credits. A null style means no
     * limit.
     */
    @NonNull
    public static LimitCondition getStyleLimitCondition(@Nullable PhotoStyle photoStyle) {
        if (photoStyle == null) {
            return LimitCondition.obtain(false, 0);
        }
        LimitCondition conditionForBusiness = getLimitCondition(photoStyle.getBusinessType());
        if (conditionForBusiness.isNeedVip() || conditionForBusiness.isNeedCredit()) {
            return conditionForBusiness;
        }
        return LimitCondition.obtain(photoStyle.isPro(), photoStyle.getCreditNum());
    }

    /**
     * Returns (credits per unit, seconds per unit), with defaults of 5 and 15. The face-swap-video
     * credit rule is split into two integers. A null rule, a missing second part or a bad number
     * throws and is caught. If only the second parse fails, the first parsed value is kept and the
     * seconds stay at 15.
     */
    @NonNull
    public static Pair<Integer, Integer> getCreditRange() {
        int unitCost = 5;
        int unitSec = 15;
        PhotoStyleBusiness faceSwapBusiness = StyleRepository.getInstance().findBusinessOf(BusinessTypes.FACE_SWAP_VIDEO);
        if (faceSwapBusiness != null) {
            try {
                String creditRule = faceSwapBusiness.getCreditRule();
                String[] splits = creditRule.split(StringDecoder.decode("", ""));
                unitCost = Integer.parseInt(splits[0]);
                unitSec = Integer.parseInt(splits[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new Pair<>(unitCost, unitSec);
    }

    @NonNull
    public static LimitCondition getCreditCostForDuration(long durationMs) {
        Pair<Integer, Integer> creditRange = getCreditRange();
        // Rounds the duration up to whole units. With the defaults, 40,000 ms gives 40 / 15 =
        // 2.67, which ceil turns into 3 units and so 15 credits. Zero ms gives 0 credits, and
        // exactly 30,000 ms gives 2 units and 10 credits.
        int needCredit = creditRange.first * (int) Math.ceil(durationMs / 1000f / creditRange.second);
        // The VIP flag is set to true for every duration, including one that needs 0 credits.
        return LimitCondition.obtain(true, needCredit);
    }

    /**
     * Returns false when the type has no repository config.
     */
    public static boolean isNewBusiness(String businessType) {
        BaseConfig config = StyleRepository.getInstance().findBusiness(businessType);
        return config != null && config.isNew();
    }

    /**
     * A positive categoryId is used directly, and the type string is ignored. Otherwise three
     * lookups run in order: specific BusinessTypes, then SkinToneGroup, then style and tool
     * BusinessTypes. If none matches, DEFAULT is returned. Features four and five share one
     * category, as do six and seven.
     */
    @NonNull
    public static MaterialCategory getMaterialCategory(int categoryId, @NonNull String businessType) {
        if (categoryId > 0) {
            return MaterialCategory.fromId(categoryId);
        }
        switch (BusinessTypes.fromValue(businessType)) {
            case FACE_SWAP_VIDEO:
                return MaterialCategory.FACE_SWAP_VIDEO;
            case FACE_SWAP:
                return MaterialCategory.FACE_SWAP;
            case FEATURE_ONE:
                return MaterialCategory.FEATURE_ONE;
            case FEATURE_TWO:
                return MaterialCategory.FEATURE_TWO;
            case FEATURE_THREE:
                return MaterialCategory.FEATURE_THREE;
            case FEATURE_FOUR:
            case FEATURE_FIVE:
                return MaterialCategory.FEATURE_PAIR_ONE;
            case FEATURE_SIX:
            case FEATURE_SEVEN:
                return MaterialCategory.FEATURE_PAIR_TWO;
        }
        // Runs between the two BusinessTypes switches, so a string recognized by SkinToneGroup
        // returns SKIN_TONE before the style and tool cases are consulted.
        switch (SkinToneGroup.fromValue(businessType)) {
            case TONE_ONE:
            case TONE_TWO:
                return MaterialCategory.SKIN_TONE;
        }
        switch (BusinessTypes.fromValue(businessType)) {
            case STYLE_ONE:
            case STYLE_TWO:
                return MaterialCategory.STYLE;
            // Every built-in tool type maps to TOOLS, the same set of types that get fixed intro
            // and title resources above.
            case ENHANCE:
            case HD_UPSCALE:
            case REMOVE_BG:
            case COLORIZE:
            case SMART_BEAUTY:
            case GHIBLI_FILTER:
            case REMOVE_OBJECT:
            case CONVERT_COMPRESS:
                return MaterialCategory.TOOLS;
        }
        return MaterialCategory.DEFAULT;
    }
}
