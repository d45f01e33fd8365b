package br.com.jalsavex.photo.text.viewmodel;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Parcelable;

/**
 * A layer drawn over the photo in image coordinates. Type 1 is a text layer (toTextState gives
 * its state, toEmojiState null) and type 2 an emoji layer (the other way round). Layers are
 * Parcelable so the editor can save them in its instance state.
 */
public interface GenericLayer extends Parcelable {

    /**
     * Touch start, move and end in image coordinates. A layer whose resizing type is 0 (its
     * resize handle is being dragged) is not moved.
     */
    void actionDown(float x, float y);

    void actionMove(float x, float y);

    void actionUp();

    /**
     * renderToFile is true when drawing onto the exported image rather than the editor.
     */
    void customDraw(Canvas canvas, boolean renderToFile);

    /**
     * Draws the selection frame and the resize handle around position.
     */
    void drawSelectedRect(Canvas canvas, RectF position);

    /**
     * Returns the index of the resize handle of contentRect at (x, y), or -1 when none is there.
     */
    int getIntersectedRect(int x, int y, RectF contentRect);

    int getResizingType();

    /**
     * The area the last draw covered, in image coordinates.
     */
    RectF getScreenPosition();

    int getType();

    boolean isCommited();

    boolean isSelected();

    void setCommited(boolean isCommited);

    void setResizingType(int type);

    void setSelected(boolean isSelected);

    EmojiState toEmojiState();

    TextLayerState toTextState();
}
