/*
 * Builds the saved-styles dialog for a text layer. It shows a preview of the layer's current
 * style, a button to store that style, and a list of stored styles that can be applied or deleted.
 * The preview renders a clone of the layer state, and the preview changes below are made to that
 * clone. StorageUtil holds the styles. The StyleListAdapter applies a picked style and closes the
 * dialog, which is why the dialog is handed to it after creation. The dialog is returned unshown.
 */
package app.textedit;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.photo.util.DisplayUtil;
import app.photo.util.StorageUtil;

import br.com.jalsavex.photo.text.EditionActivity;
import br.com.jalsavex.photo.text.R;
import br.com.jalsavex.photo.text.TEXT_STYLE;
import br.com.jalsavex.photo.text.uiview.UIMagicTextView;
import br.com.jalsavex.photo.text.viewmodel.GenericLayer;
import br.com.jalsavex.photo.text.viewmodel.TextLayer;
import br.com.jalsavex.photo.text.viewmodel.TextLayerState;

import java.util.List;

public class StyleDialog {


    public static AlertDialog createStyleDialog(final EditionActivity activity, GenericLayer layer) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);

        Rect frame = getWindowFrame(activity);
        int alturaTotal = frame.height();


        // A null layer, or one whose type is not 1, gets a plain dialog with no content view. Only
        // type 1 is cast to TextLayer below.
        if (layer == null || layer.getType() != 1) {
            return builder.create();
        }

        View dialogView = activity.getLayoutInflater().inflate(R.layout.save_style_dialog, null);

        TextLayer textLayer = (TextLayer) layer;


        TextLayerState originalState = layer.toTextState();
        // The changes below go to the clone only and turn it into a neutral sample: unselected, 23
        // sp text, no rotation, normal style and sample text.
        TextLayerState styleClone = originalState.generateClone();


        if (styleClone != null) {
            // The typeface is copied explicitly from the original state, together with its source
            // name.
            styleClone.setTypeface(originalState.getTypeface(), originalState.getFontSourceName());

            float spSize = 23;
            float pixel = DisplayUtil.spToPx(activity.getResources(), spSize);

            styleClone.setSelected(false);
            styleClone.setTextSize(pixel);
            styleClone.setFontRotate(0);
            styleClone.setTextStyle(TEXT_STYLE.NORMAL);
            styleClone.setText("abc ABC");
            UIMagicTextView txtMagic = dialogView.findViewById(R.id.magicView);
            txtMagic.setState(styleClone);
            txtMagic.refresh();
            txtMagic.invalidate();
        }

        List<TextLayerState> styles = StorageUtil.loadStyles(activity);

        StyleListAdapter styleListAdapter = setupStyleList(dialogView.findViewById(R.id.recyclerView), activity, styles, textLayer);

        TextView txtAddStyle = dialogView.findViewById(R.id.txtAddStyle);
        txtAddStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("SaveStyleDialog.onClick EVENTO DE ADICIONAR");
                // When the store already contains an equal style, nothing is saved and a message
                // is shown instead. After a save, the list is reloaded from storage and fully
                // redrawn. The object saved is this modified clone, carrying the preview size and
                // sample text, and the same clone is used on every click.
                if (styleClone != null && !StorageUtil.containsStyle(activity, styleClone)) {
                    styleClone.setSelected(false);
                    StorageUtil.saveStyle(activity, styleClone);
                    List<TextLayerState> styles = StorageUtil.loadStyles(activity);
                    styleListAdapter.setStyles(styles);

                    styleListAdapter.notifyDataSetChanged();

                } else {
                    if (styleClone != null)
                        Toast.makeText(activity, activity.getString(R.string.already_saved_style), Toast.LENGTH_LONG).show();
                }
            }
        });


        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        // This must follow create. The adapter dismisses this dialog when a style is applied, and
        // its dialog field stays null until this call.
        styleListAdapter.setStyleDialog(dialog);
        return dialog;
    }


    /**
     * Configura o RecyclerView com a lista de estilos salvos e retorna o adapter criado.
     */
    private static StyleListAdapter setupStyleList(RecyclerView recyclerView, final EditionActivity activity,
                                                   List<TextLayerState> styles, final TextLayer textLayer) {
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        Drawable dr = ContextCompat.getDrawable(activity, R.drawable.custom_divider);

        if (dr != null)
            dividerItemDecoration.setDrawable(dr);

        recyclerView.addItemDecoration(dividerItemDecoration);
        // A single-column grid with dividers, whose own size is not recalculated when items
        // change.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(activity, 1);
        recyclerView.setLayoutManager(layoutManager);

        StyleListAdapter adapter = new StyleListAdapter(activity, styles, textLayer);
        recyclerView.setAdapter(adapter);

        return adapter;

    }


    private static Rect getWindowFrame(AppCompatActivity parentActivity) {
        Rect rectangle = new Rect();
        Window window = parentActivity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle;
    }

}
