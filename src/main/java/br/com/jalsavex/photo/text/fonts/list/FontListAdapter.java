/*
 * Shows fonts in a RecyclerView, each row with its name, a preview of the current text in its
 * typeface, and favorite and delete buttons. The adapter holds the list through ListAdapter. Each
 * view holder reads and writes the LocalFont flags directly, saves favorites and deletions through
 * FontPersistence, then tells the listeners the host has set. Selection lives in the isSelected
 * flag of the items, so a tap clears it on every item, sets it on one, and redraws all rows. On
 * the Recents page the row buttons stay hidden.
 */
package br.com.jalsavex.photo.text.fonts.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import br.com.jalsavex.photo.text.R;
import br.com.jalsavex.photo.text.fonts.data.FontPages;
import br.com.jalsavex.photo.text.fonts.data.LocalFont;
import br.com.jalsavex.photo.text.fonts.utils.FontPersistence;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

public class FontListAdapter extends ListAdapter<LocalFont, FontListAdapter.FontViewHolder> {

    /**
     * Items count as the same only when they are the same instance, so a new LocalFont object for
     * the same font is handled as one removal plus one insertion.
     */
    private static final DiffUtil.ItemCallback<LocalFont> ITEM_DIFF_CALLBACK = new DiffUtil.ItemCallback<LocalFont>() {
        @Override
        public boolean areItemsTheSame(@NonNull LocalFont oldItem, @NonNull LocalFont newItem) {
            return (oldItem == newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull LocalFont oldItem, @NonNull LocalFont newItem) {
            // A null old typeface always reports changed contents, which forces a rebind.
            if (oldItem.getTypeface() == null) {
                return false;
            }
            return oldItem.getTypeface().equals(newItem.getTypeface());
        }
    };
    /**
     * The text that every row previews; it is fixed for the adapter's lifetime.
     */
    private final String currentText;
    /**
     * A null page is treated like any page other than Recents.
     */
    private FontPages currentPage;
    private OnChooseFontListener chooseFontListener;
    private OnDeleteFontListener deleteFontListener;
    private OnFavoriteFontListener favoriteFontListener;

    public FontListAdapter(FontPages currentPage, String currentText) {
        super(ITEM_DIFF_CALLBACK);
        this.currentPage = currentPage;
        this.currentText = currentText;
    }

    /**
     * Cuts the name at its last dot. For example, "Lobster.ttf" gives "Lobster" and
     * "Inter-4.0.ttf" gives "Inter-4.0". A name without a dot is kept whole.
     */
    private String getFontName(LocalFont localFont) {
        if (localFont.getName().equals("Roboto (Default)")) {
            return "Roboto (Default)";
        }
        String name = localFont.getName();
        if (name.isEmpty()) {
            return "";
        }
        return name.lastIndexOf(".") < 0 ? name : name.substring(0, name.lastIndexOf("."));
    }

    @Override
    public int getItemCount() {
        return getCurrentList().size();
    }

    /**
     * Returns the index of the first selected item, or 0 when nothing is selected or the list is
     * empty, so a result of 0 cannot tell a selected first row apart from no selection.
     */
    public int getSelectedPosition() {
        int pos = 0;
        for (int p = 0; p < getCurrentList().size(); p++) {
            if (getCurrentList().get(p).isSelected()) {
                pos = p;
                break;
            }
        }
        return pos;
    }

    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
        LocalFont localFont = getCurrentList().get(position);
        holder.onBind(localFont);
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return new FontViewHolder(inflater.inflate(R.layout.font_item_row, parent, false));
    }

    /**
     * The holders read the listener fields only when a click happens, so a listener set after
     * binding still receives events.
     */
    public void setOnChooseFontListener(OnChooseFontListener listener) {
        chooseFontListener = listener;
    }

    public void setOnDeleteFontListener(OnDeleteFontListener listener) {
        deleteFontListener = listener;
    }

    public void setOnFavoriteFontListener(OnFavoriteFontListener listener) {
        favoriteFontListener = listener;
    }



    public interface OnChooseFontListener {
        void onChooseFont(LocalFont localFont, boolean dismiss);
    }

    public interface OnDeleteFontListener {
        boolean onDelete(LocalFont localFont);
    }

    public interface OnFavoriteFontListener {
        void onFavoriteFont(LocalFont localFont);
    }

    protected class FontViewHolder extends RecyclerView.ViewHolder {
        private final CheckedTextView textFontName;
        private final CheckedTextView textPreview;
        private final MaterialButton btnFavorite;
        private final MaterialButton btnDelete;
        private final FontPersistence fontPersistence;
        private LocalFont currentFont;

        public FontViewHolder(@NonNull View itemView) {
            super(itemView);
            fontPersistence = new FontPersistence(itemView.getContext());
            textFontName = itemView.findViewById(R.id.text_font_name);
            textPreview = itemView.findViewById(R.id.text_preview);
            btnFavorite = itemView.findViewById(R.id.btn_font_favorite);
            btnDelete = itemView.findViewById(R.id.btn_font_delete);
            // Hiding the buttons here is what keeps the favorite button hidden, because onBind
            // only ever sets the visibility of the delete button.
            if (currentPage != null && currentPage.equals(FontPages.Recents)) {
                btnDelete.setVisibility(View.GONE);
                btnFavorite.setVisibility(View.GONE);
            }
            // The listener hears of the choice before any flag changes. With no listener set, a
            // tap does nothing, not even a highlight.
            itemView.setOnClickListener(v -> {
                if (chooseFontListener != null) {
                    chooseFontListener.onChooseFont(currentFont, false);
                    for (LocalFont p : getCurrentList()) {
                        p.setSelected(false);
                    }
                    currentFont.setSelected(true);
                    // A full refresh is needed because the row that was selected before can be
                    // anywhere in the list.
                    notifyDataSetChanged();
                }
            });
            btnDelete.setOnClickListener(v -> {
                deleteFont(currentFont);
            });
            btnFavorite.setOnClickListener(v -> {
                // The saved state, not the item's flag, decides whether to add or remove the
                // favorite, and the flag is then set to match it.
                if (!fontPersistence.isFavorite(currentFont)) {
                    fontPersistence.favoriteFont(currentFont);
                    currentFont.setFavorite(true);
                } else {
                    fontPersistence.removeFavorite(currentFont);
                    currentFont.setFavorite(false);
                }
                if (favoriteFontListener != null) {
                    favoriteFontListener.onFavoriteFont(currentFont);
                }
                notifyItemChanged(getBindingAdapterPosition());
            });
        }

        /**
         * Deletes only fonts that FontPersistence reports as downloaded. If the deleted font was
         * selected, selection passes to every row named "Roboto (Default)". The row leaves the
         * list only when the delete listener returns true.
         */
        private void deleteFont(LocalFont localFont) {
            if (localFont != null && fontPersistence.isDownloaded(localFont)) {
                fontPersistence.removeFont(localFont);
                if (localFont.isFavorite()) {
                    fontPersistence.removeFavorite(localFont);
                    localFont.setFavorite(false);
                }
                if (localFont.isSelected()) {
                    for (LocalFont p : getCurrentList()) {
                        if (p.getName().equals("Roboto (Default)")) {
                            p.setSelected(true);
                            chooseFontListener.onChooseFont(p, false);
                        }
                    }
                }
                if (deleteFontListener != null) {
                    if (deleteFontListener.onDelete(localFont)) {
                        // Builds a new list because ListAdapter compares against a different list
                        // instance. Rows are dropped by equals, which also compares the flags.
                        List<LocalFont> local = new ArrayList<>();
                        for (LocalFont p : getCurrentList()) {
                            if (!p.equals(localFont)) local.add(p);
                        }
                        submitList(local);
                        notifyDataSetChanged();
                    }
                }
            }
        }

        public void onBind(LocalFont localFont) {
            currentFont = localFont;
            // Delete shows only for downloaded fonts on pages other than Recents. The check runs
            // on every bind because holders are reused for different rows.
            btnDelete.setVisibility(fontPersistence.isDownloaded(localFont) && (currentPage == null || !currentPage.equals(FontPages.Recents)) ? View.VISIBLE : View.GONE);
            textFontName.setChecked(currentFont.isSelected());
            textPreview.setChecked(currentFont.isSelected());
            btnFavorite.setChecked(currentFont.isFavorite());
            // Selected rows tint both icons in the primary color; otherwise delete gets the normal
            // color and the favorite icon is primary only when the font is a favorite.
            if (currentFont.isSelected()) {
                btnDelete.setIconTintResource(R.color.colorPrimary);
                btnFavorite.setIconTintResource(R.color.colorPrimary);
            } else {
                btnDelete.setIconTintResource(R.color.normal_font_text_color);
                if (!currentFont.isFavorite()) {
                    btnFavorite.setIconTintResource(R.color.normal_font_text_color);
                } else {
                    btnFavorite.setIconTintResource(R.color.colorPrimary);
                }
            }
            if (currentFont.isFavorite()) {
                btnFavorite.setIcon(ContextCompat.getDrawable(itemView.getContext(),
                        R.drawable.ic_round_favorite_24));
            } else {
                btnFavorite.setIcon(ContextCompat.getDrawable(itemView.getContext(),
                        R.drawable.ic_round_favorite_border_24));
            }
            // The name goes through getFontName, which drops a file extension, and both text views
            // take the font's typeface.
            textFontName.setText(getFontName(currentFont));
            textFontName.setTypeface(currentFont.getTypeface());
            textPreview.setTypeface(currentFont.getTypeface());
            textPreview.setText(currentText);
        }

    }

}
