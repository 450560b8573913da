package com.valdevio.im.util;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Spells Chinese characters in pinyin (lower case, without tones), for sorting by name.
 */
public class CharacterParser {

    private static CharacterParser instance;

    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    private CharacterParser() {
    }

    /**
     * The pinyin of each Chinese character of chs, one after the other; other characters in lower
     * case, so that names sort by letter whatever their case. "" for null.
     */
    public String getSelling(String chs) {
        if (chs == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                synchronized (transliterator) {
                    sb.append(transliterator.transliterate(String.valueOf(c)).trim().toLowerCase(Locale.ROOT));
                }
            } else {
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }

    /**
     * The first letter of text, or "" when it is empty.
     */
    public String getHeadString(String text) {
        return text == null || text.isEmpty() ? "" : text.substring(0, 1);
    }
}
