/*
 * Holds the font-name label and delete button of one font row. Both are passed in already found
 * rather than looked up here.
 */
package app.textedit;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class FontViewHolder extends RecyclerView.ViewHolder {

    public ImageView deleteButton;
    public TextView nameView;

    public FontViewHolder(View itemView, TextView textView, ImageView imageView) {
        super(itemView);
        deleteButton = imageView;
        nameView = textView;
    }
}
