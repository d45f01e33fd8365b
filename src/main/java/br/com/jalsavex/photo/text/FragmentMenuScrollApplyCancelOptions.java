/*
 * Slider menu with apply and cancel buttons, configured only through its arguments bundle. A
 * factory method builds the fragment and stores the start value, range and title. onCreateView
 * casts the host to IF_TextAction, routes cancel and commit to evtCancel and evtApply, and sets up
 * the slider. Each slider change updates the value label before it is forwarded to
 * onProgressChanged. The numeric getters read getArguments() without a null check, so the fragment
 * needs a factory-made bundle before its view is created.
 */
package br.com.jalsavex.photo.text;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.com.jalsavex.photo.text.uiview.CustomSeekBar;

import app.photo.util.TextUtil;

public class FragmentMenuScrollApplyCancelOptions extends Fragment {
    /**
     * Keys that tie the factories to the getters; a key missing from the bundle falls back to the
     * getter's default.
     */
    private static final String CURRENT_PROGRESS = "CURRENT_PROGRESS";
    private static final String MIN_PROGRESS = "MIN_PROGRESS";
    private static final String MAX_PROGRESS = "MAX_PROGRESS";
    private static final String MENU_NAME = "MENU_NAME";

    public FragmentMenuScrollApplyCancelOptions() {
    }

    private void configureActions(View v, IF_TextAction action) {
        v.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                System.out.println("FragmentMenuScrollApplyCancelOptions.configureActions cancelListener");
                // Hands both callbacks the whole menu view, not the pressed button.
                action.evtCancel(v);
            }
        });
        v.findViewById(R.id.btnCommit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                System.out.println("FragmentMenuScrollApplyCancelOptions.configureActions confirmListener");
                action.evtApply(v);
            }
        });
    }

    private void configureSeekListener(View view, IF_TextAction action) {
        System.out.println("FragmentMenuScrollApplyCancelOptions.configureSeekListener maxProgress : " + this.getMaxProgress() + " ; currentProgress : " + this.getCurrentProgress() + " total : " + (this.getMaxProgress() - this.getMinProgress()));
        TextView seekBarValueText = view.findViewById(R.id.seek_bar_value);
        TextView menuNameText = view.findViewById(R.id.option__menu_name);
        menuNameText.setText(this.getMenuName());
        float currentValue = this.getCurrentProgress();
        float maxValue = this.getMaxProgress();
        // A value above the maximum becomes max; for example 120 with max 100 gives 100. The
        // minimum check runs second, so it wins when max falls below min.
        if (currentValue > maxValue) {
            currentValue = maxValue;
            System.out.println("FragmentMenuScrollApplyCancelOptions.configureSeekListener ajustando valor maior");
        }

        // Example: a start of -5 with min 0 becomes 0.
        if (currentValue < this.getMinProgress()) {
            currentValue = this.getMinProgress();
            System.out.println("FragmentMenuScrollApplyCancelOptions.configureSeekListener ajustando valor menor");
        }

        System.out.println("FragmentMenuScrollApplyCancelOptions.configureSeekListener getMinProgress : " + this.getMinProgress() + " currentValue : " + currentValue + " maxValue : " + maxValue);
        CustomSeekBar seekBarVisible = view.findViewById(R.id.visibleSlider);
        // The range is set before the value, so the value is placed inside the new bounds.
        seekBarVisible.setValueFrom(this.getMinProgress());
        seekBarVisible.setValueTo(maxValue);
        seekBarVisible.setValue(currentValue);
        seekBarValueText.setText(TextUtil.formatFloat(currentValue));
        // The label is refreshed before the host handles the change, so it shows the new value
        // even if the host's handling fails.
        seekBarVisible.setOnChangeListener((slider, value, fromUser) -> {
            seekBarValueText.setText(TextUtil.formatFloat(value));
            action.onProgressChanged(slider, value, fromUser);
        });
    }

    private float getCurrentProgress() {
        // Returns 50 when the key is absent; the max getter falls back to 100 and the min getter
        // to 0.
        return this.getArguments().getFloat(CURRENT_PROGRESS, 50.0F);
    }

    private float getMaxProgress() {
        return this.getArguments().getFloat(MAX_PROGRESS, 100.0F);
    }

    private String getMenuName() {
        // Only the title tolerates missing arguments; a null name gives an empty title.
        return this.getArguments() == null ? null : this.getArguments().getString(MENU_NAME);
    }

    private float getMinProgress() {
        return this.getArguments().getFloat(MIN_PROGRESS, 0.0F);
    }

    public static FragmentMenuScrollApplyCancelOptions newInstance(float currentProgress, float minProgress, float maxProgress, String menuName) {
        FragmentMenuScrollApplyCancelOptions fragment = new FragmentMenuScrollApplyCancelOptions();
        Bundle bundle = new Bundle();
        bundle.putFloat(CURRENT_PROGRESS, currentProgress);
        bundle.putFloat(MAX_PROGRESS, maxProgress);
        bundle.putFloat(MIN_PROGRESS, minProgress);
        bundle.putString(MENU_NAME, menuName);
        fragment.setArguments(bundle);
        System.out.println("FragmentMenuScrollApplyCancelOptions.newInstance currentProgress " + currentProgress + " , maxProgress : " + maxProgress + " ; minProgress " + minProgress);
        return fragment;
    }

    /**
     * Leaves MIN_PROGRESS unset, so the minimum is 0: newInstance(30, 360, "x") gives a range of 0
     * to 360 starting at 30.
     */
    public static FragmentMenuScrollApplyCancelOptions newInstance(float currentProgress, float maxProgress, String menuName) {
        FragmentMenuScrollApplyCancelOptions fragment = new FragmentMenuScrollApplyCancelOptions();
        Bundle bundle = new Bundle();
        bundle.putFloat(CURRENT_PROGRESS, currentProgress);
        bundle.putFloat(MAX_PROGRESS, maxProgress);
        bundle.putString(MENU_NAME, menuName);
        fragment.setArguments(bundle);
        System.out.println("FragmentMenuScrollApplyCancelOptions.newInstance currentProgress " + currentProgress + " , maxProgress " + maxProgress);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_scroll_apply_cancel, container, false);
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            // The cast throws if the host does not implement IF_TextAction; with no activity, the
            // view is returned with nothing wired.
            IF_TextAction textAction = ((IF_TextAction) activity);
            this.configureActions(view, textAction);
            this.configureSeekListener(view, textAction);
        }

        return view;
    }
}
