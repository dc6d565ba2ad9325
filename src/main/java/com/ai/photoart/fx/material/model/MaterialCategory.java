/*
 * Maps the server's numeric category id onto a fixed set of constants, each carrying its id and a
 * video flag. Gson reads and writes the field through the nested IdAdapter, so the JSON holds the
 * bare integer. An unknown id and a JSON null both come back as NONE, so a parsed category is
 * never null. The video flag answers both isVideo and isLongTask, and availability is decided by
 * HighValueGate.
 */
package com.ai.photoart.fx.material.model;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.highvalue.HighValueGate;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Material category of a business, style or task; the server sends it as the numeric "category_id".
 */
@JsonAdapter(value = MaterialCategory.IdAdapter.class, nullSafe = false)
public enum MaterialCategory {
    NONE(0),
    NO_CATEGORY(1),
    DEFAULT(2),
    FILTERED(3),
    HIGH_VALUE(4),
    HIGH_VALUE_1(5),
    HIGH_VALUE_2(6),
    HIGH_VALUE_3(7),
    AI_PORTRAIT(8),
    PORTRAIT(9),
    FREE_SIZE(10),
    ART_STYLE(11),
    MULTI_PERSON(12),
    PHOTO_EDIT(13),
    PHOTO_EFFECT(14),
    PHOTO_ENHANCE(15),
    SWAP_TEMPLATE(16),
    FACE_SWAP(17),
    /**
     * Passing true marks a category whose work makes a video; the one-argument constructor passes
     * false.
     */
    FACE_SWAP_VIDEO(18, true),
    VIDEO_FACE_SWAP(19, true),
    MULTI_FACE_SWAP(20),
    GROUP_FACE_SWAP(21),
    SWAP_FACE_PRIMARY(22),
    SWAP_FACE_SECONDARY(23),
    SWAP_FACE_EXTRA(24),
    STAR_TO_ME(25),
    LIVE_PHOTO(26, true),
    FAKE_CHECK(27),
    PHOTO_STYLE(28),
    IMAGE_EDIT(29),
    PHOTO_VIDEO(30, true),
    PHOTO_VIDEO_EFFECT(31, true),
    GENERATE_LIST_ID(32, true),
    LIGHT_PAINTING(33),
    AI_HUG(34, true),
    PHOTO_EVOLUTION(35),
    TOOL_KISS(36, true),
    KISS(37, true),
    COUPLE(38),
    MAGIC_FILL(39),
    SKIN_TONE(40),
    STYLE(41),
    TOOLS(42),
    FEATURE_ONE(43),
    FEATURE_TWO(44),
    FEATURE_THREE(45),
    FEATURE_PAIR_ONE(46),
    FEATURE_PAIR_TWO(47),
    CREATION(48, true),
    IMAGE(49),
    VIDEO(50, true),
    CHAT_GENERATE(51),
    CHAT_EDIT(52),
    CHAT_IMAGE(53),
    CHAT_VIDEO(54, true),
    DIRECT_PROMPT(55),
    DREAM_AI(56),
    AI_MOTION(57, true),
    VOICE_REPLICATION(58, true),
    AI_TALKING(59, true),
    EDIT_ANIME(60),
    PHOTO_MOTION(61, true),
    NEW_TOOL(62),
    AI_SOUND(63, true);

    /**
     * The ids here are distinct, and fromId depends on that, since it returns the first constant
     * whose id matches.
     */
    private final int id;
    private final boolean video;

    MaterialCategory(int id) {
        this(id, false);
    }

    MaterialCategory(int id, boolean video) {
        this.id = id;
        this.video = video;
    }

    public int getId() {
        return id;
    }

    /**
     * Rank of the category when businesses are ordered; 0 = not ranked. The categories carry no
     * rank here, so businesses keep the server's order.
     */
    public int getSortOrder() {
        // Every constant returns 0 here.
        return 0;
    }

    /** Whether work of this category makes a video. */
    public boolean isVideo() {
        return video;
    }

    /** Video work runs long on the server. */
    public boolean isLongTask() {
        // Reads the same flag as isVideo, so a video category is always a long task and no other
        // category is.
        return video;
    }

    /** A business without a category lists no styles. */
    public boolean isHidden() {
        return this == NO_CATEGORY;
    }

    /** High-value categories are open only to high-value users. */
    public boolean isAvailable() {
        return HighValueGate.isCategoryAvailable(this);
    }

    @NonNull
    public static MaterialCategory fromId(int id) {
        // A linear scan over values() in declaration order; for example fromId(19) returns
        // VIDEO_FACE_SWAP, and fromId(99) falls through to NONE.
        for (MaterialCategory category : values()) {
            if (category.id == id) {
                return category;
            }
        }
        return NONE;
    }

    @NonNull
    public static MaterialCategory forId(int id) {
        return fromId(id);
    }

    /**
     * With nullSafe = false on the annotation, Gson hands nulls to this adapter, which is why both
     * read and write handle them.
     */
    public static class IdAdapter extends TypeAdapter<MaterialCategory> {
        @Override
        public void write(JsonWriter out, MaterialCategory value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value.id);
            }
        }

        @Override
        public MaterialCategory read(JsonReader in) throws IOException {
            // A JSON null is consumed and mapped to NONE, the same fallback fromId uses for an
            // unknown id.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return NONE;
            }
            // JsonReader.nextInt also accepts a quoted numeric string, and it throws on a token
            // that is not a number.
            return fromId(in.nextInt());
        }
    }
}
