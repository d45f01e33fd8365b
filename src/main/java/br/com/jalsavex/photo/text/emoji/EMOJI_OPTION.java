package br.com.jalsavex.photo.text.emoji;

/**
 * The emoji settings a slider menu can edit. Stored in fragment arguments with toString and read
 * back with valueOf, so toString stays the constant name.
 */
public enum EMOJI_OPTION {
    BRIGHTNESS, COLOR, SATURATION, ROTATE, SIZE
}
