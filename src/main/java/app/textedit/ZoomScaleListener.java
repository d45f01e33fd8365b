package app.textedit;

public interface ZoomScaleListener {

    /**
     * Reports a new zoom percent together with its text for display, such as "150%".
     */
    void updateZoomScale(final String zoomText, int zoomPercent);


}
