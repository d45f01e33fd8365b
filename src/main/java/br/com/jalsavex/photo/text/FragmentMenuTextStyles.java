/*
 * Menu of text styles. Each style button opens an input dialog tied to that style, and confirmed
 * text that is not blank goes to the host's addText with the style. The sticker button opens the
 * emoji picker instead. The host is cast to IF_TextAction, and the last dialog opened is kept so
 * onDestroy can dismiss it.
 */
package br.com.jalsavex.photo.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.photo.util.EmojiPicker;

public class FragmentMenuTextStyles extends Fragment {
    /**
     * Only the most recent dialog is kept, because each showInpunt call overwrites this reference.
     */
    private AlertDialog currentDialog;

    private void configureActions(IF_TextAction action, View view) {
        view.findViewById(R.id.txtSimple).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                System.out.println("FragmentMenuTextStyles.configureActions txtSimple");
                FragmentMenuTextStyles.this.showInpunt(TEXT_STYLE.NORMAL, action);
            }
        });
        view.findViewById(R.id.txtBackground).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                System.out.println("FragmentMenuTextStyles.configureActions txtBackground");
                FragmentMenuTextStyles.this.showInpunt(TEXT_STYLE.BACKGROUND, action);
            }
        });
        // The balloon style is made visible and given a listener only from API 23 up; on older
        // devices it keeps its layout visibility and does nothing when tapped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.findViewById(R.id.txtBallon).setVisibility(View.VISIBLE);
            view.findViewById(R.id.txtBallon).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    System.out.println("FragmentMenuTextStyles.configureActions txtBallon");
                    FragmentMenuTextStyles.this.showInpunt(TEXT_STYLE.BALOON, action);
                }
            });
        }

        view.findViewById(R.id.txtPath).setOnClickListener((v) -> {
            System.out.println("FragmentMenuTextStyles.configureActions txtBallon CURVED_TEXT");
            FragmentMenuTextStyles.this.showInpunt(TEXT_STYLE.CURVED_TEXT, action);
        });
        view.findViewById(R.id.txtVertical).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                System.out.println("FragmentMenuTextStyles.configureActions txtVertical");
                FragmentMenuTextStyles.this.showInpunt(TEXT_STYLE.VERTICAL, action);
            }
        });
        view.findViewById(R.id.txtSticker).setOnClickListener((v) -> {
            if (getActivity() != null) {
                // Needs the host to be an EditionActivity; the cast throws otherwise.
                EmojiPicker.showEmojiPicker((EditionActivity) this.getActivity());
            }

        });
    }

    private Dialog getDialog(View view, Activity ctx) {
        AlertDialog.Builder dialogTextAdd = new AlertDialog.Builder(ctx);
        dialogTextAdd.setView(view);
        Dialog dialog = dialogTextAdd.create();
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent background lets the layout's own shape show. SOFT_INPUT_STATE_VISIBLE
            // opens the keyboard with the dialog.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        return dialog;
    }

    private void showInpunt(TEXT_STYLE style, IF_TextAction action) {
        Activity activity = this.getActivity();
        if (activity != null) {
            // Inflated without a parent because the dialog supplies its own container.
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_edit_text_layout, null, false);
            Dialog dialog = getDialog(view, activity);
            currentDialog = (AlertDialog) dialog;
            EditText editContent = view.findViewById(R.id.edit_content);
            // Selecting all on focus lets typing replace any text already in the field.
            editContent.setSelectAllOnFocus(true);
            view.findViewById(R.id.btn_cancel).setOnClickListener((v) -> {
                // The keyboard is hidden before dismissing, because the dialog window opened it.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editContent.getWindowToken(), 0);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

            });
            view.findViewById(R.id.btn_confirm).setOnClickListener((v) -> {
                String textValue = editContent.getText().toString();
                System.out.println("EditionActivity.evtLoadText(...). valor digitado " + textValue);
                // Text of only spaces is dropped: "   " trims to "" and nothing is added, but the
                // dialog still closes.
                if (!textValue.trim().equals("")) {
                    action.addText(textValue, style);
                }

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

            });
            dialog.show();
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_text_styles, container, false);
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            this.configureActions((IF_TextAction) activity, view);
        }

        return view;
    }

    /**
     * Dismisses the last dialog so it does not stay on screen after the fragment is gone; dialogs
     * opened earlier are not tracked.
     */
    public void onDestroy() {
        super.onDestroy();
        if (currentDialog != null) {
            currentDialog.dismiss();
        }

    }
}
