/*
 * Declares the app's API calls for Retrofit. Each call is a form-encoded POST that sends the
 * package_name field, and its relative path is joined to the base URL.
 */
package com.tordevex.status.videomaker.MVMaster.Service;

import model.CategoryResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface VideoApiService {

    /**
     * The Api-Token header is sent only on this call; categoryName fills {id} and catId fills
     * {cat_id}.
     */
    @FormUrlEncoded
    @POST("GetVideoTypes/{id}/{cat_id}")
    Call<CategoryResponse> getVideoTypes(@Header("Api-Token") String token, @Path("id") String categoryName,
                                      @Path("cat_id") String catId,
                                      @Field("package_name") String packageName);


    /**
     * The three count calls share one shape: the video id fills the path, and the result uses
     * CountResponse without its type parameter, reading only the count string.
     */
    @FormUrlEncoded
    @POST("VideoCount/{id}")
    Call<CountResponse> getVideoCount(@Path("id") String videoId,
                                   @Field("package_name") String packageName);


    @FormUrlEncoded
    @POST("VideoDownloadCount/{id}")
    Call<CountResponse> getVideoDownloadCount(@Path("id") String videoId,
                                           @Field("package_name") String packageName);

    @FormUrlEncoded
    @POST("VideoWatchCount/{id}")
    Call<CountResponse> getVideoWatchCount(@Path("id") String videoId,
                                        @Field("package_name") String packageName);


    /**
     * This call takes only the package name, and its "data" array comes back through
     * MoreAppResponse.getData.
     */
    @FormUrlEncoded
    @POST("Get_More_App")
    Call<MoreAppResponse> getMoreApps(@Field("package_name") String packageName);

}
