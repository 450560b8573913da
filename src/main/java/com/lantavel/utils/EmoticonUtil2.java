package com.lantavel.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.lantavel.view.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The emoji table of the keyboard and the emoji text views. Texts carry an emoji as its code, the
 * name of its drawable in square brackets (for example "[emoji_12]"); the names are the items of
 * the array ekb_emoji_code_file, in the order the emoji page shows them.
 */
public class EmoticonUtil2 {

    private static final Pattern CODE = Pattern.compile("\\[\\w+\\]");

    /** Code to drawable id, in the array's order. */
    private static final Map<String, Integer> emojis = new LinkedHashMap<>();

    public static synchronized void initEmoji(Context context) {
        if (!emojis.isEmpty()) {
            return;
        }
        Resources resources = context.getResources();
        for (String name : resources.getStringArray(R.array.ekb_emoji_code_file)) {
            int drawable = resources.getIdentifier(name, "drawable", context.getPackageName());
            if (drawable != 0) {
                emojis.put("[" + name + "]", drawable);
            }
        }
    }

    /**
     * The emoji set for the keyboard bars' setBuilder.
     */
    public static Builder getBuilder(Context context) {
        initEmoji(context);
        return new Builder(new ArrayList<>(emojis.keySet()), new ArrayList<>(emojis.values()));
    }

    /**
     * The text with each emoji code shown as its image, emojiconSize pixels square (the text size
     * when emojiconSize is 0).
     */
    public static SpannableString getEmojis(Context context, String text, int emojiconSize, int textSize) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        addEmojis(context, spannable, emojiconSize > 0 ? emojiconSize : textSize);
        return spannable;
    }

    /**
     * Sets the image spans of the emoji codes in a text anew, for a text that is being edited.
     */
    public static void addEmojis(Context context, Spannable text, int size) {
        initEmoji(context);
        for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
            text.removeSpan(span);
        }
        Matcher matcher = CODE.matcher(text);
        while (matcher.find()) {
            Integer drawable = emojis.get(matcher.group());
            if (drawable != null) {
                Drawable image = context.getResources().getDrawable(drawable);
                image.setBounds(0, 0, size, size);
                text.setSpan(new ImageSpan(image, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * The text without its emoji codes, for places that show plain text.
     */
    public static String clearCharSequence(String text) {
        StringBuffer result = new StringBuffer();
        Matcher matcher = CODE.matcher(text);
        while (matcher.find()) {
            matcher.appendReplacement(result, emojis.containsKey(matcher.group()) ? "" : Matcher.quoteReplacement(matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * The emoji set that the keyboard bars show: the codes in order, each with its drawable.
     */
    public static class Builder {

        private final List<String> codes;
        private final List<Integer> drawables;

        Builder(List<String> codes, List<Integer> drawables) {
            this.codes = codes;
            this.drawables = drawables;
        }

        public List<String> getCodes() {
            return codes;
        }

        public int getDrawable(int index) {
            return drawables.get(index);
        }
    }
}
