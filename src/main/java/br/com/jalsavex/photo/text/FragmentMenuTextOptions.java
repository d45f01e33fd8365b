/*
 * Builds the options menu for the text layer being edited in EditionActivity and binds every
 * button to that layer's TextLayerState. onCreateView inflates the layout and gets a
 * FontViewModel, then updateView reads the activity's temporary layer and picks one of four setups
 * (normal or vertical, background, balloon, curved) by TEXT_STYLE. Each setup wires a set of
 * buttons and hides the rest. Most slider buttons share one flow: they capture the old value,
 * register a seek listener that writes to the layer and redraws through textInvalidate, and open
 * FragmentMenuScrollApplyCancelOptions. Cancel writes the captured value back and apply keeps the
 * live one, and both leave through onBackPressed. Color buttons open a color dialog whose listener
 * writes to the layer and repaints its thumb.
 */
package br.com.jalsavex.photo.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.jalsavex.photo.text.fonts.ModalBottomFonts;
import br.com.jalsavex.photo.text.R;
import br.com.jalsavex.photo.text.uiview.CheckedTextView;
import br.com.jalsavex.photo.text.uiview.ColorDialogs;
import br.com.jalsavex.photo.text.uiview.ColorPallete;
import br.com.jalsavex.photo.text.uiview.ColorThumbView;
import br.com.jalsavex.photo.text.uiview.CustomSeekBar.ValueChangeListener;
import br.com.jalsavex.photo.text.uiview.ImageViewEdition;
import br.com.jalsavex.photo.text.uiview.MultiColorThumbView;
import br.com.jalsavex.photo.text.viewmodel.FontViewModel;
import br.com.jalsavex.photo.text.viewmodel.GenericLayer;
import br.com.jalsavex.photo.text.viewmodel.TextLayer;
import br.com.jalsavex.photo.text.viewmodel.TextLayerState;

import app.textedit.BitmapState;
import app.textedit.ColorDialog;
import app.textedit.ColorListener;
import app.textedit.ColorPalleteListener;
import app.textedit.FontNameListAdapter;

import util.ActivityHelper;
import app.photo.util.FontHistoryStore;
import app.photo.util.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment keeps no layer reference of its own. Each listener captures the TextLayerState and
 * TextLayer that updateView passes down, so calling updateView again binds every button to
 * whatever temporary layer the activity holds at that moment.
 */
@SuppressWarnings("ALL")
public class FragmentMenuTextOptions extends Fragment{

  private static final String THAI = "th";
  private static final String ARABIC = "ar";
  private static final String RUSSIAN = "ru";
  private static final String JAPANESE = "ja";

  /**
   * Static, so a single value is shared by every instance of this fragment and outlives any one
   * view.
   */
  private static String lastSelectedTab;

  /**
   * Horizontal offset of the activity's horizontalScrollView. saveScrollPosition writes it and
   * restoreScrollPosition applies it. It starts at 0, so restoring before any save scrolls to the
   * left edge.
   */
  private int scrollPosition;

  /**
   * onResume reloads this adapter from FontHistoryStore only when it is non-null. A fragment that
   * never assigns it skips that reload.
   */
  private FontNameListAdapter customFontsAdapter;

  /**
   * Label for the system default face. configureFontStyle puts it first in its ordered list, and
   * getTypeFace returns null for it instead of trying to load an asset of that name.
   */
  public static final String ROBOTO = "Roboto (Default)";

  /**
   * Scoped to this fragment by ViewModelProvider(this) and passed to ModalBottomFonts on each
   * font-button click, so the font picker and the fragment share one instance while the fragment
   * lives.
   */
  private FontViewModel viewModel;

  /**
   * The view is inflated unattached because the FragmentManager attaches what this method returns.
   * The view model is created before updateView so that it exists before any font-button click can
   * read it.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, 
        ViewGroup container, 
        Bundle savedInstanceState) {
    
    View view = inflater.inflate(R.layout.fragment_menu_text_options, container, false);
    viewModel = new ViewModelProvider(this).get(FontViewModel.class);
    updateView(view);
    return view;
  }

  /**
   * Gives the font size slider a floor for its maximum: at least 150, or at least 450 for
   * CURVED_TEXT. For example, an 800 px wide image yields 100 from configureFontSize, which
   * becomes 150, or 450 for curved text. A 4000 px image yields 500, which stays 500 for both.
   */
  private int adjustFontMax(int max, TEXT_STYLE textStyle) {
    int maxima = Math.max(150, max);
    if(textStyle == TEXT_STYLE.CURVED_TEXT) {
      maxima = Math.max(450, max);
      System.out.println("FragmentMenuTextOptions.adjustFontMax MAXIMO : "+maxima+" PARA CURVED_TEXXT");
    }
    return maxima;
  }

  /**
   * Slider for the balloon arrow position, in whole units up to 360. It uses the newInstance
   * overload that takes only a maximum, and each change is cast to int before it is stored.
   */
  private void configureArrowPosition(View view, EditionActivity ac, TextLayerState textCartoon) {
    view.findViewById(R.id.buttonArrowPosition).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Closing the open submenu first keeps a submenu from staying up under the slider. Nearly
        // every click handler in this class starts with the same call.
        ac.removeOptionFragment(EditionActivity.SUB_MENU);
        System.out.println("FragmentMenuTextOptions.onClick buttonBold");
        // Read on each click, not when the menu is built, so cancel returns to the value from just
        // before this slider session even after earlier sessions were applied.
        final int oldValue = textCartoon.getArrowPosition();
        Integer max = 360;
        String title = ((TextView) v).getText().toString();
        FragmentMenuScrollApplyCancelOptions fragmentMenuScrollApplyCancelOptions =
                FragmentMenuScrollApplyCancelOptions.newInstance(textCartoon.getArrowPosition(), max, title);
        // No fromUser check here, so every change the slider reports is written to the layer and
        // redrawn at once.
        ValueChangeListener seekBarChangeListener = (seekBar, progress, fromUser) -> {
          textCartoon.setArrowPosition(((int) progress));
          ac.textInvalidate();
        };
        // The listener, the cancel event and the apply event are all handed to the activity rather
        // than to the slider fragment, and the slider is shown only after all three are set.
        ac.setSeekListener(seekBarChangeListener);
        //apply e cancel
        View.OnClickListener cancelEvent = new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Cancel puts back the captured position, redraws, and then leaves the slider. The
            // redraw has to come before onBackPressed so the canvas never keeps the previewed
            // value.
            System.out.println("FragmentMenuTextOptions.onClick CANCEL " + textCartoon.getTextSize());
            textCartoon.setArrowPosition(oldValue);
            ac.textInvalidate();
            ac.onBackPressed();
          }
        };
        // Apply has nothing to store, since the seek listener already wrote each value live.
        // Leaving the slider is enough to keep it.
        View.OnClickListener applyEvent = new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            System.out.println("FragmentMenuTextOptions.onClick CONFIRM " + textCartoon.getTextSize());
            ac.onBackPressed();
          }
        };
        ac.setCancelEvent(cancelEvent);
        ac.setApplyEvent(applyEvent);
        ac.updateFragments(fragmentMenuScrollApplyCancelOptions, true);
      }
    });
  }

  /**
   * The thumb shows the layer's background color when building the menu. The picker writes a new
   * color straight to the layer and repaints the thumb for each choice.
   */
  private void configureBackgroundColor(View view, EditionActivity ac, TextLayerState textCartoon) {
    final ColorThumbView buttonBackground = view.findViewById(R.id.buttonBackground);

    Integer backGroundColor = textCartoon.getBackGroundColor();

    // A layer with no background color shows yellow. For example, a null color paints the thumb
    // Color.YELLOW, and the dialog below opens on the same fallback.
    backGroundColor = backGroundColor == null ? Color.YELLOW : backGroundColor;

    buttonBackground.setColor(backGroundColor);
    buttonBackground.invalidate();
    buttonBackground.setOnClickListener((v) -> {
      System.out.println("FragmentMenuTextOptions.configureBackgroundColor()");
      if(ac != null){
        // The dialog opens on the layer's current color.
        Integer currentColor = textCartoon.getBackGroundColor();
        ColorListener listener = (color1) -> {
          // A color picked while alpha is 0 would not show, so the first pick lifts alpha to 150.
          // Any alpha above 0 is left as it is.
          if(textCartoon.getBackgroundAlpha() == 0){
            textCartoon.setBackgroundAlpha(150);
          }
          // Picking a color clears the default-background flag. configureTransparency sets the
          // flag again only when the stored color is TRANSPARENT.
          textCartoon.setDefaultBackgroundColor(false);
          textCartoon.setBackGroundColor(color1);
          buttonBackground.setColor(color1);
          buttonBackground.invalidate();

          ac.textInvalidate();
        };
        ColorDialog.showColorDialog(ac, listener, currentColor == null ? Color.YELLOW : currentColor).show();
        ActivityHelper.refresh((ac));
      }
    });
  }


  /**
   * Background height slider with a range of 1 to 3, following the shared slider flow. Unlike most
   * sliders here, its listener only acts on changes made by the user.
   */
  private void configureBackgroundHeight(View view,EditionActivity ac, TextLayerState textCartoon) {
    final TextView buttonBackgroundHeight  = view.findViewById(R.id.btnBackgroundHeight);
    buttonBackgroundHeight.setOnClickListener((v) -> {
      // For VERTICAL text this button edits the stored background width, as the drag and cancel
      // below do, so the slider opens on and cancel restores that field.
      final float oldValue = textCartoon.getTextStyle() == TEXT_STYLE.VERTICAL ? textCartoon.getBackgroundWidth() : textCartoon.getBackgroundHeight();
      final int oldAlpha = textCartoon.getBackgroundAlpha();
      // Example: a stored height of 1.5 opens the slider at 1.5, and dragging to 2.2 writes 2.2 to
      // the height, or to the width for VERTICAL text.
      FragmentMenuScrollApplyCancelOptions fragmentMenuScrollApplyCancelOptions = FragmentMenuScrollApplyCancelOptions.newInstance(oldValue, 1f, 3f, ((TextView) v).getText().toString());
      ValueChangeListener seekBarChangeListener = (seekBar, progress, fromUser) -> {
        // Changes that do not come from the user are ignored, so they neither lift alpha nor write
        // a size.
        if (fromUser) {
          // A fully transparent background would make the size change invisible. The first edit
          // therefore lifts alpha from 0 to 150; cancel restores it with the size.
          if(textCartoon.getBackgroundAlpha() == 0){
            textCartoon.setBackgroundAlpha(150);
          }
          if ( textCartoon.getTextStyle() == TEXT_STYLE.VERTICAL) {
            textCartoon.setBackgroundWidth(progress);
          }else{
            textCartoon.setBackgroundHeight(progress);
          }
          ac.textInvalidate();
        }
      };
      ac.setSeekListener(seekBarChangeListener);
      //apply e cancel
      View.OnClickListener cancelEvent = (e) -> {
        // The style is checked again at cancel time, so cancel restores the same field that the
        // drag branch wrote.
        if ( textCartoon.getTextStyle() == TEXT_STYLE.VERTICAL) {
          textCartoon.setBackgroundWidth(oldValue);
        }else{
          textCartoon.setBackgroundHeight(oldValue);
        }
        textCartoon.setBackgroundAlpha(oldAlpha);
        ac.textInvalidate();
        ac.onBackPressed();
      };
      View.OnClickListener applyEvent = (e) -> {
        ac.onBackPressed();
      };
      ac.setCancelEvent(cancelEvent);
      ac.setApplyEvent(applyEvent);
      ac.updateFragments(fragmentMenuScrollApplyCancelOptions, true);
    });
  }




  /**
   * Setup for BACKGROUND layers. It wires the same buttons as configureNormalStyle except the
   * shadow color, which gets no listener here and is hidden below. The background button gets a
   * font-download icon.
   */
  private void configureBackgroundStyle(View view, EditionActivity ac, TextLayerState textCartoon, TextLayer layer) {
    configureTextSavedStyle(view, ac);
    configureTextContent(view, ac, textCartoon);
    configureTextBorderColor(view, ac, textCartoon);
    configureTextColor(view, ac, textCartoon);
    configureTextPalette(view, ac, textCartoon);
    configureFontSize(view, ac, textCartoon);
    configureFontStroke(view, ac, textCartoon);
    configureFontRotate(view, ac, textCartoon);
    configureFontStyle(view, ac, textCartoon);
    configureFontAligment(view, ac, textCartoon, layer);
    configureBoldItalic(view, ac, textCartoon);
    configureBackgroundColor(view, ac, textCartoon);
    configureBackgroundWidth(view, ac, textCartoon);
    configureBackgroundHeight(view, ac, textCartoon);
    configureTransparency(view, ac, textCartoon);
    configureDelete(view, ac, textCartoon);
    configureSpaceBetweenLetters(view, ac, textCartoon);
    configureSpaceBetweenLines(view, ac, textCartoon);

    // getActivity() supplies the Context for loading the icon, so it must be non-null when this
    // runs.
    Drawable imgSpace = ContextCompat.getDrawable(getActivity(), R.drawable.ic_font_download_white_24dp);

    TextView btnFontColor = view.findViewById(R.id.buttonBackground);
    // Only the top drawable is set, and the null arguments clear any left, right or bottom
    // drawables on the button.
    btnFontColor.setCompoundDrawablesWithIntrinsicBounds(null, imgSpace, null, null);

    // Hides every shadow, balloon, arrow, font width and height, and curve control for this style.
    // Visibility is never set back to VISIBLE for these buttons in this class.
    view.findViewById(R.id.buttonShadowColor).setVisibility(View.GONE);
    view.findViewById(R.id.buttonBalloonWidth).setVisibility(View.GONE);
    view.findViewById(R.id.buttonArrowType).setVisibility(View.GONE);
    view.findViewById(R.id.buttonArrowPosition).setVisibility(View.GONE);
    view.findViewById(R.id.buttonBalloonHeight).setVisibility(View.GONE);
    view.findViewById(R.id.buttonBalloonStrokeColor).setVisibility(View.GONE);
    view.findViewById(R.id.buttonBalloonStrokeSize).setVisibility(View.GONE);
    view.findViewById(R.id.buttonBalloonShape).setVisibility(View.GONE);
    view.findViewById(R.id.buttonFontWidth).setVisibility(View.GONE);
    view.findViewById(R.id.buttonFontHeight).setVisibility(View.GONE);
    view.findViewById(R.id.buttonBallonTransparency).setVisibility(View.GONE);
    view.findViewById(R.id.buttonTextCurvedLevel).setVisibility(View.GONE);
    view.findViewById(R.id.buttonTextCurvedHorizontal).setVisibility(View.GONE);
    view.findViewById(R.id.buttonTextCurvedVertical).setVisibility(View.GONE);
    view.findViewById(R.id.buttonTextCurvedFlipVertical).setVisibility(View.GONE);
    view.findViewById(R.id.buttonTextCurvedFlipHorizontal).setVisibility(View.GONE);
  }


  /**
   * Background width slider with a range of 1 to 3. It mirrors configureBackgroundHeight,
   * including the VERTICAL swap of width and height, the user-only check, the alpha lift from 0 to
   * 150, and restoring both the size and alpha on cancel.
   */
  private void configureBackgroundWidth(View view, EditionActivity ac, TextLayerState textCartoon) {

    final TextView buttonBackgroundWidth  = view.findViewById(R.id.btnBackgroundWidth);
    buttonBackgroundWidth.setOnClickListener((v) -> {
      final float oldValue = textCartoon.getTextStyle() == TEXT_STYLE.VERTICAL ? textCartoon.getBackgroundHeight() : textCartoon.getBackgroundWidth();
      final int oldAlpha = textCartoon.getBackgroundAlpha();
      // For VERTICAL text this width button edits the stored background height, and the height
      // button edits the width. The slider opens on, and cancel restores, the field the slider
      // actually changes. The range is 1 to 3.
      FragmentMenuScrollApplyCancelOptions fragmentMenuScrollApplyCancelOptions = FragmentMenuScrollApplyCancelOptions.newInstance(oldValue, 1f, 3f, ((TextView) v).getText().toString());
      ValueChangeListener seekBarChangeListener = (seekBar, progress, fromUser) -> {
        // As in the height slider, changes the user did not make leave the layer untouched.
        if (fromUser) {
          if(textCartoon.getBackgroundAlpha() == 0){
            textCartoon.setBackgroundAlpha(150);
          }
          if ( textCartoon.getTextStyle() == TEXT_STYLE.VERTICAL) {
            textCartoon.setBackgroundHeight(progress);

          }else{
            textCartoon.setBackgroundWidth(progress);
          }
          ac.textInvalidate();
        }
      };
      ac.setSeekListener(seekBarChangeListener);
      //apply e cancel
      View.OnClickListener cancelEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          System.out.println("FragmentMenuTextOptions.onClick CANCEL");

          // Cancel chooses the field by the style at cancel time, matching the branch the drag
          // used. So for VERTICAL text the height gets the captured value.
          if ( textCartoon.getTextStyle() == TEXT_STYLE.VERTICAL) {
            textCartoon.setBackgroundHeight(oldValue);
          }else{
            textCartoon.setBackgroundWidth(oldValue);
          }
          textCartoon.setBackgroundAlpha(oldAlpha);
          ac.textInvalidate();
          ac.onBackPressed();
        }
      };
      View.OnClickListener applyEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          System.out.println("FragmentMenuTextOptions.onClick CONFIRM");
          ac.onBackPressed();
        }
      };
      ac.setCancelEvent(cancelEvent);
      ac.setApplyEvent(applyEvent);
      ac.updateFragments(fragmentMenuScrollApplyCancelOptions, true);
    });
  }


  /**
   * Builds a two-item list once, when the menu is set up: the talking label and then the thinking
   * label. Each click on the arrow-type button opens a new dialog over this same adapter.
   */
  private void configureBallonArrowType(View view, EditionActivity ac, TextLayerState textCartoon) {
    System.out.println("FragmentMenuTextOptions.onClick buttonArrowType");
    String selectTalking = ac.getString(R.string.balloon_type_talking);
    String selectThinking  = ac.getString(R.string.balloon_type_thinking);
    final List<String> items = new ArrayList<String>();
    items.add(selectTalking);
    items.add(selectThinking);
    // Each row is enlarged to 20 sp and tagged with its label. getView also sets the text again
    // from items, so the row always matches the list entry at that position.
    final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(ac, android.R.layout.select_dialog_item, items) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        System.out.println("FragmentMenuTextOptions.configureFontStyle().getView "+position);

        // The row view from select_dialog_item is cast to AppCompatTextView, so this relies on the
        // inflated row being that type.
        AppCompatTextView tv = (AppCompatTextView) view;
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        String item = items.get(position);
        tv.setTag(item);
        tv.setText(item);
        return view;
      }
    };

    view.findViewById(R.id.buttonArrowType)
            .setOnClickListener(new View.OnClickListener(){
              @Override
              public void onClick(View v) {
                ac.removeOptionFragment(EditionActivity.SUB_MENU);
                System.out.println("FragmentText.configureFontStyle().onClick clicou NO ITEM");
                AlertDialog.Builder builder = new AlertDialog.Builder(ac);
                builder.setAdapter(spinnerArrayAdapter, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int position) {
                    System.out.println("FragmentMenuTextOptions.onClick position "+position);
                    // The choice is made by comparing labels rather than by position. If both
                    // string resources had the same text, both rows would set thinking to true.
                    boolean isThinking = items.get(position).equals(selectThinking);
                    textCartoon.setBallonTypeThinking(isThinking);
                    ac.textInvalidate();
                  }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
              }
            });
  }





  /**
   * Setup for BALOON layers. It wires text, font, arrow and balloon controls, and hides the
   * background size and alpha buttons, alignment, font width and height, and all curve controls.
   * The background button gets a balloon icon but still sets the layer's background color through
   * configureBackgroundColor.
   */
  private void configureBallonStyle(View view, EditionActivity ac, TextLayerState textCartoon, TextLayer layer) {
    configureTextSavedStyle(view, ac);
    configureTextContent(view, ac, textCartoon);
    configureTextBorderColor(view, ac, textCartoon);
    configureTextColor(view, ac, textCartoon);
    configureTextPalette(view, ac, textCartoon);
    configureShadowColor(view, ac, textCartoon);
    configureFontSize(view, ac, textCartoon);
    configureArrowPosition(view, ac, textCartoon);
    configureFontRotate(view, ac, textCartoon);
    configureFontStroke(view, ac, textCartoon);
    configureFontStyle(view, ac, textCartoon);
    configureBoldItalic(view, ac, textCartoon);
    configureBackgroundColor(view, ac, textCartoon);
    configureBackgroundWidth(view, ac, textCartoon);
    configureBackgroundHeight(view, ac, textCartoon);
    configureDelete(view, ac, textCartoon);
    configureBalloonStrokeSize(view, ac, textCartoon);
    configureBalloonStrokeColor(view, ac, textCartoon);
    configureBalloonShape(view, ac, textCartoon);
    configureBalloonWidth(view,ac, textCartoon);
    configureBalloonHeight(view, ac, textCartoon);
    configureBallonArrowType(view, ac, textCartoon);
    configureBalloonTransparency(view, ac, textCartoon);
    configureSpaceBetweenLetters(view, ac, textCartoon);
    configureSpaceBetweenLines(view, ac, textCartoon);

    Drawable imgSpace = ContextCompat.getDrawable(getActivity(), R.drawable.ic_ballon_background);

    TextView btnFontColor = view.findViewById(R.id.buttonBackground);
    btnFontColor.setCompoundDrawablesWithIntrinsicBounds(null, imgSpace, null, null);

    // The balloon's transparency is edited through buttonBallonTransparency instead. That button
    // writes the same alpha field but never touches the default-background flag.
    view.findViewById(R.id.btnBackgroundHeight).setVisibility(View.GONE);
    view.findViewById(R.id.btnBackgroundAlpha).setVisibility(View.GONE);
    view.findViewById(R.id.btnBackgroundWidth).setVisibility(View.GONE);
    view.findViewById(R.id.buttonShadowColor).setVisibility(View.GONE);
    view.findViewById(R.id.buttonFontAligment).setVisibility(View.GONE);
    view.findViewById(R.id.buttonFontWidth).setVisibility(View.GONE);
    view.findViewById(R.id.buttonFontHeight).setVisibility(View.GONE);
    view.findViewById(R.id.buttonTextCurvedLevel).setVisibility(View.GONE);
    view.findViewById(R.id.buttonTextCurvedHorizontal).setVisibility(View.GONE);
    view.findViewById(R.id.buttonTextCurvedVertical).setVisibility(View.GONE);
    view.findViewById(R.id.buttonTextCurvedFlipVertical).setVisibility(View.GONE);
    view.findViewById(R.id.buttonTextCurvedFlipHorizontal).setVisibility(View.GONE);
  }

  /**
   * Balloon height scale slider with a float range of 1 to 100. Every reported change is written,
   * whether it comes from the user or not.
   */
  private void configureBalloonHeight(View view,EditionActivity ac, TextLayerState textCartoon) {
    view.findViewById(R.id.buttonBalloonHeight).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ac.removeOptionFragment(EditionActivity.SUB_MENU);
        // Captured before the slider opens so that cancel can restore the scale as it was at the
        // start of this session.
        final float oldValue = textCartoon.getBalloonHeightScale();
        System.out.println("FragmentMenuTextOptions.onClick buttonBalloonMargin : "+oldValue);
        Float max = 100f;
        Float min = 1f;
        String title = ((TextView) v).getText().toString();
        FragmentMenuScrollApplyCancelOptions fragmentMenuScrollApplyCancelOptions =
                FragmentMenuScrollApplyCancelOptions.newInstance(textCartoon.getBalloonHeightScale(), min, max, title);
        ValueChangeListener seekBarChangeListener = (seekBar, progress, fromUser) -> {
          textCartoon.setBalloonHeightScale(progress);
          ac.textInvalidate();
        };
        ac.setSeekListener(seekBarChangeListener);
        //apply e cancel
        View.OnClickListener cancelEvent = new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            System.out.println("FragmentMenuTextOptions.onClick CANCEL "+textCartoon.getTextSize());
            textCartoon.setBalloonHeightScale(oldValue);
            ac.textInvalidate();
            ac.onBackPressed();
          }
        };
        View.OnClickListener applyEvent = new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            System.out.println("FragmentMenuTextOptions.onClick CONFIRM "+textCartoon.getTextSize());
            ac.onBackPressed();
          }
        };
        ac.setCancelEvent(cancelEvent);
        ac.setApplyEvent(applyEvent);
        ac.updateFragments(fragmentMenuScrollApplyCancelOptions, true);
      }
    });
  }

  /**
   * Opens the balloon shape chooser as an option fragment, not as a slider. No seek listener or
   * apply and cancel pair is set, and updateOptionFragments gets false where the slider screens
   * pass true to updateFragments.
   */
  private void configureBalloonShape(View view, EditionActivity ac, TextLayerState textCartoon) {
    View buttonBalloonShape = view.findViewById(R.id.buttonBalloonShape);
    buttonBalloonShape.setOnClickListener((v) -> {
      ac.removeOptionFragment(EditionActivity.SUB_MENU);
      ac.updateOptionFragments(new FragmentSubmenuBalloonShape(),false);
    });
  }

  /**
   * Each checkbox starts in sync with the layer. Each click flips the layer's flag and then reads
   * the flag back into the view, so the checked mark always shows the layer's state rather than
   * the view's own toggle.
   */
  private void configureBoldItalic(View view, EditionActivity ac, TextLayerState textCartoon) {

    ((CheckedTextView)view.findViewById(R.id.buttonBold)).setChecked(textCartoon.isBold());

    view.findViewById(R.id.buttonBold).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ac.removeOptionFragment(EditionActivity.SUB_MENU);
        System.out.println("FragmentMenuTextOptions.onClick buttonBold");
        // Flips the stored flag. For example, bold false becomes true, and the next click returns
        // it to false.
        textCartoon.setBold(!textCartoon.isBold());

        CheckedTextView checkedTextView = (CheckedTextView)v;
        checkedTextView.setChecked(textCartoon.isBold());
        checkedTextView.invalidate();

        ac.textInvalidate();
      }
    });

    ((CheckedTextView)view.findViewById(R.id.buttonItalic)).setChecked(textCartoon.isItalic());

    view.findViewById(R.id.buttonItalic).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ac.removeOptionFragment(EditionActivity.SUB_MENU);
        System.out.println("FragmentMenuTextOptions.onClick buttonItalic");
        textCartoon.setItalic(!textCartoon.isItalic());

        CheckedTextView checkedTextView = (CheckedTextView)v;
        checkedTextView.setChecked(textCartoon.isItalic());
        checkedTextView.invalidate();

        ac.textInvalidate();
      }
    });
  }

  /**
   * Curve level slider with a float range of 90 to 360. Every reported change is written, and
   * cancel restores the level captured at click time.
   */
  private void configureCurveLevel(View view, EditionActivity ac, TextLayerState textCartoon) {
    view.findViewById(R.id.buttonTextCurvedLevel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ac.removeOptionFragment(EditionActivity.SUB_MENU);
        final float oldValue = textCartoon.getCurveLevel();
        System.out.println("FragmentMenuTextOptions.configureCurveLevel.onClick buttonTextCurvedLevel valor atual : "+oldValue);
        Float max = 360f;
        Float min = 90f;
        String title = ((TextView) v).getText().toString();
        FragmentMenuScrollApplyCancelOptions fragmentMenuScrollApplyCancelOptions =
                FragmentMenuScrollApplyCancelOptions.newInstance(textCartoon.getCurveLevel(), min, max, title);
        ValueChangeListener seekBarChangeListener = (seekBar, progress, fromUser) -> {
          textCartoon.setCurveLevel(progress);
          ac.textInvalidate();
        };
        ac.setSeekListener(seekBarChangeListener);
        //apply e cancel
        View.OnClickListener cancelEvent = new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            System.out.println("FragmentMenuTextOptions.onClick buttonTextCurvedVertical CANCEL oldValue : "+oldValue);
            textCartoon.setCurveLevel(oldValue);
            ac.textInvalidate();
            ac.onBackPressed();
          }
        };
        View.OnClickListener applyEvent = new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            System.out.println("FragmentMenuTextOptions.onClick buttonTextCurvedVertical CONFIRM "+textCartoon.getCurveLevel());
            ac.onBackPressed();
          }
        };
        ac.setCancelEvent(cancelEvent);
        ac.setApplyEvent(applyEvent);
        ac.updateFragments(fragmentMenuScrollApplyCancelOptions, true);
      }
    });
  }

  /**
   * Setup for CURVED_TEXT layers. It adds the curve level, horizontal and vertical curve controls
   * and the two flip toggles. Several buttons wired above are hidden below, including alignment,
   * shadow and font width. Hiding a button leaves its listener in place but out of reach.
   */
  private void configureCurvedTextStyle(View view, EditionActivity ac, TextLayerState textCartoon, TextLayer layer) {
    configureTextSavedStyle(view, ac);
    configureTextContent(view, ac, textCartoon);
    configureTextBorderColor(view, ac, textCartoon);
    configureTextPalette(view, ac, textCartoon);
    configureTextColor(view, ac, textCartoon);
    configureShadowColor(view, ac, textCartoon);
    configureFontSize(view, ac, textCartoon);
    configureFontRotate(view, ac, textCartoon);
    configureFontStroke(view, ac, textCartoon);
    configureFontStyle(view, ac, textCartoon);
    configureFontAligment(view, ac, textCartoon, layer);
    configureBoldItalic(view, ac, textCartoon);
    configureDelete(view, ac, textCartoon);
    configureFontWidth(view, ac, textCartoon);
    configureVerticalCurvedFlip(view, ac, textCartoon);
    configureHorizontalCurvedFlip(view, ac, textCartoon);
    configureCurveLevel(view,ac , textCartoon);

    configureHorizontalCurve(view, ac,textCartoon);
    configureVerticalCurve(view, ac, textCartoon);

    view.findViewById(R.id.buttonFontAligment).setVisibility(View.GONE);
    view.findViewById(R.id.buttonBackground).setVisibility(View.GONE);
    view.findViewById(R.id.btnBackgroundWidth).setVisibility(View.GONE);
    view.findViewById(R.id.btnBackgroundHeight).setVisibility(View.GONE);
    view.findViewById(R.id.btnBackgroundAlpha).setVisibility(View.GONE);
    view.findViewById(R.id.buttonShadowColor).setVisibility(View.GONE);
    view.findViewById(R.id.buttonArrowPosition).setVisibility(View.GONE);
    view.findViewById(R.id.buttonBalloonWidth).setVisibility(View.GONE);
    view.findViewById(R.id.buttonBalloonHeight).setVisibility(View.GONE);
    view.findViewById(R.id.buttonBalloonStrokeColor).setVisibility(View.GONE);
    view.findViewById(R.id.buttonBalloonStrokeSize).setVisibility(View.GONE);
    view.findViewById(R.id.buttonBalloonShape).setVisibility(View.GONE);
    view.findViewById(R.id.buttonArrowType).setVisibility(View.GONE);
    view.findViewById(R.id.buttonFontWidth).setVisibility(View.GONE);
    view.findViewById(R.id.buttonFontHeight).setVisibility(View.GONE);
    view.findViewById(R.id.buttonBallonTransparency).setVisibility(View.GONE);
    // Letter and line spacing are both hidden for curved text. configureTextContent's confirm path
    // also keeps line spacing hidden for this style.
    view.findViewById(R.id.buttonSpaceBetweenLetter).setVisibility(View.GONE);
    view.findViewById(R.id.btnSpaceBetweenLine).setVisibility(View.GONE);

  }

  /**
   * Deleting acts on whatever the activity treats as its current layer. The refresh runs after the
   * delete so the screen reflects the removal.
   */
  private void configureDelete(View view, EditionActivity ac, TextLayerState textCartoon) {
    view.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        ac.removeOptionFragment(EditionActivity.SUB_MENU);

        System.out.println("FragmentMenuTextOptions.onClick delete");
        ac.deleteCurrentLayer();
        ActivityHelper.refresh((ac));
      }
    });
  }



  /**
   * The items are left, center and right in that order. The dialog position 0, 1 or 2 goes
   * unchanged to evtSpinnerSelected as the alignment index.
   */
  private void configureFontAligment(View view, EditionActivity ac, TextLayerState textCartoon, TextLayer layer) {
    final List<String> items = new ArrayList<String>();
    items.add(getString(R.string.left));
    items.add(getString(R.string.center));
    items.add(getString(R.string.right));

    final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(ac, android.R.layout.select_dialog_item, items) {
      public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        System.out.println("FragmentMenuTextOptions.configureFontAligment.getView "+position);
        TextView tv = (TextView) view;
        String item = items.get(position);
        tv.setTag(item);
        tv.setText(item);
        return view;
      }
    };
    view.findViewById(R.id.buttonFontAligment).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ac.removeOptionFragment(EditionActivity.SUB_MENU);
        AlertDialog.Builder builder = new AlertDialog.Builder(ac);
        builder.setAdapter(spinnerArrayAdapter, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int position) {
            System.out.println("FragmentMenuTextOptions.onClick position " + position);
            // Example: tapping the second row, center, passes position 1 to the activity's
            // alignText together with the layer.
            evtSpinnerSelected(position, textCartoon, ac, layer);
          }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
      }
    });
  }

  /**
   * Font height slider. The value is stored as a fraction of the canvas and shown as a percent,
   * with a range of 1 to 121.
   */
  private void configureFontHeight(View view, EditionActivity ac, TextLayerState textCartoon) {

    view.findViewById(R.id.buttonFontHeight).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ac.removeOptionFragment(EditionActivity.SUB_MENU);
        final double oldValue = textCartoon.getCanvasHeightPercentage();
        System.out.println("FragmentMenuTextOptions.configureFontRotate.onClick buttonFontHeight "+oldValue);
        Float max = 121f;
        Float min = 1f;
        String title = ((TextView) v).getText().toString();
        FragmentMenuScrollApplyCancelOptions fragmentMenuScrollApplyCancelOptions =
                FragmentMenuScrollApplyCancelOptions.newInstance((int) (oldValue * 100), min, max, title);
        ValueChangeListener seekBarChangeListener = (seekBar, progress, fromUser) -> {
          // Dividing by 100.0 keeps double division. For example, moving to 80 stores 0.8, not 0.
          textCartoon.setCanvasHeightPercentage(progress / 100.0);
          ac.textInvalidate();
        };
        ac.setSeekListener(seekBarChangeListener);
        //apply e cancel
        View.OnClickListener cancelEvent = new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            System.out.println("FragmentMenuTextOptions.onClick CANCEL "+textCartoon.getFontRotate());
            // Cancel restores the exact captured double, not the truncated percent the slider
            // opened on.
            textCartoon.setCanvasHeightPercentage(oldValue);
            ac.textInvalidate();
            ac.onBackPressed();
          }
        };
        View.OnClickListener applyEvent = new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            System.out.println("FragmentMenuTextOptions.onClick CONFIRM "+textCartoon.getFontRotate());
            ac.onBackPressed();
          }
        };
        ac.setCancelEvent(cancelEvent);
        ac.setApplyEvent(applyEvent);
        ac.updateFragments(fragmentMenuScrollApplyCancelOptions, true);
      }
    });
  }

  /**
   * Rotation slider with a range of -180 to 180. Each change is cast to int before it is stored,
   * so rotation is kept in whole units.
   */
  private void configureFontRotate(View view, EditionActivity ac, TextLayerState textCartoon) {

    view.findViewById(R.id.buttonFontRotate).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ac.removeOptionFragment(EditionActivity.SUB_MENU);
        System.out.println("FragmentMenuTextOptions.configureFontRotate.onClick buttonFontRotate");
        final int oldValue = textCartoon.getFontRotate();
        Float max = 180f;
        Float min = -180f;
        String title = ((TextView) v).getText().toString();
        FragmentMenuScrollApplyCancelOptions fragmentMenuScrollApplyCancelOptions =
                FragmentMenuScrollApplyCancelOptions.newInstance(textCartoon.getFontRotate(), min, max, title);
        ValueChangeListener seekBarChangeListener = (seekBar, progress, fromUser) -> {
          textCartoon.setFontRotate(((int) progress));
          ac.textInvalidate();
        };
        ac.setSeekListener(seekBarChangeListener);
        //apply e cancel
        View.OnClickListener cancelEvent = new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            System.out.println("FragmentMenuTextOptions.onClick CANCEL "+textCartoon.getFontRotate());
            textCartoon.setFontRotate(oldValue);
            ac.textInvalidate();
            ac.onBackPressed();
          }
        };
        View.OnClickListener applyEvent = new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            System.out.println("FragmentMenuTextOptions.onClick CONFIRM "+textCartoon.getFontRotate());
            ac.onBackPressed();
          }
        };
        ac.setCancelEvent(cancelEvent);
        ac.setApplyEvent(applyEvent);
        ac.updateFragments(fragmentMenuScrollApplyCancelOptions, true);
      }
    });
  }

  /**
   * Font size slider. Its bounds come from the image being edited and from the layer's style, and
   * its stroke width follows the size.
   */
  private void configureFontSize(View view, EditionActivity ac, TextLayerState textCartoon) {

    view.findViewById(R.id.buttonFontSize).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ac.removeOptionFragment(EditionActivity.SUB_MENU);
        System.out.println("FragmentMenuTextOptions.onClick buttonBold");
        final float oldValue = textCartoon.getTextSize();
        float oldStrokeWidth = textCartoon.getStrokeWidth();
        ImageViewEdition ive = ac.getEditionView();
        // Without an edition view or a rosto state, the click only closes the submenu and opens no
        // slider.
        if (ive != null) {
          BitmapState rostoState = ive.getRostoState();
          if (rostoState != null) {
            // The maximum is 12.5 percent of the original image width, truncated, and then raised
            // by adjustFontMax. For example, a 2000 px image gives 250. That stays 250 for normal
            // text and becomes 450 for curved text.
            int max = (int) (((float) rostoState.originalImageWidth) * 0.125f);
            max = adjustFontMax(max, textCartoon.getTextStyle());
            int min = (int) TextLayerState.MIN_TEXT_SIZE;
            System.out.println("FragmentMenuTextOptions.onClick MINIMO " + min + " MAXIMO " + max);
            String title = ((TextView) v).getText().toString();
            FragmentMenuScrollApplyCancelOptions fragmentMenuScrollApplyCancelOptions =
                    FragmentMenuScrollApplyCancelOptions.newInstance(oldValue, min, max, title);
            ValueChangeListener seekBarChangeListener = (seekBar, progress, fromUser) -> {
              System.out.println("FragmentMenuTextOptions.onClick fonteSize : " + progress);
              textCartoon.setTextSize(progress);
              // The stroke scales by the ratio to the size captured at the click, so repeated
              // moves do not compound. For example, a stroke of 4 at size 40 becomes 6 when the
              // slider reaches 60.
              textCartoon.setStrokeWidth(oldStrokeWidth * (progress / oldValue));
              ac.textInvalidate();
            };
            ac.setSeekListener(seekBarChangeListener);
            //apply e cancel

            View.OnClickListener cancelEvent = new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                System.out.println("FragmentMenuTextOptions.onClick CANCEL " + textCartoon.getTextSize());
                // Cancel restores both the size and the stroke width, since the listener changed
                // both.
                textCartoon.setTextSize(oldValue);
                textCartoon.setStrokeWidth(oldStrokeWidth);
                ac.textInvalidate();
                ac.onBackPressed();
              }
            };
            View.OnClickListener applyEvent = new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                System.out.println("FragmentMenuTextOptions.onClick CONFIRM " + textCartoon.getTextSize());
                ac.onBackPressed();
              }
            };
            ac.setCancelEvent(cancelEvent);
            ac.setApplyEvent(applyEvent);
            ac.updateFragments(fragmentMenuScrollApplyCancelOptions, true);
          }
        }
      }
    });
  }

  /**
   * Stroke width slider. Its maximum is one tenth of the text size, but never less than 20.
   */
  private void configureFontStroke(View view, EditionActivity ac, TextLayerState textCartoon) {

    view.findViewById(R.id.buttonFontStroke).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        System.out.println("FragmentMenuTextOptions.onClick buttonFontStroke");
        ac.removeOptionFragment(EditionActivity.SUB_MENU);
        final float oldValue = textCartoon.getStrokeWidth();
        // The color is captured too, because the seek listener may replace it. Cancel then
        // restores both width and color.
        final Integer oldColor = textCartoon.getStrokeColor();

        int maxStroke = 20;
        if (textCartoon != null) {
          // Example: text size 300 gives a maximum of 30, while text size 120 gives 12, which is
          // raised to 20. The cast to int drops any fraction.
          maxStroke = (int) (Math.max(20, textCartoon.getTextSize() * 0.1));
        }
        Float max = (float) maxStroke;
        System.out.println("FragmentMenuTextOptions.onClick MAXIMO : " + maxStroke);
        String title = ((TextView) v).getText().toString();
        FragmentMenuScrollApplyCancelOptions fragmentMenuScrollApplyCancelOptions =
                FragmentMenuScrollApplyCancelOptions.newInstance(oldValue, max, title);
        ValueChangeListener seekBarChangeListener = (seekBar, progress, fromUser) -> {
          // Adjusts the stroke color on every slider change before the width is set. Pure YELLOW
          // is always replaced by a fixed color. A zero stroke color gets a fixed visible color
          // only for BALOON and CURVED_TEXT. Cancel restores the width and the color.
          if (textCartoon.getStrokeColor() == Color.YELLOW) {
            //se selecionou cor amarelo intenso, da uma invertida de leve
            System.out.println("FragmentMenuTextOptions.onProgressChanged COR INVERTIDA OP 1");
            textCartoon.setStrokeColor(-30934);
          } else if (textCartoon.getStrokeColor() == 0 && textCartoon.getTextStyle() == TEXT_STYLE.BALOON) {
            System.out.println("FragmentMenuTextOptions.onProgressChanged COR INVERTIDA OP 2");
            textCartoon.setStrokeColor(-7126);
          } else if (textCartoon.getStrokeColor() == 0 && textCartoon.getTextStyle() == TEXT_STYLE.CURVED_TEXT) {
            System.out.println("FragmentMenuTextOptions.onProgressChanged CURVED_TEXT COR INVERTIDA OP 3");
            textCartoon.setStrokeColor(Color.rgb(69, 69, 69));
          }
          // Adding 0.0f stores the progress as a float width.
          textCartoon.setStrokeWidth(progress + 0.0f);
          ac.textInvalidate();
        };
        ac.setSeekListener(seekBarChangeListener);
        //apply e cancel

        View.OnClickListener cancelEvent = new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            System.out.println("FragmentMenuTextOptions.onClick buttonFontStroke CANCEL " + textCartoon.getStrokeWidth());
            textCartoon.setStrokeWidth(oldValue);
            textCartoon.setStrokeColor(oldColor);
            ac.textInvalidate();
            ac.onBackPressed();
          }
        };
        View.OnClickListener applyEvent = new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            System.out.println("FragmentMenuTextOptions.onClick buttonFontStroke CONFIRM " + textCartoon.getStrokeWidth());
            ac.onBackPressed();
          }
        };
        ac.setCancelEvent(cancelEvent);
        ac.setApplyEvent(applyEvent);
        ac.updateFragments(fragmentMenuScrollApplyCancelOptions, true);
      }
    });
  }


  /**
   * Sorts the asset font names into three groups by case-insensitive substring matching. The order
   * is ROBOTO, then the script group, then the other fonts, then the special group. It then
   * test-loads one font before wiring the button that opens ModalBottomFonts.
   */
  private void configureFontStyle(View view, EditionActivity ac, TextLayerState textCartoon) {
    try {
      String[] files = ac.getAssets().list("fonts");
      List<String> fontsOrdenadas = new ArrayList<>();

      List<String> script = new ArrayList<>();
      List<String> fontesEspeciais = new ArrayList<>();
      List<String> outrasFontes = new ArrayList<>();

      for (String filePath : files) {


        String font = filePath.toUpperCase();
        // The first group that matches wins. A name containing both a special and a script marker,
        // such as FRIJOLE and CABIN, lands in the special group.
        if (font.contains("BARRIKAUSHAN") || font.contains("FRIJOLE") || font.contains("BARRIO")
                || font.contains("HANALEIFILL") || font.contains("PERMANENT") || font.contains("SIGMAR")
                || font.contains("UNLOCK") || font.contains("CHONBURI") || font.contains("LALEZAR")) {
          fontesEspeciais.add(filePath);
        } else if (font.contains("CABIN") || font.contains("INDIE") || font.contains("FREDERICK")
                || font.contains("AMATIS") || font.contains("PT_SERIF") || font.contains("NIKUKYU")) {
          script.add(filePath);
        } else {
          outrasFontes.add(filePath);
        }

      }
      // ROBOTO sits at index 0. The test load below therefore takes the first real asset name at
      // index 1.
      fontsOrdenadas.add(ROBOTO);
      fontsOrdenadas.addAll(script);
      fontsOrdenadas.addAll(outrasFontes);
      fontsOrdenadas.addAll(fontesEspeciais);

      // loads one asset font so that a broken font folder hides the button
      String teste = fontsOrdenadas.get(1);
      Typeface.createFromAsset(ac.getAssets(), "fonts/" + teste);

      view.findViewById(R.id.buttonFontStyle)
              .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                  ac.removeOptionFragment(EditionActivity.SUB_MENU);
                  System.out.println("FragmentText.configureFontStyle().onClick clicou NO ITEM");
                  // Any failure while refreshing or opening the modal is printed and swallowed, so
                  // a bad font click leaves the menu working.
                  try {
                    ActivityHelper.refresh(ac);
                    ModalBottomFonts modal = new ModalBottomFonts(ac, textCartoon, viewModel);
                    modal.show();
                  } catch (Throwable e) {
                    e.printStackTrace();
                  }
                }
              });
    } catch (RuntimeException e) {
      view.findViewById(R.id.buttonFontStyle).setVisibility(View.GONE);
      e.printStackTrace();
    } catch (Exception e) {
      view.findViewById(R.id.buttonFontStyle).setVisibility(View.GONE);
      e.printStackTrace();
    }

  }

  /**
   * Font width slider. The value is stored as a fraction and shown as a percent, with a range of
   * 10 to 100. For example, a stored 0.6 opens the slider at 60, and moving to 75 stores 0.75.
   */
  private void configureFontWidth(View view, EditionActivity ac, TextLayerState textCartoon) {

    view.findViewById(R.id.buttonFontWidth).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ac.removeOptionFragment(EditionActivity.SUB_MENU);
        final double oldValue = textCartoon.getCanvasWidthPercentage();
        System.out.println("FragmentMenuTextOptions.configureFontRotate.onClick buttonFontWidth "+oldValue);
        Float max = 100f;
        Float min = 10f;
        String title = ((TextView) v).getText().toString();
        FragmentMenuScrollApplyCancelOptions fragmentMenuScrollApplyCancelOptions =
                FragmentMenuScrollApplyCancelOptions.newInstance((int) (oldValue * 100), min, max, title);
        ValueChangeListener seekBarChangeListener = (seekBar, progress, fromUser) -> {
          textCartoon.setCanvasWidthPercentage(progress / 100.0);
          ac.textInvalidate();
        };
        ac.setSeekListener(seekBarChangeListener);
        //apply e cancel
        View.OnClickListener cancelEvent = new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            System.out.println("FragmentMenuTextOptions.onClick CANCEL "+textCartoon.getFontRotate());
            // Cancel restores the captured double, so a value truncated when the slider opened is
            // not lost.
            textCartoon.setCanvasWidthPercentage(oldValue);
            ac.textInvalidate();
            ac.onBackPressed();
          }
        };
        View.OnClickListener applyEvent = new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            System.out.println("FragmentMenuTextOptions.onClick CONFIRM "+textCartoon.getFontRotate());
            ac.onBackPressed();
          }
        };
        ac.setCancelEvent(cancelEvent);
        ac.setApplyEvent(applyEvent);
        ac.updateFragments(fragmentMenuScrollApplyCancelOptions, true);
      }
    });
  }

  /**
   * Horizontal curve slider. The slider runs from 20 to 200, which is the stored value times 100,
   * so the stored range is 0.2 to 2.0.
   */
  private void configureHorizontalCurve(View view,EditionActivity ac, TextLayerState textCartoon) {
    view.findViewById(R.id.buttonTextCurvedHorizontal).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ac.removeOptionFragment(EditionActivity.SUB_MENU);
        final float oldValue = textCartoon.getHorizontalCurve();
        System.out.println("FragmentMenuTextOptions.configureHorizontalCurve.onClick buttonTextCurvedHorizontal valor atual : "+oldValue);
        Float max = 200f;
        Float min = 20f;
        String title = ((TextView) v).getText().toString();
        FragmentMenuScrollApplyCancelOptions fragmentMenuScrollApplyCancelOptions =
                FragmentMenuScrollApplyCancelOptions.newInstance((int) (oldValue * 100f), min, max, title);
        ValueChangeListener seekBarChangeListener = (seekBar, progress, fromUser) -> {
          // The float cast keeps the fraction. For example, 150 stores 1.5 rather than 1.
          textCartoon.setHorizontalCurve(((float)progress / 100f));
          ac.textInvalidate();
        };
        ac.setSeekListener(seekBarChangeListener);
        //apply e cancel
        View.OnClickListener cancelEvent = new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            System.out.println("FragmentMenuTextOptions.onClick buttonTextCurvedHorizontal CANCEL oldValue : "+oldValue);
            textCartoon.setHorizontalCurve(oldValue);
            ac.textInvalidate();
            ac.onBackPressed();
          }
        };
        View.OnClickListener applyEvent = new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            System.out.println("FragmentMenuTextOptions.onClick CONFIRM "+textCartoon.getFontRotate());
            ac.onBackPressed();
          }
        };
        ac.setCancelEvent(cancelEvent);
        ac.setApplyEvent(applyEvent);
        ac.updateFragments(fragmentMenuScrollApplyCancelOptions, true);
      }
    });
  }

  /**
   * Same toggle pattern as bold and italic, applied to the horizontal flip flag: the flag is
   * flipped on the layer and then read back into the checkbox.
   */
  private void configureHorizontalCurvedFlip(View view, EditionActivity ac, TextLayerState textCartoon) {

    ((CheckedTextView)view.findViewById(R.id.buttonTextCurvedFlipHorizontal)).setChecked(textCartoon.isFlippedHorizontally());

    view.findViewById(R.id.buttonTextCurvedFlipHorizontal).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ac.removeOptionFragment(EditionActivity.SUB_MENU);
        System.out.println("FragmentMenuTextOptions.onClick buttonTextCurvedFlipHorizontal");
        textCartoon.setFlippedHorizontally(!textCartoon.isFlippedHorizontally());

        CheckedTextView checkedTextView = (CheckedTextView)v;
        checkedTextView.setChecked(textCartoon.isFlippedHorizontally());
        checkedTextView.invalidate();

        ac.textInvalidate();
      }
    });
  }

  /**
   * Setup shared by NORMAL and VERTICAL layers. It wires text, color, font, alignment, background
   * and spacing controls, and hides the shadow, balloon, arrow, font width and height, and curve
   * controls.
   */
  private void configureNormalStyle(View view, EditionActivity ac, TextLayerState textCartoon, TextLayer layer) {
    configureTextSavedStyle(view, ac);
    configureTextContent(view, ac, textCartoon);
    configureTextBorderColor(view, ac, textCartoon);
    configureTextColor(view, ac, textCartoon);
    configureTextPalette(view, ac, textCartoon);
    configureShadowColor(view, ac, textCartoon);
    configureFontSize(view, ac, textCartoon);
    configureFontRotate(view, ac, textCartoon);
    configureFontStroke(view, ac, textCartoon);
    configureFontStyle(view, ac, textCartoon);
    configureFontAligment(view, ac, textCartoon, layer);
    configureBoldItalic(view, ac, textCartoon);
    configureBackgroundColor(view, ac, textCartoon);
    configureBackgroundWidth(view, ac, textCartoon);
    configureBackgroundHeight(view, ac, textCartoon);
    configureTransparency(view, ac, textCartoon);
    configureDelete(view, ac, textCartoon);
    configureSpaceBetweenLetters(view, ac, textCartoon);
    configureSpaceBetweenLines(view, ac, textCartoon);
    view.findViewById(R.id.buttonShadowColor).setVisibility(View.GONE);
    view.findViewById(R.id.buttonArrowPosition).setVisibility(View.GONE);
    view.findViewById(R.id.buttonBalloonWidth).setVisibility(View.GONE);
    view.findViewById(R.id.buttonBalloonHeight).setVisibility(View.GONE);
    view.findViewById(R.id.buttonBalloonStrokeColor).setVisibility(View.GONE);
    view.findViewById(R.id.buttonBalloonStrokeSize).setVisibility(View.GONE);
    view.findViewById(R.id.buttonBalloonShape).setVisibility(View.GONE);
    view.findViewById(R.id.buttonFontWidth).setVisibility(View.GONE);
    view.findViewById(R.id.buttonFontHeight).setVisibility(View.GONE);
    view.findViewById(R.id.buttonArrowType).setVisibility(View.GONE);
    view.findViewById(R.id.buttonBallonTransparency).setVisibility(View.GONE);
    view.findViewById(R.id.buttonTextCurvedLevel).setVisibility(View.GONE);
    view.findViewById(R.id.buttonTextCurvedHorizontal).setVisibility(View.GONE);
    view.findViewById(R.id.buttonTextCurvedVertical).setVisibility(View.GONE);
    view.findViewById(R.id.buttonTextCurvedFlipVertical).setVisibility(View.GONE);
    view.findViewById(R.id.buttonTextCurvedFlipHorizontal).setVisibility(View.GONE);
    // This runs after updateView has set line-spacing visibility from the text. A vertical layer's
    // line-spacing button is therefore hidden even when its text has several lines.
    if(textCartoon.getTextStyle() == TEXT_STYLE.VERTICAL){
      view.findViewById(R.id.btnSpaceBetweenLine).setVisibility(View.GONE);
    }
  }

  /**
   * With no shadow color on the layer, the button is hidden and gets no listener. Otherwise its
   * thumb shows the current shadow color and the dialog opens on it.
   */
  private void configureShadowColor(View view, EditionActivity ac, TextLayerState textCartoon) {
    final ColorThumbView shadowColor = view.findViewById(R.id.buttonShadowColor);
    if (textCartoon.getShadowColor() == null) {
      shadowColor.setVisibility(View.GONE);
    }else{
      shadowColor.setColor(textCartoon.getShadowColor());
      shadowColor.invalidate();
      shadowColor.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          System.out.println("FragmentMenuTextOptions.configureTextBorderColor()");
          if (ac != null) {
            ColorListener colorListener = new ColorListener() {
              @Override
              public void colorChanged(int color) {
                System.out.println("FragmentMenuTextOptions.configureTextBorderColor(...).new shadow : " + color);
                // Every pick is written at once. There is no cancel for colors, so closing the
                // dialog keeps the last color chosen.
                textCartoon.setShadowColor(color);
                shadowColor.setColor(color);
                shadowColor.invalidate();

                ac.textInvalidate();
              }
            };
            ColorDialog.showColorDialog(ac, colorListener, textCartoon.getShadowColor()).show();
            ActivityHelper.refresh((ac));
          }
        }
      });
    }
  }

  /**
   * Letter spacing slider with a float range of -0.2 to 0.75. Every reported change is written,
   * and cancel restores the value captured at click time.
   */
  private void configureSpaceBetweenLetters(View view, EditionActivity ac, TextLayerState textCartoon) {
    view.findViewById(R.id.buttonSpaceBetweenLetter).setOnClickListener((v) -> {
      ac.removeOptionFragment(EditionActivity.SUB_MENU);
      final float oldValue = textCartoon.getSpaceBetweenLetters();
      String title = ((TextView) v).getText().toString();
      FragmentMenuScrollApplyCancelOptions fragmentMenuScrollApplyCancelOptions = FragmentMenuScrollApplyCancelOptions.newInstance(textCartoon.getSpaceBetweenLetters(), -0.2f, 0.75f, title);
      ValueChangeListener seekBarChangeListener = (seekBar, progress, fromUser) -> {
        System.out.println("FragmentMenuTextOptions.configureSpaceBetweenLetter value " + progress);
        textCartoon.setSpaceBetweenLetters(progress);
        ac.textInvalidate();
      };
      ac.setSeekListener(seekBarChangeListener);
      //apply e cancel
      View.OnClickListener cancelEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          System.out.println("FragmentMenuTextOptions.onClick CANCEL");
          textCartoon.setSpaceBetweenLetters(oldValue);
          ac.textInvalidate();
          ac.onBackPressed();
        }
      };
      View.OnClickListener applyEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          System.out.println("FragmentMenuTextOptions.onClick CONFIRM");
          ac.onBackPressed();
        }
      };
      ac.setCancelEvent(cancelEvent);
      ac.setApplyEvent(applyEvent);
      ac.updateFragments(fragmentMenuScrollApplyCancelOptions, true);
    });
  }

  /**
   * Line spacing slider with a float range of -0.35 to 1.3. The button is shown only for
   * multi-line text, as decided in updateView and in configureTextContent.
   */
  private void configureSpaceBetweenLines(View view, EditionActivity ac, TextLayerState textCartoon) {
    view.findViewById(R.id.btnSpaceBetweenLine).setOnClickListener((v) -> {
      ac.removeOptionFragment(EditionActivity.SUB_MENU);
      final float oldValue = textCartoon.getSpaceBetweenLines();
      String title = ((TextView) v).getText().toString();
      FragmentMenuScrollApplyCancelOptions fragmentMenuScrollApplyCancelOptions = FragmentMenuScrollApplyCancelOptions.newInstance(textCartoon.getSpaceBetweenLines(), -0.35f, 1.3f, title);
      ValueChangeListener seekBarChangeListener = (seekBar, progress, fromUser) -> {
        textCartoon.setSpaceBetweenLines(progress);
        ac.textInvalidate();
      };
      ac.setSeekListener(seekBarChangeListener);
      //apply e cancel
      View.OnClickListener cancelEvent = (e) -> {
        System.out.println("FragmentMenuTextOptions.onClick CANCEL");
        textCartoon.setSpaceBetweenLines(oldValue);
        ac.textInvalidate();
        ac.onBackPressed();
      };
      View.OnClickListener applyEvent = (e) -> {
        ac.onBackPressed();
      };
      ac.setCancelEvent(cancelEvent);
      ac.setApplyEvent(applyEvent);
      ac.updateFragments(fragmentMenuScrollApplyCancelOptions, true);
    });
  }

  /**
   * The thumb shows the stroke color only when the layer has both a positive stroke width and a
   * color. Otherwise the thumb keeps whatever color it already had.
   */
  private void configureTextBorderColor(View view, EditionActivity ac, TextLayerState textCartoon) {
    final ColorThumbView borderColor = view.findViewById(R.id.buttonBorderColor);
    if (textCartoon.getStrokeWidth() > 0 && textCartoon.getStrokeColor() != null) {
      borderColor.setColor(textCartoon.getStrokeColor());
    }
    borderColor.invalidate();
    borderColor.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        System.out.println("FragmentMenuTextOptions.configureTextBorderColor()");
        if (ac != null) {
          ColorListener colorListener = new ColorListener() {
            @Override
            public void colorChanged(int color) {
              System.out.println("FragmentMenuTextOptions.configureTextBorderColor(...).new shadow : " + color);
              // a border without width would not be visible, so give it a default one
              if (textCartoon.getStrokeWidth() == 0) {
                // Example: text size 40 gets a width of 2, and text size 12 gets a width of 1. An
                // existing width above 0 is left unchanged.
                textCartoon.setStrokeWidth(textCartoon.getTextSize() > 15 ? 2f : 1f);
              }
              textCartoon.setStrokeColor(color);
              borderColor.setColor(color);
              borderColor.invalidate();

              ac.textInvalidate();
            }
          };
          ColorDialog.showColorDialog(ac, colorListener, textCartoon.getStrokeColor()).show();
          ActivityHelper.refresh((ac));
        }
      }
    });
  }

  /**
   * A single text color and a color palette exclude each other. While a palette is set, the
   * single-color thumb shows 0.
   */
  private void configureTextColor(View view, EditionActivity ac, TextLayerState textCartoon) {
    final ColorThumbView textColor = view.findViewById(R.id.buttonTextColor);
    final MultiColorThumbView multiTextColor = view.findViewById(R.id.buttonTextPalette);
    // Example: with a palette on the layer the thumb is set to 0. With no palette it shows the
    // text color.
    textColor.setColor(textCartoon.getColorPallete() == null ? textCartoon.getTextColor() : 0);
    textColor.invalidate();
    textColor.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        System.out.println("FragmentMenuTextOptions.configureTextColor()");
        if (ac != null) {
          ColorListener colorListener = new ColorListener() {
            @Override
            public void colorChanged(int color) {
              System.out.println("FragmentMenuTextOptions.colorChanged APLIAR PALETE");
              // The palette is cleared before the color is stored. The palette thumb is then given
              // null so it shows no palette.
              textCartoon.setColorPallete(null);
              textCartoon.setTextColor(color);
              ac.textInvalidate();
              textColor.setColor(color);
              textColor.invalidate();
              multiTextColor.setColor(null);
              multiTextColor.invalidate();
            }
          };
          ColorDialog.showColorDialog(ac, colorListener, textCartoon.getTextColor()).show();
          ActivityHelper.refresh((ac));
        }
      }
    });
  }

  /**
   * The reverse of configureTextColor: storing a palette sets the single-color thumb to 0, and the
   * palette thumb is repainted from the layer.
   */
  private void configureTextPalette(View view, EditionActivity ac, TextLayerState textCartoon) {
    final MultiColorThumbView multiTextColor = view.findViewById(R.id.buttonTextPalette);
    final ColorThumbView singleTextColor = view.findViewById(R.id.buttonTextColor);
    multiTextColor.setColor(textCartoon.getColorPallete());
    multiTextColor.invalidate();
    multiTextColor.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        System.out.println("FragmentMenuTextOptions.configureTextColor()");
        if (ac != null) {
          ColorPalleteListener palleteListener = new ColorPalleteListener() {
            @Override
            public void colorChanged(ColorPallete pallete) {
              System.out.println("FragmentMenuTextOptions.colorChanged APLICAR PALETE");
              textCartoon.setColorPallete(pallete);
              ac.textInvalidate();
              ActivityHelper.refresh(ac);
              // The palette thumb reads back from the layer rather than from the argument, so it
              // shows what the layer actually kept.
              multiTextColor.setColor(textCartoon.getColorPallete());
              multiTextColor.invalidate();
              singleTextColor.setColor(0);
              singleTextColor.invalidate();
            }
          };
          ColorDialogs.createDialog(ac, palleteListener, textCartoon.getColorPallete()).show();
          ActivityHelper.refresh((ac));
        }
      }
    });
  }

  /**
   * The clicked button itself is passed to the activity's showCustomStyles.
   */
  private void configureTextSavedStyle(View view, EditionActivity ac) {
    view.findViewById(R.id.btnCustomStyle).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ac.removeOptionFragment(EditionActivity.SUB_MENU);
        ac.showCustomStyles(v);
      }
    });
  }

  /**
   * The thumb shows the balloon stroke color. Each pick is written to the layer and repainted on
   * the thumb.
   */
  private void configureBalloonStrokeColor(View view, EditionActivity ac, TextLayerState textCartoon) {

    final ColorThumbView buttonBalloonStrokeColor = view.findViewById(R.id.buttonBalloonStrokeColor);

    buttonBalloonStrokeColor.setColor(textCartoon.getBalloonStrokeColor());
    buttonBalloonStrokeColor.invalidate();

    // This call runs once while the menu is built, not on each click as it does in the other
    // button handlers.
    ac.removeOptionFragment(EditionActivity.SUB_MENU);

    buttonBalloonStrokeColor.setOnClickListener((v) -> {
      if (ac != null) {
        ColorListener colorListener = new ColorListener() {
          @Override
          public void colorChanged(int color) {
            textCartoon.setBalloonStrokeColor(color);
            buttonBalloonStrokeColor.setColor(color);
            buttonBalloonStrokeColor.invalidate();

            ac.textInvalidate();
          }
        };
        ColorDialog.showColorDialog(ac, colorListener, textCartoon.getBalloonStrokeColor()).show();
      }
    });
  }

  /**
   * Balloon stroke size slider with a float range of 0 to 50. Every change is written, and cancel
   * restores the size captured at click time.
   */
  private void configureBalloonStrokeSize(View view, EditionActivity ac, TextLayerState textCartoon) {

    view.findViewById(R.id.buttonBalloonStrokeSize).setOnClickListener((v) -> {
      ac.removeOptionFragment(EditionActivity.SUB_MENU);
      final float oldValue = textCartoon.getBalloonStrokeSize();
      Float max = 50f;
      Float min = 0f;
      String title = ((TextView) v).getText().toString();
      FragmentMenuScrollApplyCancelOptions fragmentMenuScrollApplyCancelOptions =
              FragmentMenuScrollApplyCancelOptions.newInstance(textCartoon.getBalloonStrokeSize(), min, max, title);
      ValueChangeListener seekBarChangeListener = (seekBar, progress, fromUser) -> {
        textCartoon.setBalloonStrokeSize(((float) progress));
        ac.textInvalidate();
      };
      ac.setSeekListener(seekBarChangeListener);
      //apply e cancel
      View.OnClickListener cancelEvent = (e) -> {
        textCartoon.setBalloonStrokeSize(oldValue);
        ac.textInvalidate();
        ac.onBackPressed();
      };
      View.OnClickListener applyEvent = (e) -> {
        ac.onBackPressed();
      };
      ac.setCancelEvent(cancelEvent);
      ac.setApplyEvent(applyEvent);
      ac.updateFragments(fragmentMenuScrollApplyCancelOptions, true);
    });
  }

  /**
   * Balloon width scale slider with a float range of 1 to 100. It follows the balloon height
   * slider step for step.
   */
  private void configureBalloonWidth(View view,EditionActivity ac, TextLayerState textCartoon) {
    view.findViewById(R.id.buttonBalloonWidth).setOnClickListener((v) -> {
      ac.removeOptionFragment(EditionActivity.SUB_MENU);
      final float oldValue = textCartoon.getBalloonWidthScale();
      Float max = 100f;
      Float min = 1f;
      String title = ((TextView) v).getText().toString();
      FragmentMenuScrollApplyCancelOptions fragmentMenuScrollApplyCancelOptions =
              FragmentMenuScrollApplyCancelOptions.newInstance(textCartoon.getBalloonWidthScale(), min, max, title);
      ValueChangeListener seekBarChangeListener = (seekBar, progress, fromUser) -> {
        textCartoon.setBalloonWidthScale((progress));
        ac.textInvalidate();
      };
      ac.setSeekListener(seekBarChangeListener);
      //apply e cancel
      View.OnClickListener cancelEvent = (e) -> {
        textCartoon.setBalloonWidthScale(oldValue);
        ac.textInvalidate();
        ac.onBackPressed();
      };
      View.OnClickListener applyEvent = (e) -> {
        ac.onBackPressed();
      };
      ac.setCancelEvent(cancelEvent);
      ac.setApplyEvent(applyEvent);
      ac.updateFragments(fragmentMenuScrollApplyCancelOptions, true);
    });
  }

  /**
   * Opens a dialog for editing the layer's text. A fresh dialog and layout are inflated on every
   * click, so no state carries over between openings.
   */
  public void configureTextContent(View view, EditionActivity ac, TextLayerState textCartoon) {
    view.findViewById(R.id.txtEditar).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ac.removeOptionFragment(EditionActivity.SUB_MENU);
        LayoutInflater inflater = LayoutInflater.from(ac);
        View dialogEditTextLayout = inflater.inflate(R.layout.dialog_edit_text_layout, null, false);
        final Dialog popUp = getDialog(dialogEditTextLayout, ac);
        final EditText editText = dialogEditTextLayout.findViewById(R.id.edit_content);
        String textoAtual = textCartoon.getText();
        // Vertical text is shown without newlines while it is edited. The removal goes through
        // TextUtil.removeNewlines.
        if (textCartoon.getTextStyle() == TEXT_STYLE.VERTICAL) {
          textoAtual = TextUtil.removeNewlines(textoAtual);
        }
        // With select-all on focus, typing replaces the whole current text.
        editText.setSelectAllOnFocus(true);
        editText.setText(textoAtual);
        View btnCancel = dialogEditTextLayout.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
            // The keyboard is hidden before the dialog goes away.
            InputMethodManager inputMethodManager = (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            if (popUp.isShowing()) {
              popUp.dismiss();
            }
          }
        });

        View btnConfirm = dialogEditTextLayout.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v2) {
            String valorDigitado = editText.getText().toString();
            System.out.println("FragmentMenuTextOptions.evtLoadText(...). valor digitado " + valorDigitado);
            // Blank or whitespace-only input leaves the text unchanged but still redraws and
            // closes the dialog. In this listener, view is the menu root passed to
            // configureTextContent, not the confirm button.
            if (!valorDigitado.trim().equals("")) {
              textCartoon.setText(valorDigitado);
              // The line-spacing button follows the new text, shown only when it has more than one
              // line and the style is neither VERTICAL nor CURVED_TEXT, which hide it.
              setVisibilitySpaceOption(view, TextUtil.isMultiline(valorDigitado)
                  && textCartoon.getTextStyle() != TEXT_STYLE.VERTICAL && textCartoon.getTextStyle() != TEXT_STYLE.CURVED_TEXT);
            }
            ac.textInvalidate();
            // The isShowing check guards dismiss against a dialog that is already closed.
            if (popUp.isShowing()) {
              popUp.dismiss();
            }
            ActivityHelper.refresh(ac);
          }
        });
        popUp.show();
      }
    });
  }

  /**
   * Background alpha slider with a maximum of 255, using the overload that takes only a maximum.
   * Every reported change is cast to int and stored.
   */
  private void configureTransparency(View view, EditionActivity ac, TextLayerState textCartoon) {
    view.findViewById(R.id.btnBackgroundAlpha).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        System.out.println("FragmentMenuTextOptions.onClick buttonBold");
        ac.removeOptionFragment(EditionActivity.SUB_MENU);
        final int oldValue = textCartoon.getBackgroundAlpha();
        final boolean oldDefaultBackground = textCartoon.isDefaultBackgroundColor();
        Float max = 255f;
        String title = ((TextView) v).getText().toString();
        FragmentMenuScrollApplyCancelOptions fragmentMenuScrollApplyCancelOptions =
                FragmentMenuScrollApplyCancelOptions.newInstance(textCartoon.getBackgroundAlpha(), max, title);
        ValueChangeListener seekBarChangeListener = (seekBar, progress, fromUser) -> {
          textCartoon.setBackgroundAlpha(((int) progress));
          // Marks the layer as using the default background whenever the stored color is
          // TRANSPARENT (a missing color is not), recomputed on every slider change. Cancel restores
          // alpha and this flag.
          textCartoon.setDefaultBackgroundColor(Integer.valueOf(Color.TRANSPARENT).equals(textCartoon.getBackGroundColor()));
          ac.textInvalidate();
        };
        ac.setSeekListener(seekBarChangeListener);
        //apply e cancel
        View.OnClickListener cancelEvent = new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            System.out.println("FragmentMenuTextOptions.onClick CANCEL");
            textCartoon.setBackgroundAlpha(oldValue);
            textCartoon.setDefaultBackgroundColor(oldDefaultBackground);
            ac.textInvalidate();
            ac.onBackPressed();
          }
        };
        View.OnClickListener applyEvent = new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            System.out.println("FragmentMenuTextOptions.onClick CONFIRM");
            ac.onBackPressed();
          }
        };
        ac.setCancelEvent(cancelEvent);
        ac.setApplyEvent(applyEvent);
        ac.updateFragments(fragmentMenuScrollApplyCancelOptions, true);
      }
    });
  }

  /**
   * Edits the same alpha field as configureTransparency but leaves the default-background flag
   * alone. Cancel therefore restores only the alpha.
   */
  private void configureBalloonTransparency(View view, EditionActivity ac, TextLayerState textCartoon) {

    view.findViewById(R.id.buttonBallonTransparency).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {

        System.out.println("FragmentMenuTextOptions.onClick configureBalloonTransparency");

        ac.removeOptionFragment(EditionActivity.SUB_MENU);

        final int oldValue = textCartoon.getBackgroundAlpha();
        Float max = 255f;
        String title = ((TextView) v).getText().toString();
        FragmentMenuScrollApplyCancelOptions fragmentMenuScrollApplyCancelOptions =
                FragmentMenuScrollApplyCancelOptions.newInstance(textCartoon.getBackgroundAlpha(), max, title);
        ValueChangeListener seekBarChangeListener = (seekBar, progress, fromUser) -> {
          textCartoon.setBackgroundAlpha(((int) progress));
          ac.textInvalidate();
        };
        ac.setSeekListener(seekBarChangeListener);
        //apply e cancel
        View.OnClickListener cancelEvent = new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            System.out.println("FragmentMenuTextOptions.configureBalloonTransparency.onClick CANCEL");
            textCartoon.setBackgroundAlpha(oldValue);
            ac.textInvalidate();
            ac.onBackPressed();
          }
        };
        View.OnClickListener applyEvent = new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            System.out.println("FragmentMenuTextOptions.configureBalloonTransparency.onClick CONFIRM");
            ac.onBackPressed();
          }
        };
        ac.setCancelEvent(cancelEvent);
        ac.setApplyEvent(applyEvent);
        ac.updateFragments(fragmentMenuScrollApplyCancelOptions, true);
      }
    });
  }

  /**
   * Vertical curve slider. Like the horizontal one, the slider shows the stored value times 100,
   * with a range of 20 to 200.
   */
  private void configureVerticalCurve(View view, EditionActivity ac, TextLayerState textCartoon) {
    view.findViewById(R.id.buttonTextCurvedVertical).setOnClickListener((v) -> {
      ac.removeOptionFragment(EditionActivity.SUB_MENU);
      final float oldValue =textCartoon.getVerticalCurve();
      System.out.println("FragmentMenuTextOptions.configureVerticalCurve buttonTextCurvedVertical");
      Float max = 200f;
      Float min = 20f;
      String title = ((TextView) v).getText().toString();
      FragmentMenuScrollApplyCancelOptions fragmentMenuScrollApplyCancelOptions =
              FragmentMenuScrollApplyCancelOptions.newInstance((int) (100f*oldValue), min, max, title);
      ValueChangeListener seekBarChangeListener = (seekBar, progress, fromUser) -> {
        textCartoon.setVerticalCurve((float)progress/100f);
        ac.textInvalidate();
      };
      ac.setSeekListener(seekBarChangeListener);

      //apply e cancel
      View.OnClickListener cancelEvent = (e) -> {
        textCartoon.setVerticalCurve(oldValue);
        ac.textInvalidate();
        ac.onBackPressed();
      };
      View.OnClickListener applyEvent = (e) -> {
        ac.onBackPressed();
      };
      ac.setCancelEvent(cancelEvent);
      ac.setApplyEvent(applyEvent);
      ac.updateFragments(fragmentMenuScrollApplyCancelOptions, true);
    });
  }

  /**
   * Same toggle pattern as the other checkboxes, applied to the layer's isFlipedCurve flag.
   */
  private void configureVerticalCurvedFlip(View view, EditionActivity ac, TextLayerState textCartoon) {

    ((CheckedTextView)view.findViewById(R.id.buttonTextCurvedFlipVertical)).setChecked(textCartoon.isFlipedCurve());

    view.findViewById(R.id.buttonTextCurvedFlipVertical).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ac.removeOptionFragment(EditionActivity.SUB_MENU);
        System.out.println("FragmentMenuTextOptions.onClick buttonTextCurvedFlipVertical");

        textCartoon.setFlipedCurve(!textCartoon.isFlipedCurve());

        CheckedTextView checkedTextView = (CheckedTextView)v;
        checkedTextView.setChecked(textCartoon.isFlipedCurve());
        checkedTextView.invalidate();

        ac.textInvalidate();
      }
    });
  }

  /**
   * Builds a list of font names with dividers, inside a grid with one column, so it lays out as a
   * single vertical list. The adapter receives the dialog and the layer state along with the
   * names.
   */
  private RecyclerView createRecyclerFromList(EditionActivity editionActivity, List<String> items, final TextLayerState textCartoon, final AlertDialog dialog) {
    RecyclerView recyclerView = new RecyclerView(editionActivity);
    LinearLayout.LayoutParams linearLayoutParam =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

    recyclerView.setLayoutParams(linearLayoutParam);

    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                                                                            DividerItemDecoration.VERTICAL);
    dividerItemDecoration.setDrawable(ContextCompat.getDrawable(editionActivity, R.drawable.custom_divider));
    recyclerView.addItemDecoration(dividerItemDecoration);
    // With a fixed size set, the RecyclerView's own size does not depend on how many names the
    // adapter holds.
    recyclerView.setHasFixedSize(true);

    recyclerView.setLayoutManager(new GridLayoutManager(editionActivity, 1));
    FontNameListAdapter adapter = new FontNameListAdapter(editionActivity, items, dialog, textCartoon);
    recyclerView.setAdapter(adapter);
    return recyclerView;
  }

  /**
   * Alignment is delegated to the activity with the index, the state and the layer. The redraw
   * follows so the new alignment shows at once.
   */
  private void evtSpinnerSelected(final int position, final TextLayerState textCartoon, final EditionActivity ac, TextLayer layer) {
    ac.alignText(position, textCartoon, layer);
    ac.textInvalidate();
  }

  /**
   * Wraps the given layout in an AlertDialog and sets up its window before the dialog is returned.
   * A null window skips that setup and returns the dialog as built.
   */
  private Dialog getDialog(View view, Activity activity)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setView(view);
    AlertDialog dialog = builder.create();
    Window window = dialog.getWindow();
    if (window != null)
    {
      // The title is removed here, before the dialog is shown, because window features must be
      // requested before content is installed.
      window.requestFeature(Window.FEATURE_NO_TITLE);
      // A transparent window background lets only the inflated layout's own background be drawn.
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      // Opens the keyboard together with the edit dialog.
      window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
    return dialog;
  }




  /**
   * Looks the scroll view up in the activity, not in this fragment's view. It returns null when
   * the fragment is detached or the activity has no view with that id.
   */
  private HorizontalScrollView getScroll() {
    System.out.println("FragmentMenuTextOptions.getScroll");
    Activity activity = getActivity();
    HorizontalScrollView scroll = null;
    if(activity != null){
      scroll =  activity.findViewById(R.id.horizontalScrollView);
    }
    return scroll;
  }




  @Override
  public void onPause() {
    super.onPause();
    System.out.println("FragmentMenuTextOptions.onPause");
  }

  /**
   * Reloading the font list here picks up fonts added while this fragment was paused.
   */
  @Override
  public void onResume() {
    System.out.println("FragmentMenuTextOptions.onResume");

    if(customFontsAdapter != null){
      customFontsAdapter.setFonts(FontHistoryStore.getFonts(getContext()));
      customFontsAdapter.notifyDataSetChanged();
    }

    super.onResume();
  }

  /**
   * Applies the saved offset when the scroll view is found. A RuntimeException from setScrollX is
   * printed and not rethrown.
   */
  private void restoreScrollPosition() {
    System.out.println("FragmentMenuTextOptions.restoreScrollPosition");
    View v = getScroll();
    if(v != null) {
      try {
        v.setScrollX(scrollPosition);
      }catch (RuntimeException e){
        e.printStackTrace();
      }
    }
  }

  /**
   * When no scroll view is found, the earlier saved offset stays as it was.
   */
  private void saveScrollPosition() {
    System.out.println("FragmentMenuTextOptions.saveScrollPosition");
    View v = getScroll();
    if(v != null) {
      scrollPosition = v.getScrollX();
    }
  }



  /**
   * A font file in the fonts directory takes precedence over an asset with the same name. For
   * example, for X.ttf it loads FontHistoryStore's directory copy when one exists and otherwise
   * fonts/X.ttf from the assets. ROBOTO and any RuntimeException both return null.
   */
  private static Typeface getTypeFace(Context ctx, String font){
    try {
      if (isCustomFont(ctx, font)) {
        File file = new File(FontHistoryStore.getFontsDirectory(ctx), font);
        return Typeface.createFromFile(file);
      }
      if (!font.equals(ROBOTO)) {
        return Typeface.createFromAsset(ctx.getAssets(), "fonts/" + font);
      }
    }catch(RuntimeException e){
      e.printStackTrace();
    }
    return null;
  }

  /**
   * A font counts as custom only when a file with exactly that name exists in the fonts directory.
   */
  private static boolean isCustomFont(Context ctx, String font) {
    File file = new File(FontHistoryStore.getFontsDirectory(ctx), font);
    return file.exists();
  }

  /**
   * GONE, not INVISIBLE, is used, so the hidden button takes no space in the row.
   */
  private void setVisibilitySpaceOption(View view, boolean multiline){
    view.findViewById(R.id.btnSpaceBetweenLine).setVisibility(multiline ? View.VISIBLE : View.GONE);
  }

  /**
   *
   * Atualiza o menu de acordo com o tipo
   *
   */
  private void updateView(View view) {

    // The activity is cast to EditionActivity, so this fragment must be hosted by one.
    EditionActivity ac = (EditionActivity) getActivity();

    GenericLayer current = null;

    if (ac.getEditionView() != null) {
      current = ac.getEditionView().getTempLayer();
    }

    // type 1 is a text layer
    if (current != null && current.getType() == 1) {
      // The state object is what every listener mutates. The same layer, cast to TextLayer, is
      // passed only for alignment.
      TextLayerState textCartoon = current.toTextState();
      TextLayer layer = (TextLayer)current;

      if (textCartoon != null) {
        final TEXT_STYLE textStyle = textCartoon.getTextStyle();
        // Line-spacing visibility is set before the style setup, so configureNormalStyle can still
        // hide it for VERTICAL text afterwards.
        setVisibilitySpaceOption(view, TextUtil.isMultiline(textCartoon.getText()));
        System.out.println("FragmentMenuTextOptions.onCreateView tipo : " + textStyle);
        // A style other than these four wires no buttons, leaving only the line-spacing visibility
        // set above.
        if (textStyle == TEXT_STYLE.NORMAL || textStyle == TEXT_STYLE.VERTICAL) {
          configureNormalStyle(view, ac, textCartoon, layer);
        } else if (textStyle == TEXT_STYLE.BACKGROUND) {
          configureBackgroundStyle(view, ac, textCartoon, layer);
        } else if (textStyle == TEXT_STYLE.BALOON) {
          configureBallonStyle(view, ac, textCartoon, layer);
        } else if (textStyle == TEXT_STYLE.CURVED_TEXT) {
          System.out.println("FragmentMenuTextOptions.updateView CURVED_TEXT");
          configureCurvedTextStyle(view, ac, textCartoon, layer);
        }
      }
    } else {
      System.out.println("FragmentMenuTextOptions.onActivityCreated evitando crash");
    }
  }

  /**
   * Rebuilds the bindings on the existing view. Each setOnClickListener replaces the earlier
   * listener, so every handler then captures the state of the activity's current temporary layer.
   */
  public void updateFragment() {
    System.out.println("FragmentMenuTextOptions.updateFragment");
    updateView(getView());
  }
}
