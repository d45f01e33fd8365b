package app.textedit;

public interface ZoomScaleListener {

    /**
     * Reports a new text size together with a caller-defined type string.
     */
    void updateZoomScale(final String type, int textSize);


}
