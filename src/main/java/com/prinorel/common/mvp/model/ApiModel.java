/*
 * Wraps three backend calls as RxJava Flowables. Each call packs its string arguments into a
 * HashMap, getMoreJson turns the map into a flat JSON object, and getJSONRequestBody wraps that
 * text as a UTF-8 JSON body. The ApiProvider built in the constructor then sends it. Every
 * returned stream does its work on the IO scheduler and delivers results on the Android main
 * thread.
 */
package com.prinorel.common.mvp.model;

import android.content.Context;

import com.google.gson.Gson;
import com.prinorel.common.constant.HttpServiceHost;
import com.prinorel.common.constant.WebBean;
import com.prinorel.common.http.Api;
import com.prinorel.common.http.ApiProvider;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import base.BaseModel;

public class ApiModel extends BaseModel {
    /**
     * Built once per model against HttpServiceHost.BASE_URL and shared by all requests.
     */
    private final ApiProvider mProvider;

    private RequestBody getJSONRequestBody(String str) {
        // The body is encoded with the charset named in the media type, so non-ASCII values go out
        // as UTF-8.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), str);
    }
    /**
     * On JSONException the stack trace is printed and the object built so far is returned instead
     * of failing.
     */
    private String getOnlyJson(String key, String value) {
        JSONObject object = new JSONObject();
        try {
            object.put(key,value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
    public ApiModel(Context c) {
        super(c);
        mProvider = Api.with(HttpServiceHost.BASE_URL);
    }
    /**
     * Each map entry becomes one string field of the request body, unchanged.
     */
    public  Flowable<Response<WebBean>> appDetail(HashMap<String,String> map){
        return mProvider.getApi().appDetail(getJSONRequestBody(getMoreJson(map)))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * For example, ("abc", "x") gives a body with conversionData "abc" and source_url "x". HashMap
     * fixes no order for the fields.
     */
    public  Flowable<Response<String>> addInstallData(String conversionData, String source_url){
        HashMap<String,String> map = new HashMap<>();

        map.put("conversionData",conversionData);
        map.put("source_url",source_url);
        return mProvider.getApi().addInstallData(getJSONRequestBody(getMoreJson(map)))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    }
    public  Flowable<Response<String>> addToken(String token, String packageName){
        HashMap<String,String> map = new HashMap<>();

        map.put("packageName",packageName);
        map.put("token",token);
        return mProvider.getApi().addToken(getJSONRequestBody(getMoreJson(map)))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    }
    /**
     * A null value makes JSONObject.put drop that key. A thrown JSONException stops the loop, and
     * the fields added before it are still returned.
     */
    public  String getMoreJson(HashMap<String,String> hashMap) {
        JSONObject object = new JSONObject();
        try {

            for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                object.put(entry.getKey(),entry.getValue());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public void innerRelease() {

    }
    /**
     * This overload takes an argument, so it does not override Object.toString(). It builds a new
     * Gson on each call.
     */
    public String toString(Object object){
        Gson gson = new Gson();
        return gson.toJson(object);
    }


}
