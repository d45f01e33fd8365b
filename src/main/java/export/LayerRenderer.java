/*
 * Renders a saved image by drawing the background bitmap onto a canvas and then each text or emoji
 * layer over it. Layers are scaled from the size recorded in BitmapState to the bitmap's real
 * pixel size. drawLayers computes one uniform proportion and passes it, with the new width and
 * height, to the per-layer helpers. Each helper changes only a clone of the layer state: it
 * rescales size and position, applies a style-specific correction for text, and draws the result.
 */
package export;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import app.photo.util.TextUtil;
import app.textedit.BitmapState;

import br.com.jalsavex.photo.text.EditionActivity;
import br.com.jalsavex.photo.text.TEXT_STYLE;
import br.com.jalsavex.photo.text.viewmodel.EmojiLayer;
import br.com.jalsavex.photo.text.viewmodel.EmojiState;
import br.com.jalsavex.photo.text.viewmodel.GenericLayer;
import br.com.jalsavex.photo.text.viewmodel.ParceablePointF;
import br.com.jalsavex.photo.text.viewmodel.ParceableRectF;
import br.com.jalsavex.photo.text.viewmodel.TextLayer;
import br.com.jalsavex.photo.text.viewmodel.TextLayerState;

import java.util.List;

public class LayerRenderer {

    /**
     * Position is scaled per axis by turning it into a fraction of the old image size and
     * multiplying by the new size, while text size uses the single shared proportion.
     */
    private static void drawEmojiLayer(EditionActivity activity, Canvas canvas,
                                       BitmapState backgroundBitmapState,
                                       float newImageWidth, float newImageHeight,
                                       float proportion,
                                       GenericLayer layer) {
        EmojiState layerRef = layer.toEmojiState();
        EmojiState cloned = layerRef.generateClone();
        cloned.setSelected(false);

        float oldX = cloned.getPosition().x;
        float oldY = cloned.getPosition().y;

        float oldImageWidth = backgroundBitmapState.originalImageWidth;
        float oldImageHeight = backgroundBitmapState.originalImageHeight;

        // Example: x of 300 on a 600-wide original gives 0.5, which becomes 1000 on a 2000-wide
        // bitmap.
        float x = (cloned.getPosition().x - 0f) / oldImageWidth;
        float y = (cloned.getPosition().y - 0f) / oldImageHeight;
        cloned.setTextSize(cloned.getTextSize() * proportion);
        EmojiLayer emojiLayer = TextUtil.createEmojiLayer(activity.getBaseContext(), cloned);
        cloned.setPosition(new ParceablePointF(x * newImageWidth, y * newImageHeight));


        emojiLayer.customDraw(canvas, true);
    }

    /**
     * Scales text size and stroke width by the proportion, maps the position the same way as emoji
     * layers, measures again, then applies a per-style correction before drawing.
     */
    private static void drawTextLayer(EditionActivity activity, Canvas canvas,
                                      BitmapState backgroundBitmapState,
                                      float newImageWidth, float newImageHeight,
                                      float proportion,
                                      TextLayerState layerRef) {

        TextLayerState cloned = layerRef.generateClone();
        cloned.setSelected(false);

        // Typeface and font source name are copied from the original state onto the clone
        // explicitly.
        cloned.setTypeface(layerRef.getTypeface(), layerRef.getFontSourceName());


        System.out.println("LayerUtil.executeProportionalDraw style: " + cloned.getTextStyle() + "  proporcao : " + proportion + " textSize antes : " + cloned.getTextSize() + " ; textSize depois : " + cloned.getTextSize() * proportion);

        // These sizes from before scaling are used only in the log line that compares them with
        // the size after scaling.
        float antesWidth = cloned.getMeasuredWidth();
        float antesHeight = cloned.getMeasuredHeight();
        cloned.setTextSize(cloned.getTextSize() * proportion);
        cloned.setStrokeWidth(cloned.getStrokeWidth() * proportion);
        System.out.println("LayerUtil.drawTextLayerProportional antes background " + cloned.getBackgroundWidth() + " ; " + cloned.getBackgroundHeight());


        float oldX = cloned.getPosition().x;
        float oldY = cloned.getPosition().y;

        float oldImageWidth = backgroundBitmapState.originalImageWidth;
        float oldImageHeight = backgroundBitmapState.originalImageHeight;

        float x = (cloned.getPosition().x - 0f) / oldImageWidth;
        float y = (cloned.getPosition().y - 0f) / oldImageHeight;

        TextLayer textLayer = TextUtil.createTextLayer(activity.getBaseContext(), cloned);
        cloned.setPosition(new ParceablePointF(x * newImageWidth, y * newImageHeight));
        // forceMeasure makes the layer measure again with the scaled text size; the width and
        // height read afterwards are only logged.
        textLayer.forceMeasure();

        float depoisWidth = textLayer.getState().getMeasuredWidth();
        float depoisHeight = textLayer.getState().getMeasuredHeight();

        System.out.println("LayerUtil.executeProportionalDraw DEPOIS " + cloned.getTextStyle() + " ; ficou " + depoisWidth + " x " + depoisHeight + " deveria ser : " + (antesWidth * proportion) + " x " + (antesHeight * proportion));

        System.out.println("LayerUtil.drawTextLayerProportional depois background " + cloned.getBackgroundWidth() + " ; " + cloned.getBackgroundHeight());


        //SE ESTILO FOR: CURVED_TEXT, VERTICAL OU BALOON, proportion deve se alterar para dar o draw correto
        System.out.println("LayerUtil.executeProportionalDraw proporcao final : " + proportion);

        if (cloned.getTextStyle() == TEXT_STYLE.CURVED_TEXT) {
            //no estilo curvo, o bottom e top não sobrescrevem a altura dinamicamente
            //portando eu preciso alterar aqui manualmente
            ParceableRectF rectF = cloned.getCurvedPosition();

            // The curved rect is scaled about the origin on all four sides; for example, top 10
            // and bottom 50 with a proportion of 2 become 20 and 100.
            rectF.top *= proportion;
            rectF.left *= proportion;
            rectF.right *= proportion;
            rectF.bottom *= proportion;

        } else if (cloned.getTextStyle() == TEXT_STYLE.VERTICAL) {
            //para estilo VERTICAL, o centro horzontal pode mudar, já que a caixa fica bem menor
            //portanto eu preciso centralizar manualmente
            float before = textLayer.getScreenPosition().centerX();
            // The horizontal centre is read before and after this second measure, and the
            // difference is added to the clone's x. For example, a centre of 400 that becomes 380
            // moves x left by 20.
            textLayer.forceMeasure();
            float after = textLayer.getScreenPosition().centerX();
            float delta = after - before;

            ParceablePointF position = cloned.getPosition();
            position.x += delta;

        } else if (cloned.getTextStyle() == TEXT_STYLE.BALOON) {

            System.out.println("LayerUtil.drawTextLayerProportional BALOON proporcao=" + proportion);

            System.out.println("LayerUtil.drawTextLayerProportional BALOON balloonStrokeSize=" + cloned.getBalloonStrokeSize());
            System.out.println("LayerUtil.drawTextLayerProportional BALOON balloonHeightScale=" + cloned.getBalloonHeightScale());
            System.out.println("LayerUtil.drawTextLayerProportional BALOON balloonWidthScale=" + cloned.getBalloonWidthScale());


            System.out.println("LayerUtil.drawTextLayerProportional BALOON");
            System.out.println("LayerUtil.drawTextLayerProportional BALOON new balloonStrokeSize=" + (cloned.getBalloonStrokeSize() * proportion));
            System.out.println("LayerUtil.drawTextLayerProportional BALOON new balloonHeightScale=" + (cloned.getBalloonHeightScale() * proportion));
            System.out.println("LayerUtil.drawTextLayerProportional BALOON new balloonWidthScale=" + (cloned.getBalloonWidthScale() * proportion));

            // Balloon stroke size and both balloon scale factors are multiplied by the proportion,
            // the same products the log lines above print.
            cloned.setBalloonStrokeSize(cloned.getBalloonStrokeSize() * proportion);
            cloned.setBalloonHeightScale(cloned.getBalloonHeightScale() * proportion);
            cloned.setBalloonWidthScale(cloned.getBalloonWidthScale() * proportion);

        }


        // Drawing happens last, after any style correction has been applied to the clone.
        textLayer.customDraw(canvas, true);


    }


    /**
     * Draws the background bitmap first and then each layer in list order, so later layers end up
     * on top.
     */
    public static void drawLayers(EditionActivity activity,
                                  Canvas canvas,
                                  Bitmap backgroundBitmap,
                                  List<GenericLayer> layers,
                                  BitmapState backgroundBitmapState
    ) {

        float newImageWidth = (float) backgroundBitmap.getWidth();
        float newImageHeight = (float) backgroundBitmap.getHeight();

        float oldImageWidth = backgroundBitmapState.originalImageWidth;
        float oldImageHeight = backgroundBitmapState.originalImageHeight;

        float proportionX = newImageWidth / oldImageWidth;
        float proportionY = newImageHeight / oldImageHeight;

        // One proportion serves both axes. It is the larger ratio unless both ratios are below 1,
        // in which case it is the smaller. Example: 1000x800 saved as 2000x1200 gives 2 and 1.5,
        // so 2; saved as 500x600 it gives 0.5 and 0.75, so 0.5; mixed ratios 0.8 and 1.2 give 1.2.
        float proportion = Math.max(proportionX, proportionY);

        if (proportionX < 1f && proportionY < 1f) {
            proportion = Math.min(proportionX, proportionY);
        }

        System.out.println("EditionView.executeProportionalDraw saveSize: " + newImageWidth + " x " + newImageHeight + " oldRostoState : " + oldImageWidth + " x " + oldImageHeight + " proporcaoX : " + proportionX + " ; proporcaoY : " + proportionY);

        canvas.drawBitmap(backgroundBitmap, new Matrix(), null);
        // A null layer list leaves only the background drawn.
        if (layers != null) {
            // Layers whose type is neither 1 nor 2 are skipped without drawing.
            for (GenericLayer layer : layers) {

                // type 1: text layer
                if (layer.getType() == 1) {
                    drawTextLayer(
                            activity,
                            canvas,
                            backgroundBitmapState,
                            newImageWidth,
                            newImageHeight,
                            proportion,
                            layer.toTextState()
                    );
                // type 2: emoji layer
                } else if (layer.getType() == 2) {
                    drawEmojiLayer(
                            activity,
                            canvas,
                            backgroundBitmapState,
                            newImageWidth,
                            newImageHeight,
                            proportion,
                            layer);
                    System.out.println("LayerUtil.executeProportionalDraw IMPLEMENTAR DRAW EMOJI PROPORTIONAL");
                }
            }
        }


    }

}
