/*
 * Builds the palette dialog: a tab host with one tab listing stored palettes and one tab for
 * composing a new palette of up to five colors, plus helpers that draw and edit a palette's row of
 * color circles. A shared PaletteHolder carries the palette last chosen or composed to the OK
 * button, which stores a new custom palette and hands it to the listener. Tabs are added by a
 * posted task whose factories call back into the static builders here. In the creator, the
 * palette's cursor marks the slot the next picked color fills. Picking a color, removing one and
 * resetting all rebuild the circle row from the palette.
 */
package br.com.jalsavex.photo.text.uiview;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Spannable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.jalsavex.photo.text.R;

import app.textedit.RemoveColorObserver;
import app.textedit.ColorPalleteListener;

import app.photo.util.DisplayUtil;
import app.photo.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class ColorDialogs {

    /**
     * Delegates to removeColorAt; a position of -1, or a slot holding color 0, leaves everything
     * unchanged.
     */
    public static void removeColor(final ColorPallete pallete, final CircleView circleView, final TextView textView, final AppCompatActivity activity, final ViewGroup parentView, final float cellWidth, final ColorView colorView, final Integer position) {

        removeColorAt(pallete, circleView ,  textView, activity, parentView, cellWidth, colorView, position);

    }


    public static AlertDialog createDialog(final AppCompatActivity activity, ColorPalleteListener listener, ColorPallete pallete) {
        // The dialog height is 65% of the visible window frame, e.g. a 2000 px frame gives 1300
        // px; it is passed on to the tab setup.
        Rect dialogWindowRect = getVisibleFrame(activity);

        int dialogHeight = (int) (dialogWindowRect.height() * 0.65f);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        setupDialog(activity, dialogBuilder, dialogHeight, pallete, listener);

        return dialogBuilder.create();
    }


    /**
     * Creates a wrap-content image button with a 4 dp right margin, for use in a horizontal
     * LinearLayout.
     */
    static AppCompatImageButton createIconButton(final AppCompatActivity activity, final int drawableId) {
        AppCompatImageButton button = new AppCompatImageButton(activity) ;
        try {
            TypedValue outValue = new TypedValue();
            // If the theme lookup throws, the stack trace is printed and the button keeps its
            // default background.
            activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
            button.setBackgroundResource(outValue.resourceId);
        } catch(RuntimeException re) {
            re.printStackTrace();
        }
        int padding = DisplayUtil.dpToPxInt(activity.getResources(), 4);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) ;
        layoutParams.setMargins(0, 0, padding, 0);
        button.setLayoutParams(layoutParams);

        button.setImageResource(drawableId);
        return button;
    }

    /**
     * Mutable box shared by the OK handler, the creator's color listener and the list's click
     * listener, so the last palette any of them stores is the one OK delivers.
     */
    static class PaletteHolder {
        ColorPallete pallete ;
    }

    private static void setupDialog(final AppCompatActivity activity, AlertDialog.Builder builder, int dialogHeightPx, ColorPallete pallete, final ColorPalleteListener listener) {
        final FragmentTabHost tabHost = (FragmentTabHost) activity.getLayoutInflater().inflate(R.layout.color_dialog, null);
        String paletteListTitle = activity.getString(R.string.color_palette);
        String paletteCreatorTitle = activity.getString(R.string.new_palette);
        tabHost.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // setup must run before any tab is added; tab content goes into android.R.id.tabcontent of
        // the inflated layout.
        tabHost.setup(activity, activity.getSupportFragmentManager(), android.R.id.tabcontent);

        final PaletteHolder holder = new PaletteHolder() ;
        holder.pallete = pallete;

        TabHost.TabSpec paletteCreatorTabSpec = tabHost.newTabSpec(paletteCreatorTitle).setIndicator(paletteCreatorTitle);
        final TabHost.TabSpec paletteListTabSpec = tabHost.newTabSpec(paletteListTitle).setIndicator(paletteListTitle);



        // Adding tabs is deferred with post, so the content factories run later on the UI thread;
        // they size cells from the tab host's measured width, which is 0 before the host has been
        // measured.
        tabHost.post(new TabSetupTask(tabHost, paletteListTabSpec, activity, holder, dialogHeightPx, paletteCreatorTabSpec));


        // A null listener means Cancel only dismisses the dialog.
        builder.setNegativeButton(activity.getString(R.string.cancel), null);

        builder.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int whichButton) {
            // The count is checked again because a composed palette stays in the holder even after
            // removals or a reset leave it with fewer than two colors.
            if ( holder.pallete != null && listener != null && holder.pallete.colors.size() >= 2 ) {
                // A custom palette that is not yet committed is stored before it is handed on;
                // otherwise the palette is delivered without being stored.
                if ( !holder.pallete.commited && holder.pallete.custom ) {
                    ColorPallete.addCustomPallete(activity, holder.pallete);
                }
                listener.colorChanged(holder.pallete);
            }
        }});


        builder.setView(tabHost);
    }


    /**
     * Builds the creator tab around a fresh, empty palette with cursor 0; the palette goes into
     * the holder, marked custom, only once it has two colors.
     */
    static View createPaletteCreatorView(final AppCompatActivity activity, final PaletteHolder holder, final int screenWidth) {
        View v = activity.getLayoutInflater().inflate(R.layout.color_pallete_creator, null);
        final TextView titleView = v.findViewById(R.id.txtView);
        // Five cells share the width left after 60 dp; e.g. 1080 px at density 3 gives (1080 -
        // 180) / 5 = 180 px per cell.
        float cellWidth = ((screenWidth - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, activity.getResources().getDisplayMetrics()) ) / 5);
        ColorView colorView ;
        final ColorPallete palette;
        final ViewGroup colorsContainer ;


        palette = new ColorPallete();
        colorsContainer = v.findViewById(R.id.colors);
        colorView = v.findViewById(R.id.colorViewPalette);

        palette.colors.clear();
        palette.storedIndex = null;
        palette.cursor = 0;
        colorView.setSelectionListener(new ColorView.ColorSelectionListener() {
            @Override
            public void onColorSelected(int color) {
                // The slot under the cursor is replaced when it is taken or the palette is full
                if ( palette.colors.size() == 5 ) {
                    palette.colors.remove(palette.cursor);
                } else if ( palette.cursor < palette.colors.size() ) {
                    palette.colors.remove(palette.cursor);
                }

                // The cursor stays between 0 and the color count, so the insert index is in range.
                // With [A, B] and cursor 2, picking C gives [A, B, C] and cursor 3. With five
                // colors and cursor 0, picking F replaces A.
                palette.colors.add(palette.cursor, color);
                palette.cursor += 1;

                // After the fifth slot the cursor wraps to the first, so later picks overwrite
                // colors from the start.
                if ( palette.cursor == 5 ) {
                    palette.cursor = 0;
                }
                // With fewer than two colors the holder keeps what it held, e.g. a palette chosen
                // in the list tab.
                if ( palette.colors.size() >= 2 ) {
                    holder.pallete = palette;
                    holder.pallete.custom = true;
                }
                // The row is rebuilt first so the circles and the cursor outline match the
                // palette; then the title text is recolored with it.
                refreshColorViews(activity, colorsContainer, cellWidth, palette, colorView, titleView);

                Spannable text = TextUtil.colorize(titleView.getText().toString(), palette);
                titleView.setText(text);
                titleView.invalidate();
            }
        });
        // The first build shows five empty circles, the first one outlined, and the reset button
        // hidden.
        refreshColorViews(activity, colorsContainer, cellWidth, palette, colorView, titleView);
        return v ;
    }







    @NonNull
    static View createPaletteChooserView(final AppCompatActivity activity, final PaletteHolder holder, final int dialogHeightPx, final int screenWidth, FragmentTabHost tabHost) {
        View v = activity.getLayoutInflater().inflate(R.layout.color_palletes, null);

        RecyclerView paletteList = v.findViewById(R.id.colorPaletteRecyclerView);
        final TextView titleView = v.findViewById(R.id.txtView);

        // Here the cells share the width left after 40 dp; e.g. 1080 px at density 3 gives (1080 -
        // 120) / 5 = 192 px.
        float cellWidth = ((screenWidth - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources().getDisplayMetrics()) ) / 5);

        DividerItemDecoration itemDecorator = new DividerItemDecoration(paletteList.getContext(), DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(activity,R.drawable.custom_divider));
        paletteList.addItemDecoration(itemDecorator);
        paletteList.setHasFixedSize(true);

        paletteList.setLayoutManager(new GridLayoutManager(activity, 1));
        final List<ColorPallete> palettes = ColorPallete.getAll(activity);


        int initialIndex = -1;

        // The loop does not stop at a match, so if several palettes are equal, the last one's
        // index is used.
        for ( int i = 0; i < palettes.size() ; i++  ) {
            final ColorPallete pallete = palettes.get(i);

            if ( holder.pallete != null && holder.pallete.equals(pallete)  ) {
                initialIndex = i;
            }

        }
        if ( initialIndex != -1 ) {
            final int position = initialIndex;
            // The scroll is posted, so it runs after the adapter below is set. It targets the row
            // after the selection unless the selection is last, so the next row is shown too. E.g.
            // with 6 palettes, selection 2 scrolls to 3, and selection 5 scrolls to 5.
            paletteList.post(new Runnable() {
                @Override
                public void run() {
                    if ( holder != null && paletteList != null ) {
                        paletteList.smoothScrollToPosition(palettes.size() == (position + 1) ? position : position+1);
                    } else {
                        System.out.println("MultiColorDialog.getPaletteChooseView.run  EVITANDO CRASH");
                    }
                }
            });
        }







        setupAdapter(activity, paletteList, titleView, initialIndex, holder, cellWidth);

        return v;

    }



    /**
     * Returns the part of the screen the activity's window can show, as reported by its decor
     * view; its height sizes the dialog.
     */
    private static Rect getVisibleFrame(final AppCompatActivity context) {
        Rect mainWindowSize = new Rect();
        Window window = context.getWindow();
        View mainContent = window.getDecorView();
        mainContent.getWindowVisibleDisplayFrame(mainWindowSize);

        return mainWindowSize;
    }

    private static void removeColorAt( ColorPallete pallete, final CircleView circleView , final TextView textView ,  AppCompatActivity activity, final ViewGroup parentView, final float cellWidth, final ColorView colorView, final Integer position ) {


        // A position of -1 maps to 0 without reading the palette, and a stored color of 0 counts
        // as an empty slot; both return before anything changes.
        int colorAt = position == -1 ? 0 : pallete.getColorForIndex(position);


        if ( colorAt == 0 || position == -1 ) {
            return;
        }

        // The entry is removed by position, so a repeated color elsewhere stays.
        pallete.colors.remove(position.intValue());

        // The cursor moves past the last remaining color, so the next picked color is appended;
        // e.g. removing index 1 from [A, B, C] leaves [A, C] with cursor 2.
        pallete.cursor = pallete.colors.size();

        circleView.setCircleColor(0);


        circleView.invalidate();

        String textValue = textView.getText().toString();

        // With colors left, the title is recolored with them; with none, it is shown in plain
        // yellow.
        if ( !pallete.colors.isEmpty() ) {

            textView.setText(TextUtil.colorize(textValue, pallete));
        } else {
            textView.setTextColor(Color.YELLOW);
        }
        textView.invalidate();


        // The whole row is rebuilt, so the circles shift left to close the gap and the remove
        // buttons follow the new count.
        refreshColorViews(activity, parentView,  cellWidth, pallete, colorView, textView);

    }

    /**
     * Loads the stored palettes again for the adapter; when index is not -1 that row is
     * highlighted and the title is recolored with its palette.
     */
    private static void setupAdapter(final AppCompatActivity activity, final RecyclerView paletteList, final TextView titleView, final int index, final PaletteHolder holder, final float cellWidth) {
        final List<ColorPallete> palettes = ColorPallete.getAll(activity);

        PaletteAdapter adapter = new PaletteAdapter(palettes, index, activity, holder, titleView, cellWidth);
        if ( index != -1 ) {
            titleView.setText(TextUtil.colorize(titleView.getText().toString(), palettes.get(index)));
            titleView.invalidate();
        }
        paletteList.setAdapter(adapter);

    }


    /**
     * Rebuilds the creator row: five circles for the palette's slots, then the reset button,
     * replacing all of the container's previous children.
     */
    private static void refreshColorViews(final AppCompatActivity activity, final ViewGroup colorsView, float cellWidth, final ColorPallete pallete, final ColorView colorView, final TextView titleView) {
        colorsView.removeAllViews();

        AppCompatImageButton resetColors = createIconButton(activity, R.drawable.ic_restore_black_24px);

        resetColors.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("MultiColorDialog.onClick RESET");
                // Reset empties the palette in place and restarts the cursor; setting the title
                // from its plain string drops the color spans.
                pallete.colors.clear();
                pallete.cursor = 0;
                CharSequence text = titleView.getText().toString();
                titleView.setText(text);
                titleView.invalidate();
                refreshColorViews(activity,colorsView,cellWidth, pallete, colorView, titleView);
            }
        });

        if ( pallete.colors.size() >= 1 ) {
            resetColors.setVisibility(View.VISIBLE);
        } else {
            resetColors.setVisibility(View.GONE);
        }

        for ( int i = 0; i < 5 ; i++ ) {
            CircleView circleView = new CircleView(colorsView.getContext());
            final int initialColor ;
            // The tag holds the slot index as text; the click handler parses it back.
            circleView.setTag("" + i);
            circleView.setIndexColor(i);
            // The observer for the circle's remove button holds the palette, title, container and
            // color view, so a removal can rebuild this row.
            circleView.setOnRemoveColorObserver(new RemoveColorObserver(pallete, circleView, titleView, activity, colorsView, cellWidth, colorView));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;

            circleView.setLayoutParams( layoutParams );


            int requiredHeight = DisplayUtil.dpToPxInt(activity.getResources(), 40);
            layoutParams.height = requiredHeight ;
            layoutParams.width = (int) cellWidth ;

            ArrayList<Integer> colors = pallete.colors;

            // Slots up to the color count show their color with a remove button; the rest show 0
            // without one. initialColor is read when the row is built, and each color change
            // rebuilds the row, so it stays current.
            if ( colors != null && colors.size() >= ( i + 1)  ) {
                int colorAt = colors.get(i);

                initialColor = colorAt;

                circleView.setCircleColor(colorAt);
                circleView.setShowRemoveButton(true);
            } else {
                initialColor = 0 ;
                circleView.setCircleColor(0);
                circleView.setShowRemoveButton(false);
            }

            // The slot at the cursor is outlined in yellow, marking where the next picked color
            // goes.
            if ( pallete.colors != null && pallete.cursor == i ) {
                circleView.setCircleStrokeColor(Color.YELLOW);
                circleView.invalidate();
            }

            // Circles are added before the reset button, so child indexes 0 to 4 match slot
            // indexes; the click handler relies on this when it casts getChildAt(previousCursor).
            colorsView.addView(circleView);


            circleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String tagString = view.getTag().toString();
                    int index = Integer.parseInt(tagString);

                    int previousCursor = pallete.cursor;

                    // Only filled slots and the first empty one can take the cursor, so colors are
                    // never placed with a gap; e.g. with two colors, slot 2 is accepted and slot 3
                    // is ignored.
                    if ( index <= pallete.colors.size() ) {

                        if ( pallete.cursor != index ) {
                            // The color view starts from the slot's color, or 0 for the empty
                            // slot; then the yellow outline moves from the old cursor slot to this
                            // one.
                            colorView.setStartColor(initialColor);
                            colorView.invalidate();

                            pallete.cursor = index;

                            circleView.setCircleStrokeColor(Color.YELLOW);
                            circleView.invalidate();

                            CircleView childAt = (CircleView) colorsView.getChildAt(previousCursor);
                            childAt.setCircleStrokeColor(0);
                            childAt.invalidate();
                        }
                    }
                }
            });
        }

        colorsView.addView(resetColors);

    }

}
