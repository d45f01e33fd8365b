/*
 * Models one font as shown in the font list: a Typeface, its display name, an optional list of
 * languages, and favorite and selected flags. The list adapter changes these flags in place.
 */
package br.com.jalsavex.photo.text.fonts.data;

import android.graphics.Typeface;

import java.util.List;
import java.util.Objects;

public class LocalFont {
    private Typeface typeface;
    private String name;
    private List<String> languages;
    private boolean isFavorite;
    private boolean isSelected;

    public LocalFont(Typeface typeface, String name) {
        this.typeface = typeface;
        this.name = name;
    }
    /**
     * Leaves every field null or false until the setters fill them; languages has no setter, so it
     * stays null here.
     */
    public LocalFont() {
    }
    public LocalFont(Typeface typeface, String name, List<String> languages) {
        this.typeface = typeface;
        this.name = name;
        this.languages = languages;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getName() {
        return name;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Equality covers the typeface, the name and both flags, but not languages. Setting selected
     * or favorite therefore changes both equals and hashCode, and an instance kept in a hashed
     * collection may no longer be found after a flag changes.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LocalFont localFont = (LocalFont) o;
        return isSelected == localFont.isSelected &&
                isFavorite == localFont.isFavorite &&
                Objects.equals(typeface, localFont.typeface) &&
                Objects.equals(name, localFont.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(typeface, name, isSelected, isFavorite);
    }
}
