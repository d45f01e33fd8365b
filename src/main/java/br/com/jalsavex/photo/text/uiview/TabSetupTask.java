package br.com.jalsavex.photo.text.uiview;

import android.widget.TabHost;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTabHost;

/**
 * Runs after the tab host is laid out and carries everything both tab factories need.
 */
class TabSetupTask implements Runnable {


    final FragmentTabHost tabHost ;
    final TabHost.TabSpec tab2Spec ;
    final AppCompatActivity activity ;
    final ColorDialogs.PaletteHolder holder ;
    final int dialogHeightPx ;
    final TabHost.TabSpec tabSpec ;

    TabSetupTask(FragmentTabHost tabHost, TabHost.TabSpec tab2Spec, AppCompatActivity activity, ColorDialogs.PaletteHolder holder, int dialogHeightPx, TabHost.TabSpec tabSpec) {
        this.tabHost = tabHost ;
        this.tab2Spec = tab2Spec;
        this.activity = activity;
        this.holder = holder;
        this.dialogHeightPx = dialogHeightPx;
        this.tabSpec = tabSpec;
    }

    @Override
    public void run() {

        // The palette list tab is added first, so it is the tab shown when the dialog opens.
        tabHost.addTab(tab2Spec.setContent(new PaletteListTabFactory(this)));
        tabHost.addTab(tabSpec.setContent(new PaletteCreatorTabFactory(this)));

    }
}
