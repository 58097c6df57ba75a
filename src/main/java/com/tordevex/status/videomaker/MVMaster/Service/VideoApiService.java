package com.tordevex.status.videomaker.MVMaster.Service;

import uc.b;
import videotypes.CategoryResponse;
import wc.c_2;
import wc.e_2;
import wc.i_2;
import wc.n_2;
import wc.r_2;

/**
 * Every call sends the app package name as package_name, and braces in a path are filled from the
 * matching arguments.
 */
public interface VideoApiService {

    /**
     * Only this call also takes an Api-Token argument. The count calls below send just the video
     * id and the package name.
     */
    @e_2
    @n_2("GetVideoTypes/{id}/{cat_id}")
    b<CategoryResponse> getVideoTypes(@i_2("Api-Token") String token, @r_2("id") String categoryName,
                                      @r_2("cat_id") String catId,
                                      @c_2("package_name") String packageName);


    @e_2
    @n_2("VideoCount/{id}")
    b<CountResponse> getVideoCount(@r_2("id") String videoId,
                                   @c_2("package_name") String packageName);


    @e_2
    @n_2("VideoDownloadCount/{id}")
    b<CountResponse> getVideoDownloadCount(@r_2("id") String videoId,
                                           @c_2("package_name") String packageName);

    @e_2
    @n_2("VideoWatchCount/{id}")
    b<CountResponse> getVideoWatchCount(@r_2("id") String videoId,
                                        @c_2("package_name") String packageName);


    @e_2
    @n_2("Get_More_App")
    b<MoreAppResponse> getMoreApps(@c_2("package_name") String packageName);

}
