/*
 * Builds the palette list tab's content when it is first needed, from the shared tab setup, with
 * the tab host's measured width sizing each row's color cells.
 */
package br.com.jalsavex.photo.text.uiview;

import android.view.View;
import android.widget.TabHost;

class PaletteListTabFactory implements TabHost.TabContentFactory {


    final TabSetupTask tabSetup;

    PaletteListTabFactory(TabSetupTask tabSetup) {
        this.tabSetup = tabSetup;
    }

    @Override
    public View createTabContent(String tag) {
        return ColorDialogs.createPaletteChooserView(tabSetup.activity, tabSetup.holder, tabSetup.dialogHeightPx, tabSetup.tabHost.getMeasuredWidth(), tabSetup.tabHost);
    }
}
