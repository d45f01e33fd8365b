/*
 * Carries the tab host, both tab specs, the activity, the shared palette holder and the dialog
 * height from the dialog setup, and adds both tabs when the tab host runs it from its queue. The
 * list tab is added first, so it is the tab shown when the dialog opens. Each factory reads its
 * inputs back from this task.
 */
package br.com.jalsavex.photo.text.uiview;

import android.widget.TabHost;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTabHost;

class TabSetupTask implements Runnable {


    final FragmentTabHost tabHost ;
    final TabHost.TabSpec paletteListTabSpec ;
    final AppCompatActivity activity ;
    final ColorDialogs.PaletteHolder holder ;
    final int dialogHeightPx ;
    final TabHost.TabSpec paletteCreatorTabSpec ;

    TabSetupTask(FragmentTabHost tabHost, TabHost.TabSpec paletteListTabSpec, AppCompatActivity activity, ColorDialogs.PaletteHolder holder, int dialogHeightPx, TabHost.TabSpec paletteCreatorTabSpec) {
        this.tabHost = tabHost ;
        this.paletteListTabSpec = paletteListTabSpec;
        this.activity = activity;
        this.holder = holder;
        this.dialogHeightPx = dialogHeightPx;
        this.paletteCreatorTabSpec = paletteCreatorTabSpec;
    }

    @Override
    public void run() {

        tabHost.addTab(paletteListTabSpec.setContent(new PaletteListTabFactory(this)));
        tabHost.addTab(paletteCreatorTabSpec.setContent(new PaletteCreatorTabFactory(this)));

    }
}
