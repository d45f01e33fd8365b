/*
 * Holds one style row's sample view and delete button, both supplied by the adapter after it finds
 * them in the inflated layout.
 */
package app.textedit;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.jalsavex.photo.text.uiview.UIMagicTextView;

public class StyleViewHolder extends RecyclerView.ViewHolder {

    public ImageView deleteButton;
    public UIMagicTextView magicTextView;

    public StyleViewHolder(View itemView, UIMagicTextView magicTextView, ImageView deleteButton) {
        super(itemView);
        this.deleteButton = deleteButton;
        this.magicTextView = magicTextView;
    }
}
