/*
 * Creates Retrofit service implementations against BASE_URL, using Gson for bodies and the signing
 * client from OkHttpClientHelper.
 */
package com.taotao.doubanzhaofang.api;

import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitT {
    /**
     * Read from the backend.url system property, falling back to the built-in address. The
     * endpoint paths in Api are relative and resolve against it.
     */
    public static String BASE_URL = System.getProperty("backend.url", "http://203.0.113.10:8080");
    public static String token = null;

    /**
     * Every call builds a new Retrofit instance and a new HTTP client.
     */
    public static <T> T create(Class<T> service) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpClientHelper.genericClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()));
        Retrofit retrofit = builder.build();
        return retrofit.create(service);
    }
}
