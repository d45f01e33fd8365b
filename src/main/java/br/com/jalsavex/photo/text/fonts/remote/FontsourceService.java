/*
 * Retrofit endpoints for the font list, both with the fixed type filter; the second adds a subsets
 * query parameter.
 */
package br.com.jalsavex.photo.text.fonts.remote;

import br.com.jalsavex.photo.text.fonts.data.Fontsource;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FontsourceService {
    @GET("v1/fonts?type=google")
    Call<List<Fontsource>> getFonts();

    @GET("v1/fonts?type=google")
    Call<List<Fontsource>> getFonts(@Query("subsets") String subset);
}
