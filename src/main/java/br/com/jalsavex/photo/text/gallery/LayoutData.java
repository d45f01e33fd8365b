/*
 * Lazily created process-wide singleton holding a list of selected picture strings;
 * getSelectedPictures returns the live list, so edits by any caller change the shared state.
 */
package br.com.jalsavex.photo.text.gallery;

import java.util.ArrayList;

public class LayoutData {
    private ArrayList<String> selectedPictures = new ArrayList<>();
    private static LayoutData instancia;

    private LayoutData() {
        super();
    }

    public static LayoutData instance() {
        if (instancia == null) {
            instancia = new LayoutData();
        }
        return instancia;
    }

    public void clear() {
        selectedPictures.clear();
    }

    public ArrayList<String> getSelectedPictures() {
        return this.selectedPictures;
    }
}
