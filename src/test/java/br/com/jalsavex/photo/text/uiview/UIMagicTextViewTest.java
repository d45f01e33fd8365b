/*
 * Checks that UIMagicTextView, given a red NORMAL-style text state, measures taller than its
 * padding at a fixed 400 px width and, once rendered to a bitmap by render, paints more than 100
 * strongly red pixels. Native graphics mode makes Robolectric rasterize real glyphs, so the pixel
 * count reflects text that was actually drawn.
 */
package br.com.jalsavex.photo.text.uiview;

import static org.junit.Assert.assertTrue;
import static br.com.jalsavex.photo.text.EditorTestSupport.render;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import br.com.jalsavex.photo.text.TEXT_STYLE;
import br.com.jalsavex.photo.text.viewmodel.TextLayerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UIMagicTextViewTest {

    @Test
    public void previewDrawsTheStyleAndFitsItsHeight() {
        UIMagicTextView view = new UIMagicTextView(RuntimeEnvironment.getApplication());
        TextLayerState style = new TextLayerState();
        style.setTextStyle(TEXT_STYLE.NORMAL);
        style.setText("abc ABC");
        style.setTextSize(30);
        style.setTextColor(Color.RED);
        view.setPadding(8, 8, 8, 8);
        view.setState(style);
        view.refresh();

        // The width is exact and the height unspecified, so the measured height comes from the
        // view's own measuring of the styled text rather than from a parent limit.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // 16 is the top plus bottom padding of 8 each, so a height above it means the text itself
        // took space.
        assertTrue(view.getHeight() > 16);

        Bitmap bitmap = render(view);
        int red = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                // Only near-pure red counts, so antialiased edges blended toward other colours are
                // left out.
                if (Color.red(pixel) > 200 && Color.green(pixel) < 80 && Color.blue(pixel) < 80) {
                    red++;
                }
            }
        }
        assertTrue(red > 100);
    }
}
