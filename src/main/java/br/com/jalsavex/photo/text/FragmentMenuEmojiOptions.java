/*
 * Bottom menu for an emoji layer. Once the view exists, it copies the emoji state of the edition
 * view's temporary layer and wires five buttons on the host, which is cast to EditionActivity.
 * Rotate and size open an apply/cancel fragment seeded with the text on the pressed button. Color
 * opens the color fragment, delete removes the current layer, and flip toggles the copied state
 * and redraws.
 */
package br.com.jalsavex.photo.text;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.com.jalsavex.photo.text.emoji.EMOJI_OPTION;
import br.com.jalsavex.photo.text.uiview.ImageViewEdition;
import br.com.jalsavex.photo.text.viewmodel.EmojiState;

public class FragmentMenuEmojiOptions extends Fragment {
    /**
     * Stays null when there is no edition view or no temporary layer, and then the flip button
     * does nothing.
     */
    private EmojiState emojiState;

    public FragmentMenuEmojiOptions() {
    }

    private void configureColor(View view, EditionActivity activity) {
        view.findViewById(R.id.btnColor).setOnClickListener((v) -> {
            activity.updateFragments(new FragmentBottomColorEmojiOptions(), true);
        });
    }

    private void configureDelete(View view, EditionActivity activity) {
        view.findViewById(R.id.btnDelete).setOnClickListener((v) -> {
            activity.deleteCurrentLayer();
        });
    }

    private void configureFlip(View view, EditionActivity activity) {
        view.findViewById(R.id.btnFlip).setOnClickListener((v) -> {
            if (this.emojiState != null) {
                this.emojiState.setFlip(!this.emojiState.isFlip());
                // Redraw after toggling, so the flipped emoji shows at once.
                activity.textInvalidate();
            }
        });
    }

    private void configureRotate(View view, EditionActivity activity) {
        view.findViewById(R.id.btnRotate).setOnClickListener((v) -> {
            // The lookup runs inside the pressed button, so its displayed label becomes the
            // starting value of the apply/cancel menu.
            String rotateValue = ((TextView) v.findViewById(R.id.option_rotate)).getText().toString();
            activity.updateFragments(FragmentMenuColorApplyCancelEmojiOptions.newInstance(EMOJI_OPTION.ROTATE, rotateValue), true);
        });
    }

    private void configureSize(View view, EditionActivity activity) {
        view.findViewById(R.id.btnEmojiSize).setOnClickListener((v) -> {
            String sizeValue = ((TextView) v.findViewById(R.id.optionEmojiSize)).getText().toString();
            activity.updateFragments(FragmentMenuColorApplyCancelEmojiOptions.newInstance(EMOJI_OPTION.SIZE, sizeValue), true);
        });
    }

    private void configurepOptions(View view, EditionActivity activity) {
        this.configureRotate(view, activity);
        this.configureFlip(view, activity);
        this.configureColor(view, activity);
        this.configureDelete(view, activity);
        this.configureSize(view, activity);
    }

    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_menu_emoji, container, false);
    }

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = FragmentMenuEmojiOptions.this.getActivity();
        if (activity != null) {
            // The cast throws if the host is not an EditionActivity; with no activity attached, no
            // button gets a listener.
            EditionActivity editionActivity = (EditionActivity) activity;
            ImageViewEdition editionView = editionActivity.getEditionView();
            if (editionView != null && editionView.getTempLayer() != null) {
                this.emojiState = editionView.getTempLayer().toEmojiState();
            }

            // All buttons are wired even when emojiState is null; only flip depends on it.
            this.configurepOptions(view, editionActivity);
        }
    }
}
