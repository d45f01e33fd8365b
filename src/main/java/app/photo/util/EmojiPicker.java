/*
 * Loads the emoji categories from the catalog using the activity's base context and shows them in
 * a bottom sheet attached to that activity.
 */
package app.photo.util;

import androidx.appcompat.app.AppCompatActivity;

import br.com.jalsavex.photo.text.ModalBottomEmoji;
import br.com.jalsavex.photo.text.uiview.Emoji;

import java.util.List;

public class EmojiPicker {

    public static void showEmojiPicker(AppCompatActivity activity) {

        List<List<Emoji>> categories = EmojiCatalog.getEmojiCategories(activity.getBaseContext());

        ModalBottomEmoji bottomSheet = new ModalBottomEmoji(
                activity,
                categories
        );

        bottomSheet.show();
    }

}
