/*
 * Lists font names in a RecyclerView inside a font-picking dialog, drawing each name in its own
 * typeface. Tapping a name loads that typeface into the shared TextLayerState, closes the dialog
 * and asks the activity to redraw the text. Custom fonts also get a delete button that opens a
 * confirmation dialog. Confirming deletes the font through StorageUtil and removes the row from
 * the list held here.
 */
package app.textedit;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.photo.util.StorageUtil;
import app.photo.util.TextUtil;

import br.com.jalsavex.photo.text.EditionActivity;
import br.com.jalsavex.photo.text.R;
import br.com.jalsavex.photo.text.viewmodel.TextLayerState;

import android.content.DialogInterface;

import java.util.List;

public class FontNameListAdapter extends RecyclerView.Adapter<FontViewHolder> {


    /**
     * The backing list. A confirmed delete removes from it in place, so it must be modifiable. If
     * it is null, the list shows no rows.
     */
    List<String> fonts;
    EditionActivity activity;
    private AlertDialog dialog;
    /**
     * Receives the chosen typeface and font name when a row is tapped. It is the caller's object,
     * held by reference.
     */
    private TextLayerState textLayerState;


    public FontNameListAdapter(EditionActivity activity, List<String> fonts, AlertDialog dialog, TextLayerState textLayerState) {
        this.activity = activity;
        this.fonts = fonts;
        this.dialog = dialog;
        this.textLayerState = textLayerState;
    }


    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {
        int pos = holder.getAbsoluteAdapterPosition();
        final String fontName = fonts.get(pos);
        // Custom fonts show their full stored name and can be deleted. Other names have ".ttf"
        // removed for display, so "Sample.ttf" shows as "Sample".
        boolean custom = TextUtil.isCustomFont(activity.getBaseContext(), fontName);

        TextView txtNomeFonte = holder.nameView;

        if (custom)
            txtNomeFonte.setText(fontName);
        else txtNomeFonte.setText(fontName.replace(".ttf", ""));

        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The typeface is loaded again at tap time. The dialog is dismissed before
                // textInvalidate, so the redraw happens with the picker already closed.
                Typeface typeface = TextUtil.loadTypeface(activity, fontName);
                textLayerState.setTypeface(typeface, fontName);
                dialog.dismiss();
                activity.textInvalidate();
            }
        });

        Typeface typeface = TextUtil.loadTypeface(activity, fontName);

        holder.nameView.setTypeface(typeface);

        // Both branches set the button state because holders are recycled. If the listener were
        // not cleared, a bundled-font row could keep a delete action bound to an earlier custom
        // font.
        if (custom) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new FontDeleteListener(this, fontName, pos));
        } else {

            holder.deleteButton.setVisibility(View.GONE);
            holder.deleteButton.setOnClickListener(null);
        }

    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_font_item, null);
        ImageView btnDelete = layoutItem.findViewById(R.id.imgErase);
        TextView txtFontName = layoutItem.findViewById(R.id.txtFontName);
        FontViewHolder viewHolder = new FontViewHolder(layoutItem, txtFontName, btnDelete);
        return viewHolder;
    }


    /**
     * Replaces the list without any notify call, so callers must notify the adapter for the view
     * to update.
     */
    public void setFonts(List<String> fonts) {
        this.fonts = fonts;
    }

    @Override
    public int getItemCount() {
        if (fonts == null) return 0;
        return fonts.size();
    }


    /**
     * Delete action for one custom-font row. It keeps the font name and the position captured when
     * the row was bound.
     */
    class FontDeleteListener implements View.OnClickListener {

        final String fontName;
        final int position;
        final FontNameListAdapter adapter;

        FontDeleteListener(FontNameListAdapter adapter, String fontName, int position) {
            this.adapter = adapter;
            this.fontName = fontName;
            this.position = position;

        }


        @Override
        public void onClick(final View view) {

            System.out.println("FragmentMenuTextOptions.onClick EXCLUIR FONTE");
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(adapter.activity);


            // A new confirmation dialog is built on each click, and its two buttons hand control
            // to the listeners below.
            final AlertDialog dialog = alertDialog.create();
            dialog.setMessage(adapter.activity.getResources().getString(R.string.dialog_confirm_delete_text));
            dialog.setCancelable(true);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, adapter.activity.getResources().getString(R.string.delete),
                    new DeleteConfirmListener(this));


            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, adapter.activity.getResources().getString(com.telriro.premiumhelper.R.string.cancel),
                    new DeleteCancelListener(this));

            dialog.show();

        }

        class DeleteConfirmListener implements DialogInterface.OnClickListener {

            final FontDeleteListener deleteListener;

            DeleteConfirmListener(FontDeleteListener deleteListener) {
                this.deleteListener = deleteListener;
            }

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                System.out.println("ActivityEdition.deleteCurrentLayer() REMOVER TEXTO ");
                // The row is removed only when StorageUtil reports success, so a failed delete
                // leaves both list and view unchanged. Removal uses the position captured at bind
                // time. notifyItemRangeChanged then rebinds the following rows, which gives their
                // listeners updated positions.
                if (StorageUtil.deleteFont(deleteListener.adapter.activity.getBaseContext(), fontName)) {

                    deleteListener.adapter.fonts.remove(position);
                    deleteListener.adapter.notifyItemRemoved(position);
                    deleteListener.adapter.notifyItemRangeChanged(position, deleteListener.adapter.fonts.size());

                }
            }

        }

        class DeleteCancelListener implements DialogInterface.OnClickListener {
            final FontDeleteListener deleteListener;

            DeleteCancelListener(FontDeleteListener deleteListener) {
                this.deleteListener = deleteListener;
            }

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                System.out.println("ActivityEdition.deleteCurrentLayer() CANCEL");
                dialog.dismiss();
            }

        }
    }

}
