/*
 * Draws a tap-to-pick color grid and reports the chosen color. The grid has 29 hue rows of 20
 * cells, each row running from half brightness up to full and then down in saturation, with a gray
 * ramp row below them. Once a cell is picked, a 45dp bar along the bottom shows a shade row that
 * keeps that cell's hue and saturation while brightness climbs from 0. The cell lists are built on
 * the first onDraw, because their geometry needs the measured size. Touches hit-test the shade
 * row, the gray row and the hue grid in that order, and lifting the finger sends the shade cell,
 * or else the grid cell, to the listener. A start color given through setStartColor is searched
 * for on the next draw.
 */
package br.com.jalsavex.photo.text.uiview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import app.photo.util.DisplayUtil;

public class ColorView extends View {
    /**
     * The grid is 20 cells wide; rowCount splits the area above the bottom bar into 30 bands, 29
     * taken by hue rows and the last two by the gray row.
     */
    private final int columnCount = 20;
    private final int rowCount = 30;
    /**
     * -1 means setAltura was never called, so onMeasure falls back to the height from the measure
     * spec.
     */
    private int height = -1;
    private ColorSelectionListener selectionListener;
    private Integer startColor = null;
    /**
     * Set only by a non-null setStartColor and cleared in onDraw, so the search runs once, at a
     * point where buildShadeRow can read the measured size.
     */
    private boolean needsStartColorSearch = false;
    /**
     * These three lists stay null until the first onDraw; bottomColorCells is replaced as a whole
     * on every new grid or gray selection.
     */
    private List<ColorCell> topColorCells = null;
    private List<ColorCell> grayCells = null;
    private List<ColorCell> bottomColorCells = null;
    /**
     * Selections are compared with equals, which ColorCell does not override, so a cell matches
     * only itself.
     */
    private ColorCell selectedTopCell = null;
    private ColorCell selectedBottomCell = null;

    private class ColorCell {
        RectF bounds;
        int color;

        public ColorCell() {
        }

        public ColorCell(RectF bounds, int color) {
            this.bounds = bounds;
            this.color = color;
        }
    }

    public static int hsvToColor(float[] hsv) {
        return Color.HSVToColor(hsv);
    }

    public static float[] colorToHsv(int color) {
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // The hue is cut to a whole degree and the other two parts are rounded to 2 decimals, so
        // colors from different sources can be compared with == in findStartColor; for example, a
        // hue of 12.9 becomes 12.
        hsv[0] = (int) hsv[0];

        hsv[1] = ColorView.roundTo2Decimals(hsv[1]);
        hsv[2] = ColorView.roundTo2Decimals(hsv[2]);
        return hsv;
    }

    public ColorView(Context context) {
        super(context);
    }

    public ColorView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
    }

    private void createHueRows(float largura, float altura, float largura_cor, float altura_cor) {
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        // a cada LINHA, varia o HUE
        // a cada COLUNA, varia o Brilho e Saturacao
        final int NUMERO_LINHAS = rowCount - 1;
        final int CORES_POR_LINHA = columnCount;

        System.out.println("ColorView.createColor NUMERO_LINHAS " + rowCount + " ; CORES_POR_LINHA " + columnCount);

        // This is the hue step per row; over 29 rows starting at 0 the last row reaches 28 ×
        // 12.142857 ≈ 340 degrees, short of wrapping back to red at 360.
        double incrementoHue = 12.142857142857142;

        System.out.println("ColorView.createColor  incremento hue : " + incrementoHue + " largura popup : " + largura + " largura_cor:  " + largura_cor);


        float hueAtual = 0;
        int top = 0;
        for (int i = 0; i < NUMERO_LINHAS; i++) {


            float saturacaoAtual = 1;
            float brilhoAtual = 0.5f;
            // With 20 columns this is 0.05.
            float incrementoSaturacaoBrilho = 0.5f / (float) (CORES_POR_LINHA / 2);

            for (int j = 0; j < CORES_POR_LINHA; j++) {



                // Values are read before the increments below, so column 0 is (s 1, v 0.5), column
                // 9 is (1, 0.95), column 10 is (1, 1.0) and column 19 is (0.55, 1).
                float[] hsv = {(int) hueAtual, saturacaoAtual, brilhoAtual};
                int color = hsvToColor(hsv);
                final float LEFT = j * largura_cor;

                paint.setColor(color);

                if (j < (CORES_POR_LINHA / 2)) {
                    brilhoAtual += incrementoSaturacaoBrilho;
                } else {
                    saturacaoAtual -= incrementoSaturacaoBrilho;
                    brilhoAtual = 1;
                }

                final float RIGHT = LEFT + largura_cor;
                final float BOTTOM = top + altura_cor;

                RectF rect = new RectF(LEFT, top, RIGHT, BOTTOM);

                // The last column is stretched to the full width, so float rounding leaves no
                // unpainted strip at the right edge.
                if (j == CORES_POR_LINHA - 1) {
                    rect = new RectF(LEFT, top, largura, BOTTOM);
                }

                final ColorCell cell = new ColorCell();
                cell.bounds = rect;
                cell.color = color;

                topColorCells.add(cell);

            }

            // The row top is truncated to whole pixels each time; with 45.5 px bands the rows
            // start at 0, 45, 90…, losing half a pixel per row.
            top = (int) (top + altura_cor);
            hueAtual += incrementoHue;
        }

        System.out.println("ColorView.createColor FIM DO COLOR VIEW");

    }


    private List<ColorCell> buildShadeRow(int colorSelected) {
        // The shade bar takes the bottom 45dp. Its cells are 10dp wide, inset 5dp left, right and
        // bottom, and start 5dp below the bar's top.
        int BAR_HEIGHT = (int) DisplayUtil.dpToPx(getResources(), 45);
        int LARGURA = getMeasuredWidth();
        int TOPO = (int) DisplayUtil.dpToPx(getResources(), 5);
        int O_TANHO_DEFAULT = (int) DisplayUtil.dpToPx(getResources(), 5);
        int LEFT_DEFAULT = (int) DisplayUtil.dpToPx(getResources(), 5);
        int RIGHT_DEFAULT = LARGURA - LEFT_DEFAULT;
        int MARGIN = DisplayUtil.dpToPxInt(getResources(), 1);
        int O_TANHO = DisplayUtil.dpToPxInt(getResources(), 10);
        int top = getMeasuredHeight() - BAR_HEIGHT + TOPO;
        int bottom = getMeasuredHeight() - O_TANHO_DEFAULT;
        // This is the number of brightness steps. For example, a 1080 px width at density 3 gives
        // a 15..1065 span with 30 px cells, so numProg is 35 and each step adds about 0.0286.
        int numProg = (RIGHT_DEFAULT - LEFT_DEFAULT) / O_TANHO;
        float incrementoCores = (1f / (float) numProg);
        int total = numProg / 2;

        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);

        // varia o brilho na mesma hue e saturation
        final float[] hsv = colorToHsv(colorSelected);
        float brilhoAtual = 0;

        System.out.println("ColorView.createSelectedColorRectArray HSV BASE " + formatHsv(hsv));

        List<ColorCell> bottomColorCels = new ArrayList<>();

        // When the span is an exact multiple of the step there are numProg cells, with brightness
        // from 0 up to (numProg-1)/numProg. Otherwise there is one more cell, which reaches
        // brightness 1 and runs past the right inset.
        for (int left = LEFT_DEFAULT; left < RIGHT_DEFAULT; left = left + O_TANHO) {

            final int RIGHT = left + O_TANHO;
            final RectF rect = new RectF(left, top, RIGHT, bottom);

            // ouvir esse comando pois o HSV eh mutavel
            hsv[2] = roundTo2Decimals(brilhoAtual);
            final int color = hsvToColor(hsv);
            paint.setColor(color);
            final ColorCell cell = new ColorCell(rect, color);
            bottomColorCels.add(cell);

            brilhoAtual += incrementoCores;
        }

        return bottomColorCels;

    }

    private void buildGrayRow(float largura, float altura, float largura_cor, float altura_cor, float top) {
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);


        // The gray step is 255/19 ≈ 13.42, so column j gets (int)(j × 13.42): 0, 13, 26 and so on.
        float corAdd = (float) 255 / (float) (columnCount - 1);
        float corAtual = 0;

        for (int j = 0; j < columnCount; j++) {
            int color = (int) corAtual;

            color = Color.rgb(color, color, color);
            paint.setColor(color);
            double leftExact = j * largura_cor;
            int left = (int) leftExact;
            int right = (int) (leftExact + largura_cor);

            // The gray row ends at altura, the top of the bottom bar.
            RectF rect = new RectF(left, top, right, altura);

            // As in the hue rows, the last cell is stretched to the right edge.
            if (j == columnCount - 1) {
                rect = new RectF(left, top, largura, altura);
            }

            final ColorCell cell = new ColorCell();
            cell.bounds = rect;
            cell.color = color;
            grayCells.add(cell);

            corAtual += corAdd;
        }
    }

    private void drawCells(List<ColorCell> cellList, Canvas canvas) {
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        for (ColorCell cell : cellList) {
            paint.setColor(cell.color);
            canvas.drawRect(cell.bounds, paint);
        }
    }

    private int findClosestIndex(List<ColorCell> cellList, int referenceColor) {
        // Only brightness is compared, since every shade cell shares the selected cell's hue and
        // saturation. The strict < keeps the earliest index on ties, and an empty list gives 0.
        final float referenceBrightness = colorToHsv(referenceColor)[2];
        float smallestDiff = Float.MAX_VALUE;
        int closestIndex = 0;
        for (int i = 0; i < cellList.size(); i++) {
            final float currentBrightness = colorToHsv(cellList.get(i).color)[2];
            final float diff = Math.abs(referenceBrightness - currentBrightness);
            if (diff < smallestDiff) {
                smallestDiff = diff;
                closestIndex = i;
            }
        }
        return closestIndex;
    }

    /**
     * Looks for a cell with the same whole hue and 2-decimal saturation as startColor, then builds
     * that cell's shade row and looks for an exactly equal brightness. The first full match stores
     * the cell, the shade and the row and returns true; !result makes the loop skip the later
     * cells.
     */
    private boolean findStartColor(List<ColorCell> cellList) {
        System.out.println("ColorView.findStartColor startColor : " + startColor);
        if (startColor != null) {
            System.out.println("ColorView.findStartColor startColor : " + startColor);

            final float[] hsvStart = colorToHsv(startColor);

            System.out.println("ColorView.findStartColor buscando " +
                    "COR : " + startColor + " ; " + hsvStart[0] + " ; " + hsvStart[1] + " ; " + hsvStart[2]);
        }

        boolean result = false;

        for (final ColorCell cell : cellList) {
            if (startColor != null && !result) {

                // Both arrays are recomputed for every cell; because of the rounding in
                // colorToHsv, near colors can compare equal.
                final float[] hsvStart = colorToHsv(startColor);
                final float[] hsvCurrent = colorToHsv(cell.color);

                if (hsvCurrent[0] == hsvStart[0]) {
                    if (hsvCurrent[1] == hsvStart[1]) {

                        System.out.println("ColorView.findStartColor BUSCANDO DENTRO DAR COR " + cell.color + " --- " + formatHsv(colorToHsv(cell.color)));
                        // buildShadeRow reads the measured width and height, which is why this
                        // search waits for onDraw.
                        List<ColorCell> shadeList = buildShadeRow(cell.color);

                        for (ColorCell shadeCell : shadeList) {
                            final float[] hsvShade = colorToHsv(shadeCell.color);
                            if (hsvShade[2] == hsvStart[2]) {
                                selectedTopCell = cell;
                                selectedBottomCell = shadeCell;
                                bottomColorCells = shadeList;
                                System.out.println("ColorView.findStartColor ACHIE");
                                result = true;
                                break;
                            }
                        }

                    }
                }
            }
        }

        return result;
    }

    public static float roundTo2Decimals(float val) {
        // new BigDecimal(float) uses the float's exact binary value, so 0.125f rounds up to 0.13,
        // while a float stored just below a .xx5 boundary rounds down.
        return new BigDecimal(val).setScale(2, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * Returns the shade cell if one is chosen, else the grid or gray cell, and null before any
     * selection.
     */
    public Integer getColor() {

        if (selectedTopCell == null) {
            return null;
        }

        ColorCell cellToSelect = selectedBottomCell;

        final float[] hsvTopCell = colorToHsv(this.selectedTopCell.color);

        if (cellToSelect != null) {
            final float[] hsv = colorToHsv(this.selectedBottomCell.color);
            System.out.println("ColorView.getColor SELECTED     -> " + formatHsv(hsvTopCell));
            System.out.println("ColorView.getColor SELECTEDDOWN -> " + formatHsv(hsv));
        } else {
            System.out.println("ColorView.getColor APENAS SELECTED -> " + formatHsv(hsvTopCell));
            cellToSelect = selectedTopCell;
        }

        return cellToSelect.color;
    }

    public String formatHsv(float[] hsv) {
        return "HSV : [0] " + hsv[0] + " ; [1] " + hsv[1] + " ; [2] " + hsv[2];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // For example, a 1080 × 1500 px view at density 3 keeps 135 px for the bar, which leaves
        // 1365 px and makes each cell 54 × 45.5 px.
        int BAR_HEIGHT = (int) DisplayUtil.dpToPx(getResources(), 45);
        int largura = getMeasuredWidth();
        int altura = getMeasuredHeight() - BAR_HEIGHT;

        int MARGIN = DisplayUtil.dpToPxInt(getResources(), 1);

        float largura_cor = largura / (float) columnCount;
        float altura_cor = altura / (float) rowCount;

        // The cells are built only on the first draw and keep that draw's geometry afterwards.
        if (topColorCells == null) {
            topColorCells = new ArrayList<>();
            createHueRows(largura, altura, largura_cor, altura_cor);
        }

        if (grayCells == null) {
            grayCells = new ArrayList<>();
            // The gray row starts 1dp above band 28 and ends at altura, covering the last two
            // bands. It overlaps the last hue row and hides it there, because it is drawn after
            // it.
            buildGrayRow(largura, altura, largura_cor, altura_cor, altura_cor * (rowCount - 2) - MARGIN);
        }

        if (bottomColorCells == null) {
            bottomColorCells = new ArrayList<>();
        }

        drawCells(topColorCells, canvas);
        drawCells(grayCells, canvas);



        // The flag is cleared before the search, so each setStartColor triggers at most one
        // search.
        if (needsStartColorSearch) {
            System.out.println("ColorView.onDraw findStartColor measured : " + getMeasuredWidth() + " x " + getMeasuredHeight());
            needsStartColorSearch = false;
            // Both searches run; if both match, the gray result overwrites the grid result.
            boolean findInColor = findStartColor(topColorCells);
            boolean findInGray = findStartColor(grayCells);


            System.out.println("ColorView.onDraw findInColor : " + findInColor + " ; findInGray : " + findInGray);

        }

        // The frame and the shade row are drawn only after a grid or gray cell is selected.
        if (selectedTopCell != null) {

            final Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(DisplayUtil.dpToPx(getResources(), 2));
            paint.setColor(Color.YELLOW);

            canvas.drawRect(selectedTopCell.bounds, paint);


            final Paint paintArea = new Paint();
            paintArea.setStyle(Paint.Style.FILL);
            paintArea.setColor(Color.RED);

            for (ColorCell cell : bottomColorCells) {

                paintArea.setColor(cell.color);

                canvas.drawRect(cell.bounds, paintArea);


                // destaca o tom selecionado com uma marca amarela e uma pequena seta preta embaixo
                if (cell.equals(selectedBottomCell)) {

                    final Paint paintTriangle = new Paint();
                    paintTriangle.setStyle(Paint.Style.FILL_AND_STROKE);
                    paintTriangle.setColor(Color.YELLOW);

                    // The marker is 4 × 1dp wide and centered on the shade cell, with ends as
                    // round as its size allows.
                    float margin = MARGIN * 2;
                    RectF rectColorDown = new RectF(cell.bounds.centerX() - margin, cell.bounds.top, cell.bounds.centerX() + margin, cell.bounds.bottom);
                    canvas.drawRoundRect(rectColorDown, rectColorDown.width() / 2, rectColorDown.height() / 2, paintTriangle);

                    // The triangle's apex sits 2dp below the cell bottom at its center, and its
                    // base lies 10dp lower, reaching 8dp to each side, so it points up at the
                    // marker.
                    Path path = new Path();
                    path.moveTo(cell.bounds.centerX(), cell.bounds.bottom + margin);
                    path.rLineTo(MARGIN * 8, MARGIN * 10);
                    path.rLineTo(-MARGIN * 16, 0);
                    path.close();
                    final Paint paintArrow = new Paint();
                    paintArrow.setStyle(Paint.Style.FILL);
                    paintArrow.setColor(Color.BLACK);

                    canvas.drawPath(path, paintArrow);

                }

            }

        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getLayoutParams() != null) {
            // For match or wrap the width comes from the measure spec; an exact layout width is
            // used as it is.
            int minw = (getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT || getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT)
                    ? View.getDefaultSize(
                    getSuggestedMinimumWidth(), widthMeasureSpec)
                    : getLayoutParams().width;
            int h = (this.height == -1)
                    ? View.getDefaultSize(
                    getSuggestedMinimumHeight(), heightMeasureSpec)
                    : this.height;
            super.setMeasuredDimension(minw, h);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        try {

            // DOWN and other actions return true without selecting anything, which keeps the
            // following MOVE and UP events coming to this view; the finally block still runs.
            if (event == null || event.getAction() != MotionEvent.ACTION_MOVE && event.getAction() != MotionEvent.ACTION_UP) {
                return true;
            }

            // Hit order is shade row, then gray, then grid. Gray comes before the grid, so where
            // the gray row overlaps the last hue row, the touch picks gray.
            if (bottomColorCells != null) {
                for (final ColorCell cell : bottomColorCells) {
                    if (cell.bounds != null) {
                        // Touch coordinates are truncated to int before the hit test.
                        if (cell.bounds.contains((int) event.getX(), (int) event.getY())) {
                            // Touching the cell that is already selected neither changes the
                            // selection nor redraws.
                            if (selectedBottomCell == null || !selectedBottomCell.equals(cell)) {
                                final float[] hsvSelected = colorToHsv(cell.color);
                                System.out.println("ColorView.onTouchEvent selecionou LINHA INFERIOR COLORIDA HSV : " + formatHsv(hsvSelected));
                                selectedBottomCell = cell;
                                invalidate();
                            }
                            return true;
                        }
                    }
                }
            }

            if (grayCells != null) {
                for (final ColorCell cell : grayCells) {
                    if (cell.bounds != null) {
                        if (cell.bounds.contains((int) event.getX(), (int) event.getY())) {

                            if (selectedTopCell == null || !selectedTopCell.equals(cell)) {
                                selectedTopCell = cell;
                                // A gray cell has hue 0 and saturation 0, so its shade row is a
                                // gray ramp. A gray of 128 has brightness 0.50, so the shade
                                // nearest 0.5 is preselected.
                                bottomColorCells = buildShadeRow(cell.color);
                                final int closestIndex = findClosestIndex(bottomColorCells, selectedTopCell.color);
                                selectedBottomCell = bottomColorCells.get(closestIndex);
                                invalidate();
                            }
                            return true;
                        }
                    }
                }
            }

            if (topColorCells != null) {
                for (final ColorCell cell : topColorCells) {
                    if (cell.bounds != null) {
                        if (cell.bounds.contains((int) event.getX(), (int) event.getY())) {
                            if (selectedTopCell == null || !selectedTopCell.equals(cell)) {
                                final float[] hsvSelected = colorToHsv(cell.color);
                                System.out.println("ColorView.onTouchEvent selecionou LINHA SUPERIOR COLORIDA HSV : " + formatHsv(hsvSelected));
                                selectedTopCell = cell;
                                bottomColorCells = buildShadeRow(cell.color);
                                // For example, a hue cell in column 5, with brightness 0.75,
                                // preselects the shade whose brightness is closest to 0.75.
                                final int closestIndex = findClosestIndex(bottomColorCells, selectedTopCell.color);
                                selectedBottomCell = bottomColorCells.get(closestIndex);
                                invalidate();
                            }
                            return true;
                        }
                    }
                }
            }

        } finally {
            // The finally block runs after every return above, so on UP the listener gets the
            // current selection even when the touch hit no cell.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (selectionListener != null) {
                    final ColorCell selectedCell = selectedBottomCell != null ? selectedBottomCell : selectedTopCell != null ? selectedTopCell : null;
                    if (selectedCell != null) {
                        selectionListener.onColorSelected(selectedCell.color);
                    }
                }
            }
        }
        return true;
    }


    /**
     * A fixed pixel height that onMeasure uses in place of the spec height at the next measure.
     */
    public void setAltura(int altura) {
        this.height = altura;
    }

    public void setSelectionListener(ColorSelectionListener colorSelectionListener) {
        this.selectionListener = colorSelectionListener;
    }

    /**
     * Null leaves the flag as it is; nothing calls invalidate here, so the search waits for the
     * next draw.
     */
    public void setStartColor(Integer startColor) {
        System.out.println("ColorView.setStartColor startColor : " + startColor);
        this.startColor = startColor;
        if (startColor != null) {
            needsStartColorSearch = true;
        }
    }

    interface ColorSelectionListener {
        void onColorSelected(int color);
    }
}
