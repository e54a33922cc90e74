/*
 * Declares Retrofit GET requests on the message path. Every one sends action, lang, platform and
 * sid as query parameters and parses the reply into a PushMessage.
 */
package com.obmemex.clubsim.api;

import com.obmemex.clubsim.model.PushMessage;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The message service on R.string.base_url. */
public interface MessageApi {
    @GET("message")
    Observable<PushMessage> getMessage(@Query("action") int action, @Query("lang") String lang,
                                       @Query("platform") String platform, @Query("sid") String sid, @Query("id") String id);

    /**
     * Keyed by mrt rather than id, and returned as an RxJava Observable; getLianLianStatus sends
     * the same query as a Retrofit Call.
     */
    @GET("message")
    Observable<PushMessage> observeLianLianStatus(@Query("action") int action, @Query("lang") String lang,
                                                  @Query("platform") String platform, @Query("sid") String sid, @Query("mrt") String mrt);

    @GET("message")
    Call<PushMessage> getLianLianStatus(@Query("action") int action, @Query("lang") String lang,
                                        @Query("platform") String platform, @Query("sid") String sid, @Query("mrt") String mrt);
}
