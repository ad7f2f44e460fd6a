/*
 * Retrofit service for three POST endpoints; each takes a ready request body and returns a
 * Flowable of a Response envelope. Each call to with(baseUrl) builds a new ApiProvider, and with
 * it a new Retrofit client.
 */
package com.prinorel.common.http;

import com.prinorel.common.constant.WebBean;
import com.prinorel.common.mvp.model.Response;

import io.reactivex.rxjava3.core.Flowable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface Api {
    @POST("app/detail")
    Flowable<Response<WebBean>> appDetail(@Body RequestBody body);

    @POST("app/addToken")
    Flowable<Response<String>> addToken(@Body RequestBody body);

    @POST("app/addInstallData")
    Flowable<Response<String>> addInstallData(@Body RequestBody body);

    static ApiProvider with(String baseUrl) {
        return new ApiProvider(baseUrl);
    }
}
