package br.com.jalsavex.photo.text.fonts.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One entry of a fonts.json file, the bundled one in assets or the one in the font directory.
 * language holds subset codes such as "latin" or "cyrillic", or "all". A bundled entry with no
 * path stands for the system default font.
 */
public class FontObject {
    @SerializedName("name")
    private String name;
    @SerializedName("language")
    private List<String> language;
    @SerializedName("external")
    private boolean external;
    @SerializedName("path")
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getLanguage() {
        return language;
    }

    public void setLanguage(List<String> language) {
        this.language = language;
    }

    public boolean isExternal() {
        return external;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
