/*
 * One Retrofit GET on the push path: action, platform, lang and sid go as query parameters, and
 * the reply is parsed into a PushResponse.
 */
package com.obmemex.clubsim.api;

import com.obmemex.clubsim.model.PushResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The push list on R.string.base_url. */
public interface PushApi {
    @GET("push")
    Call<PushResponse> getPushList(@Query("action") int action, @Query("platform") String platform,
                                   @Query("lang") String lang, @Query("sid") String sid);
}
