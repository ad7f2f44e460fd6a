/*
 * Builds one Retrofit client per instance, with Gson for JSON bodies and RxJava 3 call adapters so
 * Api methods can return Flowable. Retrofit requires baseUrl to end with '/' or build throws.
 */
package com.prinorel.common.http;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ApiProvider {
    private final Api api;

    public ApiProvider(String baseUrl) {
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build()
                .create(Api.class);
    }

    public Api getApi() {
        return api;
    }
}
