/*
 * Callbacks the host activity implements; the menu fragments cast their activity to it for apply,
 * cancel, slider changes, adding text and redrawing.
 */
package br.com.jalsavex.photo.text;

import android.view.View;

import br.com.jalsavex.photo.text.uiview.CustomSeekBar;
import br.com.jalsavex.photo.text.viewmodel.GenericLayer;

public interface IF_TextAction {
    void loadGallery();
    void unselectCurrentLayer();
    void evtApply(View v);
    void evtCancel(View v);
    void onProgressChanged(CustomSeekBar slider, float value, boolean fromUser);
    void addText(String valor, TEXT_STYLE textStyle);
    void itemSelected(GenericLayer layer);
    void textInvalidate();
}
