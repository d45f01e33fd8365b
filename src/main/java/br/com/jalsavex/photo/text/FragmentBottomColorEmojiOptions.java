/*
 * Bottom menu of emoji color options: a cancel button that runs the activity's back handling, and
 * brightness, color and saturation buttons that each open FragmentMenuColorApplyCancelEmojiOptions
 * for their EMOJI_OPTION. Each button passes its icon and the caption read from its own TextView
 * at tap time, so the slider menu shows the same label as the button. Listeners are attached in
 * onViewCreated only once the host activity is available, and that host must be an
 * EditionActivity.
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

public class FragmentBottomColorEmojiOptions extends Fragment {

    private void configureOptions(View view, EditionActivity editionActivity) {
        configureCancel(view, editionActivity);
        configureBrightness(view, editionActivity);
        configureColor(view, editionActivity);
        configureSaturation(view, editionActivity);
    }

    private void configureCancel(View view, EditionActivity editionActivity){
        view.findViewById(R.id.btnCancel).setOnClickListener( view1 -> {
            // Leaves the menu stack to the activity's back handling instead of removing this
            // fragment itself.
            editionActivity.onBackPressed();
        });
    }

    private void configureBrightness(View view, EditionActivity editionActivity){
        view.findViewById(R.id.btnBrightness).setOnClickListener( view1 -> {

            // Read at tap time from the label shown on screen, not from a string resource.
            String label = ((TextView)view.findViewById(R.id.option_color_brightness)).getText().toString();
            editionActivity.updateFragments(
                    FragmentMenuColorApplyCancelEmojiOptions.newInstance(EMOJI_OPTION.BRIGHTNESS, R.drawable.ic_brightness_6_white_24dp, label), true);

        });
    }

    private void configureColor(View view, EditionActivity editionActivity){
        view.findViewById(R.id.btnColor).setOnClickListener( view1 -> {

            String label = ((TextView)view.findViewById(R.id.option_color_color)).getText().toString();
            editionActivity.updateFragments(
                    FragmentMenuColorApplyCancelEmojiOptions.newInstance(EMOJI_OPTION.COLOR, R.drawable.ic_invert_colors_white_24dp, label), true);

        });
    }


    private void configureSaturation(View view, EditionActivity editionActivity){
        view.findViewById(R.id.btnSaturation).setOnClickListener( view1 -> {

            String label = ((TextView)view.findViewById(R.id.option_color_saturation)).getText().toString();
            editionActivity.updateFragments(
                    FragmentMenuColorApplyCancelEmojiOptions.newInstance(EMOJI_OPTION.SATURATION, R.drawable.ic_contrast_circle_white_24dp, label), true);

        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_color_options, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();

        EditionActivity editionActivity;
        if(activity != null){
            // The cast throws ClassCastException under any other activity; with no activity
            // attached, no button gets a listener and taps do nothing.
            editionActivity = (EditionActivity)activity;
            configureOptions(view, editionActivity);
        }
    }
}
