/*
 * Callback handed the ColorPallete whose color changed.
 */
package app.textedit;

import br.com.jalsavex.photo.text.uiview.ColorPallete;

public interface ColorPalleteListener {
    void colorChanged(ColorPallete colorPallete);
}
