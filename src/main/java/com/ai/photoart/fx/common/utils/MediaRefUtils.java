/*
 * Converts mentions of reference items between two forms. The localized label, built from string
 * resources, is for display; the lower-case English name is for the server. localizePrompt and
 * findMentions scan with a regex built from all MediaType values. buildPrompt goes the other way
 * by plain string replacement, limited to the numbers the current item list can have. Numbers are
 * 1-based per type, as getIndexInType counts them.
 */
package com.ai.photoart.fx.common.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.model.MediaType;
import com.ai.photoart.fx.model.MultiRefItem;
import com.generator.art.ai.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Mentions of reference materials in a multi-reference prompt. On screen a material is "@" + its localized
 * type name + its 1-based number among the materials of that type ("@Image2"); the prompt sent to the server
 * names it by the English type in lower case ("@image2").
 */
public class MediaRefUtils {

    /** A mention found in a text: [start, end) and its label. */
    public static class MentionRange {
        /**
         * start is inclusive and end exclusive, as Matcher reports them, so label equals
         * text.substring(start, end).
         */
        public final int start;
        public final int end;
        @NonNull
        public final String label;

        MentionRange(int start, int end, @NonNull String label) {
            this.start = start;
            this.end = end;
            this.label = label;
        }
    }

    @NonNull
    private static String typeName(@NonNull Context context, @NonNull MediaType type) {
        switch (type) {
            case VIDEO:
                return context.getString(R.string.video);
            case AUDIO:
                return context.getString(R.string.audio);
            // IMAGE, and any type without its own case, uses the image string.
            default:
                return context.getString(R.string.image);
        }
    }

    @NonNull
    private static String serverName(@NonNull MediaType type) {
        // The enum constant's name in lower case, e.g. VIDEO gives "video". localizePrompt turns
        // it back into the constant by upper-casing it and calling valueOf.
        return type.name().toLowerCase(Locale.US);
    }

    /** The label shown and inserted in prompts, e.g. "@Image1". */
    @NonNull
    public static String buildLabel(@NonNull Context context, @NonNull MediaType type, int number) {
        return "@" + getDisplayName(context, type, number);
    }

    @NonNull
    public static String getLabel(@NonNull Context context, @NonNull MediaType type, int number) {
        return buildLabel(context, type, number);
    }

    /** The label without its "@", e.g. "Image1". */
    @NonNull
    public static String getDisplayName(@NonNull Context context, @NonNull MediaType type, int number) {
        return typeName(context, type) + number;
    }

    @NonNull
    public static String getDisplayName(@Nullable String label) {
        if (label == null) {
            return "";
        }
        // Only one leading "@" is removed; a label without one is returned unchanged.
        return label.startsWith("@") ? label.substring(1) : label;
    }

    @NonNull
    public static String getAddTypeLabel(@NonNull Context context, @NonNull MediaType type) {
        return typeName(context, type);
    }

    /** The 1-based number of the item at index among the items of its type. */
    public static int getIndexInType(@NonNull List<MultiRefItem> items, @NonNull MediaType type, int index) {
        int number = 0;
        // Counts items of the type at positions 0..index: for [image, video, image], index 2 and
        // IMAGE this gives 2. The result is at least 1 even when nothing matches or index is
        // negative.
        for (int i = 0; i <= index && i < items.size(); i++) {
            if (items.get(i).getMediaType() == type) {
                number++;
            }
        }
        return Math.max(number, 1);
    }

    /** Mentions in the text, in the localized form. */
    @NonNull
    public static List<MentionRange> findMentions(@NonNull Context context, @Nullable String text) {
        List<MentionRange> result = new ArrayList<>();
        if (text == null) {
            return result;
        }
        // The localized pattern is case-sensitive, so a label typed in another case is not
        // reported.
        Matcher matcher = mentionPattern(context, true).matcher(text);
        while (matcher.find()) {
            result.add(new MentionRange(matcher.start(), matcher.end(), matcher.group()));
        }
        return result;
    }

    /** A prompt from the server with its mentions in the localized form. */
    @NonNull
    public static String localizePrompt(@NonNull Context context, @Nullable String prompt) {
        if (prompt == null) {
            return "";
        }
        Matcher matcher = mentionPattern(context, false).matcher(prompt);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // The server pattern ignores case, so "@IMAGE2" and "@image2" both give
            // MediaType.IMAGE once the name is upper-cased.
            MediaType type = MediaType.valueOf(matcher.group(1).toUpperCase(Locale.US));
            // quoteReplacement keeps any "$" or "\" in a localized label literal instead of
            // reading it as a group reference.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(buildLabel(context, type, Integer.parseInt(matcher.group(2)))));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    @NonNull
    public static String resolveRefs(@NonNull Context context, @Nullable String prompt) {
        return localizePrompt(context, prompt);
    }

    /** The prompt to send: localized mentions of the uploaded items turned into the server's form. */
    @NonNull
    public static String buildPrompt(@NonNull Context context, @Nullable String prompt, @NonNull List<MultiRefItem> items) {
        if (prompt == null) {
            return "";
        }
        String result = prompt;
        for (MediaType type : MediaType.values()) {
            int count = 0;
            for (MultiRefItem item : items) {
                if (item.getMediaType() == type) {
                    count++;
                }
            }
            // Numbers run from the type's item count down to 1, and labels are replaced as plain
            // substrings. With two images, "@Image1 and @Image2" becomes "@image1 and @image2".
            for (int number = count; number >= 1; number--) {
                result = result.replace(buildLabel(context, type, number), "@" + serverName(type) + number);
            }
        }
        return result;
    }

    private static Pattern mentionPattern(@NonNull Context context, boolean localized) {
        StringBuilder names = new StringBuilder();
        for (MediaType type : MediaType.values()) {
            if (names.length() > 0) {
                names.append('|');
            }
            // Names are quoted so regex characters in a localized string match literally. The
            // pattern is rebuilt on each call because it depends on the context's resources.
            names.append(Pattern.quote(localized ? typeName(context, type) : serverName(type)));
        }
        // Group 1 captures the type name and group 2 the digits.
        return Pattern.compile("@(" + names + ")(\\d+)", localized ? 0 : Pattern.CASE_INSENSITIVE);
    }
}
