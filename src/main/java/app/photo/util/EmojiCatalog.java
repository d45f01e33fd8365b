package app.photo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import br.com.jalsavex.photo.text.uiview.Emoji;

import com.photoappworld.photo.emoji.EmojiManager;

import java.util.List;

/**
 * Serves the emoji data EmojiManager prepares, preparing it first when the application has not
 * yet done so.
 */
public class EmojiCatalog {

    /**
     * One list per picker page; every page holds at least one emoji.
     */
    public static List<List<Emoji>> getEmojiCategories(Context context) {
        EmojiManager.initialize(context);
        return EmojiManager.getCategories();
    }

    /**
     * True when text is exactly one known emoji, e.g. a surrogate pair such as "\uD83D\uDE00".
     */
    public static boolean isEmojiSequence(Context context, String text) {
        EmojiManager.initialize(context);
        return EmojiManager.isEmoji(text);
    }

    /**
     * loadPixelBitmap with textSize converted like a text size in sp.
     */
    public static Bitmap loadBitmap(Context context, String emoji, float textSize) {
        return loadPixelBitmap(emoji, DisplayUtil.spToPx(context.getResources(), textSize));
    }

    /**
     * Draws the emoji centred on a square transparent bitmap. textSize is in pixels, and the side
     * is the larger of the emoji's advance width and its line height.
     */
    public static Bitmap loadPixelBitmap(String emoji, float textSize) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);

        Paint.FontMetrics metrics = paint.getFontMetrics();
        float width = paint.measureText(emoji);
        float height = metrics.descent - metrics.ascent;
        int side = Math.max(1, (int) Math.ceil(Math.max(width, height)));

        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(emoji, (side - width) / 2f, (side - height) / 2f - metrics.ascent, paint);
        return bitmap;
    }

}
