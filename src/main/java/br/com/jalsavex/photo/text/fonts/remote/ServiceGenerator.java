package br.com.jalsavex.photo.text.fonts.remote;

import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit instance and service are built once at class load and shared by all callers.
 */
public class ServiceGenerator {

    /**
     * Retrofit requires the base URL to end with a slash so that relative paths like v1/fonts
     * resolve under it. The system property fontsource.base.url replaces it, e.g. to point at a
     * local stand-in server. DownloadFonts fetches font files under the same base.
     */
    public static final String URL_BASE = System.getProperty("fontsource.base.url", "https://api.fontsource.org/");

    private static final Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
            .baseUrl(URL_BASE)
            .addConverterFactory(GsonConverterFactory.create(
                    new GsonBuilder()
                            .create()
            ));

    private static final Retrofit retrofit = retrofitBuilder.build();

    private static final FontsourceService fontsourceService = retrofit.create(FontsourceService.class);

    public static FontsourceService getFontsourceService() {
        return fontsourceService;
    }
}
