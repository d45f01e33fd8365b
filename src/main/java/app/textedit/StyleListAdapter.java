/*
 * Shows stored text styles as rendered samples in a RecyclerView inside the style dialog. Binding
 * makes each style drawable by loading its typeface when it is absent and setting sample text. It
 * then wires a tap to apply the style to the activity and a delete button to a confirmation
 * dialog. Applying needs the dialog set through setStyleDialog, because applying dismisses it.
 * Deleting removes the style through StorageUtil and then reloads the list from storage.
 */
package app.textedit;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.photo.util.StorageUtil;
import app.photo.util.TextUtil;

import br.com.jalsavex.photo.text.EditionActivity;
import br.com.jalsavex.photo.text.R;
import br.com.jalsavex.photo.text.uiview.UIMagicTextView;
import br.com.jalsavex.photo.text.viewmodel.TextLayer;
import br.com.jalsavex.photo.text.viewmodel.TextLayerState;

import com.google.gson.Gson;

import android.content.DialogInterface;

import java.util.List;

public class StyleListAdapter extends RecyclerView.Adapter<StyleViewHolder> {


    /**
     * Styles loaded from StorageUtil. Binding changes these objects (typeface and text), and after
     * a delete the whole list is replaced by a fresh load.
     */
    List<TextLayerState> styles;
    EditionActivity activity;
    private TextLayer textLayer;
    private AlertDialog styleDialog;


    public StyleListAdapter(EditionActivity activity, List<TextLayerState> styles, TextLayer textLayer) {
        this.activity = activity;
        this.styles = styles;
        this.textLayer = textLayer;
    }

    /**
     * The Gson JSON is only printed. The style is passed to activity.updateFromStyle even when
     * null. styleDialog must have been set beforehand, because it is dismissed right after.
     */
    private void applyStyle(TextLayerState style, View view) {
        System.out.println("LayerStateRecyclerViewAdapter.onClick CLICOU APLICAR ESTILO " + style);
        if (style != null) {
            Gson gson = new Gson();
            String ss = gson.toJson(style);
            System.out.println("LayerStateRecyclerViewAdapter.onClick " + ss);
        }
        activity.updateFromStyle(style);
        styleDialog.dismiss();

    }

    @Override
    public void onBindViewHolder(@NonNull StyleViewHolder holder, int position) {
        int pos = holder.getAbsoluteAdapterPosition();
        final TextLayerState style = styles.get(pos);

        // The typeface is loaded once from the font source name and stored back into the state, so
        // later binds of the same object skip the load.
        if (style.getTypeface() == null) {
            System.out.println("LayerStateRecyclerViewAdapter.onBindViewHolder criando fonte : " + style.getFontSourceName());
            Typeface typeface = TextUtil.loadTypeface(activity, style.getFontSourceName());
            style.setTypeface(typeface, style.getFontSourceName());
        }

        // Overwrites the text of the stored style object so every row shows the same sample.
        style.setText("abc ABC");

        holder.magicTextView.setState(style);
        holder.magicTextView.refresh();
        holder.magicTextView.invalidate();

        holder.magicTextView.setOnClickListener((View view) ->
                applyStyle(style, view));


        // Every style row shows the delete button. Its listener keeps the style object and the
        // bind-time position.
        holder.deleteButton.setVisibility(View.VISIBLE);
        holder.deleteButton.setOnClickListener(new StyleDeleteListener(this, style, pos));
    }

    @NonNull
    @Override
    public StyleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_custom_state_item, null);
        final ImageView btnDelete = layoutItem.findViewById(R.id.imgErase);
        final UIMagicTextView txtMagic = layoutItem.findViewById(R.id.magicView);
        StyleViewHolder holder = new StyleViewHolder(layoutItem, txtMagic, btnDelete);

        return holder;

    }

    @Override
    public int getItemCount() {
        if (styles == null) return 0;
        return styles.size();
    }

    public void setStyles(List<TextLayerState> styles) {
        this.styles = styles;
    }

    public void setStyleDialog(AlertDialog dialog) {
        styleDialog = dialog;
    }

    /**
     * Delete action for one style row. The confirmation dialog's buttons lead to the two listeners
     * below.
     */
    class StyleDeleteListener implements View.OnClickListener {

        final TextLayerState style;
        final int position;
        final StyleListAdapter adapter;

        StyleDeleteListener(StyleListAdapter adapter, TextLayerState style, int position) {
            this.adapter = adapter;
            this.style = style;
            this.position = position;

        }


        @Override
        public void onClick(final View view) {

            System.out.println("FragmentMenuTextOptions.onClick EXCLUIR FONTE");
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(adapter.activity);


            final AlertDialog dialog = alertDialog.create();
            dialog.setMessage(adapter.activity.getResources().getString(R.string.dialog_confirm_delete_text));
            dialog.setCancelable(true);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, adapter.activity.getResources().getString(R.string.delete),
                    new StyleDeleteConfirmListener(this));


            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, adapter.activity.getResources().getString(com.telriro.premiumhelper.R.string.cancel),
                    new StyleDeleteCancelListener(this));

            dialog.show();

        }

        class StyleDeleteConfirmListener implements DialogInterface.OnClickListener {

            final StyleDeleteListener deleteListener;

            StyleDeleteConfirmListener(StyleDeleteListener deleteListener) {
                this.deleteListener = deleteListener;
            }

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                System.out.println("ActivityEdition.deleteCurrentLayer() REMOVER TEXTO ");
                // Size before the delete, compared below with the size after reloading.
                int tamanhoAntes = deleteListener.adapter.styles.size();

                StorageUtil.deleteStyle(deleteListener.adapter.activity, style);
                // These notifications use the bind-time position and the list as it was before
                // reloading, so the range count is the old size.
                deleteListener.adapter.notifyItemRemoved(position);
                deleteListener.adapter.notifyItemRangeChanged(position, deleteListener.adapter.styles.size());


                //atualiza lista de estilos
                deleteListener.adapter.styles = StorageUtil.loadStyles(activity);
                // Size of the list just reloaded from storage. Insert notifications run only when
                // it grew past the old size: with 3 before and 4 after, inserts are announced at 0
                // to 3, followed by a full data change.
                int tamanhoDepois = deleteListener.adapter.styles.size();
                if (tamanhoDepois > tamanhoAntes) {
                    for (int i = 0; i < deleteListener.adapter.styles.size(); i++) {
                        deleteListener.adapter.notifyItemInserted(i);
                    }
                    deleteListener.adapter.notifyDataSetChanged();

                }

            }

        }

        class StyleDeleteCancelListener implements DialogInterface.OnClickListener {
            final StyleDeleteListener deleteListener;

            StyleDeleteCancelListener(StyleDeleteListener deleteListener) {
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
