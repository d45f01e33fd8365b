/*
 * Builds a color-picking dialog around a ColorView, sized to the activity's visible window.
 * Pressing OK hands the picked color to a ColorListener. Both public methods only create the
 * AlertDialog, so callers must call show on the result. Cancel leaves the listener untouched and
 * only logs the current color.
 */
package app.textedit;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.jalsavex.photo.text.uiview.ColorView;

import com.telriro.premiumhelper.R;

public class ColorDialog {


    /**
     * Delegates straight to buildColorDialog and returns the dialog without showing it.
     */
    public static AlertDialog showColorDialog(AppCompatActivity appCompatActivity, ColorListener colorListener, int startColor) {

        return buildColorDialog(appCompatActivity, colorListener, startColor);

    }


    public static AlertDialog buildColorDialog(AppCompatActivity parentActivity, ColorListener colorListener, int startColor) {
        final ColorView colorView;
        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
        int altura = getDialogHeight(parentActivity);
        colorView = new ColorView(parentActivity);

        colorView.setStartColor(startColor);
        // The ColorView gets 65% of the visible window height, computed in getDialogHeight.
        colorView.setAltura(altura);

        builder.setView(colorView);
        builder.setNegativeButton(parentActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                System.out.println("ColorDialog.onClick textar cor = " + colorView.getColor());
            }
        });

        builder.setPositiveButton(parentActivity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A null color from the view or a null listener means no callback is made;
                // otherwise the color is passed on as an int.
                if (colorView.getColor() != null) {

                    if (colorListener != null)
                        colorListener.colorChanged(colorView.getColor());

                }
            }
        });

        return builder.create();
    }

    private static int getDialogHeight(AppCompatActivity parentActivity) {
        Rect rectangle = new Rect();
        Window window = parentActivity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // Example: a visible frame 2000 px tall gives (int)(2000 * 0.65f) = 1300, and the cast
        // drops any fraction.
        return (int) (rectangle.height() * 0.65f);
    }


}
