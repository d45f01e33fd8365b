/*
 * Builds the creator tab's content when it is first needed, from the shared tab setup, with the
 * tab host's measured width sizing the five color cells.
 */
package br.com.jalsavex.photo.text.uiview;

import android.view.View;
import android.widget.TabHost;

class PaletteCreatorTabFactory implements TabHost.TabContentFactory {


    final TabSetupTask tabSetup;

    PaletteCreatorTabFactory(TabSetupTask tabSetup) {
        this.tabSetup = tabSetup ;
    }

    @Override
    public View createTabContent(String tag) {
        return ColorDialogs.createPaletteCreatorView(tabSetup.activity, tabSetup.holder, tabSetup.tabHost.getMeasuredWidth());
    }
}
