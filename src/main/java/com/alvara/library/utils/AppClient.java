package com.alvara.library.utils;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's one Retrofit. The server address comes from the "zhenhuan.api" setting.
 */
public class AppClient {

    /**
     * Server root, ending in "/". Page URLs are built from it too.
     */
    public static final String HOST = System.getProperty("zhenhuan.api", "http://203.0.113.10:9900/");

    public static final Retrofit BaseRetrofit = new Retrofit.Builder()
            .baseUrl(HOST)
            .client(new OkHttpClient.Builder().build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build();
}
