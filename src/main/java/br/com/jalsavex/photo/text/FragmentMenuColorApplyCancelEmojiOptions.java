/*
 * Slider menu for one emoji color option, with apply and cancel buttons. newInstance stores the
 * option name, caption and, in one overload, an icon in the arguments; onViewCreated reads them
 * back, fetches the temp layer from the activity's edition view and, when there is one, builds a
 * CommandBase for that layer and option through EmojiOptionsFactory. Apply and cancel forward to
 * that command; the slider takes its range and start value from the command and forwards each
 * change to its onChange. The command must exist before configureSeekbar runs, since that method
 * dereferences it without a check.
 */
package br.com.jalsavex.photo.text;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.com.jalsavex.photo.text.emoji.CommandBase;
import br.com.jalsavex.photo.text.emoji.EMOJI_OPTION;
import br.com.jalsavex.photo.text.emoji.EmojiOptionsFactory;
import br.com.jalsavex.photo.text.uiview.CustomSeekBar;
import br.com.jalsavex.photo.text.uiview.ImageViewEdition;
import br.com.jalsavex.photo.text.viewmodel.GenericLayer;

import app.photo.util.TextUtil;

public class FragmentMenuColorApplyCancelEmojiOptions extends Fragment {

    /**
     * Argument keys for the caption and the optional icon; the option itself travels under the
     * literal key "COMMAND".
     */
    public static final String MENU_NAME_KEY = "MENU_NAME_KEY";
    public static final String MENU_ICON_KEY = "MENU_ICON_KEY";

    /**
     * Built in onViewCreated for the current temp layer and option; stays null when there is no
     * layer or no arguments.
     */
    private CommandBase optionBase;
    private EMOJI_OPTION optionSelected;

    public FragmentMenuColorApplyCancelEmojiOptions(){

    }

    private void configureOptions(View view, String menuName, int iconId){
        AppCompatImageButton imgButton = view.findViewById( R.id.btn_option_icon );
        // -1 marks that no icon argument was stored, as with the overload without an icon, and the
        // done icon is shown instead.
        imgButton.setImageResource( iconId == -1 ? R.drawable.ic_done_white_24dp : iconId );

        TextView text = view.findViewById( R.id.seekbarMenuName );
        text.setText( menuName );

        view.findViewById( R.id.btn_option_cancel ).setOnClickListener( view1 -> {

            // optionBase is set only when the edition view has a temp layer and arguments are
            // present; without one the buttons change nothing.
            if (optionBase != null) {
                optionBase.cancel();
            }

            System.out.println("FragmentMenuColorApplyCancelEmojiOptions.configureOptions cancel");

        });

        view.findViewById( R.id.btn_option_icon ).setOnClickListener( view1 -> {

            if (optionBase != null) {
                optionBase.apply();
            }

            System.out.println("FragmentMenuColorApplyCancelEmojiOptions.configureOptions commit");

        });
    }

    private void configureSeekbar(View view){
        CustomSeekBar seekbar = view.findViewById(R.id.visibleSlider);

        System.out.println("FragmentMenuColorApplyCancelEmojiOptions.configureSeekbar current : " + optionBase.getCurrent() );

        // Bounds are set from the command before its current value, so the slider starts at the
        // layer's present setting within that range.
        seekbar.setValueFrom( optionBase.getMin() );
        seekbar.setValueTo( optionBase.getMax() );
        seekbar.setValue(optionBase.getCurrent());

        TextView textValue = view.findViewById(R.id.seekbarLabel);
        textValue.setText( TextUtil.formatFloat( optionBase.getCurrent() ) );

        // fromUser is not checked, so every change, however it was made, updates the label and is
        // passed to the command.
        seekbar.setOnChangeListener( (slider, value, fromUser) -> {

            textValue.setText( TextUtil.formatFloat( value ) );

            optionBase.onChange(slider, value);
        });
    }

    public static FragmentMenuColorApplyCancelEmojiOptions newInstance(EMOJI_OPTION command, @DrawableRes int iconId, String menuName){
        FragmentMenuColorApplyCancelEmojiOptions f = new FragmentMenuColorApplyCancelEmojiOptions();
        Bundle bundle = new Bundle();
        // Stored with toString and read back with valueOf, so the round trip needs toString to
        // return the constant's name.
        bundle.putString("COMMAND", command.toString());
        bundle.putString(MENU_NAME_KEY, menuName);
        bundle.putInt(MENU_ICON_KEY, iconId);
        f.setArguments(bundle);

        System.out.println("FragmentMenuSliderlApplyCancelOptions.newInstance COMMAND " + command );

        return f;
    }

    /**
     * Omits the icon argument, so onViewCreated keeps iconId at -1.
     */
    public static FragmentMenuColorApplyCancelEmojiOptions newInstance(EMOJI_OPTION command, String menuName){
        FragmentMenuColorApplyCancelEmojiOptions f = new FragmentMenuColorApplyCancelEmojiOptions();
        Bundle bundle = new Bundle();
        bundle.putString("COMMAND", command.toString());
        bundle.putString(MENU_NAME_KEY, menuName);
        f.setArguments(bundle);

        System.out.println("FragmentMenuSliderlApplyCancelOptions.newInstance COMMAND " + command );

        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_flexible_color_adjust, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity activity = getActivity();

        EditionActivity editionActivity;

        if(activity != null){
            editionActivity = (EditionActivity)activity;

            ImageViewEdition edition = editionActivity.getEditionView();
            GenericLayer layer = null;
            if(edition != null){
                layer = edition.getTempLayer();
            }

            // Defaults used when there are no arguments: no caption and the -1 icon marker.
            String menuName = null;
            int iconId = -1;

            if(getArguments() != null) {
                String command = getArguments().getString("COMMAND");

                menuName = getArguments().getString(MENU_NAME_KEY);

                if(getArguments().containsKey(MENU_ICON_KEY)) {
                    iconId = getArguments().getInt(MENU_ICON_KEY);
                }
                // valueOf throws IllegalArgumentException for a name that is not an EMOJI_OPTION
                // constant and NullPointerException when "COMMAND" is missing.
                optionSelected = EMOJI_OPTION.valueOf(command);

                if(layer != null){
                    // Without a temp layer no command is made, and both buttons and the slider
                    // setup below are skipped or do nothing.
                    optionBase = EmojiOptionsFactory.create(editionActivity, layer, optionSelected);
                }
            }

            configureOptions(view, menuName, iconId);
            // A menu restored with the activity finds no temp layer (restored layers come back
            // unselected), so it has no slider to set up.
            if (optionBase != null) {
                configureSeekbar( view );
            }
        }
    }
}
