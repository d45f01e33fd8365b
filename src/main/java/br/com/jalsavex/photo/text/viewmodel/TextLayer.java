/*
 * Draws one text item on a photo canvas in a plain, vertical, curved, background-box or
 * speech/thought-balloon style, and lets the user drag it and grab a single resize handle.
 * customDraw draws the style's decoration first, then the text through TextUtil.drawTextLayer. It
 * then writes the measured text size back into the state and rebuilds screenPosition, which
 * getBackgroundStyleRect, getBalloonRect, drawSelectedRect and hit-testing all read. Touch input
 * comes as actionDown, any number of actionMove calls, then actionUp, which clears the drag
 * fields. writeToParcel and the Parcel constructor move the state and drag fields in one fixed
 * order.
 */
package br.com.jalsavex.photo.text.viewmodel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import br.com.jalsavex.photo.text.R;
import br.com.jalsavex.photo.text.TEXT_STYLE;

import app.photo.util.DisplayUtil;
import app.photo.util.GeometryUtil;
import app.photo.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class TextLayer implements GenericLayer, Parcelable {
    /**
     * Decoded in init; when it is null, drawSelectedRect draws the handle as a black square with a
     * white outline instead.
     */
    private transient Bitmap resizeBitmapIcon;

    public static final Creator<TextLayer> CREATOR = new Creator<TextLayer>() {
        @Override
        public TextLayer createFromParcel(Parcel in) {
            return new TextLayer(in);
        }

        @Override
        public TextLayer[] newArray(int size) {
            return new TextLayer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Starts empty and is replaced at the end of every customDraw, so decorations drawn earlier in
     * that same pass still use the previous pass's bounds.
     */
    private RectF screenPosition = new RectF();

    private Context context;

    private TextLayerState state = new TextLayerState();

    /**
     * Offset from the layer's position to the finger, set in actionDown; it is null between
     * gestures, and actionMove then only resets the drag flags.
     */
    private PointF touchPoint = null;

    /**
     * Stays -1 until setResizingType is called; a value of 0 stops actionMove from translating the
     * layer, and actionUp puts it back to -1.
     */
    private int resizingType = -1;

    /**
     * Static, so it is computed once from the first context's resources and shared by every
     * TextLayer.
     */
    private static transient Float twoDp = null;

    /**
     * The first target position computed in a gesture, used as the origin for measuring how far
     * the finger has travelled.
     */
    private PointF tempPosition = null;

    /**
     * Becomes true once the drag passes 15 px from tempPosition; before that, moves do not
     * translate the layer, so small finger jitter on a tap does nothing.
     */
    private boolean moveLiberado = false;

    private void drawTextStyleBackground(Canvas canvas, boolean renderToFile) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(this.state.getBackGroundColor());
        paint.setAlpha(this.state.getBackgroundAlpha());
        RectF boundingRect = getScreenPosition();
        RectF position = getBackgroundStyleRect(this.state.getBackgroundWidth(), this.state.getBackgroundHeight(), renderToFile);
        // The rotation is undone after drawing so that later drawing on the same canvas is not
        // rotated.
        canvas.rotate(this.state.getFontRotate(), boundingRect.centerX(), boundingRect.centerY());
        canvas.drawRect(position, paint);
        canvas.rotate(-this.state.getFontRotate(), boundingRect.centerX(), boundingRect.centerY());
    }

    /**
     * The tail (a triangle or two thought circles) is unioned with the oval so that fill and
     * stroke follow one outline, with no seam where the tail meets the oval.
     */
    private void drawTextStyleBalloon(Canvas canvas, boolean renderToFile) {
        RectF boundingRect = getScreenPosition();
        RectF balloonRect = getBalloonRect(renderToFile);

        Path oval = new Path();
        oval.addOval(balloonRect, Path.Direction.CW);
        Path balloonPath = null;

        if( this.state.isBallonTypeThinking() ){
            balloonPath = generateBalloonDrawThinking(balloonRect.centerX(), balloonRect.centerY(), balloonRect.width(), balloonRect.height(), canvas );
        }
        else {
            balloonPath = generateBalloonDrawLine(balloonRect.centerX(), balloonRect.centerY(), balloonRect.width(), balloonRect.height(), canvas);
        }

        Paint fillPaint = new Paint();
        fillPaint.setColor(this.state.getBackGroundColor());
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAlpha(this.state.getBackgroundAlpha());
        fillPaint.setAntiAlias(true);

        Paint strokePaint = new Paint();
        strokePaint.setColor(this.state.getBalloonStrokeColor());
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(this.state.getBalloonStrokeSize());
        strokePaint.setAlpha(this.state.getBackgroundAlpha());
        strokePaint.setAntiAlias(true);

        Path tempPath = new Path();
        tempPath.addPath(balloonPath);
        tempPath.op(oval, Path.Op.UNION);

        canvas.rotate(this.state.getFontRotate(), boundingRect.centerX(), boundingRect.centerY());
        canvas.drawPath(tempPath, fillPaint);

        // A zero stroke width would make Android draw a one-pixel hairline, so the outline is
        // drawn only when the width is positive.
        if(this.state.getBalloonStrokeSize() > 0) {
            canvas.drawPath(tempPath, strokePaint);
        }

        canvas.rotate(-this.state.getFontRotate(), boundingRect.centerX(), boundingRect.centerY());
    }

    /**
     * Returns a square of side 2*size centred on (x, y); for example, (10, 20, 5) gives left 5,
     * top 15, right 15, bottom 25.
     */
    private Rect fromPoint(int x, int y, int size)
    {
        return new Rect(x - size, y - size, x + size, y + size);
    }

    /**
     * The arrow angle is in degrees from the positive x axis, and canvas y grows downward, so 90
     * points down. The base points sit on the ellipse at angle ±0.15 rad, and the tip lies at 0.7
     * of width and height from the centre. For centre (100,100), width 200, height 100 and angle
     * 0, the tip is (240,100) and the base points are about (198.9,107.5) and (198.9,92.5).
     */
    private Path generateBalloonDrawLine(float x, float y, float width, float height, Canvas canvas) {
        double anglePI = Math.toRadians(this.state.getArrowPosition());

        Path path = new Path();

        double OFFSET = 0.15;
        float xa = (float) (x + (width / 2) * Math.cos(anglePI + OFFSET));
        float ya = (float) (y + (height / 2) * Math.sin(anglePI + OFFSET));
        float xb = (float) (x + (width / 2) * Math.cos(anglePI - OFFSET));
        float yb = (float) (y + (height / 2) * Math.sin(anglePI - OFFSET));
        float dx1 = (float) (x + ((width * 1.4) / 2) * Math.cos(anglePI));
        float dy1 = (float) (y + ((height * 1.4) / 2) * Math.sin(anglePI));

        path.moveTo(xb, yb);
        path.lineTo(dx1, dy1);
        path.lineTo(xa, ya);

        return path;
    }

    /**
     * Places two circles on the arrow's ray: one at 0.7 and one at 0.95 of width and height from
     * the centre, with radii of 5.5% and 3.5% of the width. A 200 px wide balloon at angle 0 gets
     * circles of radius 11 and 7, centred 140 and 190 px to the right.
     */
    private Path generateBalloonDrawThinking(float x, float y, float width, float height, Canvas canvas) {

        double anglePI = Math.toRadians(this.state.getArrowPosition());

        Path path = new Path();
        float dx1 = (float) (x + ((width * 1.4) / 2) * Math.cos(anglePI));
        float dy1 = (float) (y + ((height * 1.4) / 2) * Math.sin(anglePI));
        float dxA = (float) (x + ((width * 1.9) / 2) * Math.cos(anglePI));
        float dyA = (float) (y + ((height * 1.9) / 2) * Math.sin(anglePI));
        float radius1 = (float) (width * 0.055);
        float radius2 = (float) (width * 0.035);
        Path.Direction dir = Path.Direction.CW;

        path.moveTo(dx1, dy1);
        path.addCircle(dx1, dy1, radius1, dir);
        path.moveTo(dxA, dyA);
        path.addCircle(dxA, dyA, radius2, dir);
        path.close();

        return path;
    }

    /**
     * Returns a single handle square whose top-left corner is the rect's bottom-right corner, 10 ×
     * getTwoDp() on a side. It returns null when the rect or the state position is null.
     */
    private List<Rect> generateHandleRects(Context context, RectF position) {
        if (position == null || this.state == null || this.state.getPosition() == null) {
            return null;
        }

        List<Rect> handleRects = new ArrayList<Rect>();

        // The left edge is truncated to int before the width is added, so the handle's corner
        // lands on the integer right and bottom of the box. With twoDp = 4, box (10.7, 20, 110.2,
        // 70.5) gives a handle at (109, 70, 149, 110).
        float xi = (int) position.left;
        float yi = position.top;

        int startX = (int) (xi + position.width());
        int startY = (int) (yi + position.height());

        float size = this.getTwoDp(context) * 10;

        handleRects.add(new Rect(startX, startY, (int) (startX + size), (int) (startY + size)));

        return handleRects;
    }

    /**
     * Returns the index of the handle whose centre is nearest to (x, y), counting only handles
     * closer than the first handle's width, or -1 if none is. The list must not be empty, because
     * the margin is read from entry 0. For a handle (109,70,149,110), a touch at (150,100) is 23.3
     * px from the centre and returns 0, while a touch at (180,90) is 51 px away and returns -1.
     */
    private int getIntersectedRect(int x, int y, List<Rect> positions, int offset) {
        int result = -1;

        double minDistance = Double.MAX_VALUE;

        float margin = 1.0F * positions.get(0).width();

        for (int i = 0; i < positions.size(); i++) {
            Rect rectangle = positions.get(i);

            int centerX = rectangle.centerX();
            int centerY = rectangle.centerY();

            double distance = GeometryUtil.distance(centerX, centerY, x, y);

            if (distance < margin) {
                if (distance < minDistance) {
                    minDistance = distance;
                    result = i;
                }
            }
        }

        return result;
    }

    /**
     * Both are static and shared by all layers; borderStroke is filled on the first
     * drawSelectedRect call and selectedColor in init.
     */
    private static Float borderStroke;
    private static Integer selectedColor;

    private float getTwoDp(Context context) {
        if (TextLayer.twoDp == null) {
            TextLayer.twoDp = DisplayUtil.dpToPx(context.getResources(), 2.0F);
        }

        return TextLayer.twoDp;
    }

    /**
     * Scales the state's balloon padding by how the given rect compares to the last measured text
     * size. The larger ratio is used, unless both ratios are below 1, in which case the smaller
     * one is. For example, w=200, h=50, mw=100, mh=50 gives ratios 2 and 1, so the scale is 2, and
     * w=50, h=40 gives 0.5 and 0.8, so the scale is 0.5.
     */
    private Pair<Float, Float> scaleBalloon(RectF position, boolean renderToFile) {

        float w = position.width();
        float h = position.height();
        float mw = this.state.getMeasuredWidth();
        float mh = this.state.getMeasuredHeight();

        // escala baseada em qual dimensão que supera proporcionalmente mais o real
        float wratio = w / mw;
        float hratio = h / mh;

        float scale = Math.max(wratio, hratio);
        if (wratio < 1.0F && hratio < 1.0F) {
            scale = Math.min(wratio, hratio);
        }

        float balloonH = this.state.getBalloonHeightScale(); // como é uma porcentagem em baloonHeighScale, neste variavel fica esta n'de pixels baseada nesta %ge

        balloonH *= scale;

        float balloonW = this.state.getBalloonWidthScale(); // como é uma porcentagem em baloonHeighScale, neste variavel fica esta n'de pixels baseada nesta %ge

        balloonW *= scale;

        // The pair holds height first and width second, and getBalloonRect reads it in that order.
        return new Pair<Float, Float>(balloonH, balloonW);

    }

    @Override
    public void actionDown(float x, float y) {
        if (this.state != null) {
            // Keeps the grip offset so that the layer does not jump to the finger; a position of
            // (100,50) touched at (130,70) gives an offset of (30,20).
            this.touchPoint = new PointF(x - this.state.getPosition().x, y - this.state.getPosition().y);
            System.out.println("MagicTextView.actionDown touchPoint : " + this.touchPoint);

        }
    }

    @Override
    public void actionMove(float x, float y) {

        // Translation is applied before the threshold check, so the move that crosses 15 px only
        // re-anchors touchPoint, and movement starts on the next call. Trace with position
        // (100,50) and touchPoint (30,20): a move to (135,70) sets tempPosition to (105,50). A
        // move to (152,70) gives dist 17, so the flag is set and touchPoint becomes (52,20). A
        // move to (160,70) then calls translateTo(108,50).
        if (this.touchPoint != null) {
            float newX = x - this.touchPoint.x;
            float newY = y - this.touchPoint.y;
            double dist;

            if (tempPosition == null)
                tempPosition = new PointF(newX, newY); // essa variável só será null no início de cada toque,

            if (this.state != null && this.resizingType != 0) {
                ParceablePointF p = this.state.getPosition();
                dist = Math.abs(Math.sqrt((Math.pow(tempPosition.x - newX, 2.0) + Math.pow(tempPosition.y - newY, 2.0))));
                if (moveLiberado) {
                    this.state.translateTo(newX, newY);
                }

                if (dist > 15) {
                    if (!moveLiberado) {
                        moveLiberado = true;
                        // Re-anchoring to the current position stops the layer from catching up on
                        // the 15 px the finger has already moved.
                        this.touchPoint.x = x - p.x;
                        this.touchPoint.y = y - p.y;

                    }

                }

            }
        }

        else {
            System.out.println("MagicTextView.actionMove() : erro, nunca deveria acontecer");
            tempPosition = null; // forçar o null, por segurança, nunca deveria cair aqui no else aqui
            moveLiberado = false;
        }

    }

    @Override
    public void actionUp() {
        // Clears every drag field so that the next gesture starts with a fresh tempPosition, the
        // threshold applied again, and no resize mode.
        this.touchPoint = null;
        tempPosition = null;
        moveLiberado = false; // a cada novo toque
        this.resizingType = -1;
    }

    @Override
    public void customDraw(Canvas canvas, boolean renderToFile) {

        TextLayerState state = getState();

        if (state == null )
            return;

        // Each of BACKGROUND and BALOON draws its decoration before the text, so the text ends up
        // on top.
        TEXT_STYLE textStyle = this.state.getTextStyle();
        if (textStyle == TEXT_STYLE.BACKGROUND) {
            drawTextStyleBackground(canvas, renderToFile);
        } else if (textStyle == TEXT_STYLE.BALOON) {
            drawTextStyleBalloon(canvas, renderToFile);
        }

        // This rect is the rotation pivot for the text, and for NORMAL or VERTICAL text it is also
        // the area filled when a background colour is set.
        RectF position = getBackgroundStyleRect(this.state.getBackgroundWidth(), this.state.getBackgroundHeight(), renderToFile);

        canvas.rotate(this.state.getFontRotate(), position.centerX(), position.centerY());

        if ((textStyle == TEXT_STYLE.NORMAL || textStyle == TEXT_STYLE.VERTICAL) && this.state.getBackGroundColor() != null) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(this.state.getBackGroundColor());
            paint.setAlpha(this.state.getBackgroundAlpha());
            canvas.drawRect(position, paint);
        }

        RectF p = this.getScreenPosition();
        // Draws the text and returns its exact bounds; the stored measured size then feeds
        // scaleBalloon on later passes.
        RectF r = TextUtil.drawTextLayer(this.context, canvas, p, this.state, renderToFile);

        // r sempre será o onde a caixa começa , ela é sempre menor que position e é o tamanho exato do texto
        // mas a caixa fica maior e a mensagem fica no centro dela
        this.getState().setMeasuredWidth(r.width());
        this.getState().setMeasuredHeight(r.height());

        // Curved text keeps the bounds that the drawing returned. Other styles are anchored at the
        // state position with the measured size, so position (40,60) with a 120×30 text gives
        // (40,60,160,90).
        if (textStyle == TEXT_STYLE.CURVED_TEXT) {
            this.screenPosition = r;
        } else {

            float x = this.getState().getPosition().x;
            float y = this.getState().getPosition().y;

            float width = r.width() + x;
            float height = r.height() + y;

            this.screenPosition = new RectF(x, y, width, height);
        }

        canvas.rotate(-this.state.getFontRotate(), position.centerX(), position.centerY());

    }

    @Override
    public void drawSelectedRect(Canvas canvas, RectF position) {
        canvas.rotate(this.state.getFontRotate(), position.centerX(), position.centerY());

        // Takes the 3 dp border width (6 px at density 2), at least 1 px, with dashes of 2× and
        // gaps of 3× that width, so 12 px on and 18 px off. The colour comes from the static
        // selectedColor loaded in init.
        if (borderStroke == null) {
            borderStroke = DisplayUtil.dpToPx(this.context.getResources(), 3.0F);
        }

        float borderWidth = Math.max(1.0F, borderStroke);

        Paint borderPaint = new Paint();
        DashPathEffect dashPath = new DashPathEffect(new float[]{2.0F * borderWidth, 3.0F * borderWidth}, 0.0F);

        borderPaint.setPathEffect(dashPath);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(selectedColor);

        canvas.drawRect(position, borderPaint);

        // desenha  o rectangulo conforme os tamanhos passados
        List<Rect> handleRects = this.generateHandleRects(context, position);
        Paint pRect = new Paint();
        pRect.setStyle(Paint.Style.FILL);
        pRect.setColor(Color.BLACK);
        Paint pStroke = new Paint();
        pStroke.setStyle(Paint.Style.STROKE);
        pStroke.setColor(Color.WHITE);
        pStroke.setStrokeWidth(getTwoDp(this.context) * 1);

        if (handleRects != null) {
            for (Rect r : handleRects) {
                if (this.resizeBitmapIcon != null) {
                    canvas.drawBitmap(this.resizeBitmapIcon, null, r, null);
                } else {
                    canvas.drawRect(r, pRect);
                    canvas.drawRect(r, pStroke);
                }
            }
        }

        canvas.rotate(-this.state.getFontRotate(), position.centerX(), position.centerY());
    }

    /**
     * Running a full draw on a Canvas with no bitmap refreshes the measured size and
     * screenPosition without any visible output.
     */
    public void forceMeasure() {
        System.out.println("----- TextLayer.forceMeasure -----");
        this.customDraw(new Canvas(), false);
    }

    /**
     * Metodo que dado o tipo de texto, devolve o RectF correspondente
     */
    public RectF getBackgroundStyleRect(float backgroundWidth, float backgroundHeight, boolean renderToFile) {
        // The background factors multiply the text size. Each side grows by (factor − 1) × size,
        // so a 100×20 text with width factor 1.2 and height factor 1.5 gets 20 and 10 added per
        // side, a 140×40 rect. VERTICAL text swaps the two factors.
        float additionalW, additionalH;

        // A canvas with no bitmap lets drawTextLayer be used only to measure the text.
        Canvas canvas = new Canvas();
        RectF p = this.getScreenPosition();

        RectF text = TextUtil.drawTextLayer(this.context, canvas, p, this.state, renderToFile);
        if (this.state.getTextStyle() == TEXT_STYLE.VERTICAL){
            additionalW = (text.width()* backgroundHeight)-(text.width());
            additionalH = (text.height()* backgroundWidth)-(text.height());
        }else {
            additionalW = (text.width()* backgroundWidth)-(text.width());
            additionalH = (text.height()* backgroundHeight)-(text.height());
        }

        float top = text.top-additionalH;
        float bottom = text.bottom+additionalH;
        float left = text.left - additionalW;
        float right = text.right+additionalW;

        return new RectF(left, top, right, bottom);
    }

    public RectF getBackgroundStyleRect(int width, int height) {

        RectF text = this.getScreenPosition();
        // Gives a span twice the diagonal of width×height, centred at width/2, with the top and
        // bottom of screenPosition. For 300×400, the diagonal is 500 and the span is 1000, so left
        // is −350 and right is 650.
        double distance = Math.sqrt(width * width + height * height);
        int valueWidth = ((int) distance) * 2;

        float left = (width - valueWidth) / 2.0F;
        float top = text.top;

        float right = left + valueWidth;
        float bottom = text.bottom;

        return new RectF(left, top, right, bottom);
    }

    public RectF getBalloonRect(boolean renderToFile) {

        Canvas canvas = new Canvas();
        RectF text = this.getScreenPosition();
        RectF textSize = TextUtil.drawTextLayer(this.context, canvas, text, this.state, renderToFile);

        // diferente porque o getScreenPosition ele não deixa minusculo e só aumenta
        Pair<Float, Float> balloon = scaleBalloon(textSize, true); // balao um pouco maior, pegar a %ge

        float balloonHeight = balloon.first;
        float balloonWidth = balloon.second;

        // Pads each side by the scaled balloon amounts and adds a further 25% of the text height,
        // truncated to int, above and below. For text (0,0,100,40) with padding h=10 and w=20, the
        // result is (−20, −20, 120, 60).
        float left = textSize.left - balloonWidth;
        float top = textSize.top - balloonHeight;

        float right = textSize.right + balloonWidth;
        float bottom = textSize.bottom + balloonHeight;

        int offset = (int) (textSize.height() * 0.25F);
        top -= offset; // y - diff
        bottom += offset; // y + diff

        return new RectF(left, top, right, bottom);
    }

    @Override
    public int getIntersectedRect(int x, int y, RectF contentRect) {
        System.out.println("MagicTextView.getIntersectedRect getTextStyle : " + this.state.getTextStyle());
        // There is only one handle, so the result is 0 when the touch is on it and −1 otherwise.
        return this.getIntersectedRect(x, y, this.generateHandleRects(context, contentRect), 0);
    }

    @Override
    public int getResizingType() {
        return this.resizingType;
    }

    @Override
    public RectF getScreenPosition() {
        return screenPosition;
    }

    public TextLayerState getState() {
        return state;
    }

    @Override
    public int getType() {
        return 1;
    }

    /**
     * Replaces the state with a fresh TextLayerState, which discards any state set before init
     * runs.
     */
    public void init(Context context) {
        Resources res = context.getResources();
        this.resizeBitmapIcon = BitmapFactory.decodeResource(res, R.drawable.ic_resize_48);

        if (TextLayer.selectedColor == null) {
            TextLayer.selectedColor = ContextCompat.getColor(context, R.color.selectedColor);
        }

        this.state = new TextLayerState();
    }

    public TextLayer(Context context) {
        this.context = context;
        this.init(context);
    }

    @Override
    public boolean isCommited() {
        return this.state.isCommited();
    }

    @Override
    public boolean isSelected() {
        return this.state.isSelected();
    }

    @Override
    public void setCommited(boolean isCommited) {
        this.state.setCommited(isCommited);
    }

    @Override
    public void setResizingType(int type) {
        this.resizingType = type;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.state.setSelected(isSelected);
    }

    /**
     * Stores the given object itself, so later changes the caller makes to it show up in this
     * layer.
     */
    public void setState(TextLayerState state) {
        this.state = state;
    }

    @Override
    public EmojiState toEmojiState() {
        // A text layer has no emoji state.
        return null;
    }

    @Override
    public TextLayerState toTextState() {
        return this.state;
    }

    protected TextLayer(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them. resizeBitmapIcon is
        // not read, so a restored layer draws its handle as plain squares.
        this.state = in.readParcelable(TextLayerState.class.getClassLoader());
        this.touchPoint = in.readParcelable(PointF.class.getClassLoader());
        this.resizingType = in.readInt();
        tempPosition = in.readParcelable(PointF.class.getClassLoader());
        moveLiberado = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.state, flags);
        dest.writeParcelable(this.touchPoint, flags);
        dest.writeInt(resizingType);
        dest.writeParcelable(tempPosition, flags);
        dest.writeByte((byte) (moveLiberado ? 1 : 0));
    }

}
