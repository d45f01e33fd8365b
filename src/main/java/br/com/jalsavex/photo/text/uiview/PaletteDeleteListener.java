package br.com.jalsavex.photo.text.uiview;

import android.view.View;

import app.photo.util.FontHistoryStore;
import app.photo.util.TextUtil;

/**
 * Removes a custom palette from storage, reloads the list and clears the selection.
 */
class PaletteDeleteListener implements View.OnClickListener {

    final PaletteAdapter adapter;
    final ColorPallete pallete ;

    PaletteDeleteListener(PaletteAdapter adapter, ColorPallete pallete) {
        this.adapter = adapter ;
        this.pallete = pallete ;
    }

    @Override
    public void onClick(View view) {
        FontHistoryStore.removeCustomPallete(adapter.activity, pallete);
        adapter.palettes = ColorPallete.getAll(adapter.activity);
        adapter.selectedIndex = -1;

        adapter.notifyDataSetChanged();
        CharSequence text ;
        // The title is recolored with the palette at initialIndex in the list the adapter was
        // built with, since a deletion shifts the indexes of the reloaded list.
        if ( adapter.initialIndex == -1 || adapter.initialIndex >= adapter.allPalettes.size() ) {
            text = adapter.titleView.getText().toString();
        } else {
            text = TextUtil.colorize(adapter.titleView.getText().toString(), adapter.allPalettes.get(adapter.initialIndex));

        }
        adapter.titleView.setText(text);
        adapter.titleView.invalidate();
    }
}
