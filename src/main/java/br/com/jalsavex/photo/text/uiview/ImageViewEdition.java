package br.com.jalsavex.photo.text.uiview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import br.com.jalsavex.photo.text.IF_TextAction;
import br.com.jalsavex.photo.text.TEXT_STYLE;
import br.com.jalsavex.photo.text.viewmodel.EmojiState;
import br.com.jalsavex.photo.text.viewmodel.GenericLayer;
import br.com.jalsavex.photo.text.viewmodel.ParceableRectF;
import br.com.jalsavex.photo.text.viewmodel.TextLayerState;

import app.textedit.BitmapState;
import app.textedit.ZoomScaleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The editing canvas: draws the photo panned and zoomed, and every layer over it in image
 * coordinates (a layer at (0, 0) sits on the photo's top-left pixel whatever the zoom). The
 * selected layer, the temp layer, gets its frame and resize handle drawn in view coordinates, so
 * the handle keeps its size on screen.
 * <p>
 * One finger on a layer selects it and drags it; on the selected layer's handle it resizes the
 * layer; elsewhere it pans the photo, and a tap there unselects. Two fingers zoom.
 */
public class ImageViewEdition extends View {

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_RESIZE = 2;
    private static final int MODE_PAN = 3;
    private static final int MODE_ZOOM = 4;

    /**
     * The zoom bounds of the editor's zoom slider, 20% to 700%.
     */
    private static final float MIN_ZOOM = 0.2f;
    private static final float MAX_ZOOM = 7f;

    private final List<GenericLayer> items = new ArrayList<>();

    private GenericLayer tempLayer = null;

    private Bitmap bitmap = null;

    private BitmapState rostoState = null;

    private ZoomScaleListener zoomUpdate;

    private IF_TextAction textAction;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    /**
     * View x = image x * scale + translateX, and the same for y.
     */
    private float scale = 1f;
    private float translateX = 0f;
    private float translateY = 0f;

    private int mode = MODE_NONE;
    private GenericLayer touchedLayer = null;
    private float downX, downY, lastX, lastY;
    private boolean moved = false;

    private float startSpan;
    private float startScale;

    /**
     * What a resize scales from: the text or emoji size, the stroke, the curved text's rectangle,
     * and the distance from the layer's top-left corner to the finger when the handle was grabbed.
     */
    private float resizeStartSize;
    private float resizeStartStroke;
    private RectF resizeStartCurve;
    private PointF resizeAnchor;
    private float resizeStartDistance;

    public ImageViewEdition(Context context) {
        super(context);
    }

    public ImageViewEdition(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewEdition(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The bitmap's size becomes the image coordinate space of the layers, kept in getRostoState.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        BitmapState state = new BitmapState();
        state.originalImageWidth = bitmap.getWidth();
        state.originalImageHeight = bitmap.getHeight();
        this.rostoState = state;
        invalidate();
    }

    /**
     * Null until an image is set.
     */
    public BitmapState getRostoState() {
        return rostoState;
    }

    public void setZoomUpdate(ZoomScaleListener zoomUpdate) {
        this.zoomUpdate = zoomUpdate;
    }

    public void setTextAction(IF_TextAction textAction) {
        this.textAction = textAction;
    }

    /**
     * Scales the whole photo into the view and centres it. Does nothing without a photo or before
     * the view has a size.
     */
    public void fitZoom() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        translateX = (getWidth() - bitmap.getWidth() * scale) / 2f;
        translateY = (getHeight() - bitmap.getHeight() * scale) / 2f;
        reportZoom();
        invalidate();
    }

    /**
     * Sets the zoom (1 is 100%) about the view's centre, kept within the editor's zoom bounds.
     */
    public void setCanvasZoom(float zoom) {
        zoomAround(getWidth() / 2f, getHeight() / 2f, zoom);
        reportZoom();
        invalidate();
    }

    /**
     * Keeps the image point under (focusX, focusY) in place while the scale changes.
     */
    private void zoomAround(float focusX, float focusY, float zoom) {
        float newScale = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        float imageX = (focusX - translateX) / scale;
        float imageY = (focusY - translateY) / scale;
        scale = newScale;
        translateX = focusX - imageX * scale;
        translateY = focusY - imageY * scale;
    }

    /**
     * Reports the zoom in percent, e.g. "150%" and 150.
     */
    private void reportZoom() {
        if (zoomUpdate != null) {
            int percent = Math.round(scale * 100f);
            zoomUpdate.updateZoomScale(percent + "%", percent);
        }
    }

    public List<GenericLayer> getItems() {
        return items;
    }

    /**
     * Adds the layer on top of the others. A layer added selected becomes the temp layer, and the
     * previous temp layer is unselected and committed.
     */
    public void addLayer(GenericLayer layer) {
        items.add(layer);
        if (layer.isSelected()) {
            if (tempLayer != null && tempLayer != layer) {
                tempLayer.setSelected(false);
                tempLayer.setCommited(true);
            }
            tempLayer = layer;
        }
        invalidate();
    }

    public void removeLayer(GenericLayer layer) {
        items.remove(layer);
        if (tempLayer == layer) {
            tempLayer = null;
        }
        if (touchedLayer == layer) {
            touchedLayer = null;
            mode = MODE_NONE;
        }
        invalidate();
    }

    /**
     * The selected layer, or null.
     */
    public GenericLayer getTempLayer() {
        return tempLayer;
    }

    /**
     * Removes the temp layer when it was never committed; a committed one stays.
     */
    public void discardTempLayer() {
        if (tempLayer != null && !tempLayer.isCommited()) {
            items.remove(tempLayer);
        }
    }

    /**
     * Forgets the temp layer and any touch in progress.
     */
    public void resetTempState() {
        if (tempLayer != null) {
            tempLayer.setSelected(false);
        }
        tempLayer = null;
        touchedLayer = null;
        mode = MODE_NONE;
    }

    /**
     * Unselects every layer and commits the one that was selected.
     */
    public void clearSelection() {
        for (GenericLayer layer : items) {
            layer.setSelected(false);
        }
        if (tempLayer != null) {
            tempLayer.setCommited(true);
        }
        tempLayer = null;
    }

    private void selectLayer(GenericLayer layer) {
        if (tempLayer == layer) {
            return;
        }
        if (tempLayer != null) {
            tempLayer.setSelected(false);
        }
        layer.setSelected(true);
        tempLayer = layer;
        if (textAction != null) {
            textAction.itemSelected(layer);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        canvas.translate(translateX, translateY);
        canvas.scale(scale, scale);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        }
        for (GenericLayer layer : items) {
            layer.customDraw(canvas, false);
        }
        canvas.restore();

        if (tempLayer != null && items.contains(tempLayer)) {
            tempLayer.drawSelectedRect(canvas, toViewRect(tempLayer.getScreenPosition()));
        }
    }

    private RectF toViewRect(RectF imageRect) {
        return new RectF(
                imageRect.left * scale + translateX,
                imageRect.top * scale + translateY,
                imageRect.right * scale + translateX,
                imageRect.bottom * scale + translateY);
    }

    private float toImageX(float viewX) {
        return (viewX - translateX) / scale;
    }

    private float toImageY(float viewY) {
        return (viewY - translateY) / scale;
    }

    private float layerRotation(GenericLayer layer) {
        if (layer.getType() == 1) {
            return layer.toTextState().getFontRotate();
        }
        return layer.toEmojiState().getRotation();
    }

    /**
     * Turns (x, y) back by the layer's rotation about the centre of rect, so it can be tested
     * against the unrotated rect.
     */
    private PointF unrotate(GenericLayer layer, RectF rect, float x, float y) {
        float[] point = {x, y};
        Matrix matrix = new Matrix();
        matrix.setRotate(-layerRotation(layer), rect.centerX(), rect.centerY());
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    /**
     * The topmost layer under the view point, or null.
     */
    private GenericLayer findLayerAt(float viewX, float viewY) {
        for (int i = items.size() - 1; i >= 0; i--) {
            GenericLayer layer = items.get(i);
            RectF rect = toViewRect(layer.getScreenPosition());
            PointF p = unrotate(layer, rect, viewX, viewY);
            if (rect.contains(p.x, p.y)) {
                return layer;
            }
        }
        return null;
    }

    private int findHandleAt(GenericLayer layer, float viewX, float viewY) {
        RectF rect = toViewRect(layer.getScreenPosition());
        PointF p = unrotate(layer, rect, viewX, viewY);
        return layer.getIntersectedRect((int) p.x, (int) p.y, rect);
    }

    private float getLayerSize(GenericLayer layer) {
        return layer.getType() == 1 ? layer.toTextState().getTextSize() : layer.toEmojiState().getTextSize();
    }

    private void startResize(GenericLayer layer, int handle, float imageX, float imageY) {
        layer.setResizingType(handle);
        touchedLayer = layer;
        mode = MODE_RESIZE;
        RectF position = layer.getScreenPosition();
        resizeAnchor = new PointF(position.left, position.top);
        resizeStartDistance = (float) Math.hypot(imageX - position.left, imageY - position.top);
        resizeStartSize = getLayerSize(layer);
        TextLayerState textState = layer.toTextState();
        if (textState != null) {
            resizeStartStroke = textState.getStrokeWidth();
            resizeStartCurve = textState.getCurvedPosition() == null ? null : new RectF(textState.getCurvedPosition());
        }
    }

    /**
     * Scales the layer by how much farther from its top-left corner the finger is than when the
     * handle was grabbed: text size and stroke, and a curved text's rectangle about its centre.
     * An emoji scales its size.
     */
    private void resize(float imageX, float imageY) {
        if (resizeStartDistance <= 0) {
            return;
        }
        float factor = (float) Math.hypot(imageX - resizeAnchor.x, imageY - resizeAnchor.y) / resizeStartDistance;
        float size = Math.max(TextLayerState.MIN_TEXT_SIZE, resizeStartSize * factor);
        factor = size / resizeStartSize;

        if (touchedLayer.getType() == 1) {
            TextLayerState state = touchedLayer.toTextState();
            state.setTextSize(size);
            state.setStrokeWidth(resizeStartStroke * factor);
            if (state.getTextStyle() == TEXT_STYLE.CURVED_TEXT && resizeStartCurve != null) {
                float halfWidth = resizeStartCurve.width() * factor / 2f;
                float halfHeight = resizeStartCurve.height() * factor / 2f;
                state.setCurvedPosition(new ParceableRectF(
                        resizeStartCurve.centerX() - halfWidth,
                        resizeStartCurve.centerY() - halfHeight,
                        resizeStartCurve.centerX() + halfWidth,
                        resizeStartCurve.centerY() + halfHeight));
            }
        } else {
            EmojiState state = touchedLayer.toEmojiState();
            state.setTextSize(size);
        }
    }

    private void endLayerTouch() {
        if (touchedLayer != null) {
            touchedLayer.actionUp();
            touchedLayer = null;
        }
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /**
     * Layers get image coordinates; the pan, the pinch and the handle work in view coordinates.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float imageX = toImageX(x);
        float imageY = toImageY(y);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                touchedLayer = null;
                int handle = tempLayer == null ? -1 : findHandleAt(tempLayer, x, y);
                if (handle >= 0) {
                    startResize(tempLayer, handle, imageX, imageY);
                } else {
                    GenericLayer layer = findLayerAt(x, y);
                    if (layer != null) {
                        selectLayer(layer);
                        touchedLayer = layer;
                        layer.actionDown(imageX, imageY);
                        mode = MODE_DRAG;
                    } else {
                        mode = MODE_PAN;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (event.getPointerCount() == 2) {
                    endLayerTouch();
                    startSpan = span(event);
                    startScale = scale;
                    mode = MODE_ZOOM;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    moved = true;
                }
                if (mode == MODE_DRAG && touchedLayer != null) {
                    touchedLayer.actionMove(imageX, imageY);
                } else if (mode == MODE_RESIZE && touchedLayer != null) {
                    resize(imageX, imageY);
                } else if (mode == MODE_PAN) {
                    translateX += x - lastX;
                    translateY += y - lastY;
                } else if (mode == MODE_ZOOM && event.getPointerCount() >= 2 && startSpan > 0) {
                    float focusX = (event.getX(0) + event.getX(1)) / 2f;
                    float focusY = (event.getY(0) + event.getY(1)) / 2f;
                    zoomAround(focusX, focusY, startScale * span(event) / startSpan);
                    reportZoom();
                }
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // The finger left on the photo does nothing until the next touch.
                if (mode == MODE_ZOOM) {
                    mode = MODE_NONE;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mode == MODE_PAN && !moved && tempLayer != null) {
                    clearSelection();
                    if (textAction != null) {
                        textAction.unselectCurrentLayer();
                    }
                }
                endLayerTouch();
                mode = MODE_NONE;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                endLayerTouch();
                mode = MODE_NONE;
                break;
            }
        }

        invalidate();
        return true;
    }
}
