/*
 * Shows each stored palette as a row of color circles in a RecyclerView, with a delete button on
 * custom palettes and a translucent yellow background on the selected row. The adapter keeps the
 * selection and the shared holder. PaletteClickListener updates both and rebinds the list;
 * PaletteDeleteListener reloads the list after a deletion.
 */
package br.com.jalsavex.photo.text.uiview;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import br.com.jalsavex.photo.text.R;

import app.photo.util.DisplayUtil;

import java.util.List;

class PaletteAdapter extends RecyclerView.Adapter<PaletteViewHolder> {

    /**
     * The list the adapter was created with; it is kept after deletions so the title can still be
     * recolored with the palette first selected.
     */
    final List<ColorPallete> allPalettes ;
    /**
     * The list on screen; it starts as allPalettes and is replaced by a fresh load after a
     * deletion.
     */
    List<ColorPallete> palettes ;
    final int initialIndex;
    /**
     * Position of the highlighted row, or -1 for none; clicks set it and deletion clears it.
     */
    int selectedIndex ;
    final AppCompatActivity activity;
    final ColorDialogs.PaletteHolder holder ;
    final TextView titleView ;
    final float cellWidth ;

    PaletteAdapter(List<ColorPallete> allPalettes, int index, AppCompatActivity activity, ColorDialogs.PaletteHolder holder, TextView titleView, float cellWidth) {
        this.allPalettes = allPalettes ;
        this.initialIndex = index ;
        this.activity = activity ;
        this.holder = holder ;
        this.titleView = titleView;
        this.cellWidth = cellWidth;

        palettes = this.allPalettes ;
        selectedIndex = initialIndex ;
    }

    @Override
    public void onBindViewHolder(@NonNull PaletteViewHolder holder, final int position) {
        // Holders are reused, so the old circles and delete button are removed before the new
        // palette is bound.
        holder.layout.removeAllViews();

        final ColorPallete pallete = palettes.get(position);
        // The listener keeps this position; each click or deletion calls notifyDataSetChanged,
        // which rebinds every row, so positions are refreshed.
        holder.layout.setOnClickListener(new PaletteClickListener(this, pallete, position));

        int index = 0 ;

        for ( Integer color : pallete.colors) {
            CircleView circleView = new CircleView( activity );

            int requiredHeight = DisplayUtil.dpToPxInt(activity.getResources(), 40);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;

            circleView.setLayoutParams( layoutParams );

            layoutParams.height = requiredHeight;
            // Each circle is 40 dp tall and one cell wide, matching the creator row.
            layoutParams.width = (int) cellWidth ;

            circleView.setCircleColor(color);
            circleView.setIndexColor(index);
            circleView.setShowRemoveButton(false);

            holder.layout.addView(circleView);

            index++;

        }
        // Only custom palettes get a delete button, placed after the circles in a full-width,
        // right-aligned container.
        if ( pallete.custom ) {
            LinearLayout spaceView = new LinearLayout(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            spaceView.setLayoutParams(layoutParams);
            spaceView.setGravity(Gravity.RIGHT);
            final AppCompatImageButton deleteButton = ColorDialogs.createIconButton(activity, R.drawable.ic_delete_forever_gray_24px);
            deleteButton.setOnClickListener(new PaletteDeleteListener(this, pallete) );
            spaceView.addView(deleteButton);
            holder.layout.addView(spaceView);

        }
        // Both branches set the background, so the green from onCreateViewHolder is always
        // replaced when a row is bound.
        if ( selectedIndex == position) {
            holder.layout.setBackgroundColor(0x50ffff00);
        } else {
            holder.layout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @NonNull
    @Override
    public PaletteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout view = new LinearLayout(parent.getContext());
        view.setBackgroundColor(Color.GREEN);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        // 2 dp of padding above and below separates the rows.
        int paddingHeight = DisplayUtil.dpToPxInt(activity.getResources(), 2);

        view.setPadding(0, paddingHeight,0, paddingHeight);
        return new PaletteViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return palettes.size();
    }
}
