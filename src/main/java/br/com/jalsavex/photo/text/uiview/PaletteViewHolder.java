package br.com.jalsavex.photo.text.uiview;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One palette row: PaletteAdapter fills the row's LinearLayout with the palette's circles.
 */
class PaletteViewHolder extends RecyclerView.ViewHolder {

    final LinearLayout layout;

    PaletteViewHolder(LinearLayout layout) {
        super(layout);
        this.layout = layout;
    }
}
