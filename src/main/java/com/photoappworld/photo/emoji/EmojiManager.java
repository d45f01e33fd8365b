package com.photoappworld.photo.emoji;

import android.content.Context;

import br.com.jalsavex.photo.text.uiview.Emoji;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Prepares, once per process, the emoji data the catalog serves: the picker's pages and the set of
 * known emoji strings, both read from the emoji-java library's list. Each emoji goes to the first
 * page whose code point ranges hold its first code point; emojis that match none go to the last
 * page, and empty pages are dropped.
 */
public class EmojiManager {

    /**
     * Inclusive code point ranges, two values per range, one array per page: faces, people and
     * more faces, animals and objects, nature and food, transport, symbols, flags.
     */
    private static final int[][] PAGE_RANGES = {
            {0x1F600, 0x1F64F},
            {0x1F900, 0x1F9FF},
            {0x1F400, 0x1F4FF},
            {0x1F300, 0x1F3FF},
            {0x1F680, 0x1F6FF},
            {0x1F500, 0x1F5FF, 0x0000, 0x1F0FF},
            {0x1F1E6, 0x1F1FF}
    };

    private static List<List<Emoji>> categories = null;

    private static Set<String> emojiStrings = null;

    /**
     * Loading reads the library's list the first time only; later calls return at once.
     */
    public static synchronized void initialize(Context context) {
        if (categories != null) {
            return;
        }

        List<List<Emoji>> pages = new ArrayList<>();
        for (int i = 0; i <= PAGE_RANGES.length; i++) {
            pages.add(new ArrayList<Emoji>());
        }

        Set<String> strings = new HashSet<>();

        for (com.vdurmont.emoji.Emoji libraryEmoji : com.vdurmont.emoji.EmojiManager.getAll()) {
            String unicode = libraryEmoji.getUnicode();
            strings.add(unicode);

            Emoji emoji = new Emoji();
            emoji.code = unicode.codePointAt(0);
            emoji.label = unicode;

            pages.get(pageOf(emoji.code)).add(emoji);
        }

        List<List<Emoji>> result = new ArrayList<>();
        for (List<Emoji> page : pages) {
            if (!page.isEmpty()) {
                result.add(Collections.unmodifiableList(page));
            }
        }

        emojiStrings = strings;
        categories = Collections.unmodifiableList(result);
        System.out.println("EmojiManager.initialize pages : " + categories.size() + " emojis : " + emojiStrings.size());
    }

    private static int pageOf(int codePoint) {
        for (int page = 0; page < PAGE_RANGES.length; page++) {
            int[] ranges = PAGE_RANGES[page];
            for (int i = 0; i < ranges.length; i += 2) {
                if (codePoint >= ranges[i] && codePoint <= ranges[i + 1]) {
                    return page;
                }
            }
        }
        return PAGE_RANGES.length;
    }

    public static List<List<Emoji>> getCategories() {
        return categories;
    }

    /**
     * True only for a whole emoji exactly as the library lists it.
     */
    public static boolean isEmoji(String text) {
        return emojiStrings.contains(text);
    }

}
