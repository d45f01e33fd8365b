/*
 * Splits a string into emoji and single-character segments. splitEmojis finds each emoji the
 * parser extracts, records its start and UTF-16 length, then walks the source to build the ordered
 * segment list. forEachEmoji later reports each recorded match together with an adjusted index
 * computed from those starts and lengths.
 */
package app.photo.util;

import com.vdurmont.emoji.EmojiParser;

import java.util.ArrayList;
import java.util.List;

public class EmojiSplitter {

    public static class EmojiText {

        String text;
        String plainText;
        public List<EmojiMatch> emojis = new ArrayList<>();
        public List<EmojiSegment> segments = new ArrayList<>();

        // Reports each emoji's index as if every earlier emoji took up a single character.
        public void forEachEmoji(EmojiVisitor visitor) {

            // previousEmojiLength sums the lengths of the emojis already visited, and -1 in
            // finalPosition marks that no match has been handled yet.
            int previousEmojiLength = 0;
            int i = 0;
            int finalPosition = -1;

            for (EmojiMatch match : this.emojis) {

                if (finalPosition == -1) {
                    finalPosition = match.start;
                    previousEmojiLength += match.length;
                }
                else {
                    // Example: with text a, emoji, b, emoji where each emoji is two chars, the
                    // second starts at 4 and gets 4 - 2 + 1 = 3, its index once the first emoji
                    // counts as one character.
                    finalPosition = (match.start - previousEmojiLength) + i;
                    previousEmojiLength += match.length;
                }

                visitor.onEmoji(match, finalPosition);

                i++;

            }

        }

    }

    public static class EmojiSegment {
        public boolean isEmoji;
        public String text;
        public EmojiMatch emojiMatch;
    }

    public static class EmojiMatch {
        public String emoji;
        public int length;
        public int start;
    }

    public static EmojiText splitEmojis(String source) {

        EmojiText emojiText = new EmojiText();
        emojiText.text = source;
        emojiText.plainText = EmojiParser.removeAllEmojis(source);

        int searchIndex = 0;

        // Searching from the end of the previous match keeps duplicates apart: two identical
        // two-char emojis in a row get starts 0 and 2, not 0 and 0.
        for (String emoji : EmojiParser.extractEmojis(source)) {

            int foundIndex = source.indexOf(emoji, searchIndex);

            EmojiMatch match = new EmojiMatch();
            match.emoji = emoji;
            match.length = emoji.length();
            match.start = foundIndex;
            emojiText.emojis.add(match);

            searchIndex = foundIndex + emoji.length();

        }

        emojiText.segments = new ArrayList<>();

        int i = 0;
        // Each position is checked against every match; a hit emits one emoji segment and jumps
        // past its length, otherwise one UTF-16 char becomes a text segment.
        while (i < source.length()) {

            boolean emojiMatched = false;
            int j = 0;
            while (j < emojiText.emojis.size()) {
                EmojiMatch em = emojiText.emojis.get(j);
                if (i == em.start) {

                    EmojiSegment segment = new EmojiSegment();
                    segment.isEmoji = true;
                    segment.emojiMatch = em;
                    emojiText.segments.add(segment);
                    i = i + em.length;
                    emojiMatched = true;
                    break;

                }
                j++;
            }

            if (!emojiMatched) {
                EmojiSegment segment = new EmojiSegment();
                segment.isEmoji = false;
                segment.text = String.valueOf(source.charAt(i));
                emojiText.segments.add(segment);
                i++;
            }

        }

        return emojiText;

    }

    public interface EmojiVisitor {
        void onEmoji(EmojiMatch match, int adjustedIndex);
    }

}
