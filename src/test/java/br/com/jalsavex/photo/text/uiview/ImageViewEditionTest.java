/*
 * Robolectric tests, drawing with native graphics, that add text and emoji layers to an
 * ImageViewEdition showing a solid-colour photo. They check what the view draws and how it answers
 * touches and zoom changes. newView sizes the view, sets the photo, fits the zoom and wires in the
 * IF_TextAction stub, whose selection callbacks are recorded in selected and unselections. Layer
 * positions are in image pixels, so each view coordinate in the tests is an image coordinate times
 * the fitted zoom of 2; changedPixels uses the same factor to find a layer's area in a rendered
 * bitmap.
 */
package br.com.jalsavex.photo.text.uiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import br.com.jalsavex.photo.text.IF_TextAction;
import br.com.jalsavex.photo.text.TEXT_STYLE;
import br.com.jalsavex.photo.text.viewmodel.EmojiLayer;
import br.com.jalsavex.photo.text.viewmodel.EmojiState;
import br.com.jalsavex.photo.text.viewmodel.GenericLayer;
import br.com.jalsavex.photo.text.viewmodel.ParceablePointF;
import br.com.jalsavex.photo.text.viewmodel.ParceableRectF;
import br.com.jalsavex.photo.text.viewmodel.TextLayer;
import br.com.jalsavex.photo.text.viewmodel.TextLayerState;

import app.photo.util.TextUtil;
import app.textedit.ZoomScaleListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo is 240 x 240 in a 480 x 480 view, so after fitZoom one image pixel is two view
 * pixels and the photo fills the view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewEditionTest {

    /**
     * Every photo pixel has this colour, so any other colour inside a layer's area was drawn by
     * the layer.
     */
    private static final int PHOTO_COLOR = Color.rgb(40, 120, 200);

    private Context context;
    private ImageViewEdition view;
    /**
     * Layers passed to itemSelected, in call order; unselections counts the unselectCurrentLayer
     * calls.
     */
    private final List<GenericLayer> selected = new ArrayList<>();
    private int unselections = 0;

    private final IF_TextAction textAction = new IF_TextAction() {
        public void loadGallery() { }
        public void unselectCurrentLayer() { unselections++; }
        public void evtApply(View v) { }
        public void evtCancel(View v) { }
        public void onProgressChanged(CustomSeekBar slider, float value, boolean fromUser) { }
        public void addText(String valor, TEXT_STYLE textStyle) { }
        public void itemSelected(GenericLayer layer) { selected.add(layer); }
        public void textInvalidate() { }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        view = newView();
    }

    private ImageViewEdition newView() {
        ImageViewEdition edition = new ImageViewEdition(context);
        // The size is fixed before the photo is set and fitZoom runs, and the stub is attached
        // last, to each new view.
        edition.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        edition.layout(0, 0, 480, 480);
        Bitmap photo = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO_COLOR);
        edition.setImageBitmap(photo);
        edition.fitZoom();
        edition.setTextAction(textAction);
        return edition;
    }

    /**
     * A text state set up the way the editor sets up each new style.
     */
    private TextLayer textLayer(TEXT_STYLE style, float x, float y) {
        TextLayerState state = new TextLayerState();
        state.setTextStyle(style);
        state.setText("Hello");
        state.setTextSize(20);
        state.setTextColor(Color.WHITE);
        state.setStrokeColor(Color.BLACK);
        state.setStrokeWidth(2);
        state.setBackGroundColor(0xFF000000);
        // Only the BACKGROUND style gets a visible background, at alpha 160; the other styles keep
        // alpha 0.
        state.setBackgroundAlpha(style == TEXT_STYLE.BACKGROUND ? 160 : 0);
        // The balloon style overrides these values with black text on an opaque white background
        // and an arrow position of 110.
        if (style == TEXT_STYLE.BALOON) {
            state.setTextColor(Color.BLACK);
            state.setBackGroundColor(Color.WHITE);
            state.setBackgroundAlpha(255);
            state.setArrowPosition(110);
        }
        if (style == TEXT_STYLE.CURVED_TEXT) {
            // The curved style's rectangle spans 120 x 120 image pixels from the position.
            state.setCurvedPosition(new ParceableRectF(x, y, x + 120, y + 120));
        }
        state.setPosition(new ParceablePointF(x, y));
        TextLayer layer = TextUtil.createTextLayer(context, state);
        layer.forceMeasure();
        return layer;
    }

    private EmojiLayer emojiLayer(float x, float y) {
        EmojiLayer layer = new EmojiLayer(context);
        // The state is edited after the layer builds it; the drag test below, which starts from
        // 50, shows that these edits reach the layer.
        EmojiState state = layer.toEmojiState();
        state.setEmojiString("\uD83D\uDE00");
        state.setTextSize(40);
        state.setPosition(new ParceablePointF(x, y));
        layer.forceMeasure();
        return layer;
    }

    private Bitmap render(View v) {
        Bitmap out = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
        // Draws the whole view, photo and layers, into a fresh 480 x 480 bitmap.
        v.draw(new Canvas(out));
        return out;
    }

    /**
     * Counts the view pixels inside the layer's drawn area (mapped at zoom 2) that differ from
     * the photo.
     */
    private int changedPixels(Bitmap out, GenericLayer layer) {
        RectF r = layer.getScreenPosition();
        int count = 0;
        for (int x = Math.max(0, (int) (r.left * 2)); x < Math.min(480, (int) (r.right * 2)); x++) {
            for (int y = Math.max(0, (int) (r.top * 2)); y < Math.min(480, (int) (r.bottom * 2)); y++) {
                if (out.getPixel(x, y) != PHOTO_COLOR) {
                    count++;
                }
            }
        }
        return count;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // Calls onTouchEvent directly rather than going through dispatch, and the event is
        // recycled afterwards.
        view.onTouchEvent(event);
        event.recycle();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void everyTextStyleAndEmojiIsDrawnOverThePhoto() {
        List<GenericLayer> layers = new ArrayList<>();
        for (TEXT_STYLE style : TEXT_STYLE.values()) {
            // Every text style plus one emoji, each placed at image point (60, 60).
            layers.add(textLayer(style, 60, 60));
        }
        layers.add(emojiLayer(60, 60));

        for (GenericLayer layer : layers) {
            // A fresh view per layer, so pixels one layer drew cannot be counted for another.
            ImageViewEdition edition = newView();
            edition.addLayer(layer);
            Bitmap out = render(edition);
            assertTrue(layer.getScreenPosition().width() > 0);
            assertTrue("nothing drawn for type " + layer.getType() + " "
                    + (layer.toTextState() == null ? "" : layer.toTextState().getTextStyle()),
                    changedPixels(out, layer) > 0);
        }
    }

    @Test
    public void tapOnLayerSelectsItAndTapBesideUnselects() {
        TextLayer layer = textLayer(TEXT_STYLE.NORMAL, 20, 20);
        view.addLayer(layer);
        RectF r = layer.getScreenPosition();

        // The layer's centre in image pixels, doubled into view pixels.
        tap(r.centerX() * 2, r.centerY() * 2);

        assertEquals(1, selected.size());
        assertSame(layer, selected.get(0));
        assertSame(layer, view.getTempLayer());
        assertTrue(layer.isSelected());

        // View point (400, 400) is image point (200, 200), away from the layer placed at (20, 20).
        tap(400, 400);

        assertNull(view.getTempLayer());
        assertTrue(!layer.isSelected());
        // Unselecting also commits the layer and calls unselectCurrentLayer exactly once.
        assertTrue(layer.isCommited());
        assertEquals(1, unselections);
    }

    @Test
    public void dragMovesLayerByTheDistanceInImageCoordinates() {
        EmojiLayer layer = emojiLayer(50, 50);
        view.addLayer(layer);
        RectF r = layer.getScreenPosition();
        float x = r.centerX() * 2;
        float y = r.centerY() * 2;

        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + 60, y + 40);
        touch(MotionEvent.ACTION_UP, x + 60, y + 40);

        // 60 x 40 view pixels at zoom 2 are 30 x 20 image pixels.
        assertEquals(80f, layer.toEmojiState().getPosition().x, 0.01f);
        assertEquals(70f, layer.toEmojiState().getPosition().y, 0.01f);
    }

    @Test
    public void draggingTheHandleResizesTheSelectedLayer() {
        TextLayer layer = textLayer(TEXT_STYLE.NORMAL, 20, 20);
        // Selected before it is added, the state in which the test expects the resize handle.
        layer.setSelected(true);
        view.addLayer(layer);
        float size = layer.getState().getTextSize();
        ParceablePointF position = layer.getState().getPosition();
        RectF r = layer.getScreenPosition();
        // The handle square starts at the frame's bottom-right corner and is 20 dp wide.
        float handleX = (int) (r.right * 2) + 10;
        // Each coordinate is the frame corner truncated to whole view pixels, plus 10, which falls
        // inside the handle square.
        float handleY = (int) (r.bottom * 2) + 10;

        touch(MotionEvent.ACTION_DOWN, handleX, handleY);
        // A drag of 80 x 40 view pixels is 40 x 20 image pixels.
        touch(MotionEvent.ACTION_MOVE, handleX + 80, handleY + 40);
        touch(MotionEvent.ACTION_UP, handleX + 80, handleY + 40);

        // The text grows by more than 20% while its position stays the same.
        assertTrue(layer.getState().getTextSize() > size * 1.2f);
        assertEquals(position.x, layer.getState().getPosition().x, 0.01f);
        assertEquals(position.y, layer.getState().getPosition().y, 0.01f);
    }

    @Test
    public void fitZoomAndCanvasZoomReportThePercent() {
        List<String> reports = new ArrayList<>();
        // Each report is recorded as its type string and its number joined by a space.
        view.setZoomUpdate(new ZoomScaleListener() {
            @Override
            public void updateZoomScale(String type, int textSize) {
                reports.add(type + " " + textSize);
            }
        });

        view.fitZoom();
        view.setCanvasZoom(1.5f);
        view.setCanvasZoom(10f);

        // fitZoom reports the fitted zoom of 2 as 200%.
        assertEquals("200% 200", reports.get(0));
        // setCanvasZoom(1.5f) reports 150%, while 10f would be 1000%.
        assertEquals("150% 150", reports.get(1));
        // Beyond the editor's 700% bound the zoom stops at it.
        assertEquals("700% 700", reports.get(2));
    }
}
