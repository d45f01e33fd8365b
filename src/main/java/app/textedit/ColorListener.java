package app.textedit;

/**
 * Receives the picked colour as an int. ColorDialog calls it only with a non-null colour.
 */
public interface ColorListener {
    /**
     * Para informar quando a cor é alterada
     *
     * @param color
     */
    void colorChanged(int color);
}
