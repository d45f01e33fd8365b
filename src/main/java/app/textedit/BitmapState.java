/*
 * Holds a bitmap's offsets and original pixel size; toString reports only the size.
 */
package app.textedit;

public class BitmapState implements Cloneable {

    /**
     * Final, and set to 0 by the only constructor, so both offsets are always zero.
     */
    public final float offsetX, offsetY;
    public int originalImageWidth;
    public int originalImageHeight;


    public BitmapState() {

        offsetX = 0;
        offsetY = 0;

    }


    @Override
    public String toString() {
        return "BmpState{" +
                ", originalImageWidth=" + originalImageWidth +
                ", originalImageHeight=" + originalImageHeight +
                '}';
    }
}
