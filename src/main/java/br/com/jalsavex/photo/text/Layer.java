/*
 * Pairs a text view of type i with its TextLayerState as two public fields.
 */
package br.com.jalsavex.photo.text;

import br.com.jalsavex.photo.text.uiview.TextLayerState;
import br.com.jalsavex.photo.text.uiview.i;

public class Layer
{
    public i textView;
    public TextLayerState state;

}
