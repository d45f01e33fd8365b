/*
 * Handles a tap on a palette row: stores the palette in the shared holder for OK, recolors the
 * dialog title with it and moves the highlight.
 */
package br.com.jalsavex.photo.text.uiview;

import android.text.Spannable;
import android.view.View;

import app.photo.util.TextUtil;

class PaletteClickListener implements View.OnClickListener {

    final PaletteAdapter adapter;

    final ColorPallete pallete ;

    final int position ;
    PaletteClickListener(PaletteAdapter adapter, ColorPallete pallete, int position) {
        this.adapter = adapter;
        this.pallete =  pallete ;
        this.position = position ;
    }

    @Override
    public void onClick(View view) {
        adapter.holder.pallete = pallete;
        Spannable text = TextUtil.colorize(adapter.titleView.getText().toString(), pallete);
        adapter.titleView.setText(text);
        adapter.titleView.invalidate();

        adapter.selectedIndex = position;
        // The whole list is rebound so the old row loses its highlight and the new one gains it.
        adapter.notifyDataSetChanged();
    }
}
