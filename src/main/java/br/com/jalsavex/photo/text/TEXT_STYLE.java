package br.com.jalsavex.photo.text;

/**
 * The five ways a text layer is drawn. Parcels store a style by name(), so the constants must not
 * be renamed while saved parcels can still be read.
 */
public enum TEXT_STYLE {
    NORMAL,
    BACKGROUND,
    BALOON,
    CURVED_TEXT,
    VERTICAL
}
