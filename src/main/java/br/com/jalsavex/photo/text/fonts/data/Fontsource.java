/*
 * Holds one font entry that Gson fills from JSON whose keys match the field annotations. It also
 * builds an HTML page that previews text in the font, loaded as a web font from a public CDN. The
 * shorter getPreview overloads all call the three-argument form, which fills in defaults for the
 * family name and the color.
 */
package br.com.jalsavex.photo.text.fonts.data;

import androidx.annotation.ColorInt;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Fontsource {
    @SerializedName("defSubset")
    private String defSubset;
    @SerializedName("category")
    private String category;
    @SerializedName("family")
    private String family;
    @SerializedName("id")
    private String id;
    @SerializedName("lastModified")
    private String lastModified;
    @SerializedName("styles")
    private List<String> styles;
    @SerializedName("subsets")
    private List<String> subsets;
    @SerializedName("type")
    private String type;
    @SerializedName("variable")
    private boolean variable;
    @SerializedName("version")
    private String version;
    @SerializedName("weights")
    private List<Integer> weights;

    public String getCategory() {
        return category;
    }

    public String getDefSubset() {
        return defSubset;
    }

    public String getFamily() {
        return family;
    }

    public String getId() {
        return id;
    }

    public String getLastModified() {
        return lastModified;
    }

    public String getPreview(Language language) {
        return getPreview(language,null,-1);
    }
    public String getPreview(Language language,String familyName) {
        return getPreview(language,familyName,-1);
    }

    /**
     * The format arguments are id twice, the part of the language before its first comma, then the
     * span text; for id "roboto" and LATIN ("latin,latin-ext") the URL ends in
     * roboto/files/roboto-latin-400-normal.woff.
     */
    public String getPreview(Language language, String familyName, @ColorInt int bgColor) {
        // With no name given, the family itself becomes the preview text.
        if(familyName==null)
            familyName = family;
        System.out.println("Fontsource.getPreview family "+family);
        String html = "<!DOCTYPE html><html><head><style> *{ -webkit-user-select: none;}body{background-color: bgColor;} @font-face { font-family: myFont;src:url('https://cdn.jsdelivr.net/npm/@fontsource/%s/files/%s-%s-400-normal.woff');}span {font-family: myFont;}</style></head><body><span>%s</span></body></html>";
        // Clearing the alpha byte leaves a 24-bit RGB value, so the default -1 becomes 0xFFFFFF
        // and the page background is #FFFFFF. The literal word bgColor is replaced only after
        // formatting.
        bgColor &= 0x00FFFFFF;
        return String.format(html, id, id,
                language.language.split(",")[0],
                familyName).replace("bgColor",String.format("#%06X",bgColor));
    }

    public List<String> getStyles() {
        return styles;
    }

    public List<String> getSubsets() {
        return subsets;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public List<Integer> getWeights() {
        return weights;
    }

    public boolean isVariable() {
        return variable;
    }
}
