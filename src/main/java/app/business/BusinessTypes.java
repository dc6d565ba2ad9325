/*
 * Maps each server business-type string to an enum constant that carries its material category,
 * and groups a few types together for counting. Lookups go through find, a linear scan comparing
 * the stored string. They then fall back to DEFAULT (fromValue and its aliases) or to TYPE_DEFAULT
 * (parse). getCategory resolves a string to its group, and categoryOf also renames the
 * multi-reference group. Many accessors return the same string or category under different names,
 * so callers may use any of them.
 */
package app.business;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.material.model.MaterialCategory;

import java.util.Objects;

/**
 * The business types the app knows, each named by the "business_type" value the server uses and
 * carrying the material category its work belongs to.
 * <p>
 * The real values are not in the sources (they are hidden strings), so each value here is the
 * constant's own name in lower case.
 */
public enum BusinessTypes implements ModelDescriptor {
    /**
     * Returned by fromValue and all its aliases for null or unknown values, so an unrecognised
     * type takes this constant's material category.
     */
    DEFAULT("default", MaterialCategory.DEFAULT),
    /**
     * The fallback of parse. It shares DEFAULT's material category but is a separate constant, so
     * code comparing against DEFAULT does not match it.
     */
    TYPE_DEFAULT("type_default", MaterialCategory.DEFAULT),
    /**
     * Maps to DIRECT_PROMPT. No lookup here returns it for an unknown value; only its own string
     * finds it.
     */
    FALLBACK("fallback", MaterialCategory.DIRECT_PROMPT),
    /**
     * Serves as the getCategory group for CONVERT_COMPRESS and IMAGE_CONVERT. Its own material
     * category stays DEFAULT, while theirs is TOOLS.
     */
    CATEGORY_DIRECT("category_direct", MaterialCategory.DEFAULT),
    /**
     * Only categoryOf substitutes it for MULTI_REFERENCE. Looked up by its own string, it is its
     * own group.
     */
    PROMPT_REF_CATEGORY("prompt_ref_category", MaterialCategory.DEFAULT),
    TYPE_START("type_start", MaterialCategory.DEFAULT),
    PRIMARY("primary", MaterialCategory.DEFAULT),
    SECONDARY("secondary", MaterialCategory.DEFAULT),
    TAB_PRIMARY("tab_primary", MaterialCategory.DEFAULT),
    TAB_SECONDARY("tab_secondary", MaterialCategory.DEFAULT),
    MALE("male", MaterialCategory.DEFAULT),
    FEMALE("female", MaterialCategory.DEFAULT),
    FACE_SWAP("face_swap", MaterialCategory.FACE_SWAP),
    FACE_SWAP_PRIMARY("face_swap_primary", MaterialCategory.FACE_SWAP),
    FACE_SWAP_SECONDARY("face_swap_secondary", MaterialCategory.FACE_SWAP),
    CUSTOM_SWAP("custom_swap", MaterialCategory.FACE_SWAP),
    CUSTOM_PHOTO_SWAP("custom_photo_swap", MaterialCategory.FACE_SWAP),
    IMAGE_SWAP("image_swap", MaterialCategory.FACE_SWAP),
    TEMPLATE_SWAP("template_swap", MaterialCategory.FACE_SWAP),
    HEAD_SWAP("head_swap", MaterialCategory.FACE_SWAP),
    FACE_SWAP_VIDEO("face_swap_video", MaterialCategory.FACE_SWAP_VIDEO),
    VIDEO_SWAP("video_swap", MaterialCategory.FACE_SWAP_VIDEO),
    CUSTOM_VIDEO_SWAP("custom_video_swap", MaterialCategory.FACE_SWAP_VIDEO),
    CAMERA_VIDEO("camera_video", MaterialCategory.FACE_SWAP_VIDEO),
    FEATURE_ONE("feature_one", MaterialCategory.FEATURE_ONE),
    FEATURE_TWO("feature_two", MaterialCategory.FEATURE_TWO),
    FEATURE_THREE("feature_three", MaterialCategory.FEATURE_THREE),
    /**
     * Features four and five share one paired category; six and seven share another.
     */
    FEATURE_FOUR("feature_four", MaterialCategory.FEATURE_PAIR_ONE),
    FEATURE_FIVE("feature_five", MaterialCategory.FEATURE_PAIR_ONE),
    FEATURE_SIX("feature_six", MaterialCategory.FEATURE_PAIR_TWO),
    FEATURE_SEVEN("feature_seven", MaterialCategory.FEATURE_PAIR_TWO),
    STYLE_ONE("style_one", MaterialCategory.STYLE),
    STYLE_TWO("style_two", MaterialCategory.STYLE),
    ENHANCE("enhance", MaterialCategory.TOOLS),
    IMAGE_ENHANCE("image_enhance", MaterialCategory.TOOLS),
    HD_UPSCALE("hd_upscale", MaterialCategory.TOOLS),
    UPSAMPLE("upsample", MaterialCategory.TOOLS),
    UPSCALE("upscale", MaterialCategory.TOOLS),
    RESTORE("restore", MaterialCategory.TOOLS),
    REMOVE_BG("remove_bg", MaterialCategory.TOOLS),
    REMOVE_BACKGROUND("remove_background", MaterialCategory.TOOLS),
    COLORIZE("colorize", MaterialCategory.TOOLS),
    CARTOON("cartoon", MaterialCategory.TOOLS),
    SMART_BEAUTY("smart_beauty", MaterialCategory.TOOLS),
    GHIBLI_FILTER("ghibli_filter", MaterialCategory.TOOLS),
    REMOVE_OBJECT("remove_object", MaterialCategory.TOOLS),
    CONVERT_COMPRESS("convert_compress", MaterialCategory.TOOLS),
    IMAGE_CONVERT("image_convert", MaterialCategory.TOOLS),
    IMG2IMG("img2img", MaterialCategory.TOOLS),
    ANIME_FACE("anime_face", MaterialCategory.TOOLS),
    BACKGROUND_GENERATE("background_generate", MaterialCategory.TOOLS),
    BACKGROUND_REMOVE("background_remove", MaterialCategory.TOOLS),
    IMAGE_EXTEND("image_extend", MaterialCategory.TOOLS),
    OBJECT_ERASE("object_erase", MaterialCategory.TOOLS),
    PHOTO_ENHANCE("photo_enhance", MaterialCategory.PHOTO_ENHANCE),
    PHOTO_EDIT("photo_edit", MaterialCategory.PHOTO_EDIT),
    PHOTO_RETOUCH("photo_retouch", MaterialCategory.PHOTO_EDIT),
    IMAGE_EDITOR("image_editor", MaterialCategory.PHOTO_EDIT),
    SINGLE_PHOTO_PRIMARY("single_photo_primary", MaterialCategory.PHOTO_EDIT),
    SINGLE_PHOTO_SECONDARY("single_photo_secondary", MaterialCategory.PHOTO_EDIT),
    SWAP_TEMPLATE("swap_template", MaterialCategory.SWAP_TEMPLATE),
    EFFECT_PRIMARY("effect_primary", MaterialCategory.PHOTO_EFFECT),
    EFFECT_SECONDARY("effect_secondary", MaterialCategory.PHOTO_EFFECT),
    EFFECT_TERTIARY("effect_tertiary", MaterialCategory.PHOTO_EFFECT),
    PRIMARY_EFFECT("primary_effect", MaterialCategory.PHOTO_EFFECT),
    SECONDARY_EFFECT("secondary_effect", MaterialCategory.PHOTO_EFFECT),
    TERTIARY_EFFECT("tertiary_effect", MaterialCategory.PHOTO_EFFECT),
    TEXT_TO_IMAGE("text_to_image", MaterialCategory.IMAGE),
    IMAGE_TO_IMAGE("image_to_image", MaterialCategory.IMAGE),
    IMAGE_EMPTY("image_empty", MaterialCategory.IMAGE),
    IMAGE_WITH_IMAGE("image_with_image", MaterialCategory.IMAGE),
    IMAGE_GENERATE("image_generate", MaterialCategory.IMAGE),
    IMAGE_PROMPTS("image_prompts", MaterialCategory.IMAGE),
    TEXT_TO_VIDEO("text_to_video", MaterialCategory.VIDEO),
    IMAGE_TO_VIDEO("image_to_video", MaterialCategory.VIDEO),
    VIDEO_EMPTY("video_empty", MaterialCategory.VIDEO),
    VIDEO_WITH_IMAGE("video_with_image", MaterialCategory.VIDEO),
    VIDEO_GENERATE("video_generate", MaterialCategory.VIDEO),
    FIRST_LAST_FRAME("first_last_frame", MaterialCategory.VIDEO),
    /**
     * Also the group of SEEDANCE_MULTI_REF, which the static block sets.
     */
    MULTI_REFERENCE("multi_reference", MaterialCategory.VIDEO),
    SEEDANCE_TEXT_TO_VIDEO("seedance_text_to_video", MaterialCategory.VIDEO),
    SEEDANCE_IMAGE_TO_VIDEO("seedance_image_to_video", MaterialCategory.VIDEO),
    SEEDANCE_FIRST_LAST_FRAME("seedance_first_last_frame", MaterialCategory.VIDEO),
    /**
     * Counted under MULTI_REFERENCE by getCategory, so categoryOf gives PROMPT_REF_CATEGORY for it
     * as well.
     */
    SEEDANCE_MULTI_REF("seedance_multi_ref", MaterialCategory.VIDEO),
    CREATION_PRIMARY("creation_primary", MaterialCategory.VIDEO),
    CREATION_SECONDARY("creation_secondary", MaterialCategory.VIDEO),
    CREATION_IMAGE_TO_VIDEO("creation_image_to_video", MaterialCategory.VIDEO),
    CREATION_TEXT_TO_VIDEO("creation_text_to_video", MaterialCategory.VIDEO),
    VIDEO_EXTEND("video_extend", MaterialCategory.VIDEO),
    VIDEO_FRAME("video_frame", MaterialCategory.VIDEO),
    VIDEO_FRAMES("video_frames", MaterialCategory.VIDEO),
    AI_VIDEO("ai_video", MaterialCategory.VIDEO),
    AIVIDEO_MAGIC("aivideo_magic", MaterialCategory.VIDEO),
    VIDEO_PROMPTS("video_prompts", MaterialCategory.VIDEO),
    PHOTO_TO_VIDEO("photo_to_video", MaterialCategory.VIDEO),
    EDIT_CHAT_MAIN("edit_chat_main", MaterialCategory.CHAT_EDIT),
    EDIT_CHAT_EXTRA("edit_chat_extra", MaterialCategory.CHAT_EDIT),
    GENERATE_CHAT_MAIN("generate_chat_main", MaterialCategory.CHAT_GENERATE),
    GENERATE_CHAT_EXTRA("generate_chat_extra", MaterialCategory.CHAT_GENERATE),
    PRESET_PRIMARY("preset_primary", MaterialCategory.CHAT_GENERATE),
    PRESET_SECONDARY("preset_secondary", MaterialCategory.CHAT_GENERATE);

    private final String value;
    private final MaterialCategory category;
    // the group a type is counted in by getCategory(String); a type is its own group unless set below
    private BusinessTypes group = this;

    static {
        // Runs after every constant exists, because a constant's initialiser cannot refer to a
        // constant declared later. Only these three types leave their own group.
        SEEDANCE_MULTI_REF.group = MULTI_REFERENCE;
        CONVERT_COMPRESS.group = CATEGORY_DIRECT;
        IMAGE_CONVERT.group = CATEGORY_DIRECT;
    }

    /**
     * group is not set here; its field initialiser already points each constant at itself before
     * the static block reassigns three of them.
     */
    BusinessTypes(String value, MaterialCategory category) {
        this.value = value;
        this.category = category;
    }

    @NonNull
    @Override
    public String getName() {
        // getName and getModel implement ModelDescriptor. getValue, getType, getId, typeName and
        // getBusinessType below all return this same string.
        return value;
    }

    @NonNull
    @Override
    public MaterialCategory getModel() {
        return category;
    }

    @NonNull
    public String getValue() {
        return value;
    }

    @NonNull
    public String getType() {
        return value;
    }

    @NonNull
    public String getId() {
        return value;
    }

    @NonNull
    public String typeName() {
        return value;
    }

    @NonNull
    public String getBusinessType() {
        return value;
    }

    @NonNull
    public MaterialCategory getCategory() {
        return category;
    }

    @NonNull
    public MaterialCategory getCategoryId() {
        // Returns the same MaterialCategory object as getCategory, not a number.
        return category;
    }

    @Nullable
    private static BusinessTypes find(@Nullable String value) {
        // A linear scan over values(), which builds a new array on each call, so every lookup
        // costs one pass over about a hundred constants. Objects.equals lets null match nothing
        // instead of throwing. Matching is exact and case-sensitive, so "Face_Swap" counts as
        // unknown.
        for (BusinessTypes type : values()) {
            if (Objects.equals(type.value, value)) {
                return type;
            }
        }
        return null;
    }

    /** The type named by value, or DEFAULT for an unknown value. */
    @NonNull
    public static BusinessTypes fromValue(@Nullable String value) {
        // For example, fromValue("video_swap") gives VIDEO_SWAP, while null or an unlisted string
        // gives DEFAULT.
        BusinessTypes type = find(value);
        return type != null ? type : DEFAULT;
    }

    @NonNull
    public static BusinessTypes fromType(@Nullable String value) {
        // fromType, fromBusinessType, fromKey and from are all exact aliases of fromValue and
        // share its DEFAULT fallback.
        return fromValue(value);
    }

    @NonNull
    public static BusinessTypes fromBusinessType(@Nullable String value) {
        return fromValue(value);
    }

    @NonNull
    public static BusinessTypes fromKey(@Nullable String value) {
        return fromValue(value);
    }

    @NonNull
    public static BusinessTypes from(@Nullable String value) {
        return fromValue(value);
    }

    /** The type named by value, or TYPE_DEFAULT for an unknown value. */
    @NonNull
    public static BusinessTypes parse(@Nullable String value) {
        // Same scan as fromValue, but a miss yields TYPE_DEFAULT, while the string "default" still
        // parses to DEFAULT, so the two cases stay distinct.
        BusinessTypes type = find(value);
        return type != null ? type : TYPE_DEFAULT;
    }

    /** The group the named type is counted in (e.g. MULTI_REFERENCE, CATEGORY_DIRECT for local tools). */
    @NonNull
    public static BusinessTypes getCategory(@Nullable String value) {
        // Unknown strings resolve to DEFAULT first, whose group is itself. Trace: "image_convert"
        // finds IMAGE_CONVERT, whose group is CATEGORY_DIRECT; "video_swap" stays VIDEO_SWAP.
        return fromValue(value).group;
    }

    /** Like getCategory(String), with the multi-reference group named PROMPT_REF_CATEGORY: its prompts cite references. */
    @NonNull
    public static BusinessTypes categoryOf(@Nullable String value) {
        // Trace: "seedance_multi_ref" gives the group MULTI_REFERENCE, which becomes
        // PROMPT_REF_CATEGORY. Every other string returns the same result as getCategory.
        BusinessTypes group = getCategory(value);
        return group == MULTI_REFERENCE ? PROMPT_REF_CATEGORY : group;
    }
}
