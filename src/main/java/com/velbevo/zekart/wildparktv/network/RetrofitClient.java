/*
 * Keeps two lazily built Retrofit instances, one for the main API and one for updates, sharing one
 * OkHttp client and one lenient Gson converter.
 */
package com.velbevo.zekart.wildparktv.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private static final Gson gson = new GsonBuilder().setLenient().create();
    /**
     * Only the connect timeout is set, to 4 seconds; read and write timeouts keep OkHttp's
     * defaults.
     */
    private static final OkHttpClient OK_HTTP_CLIENT = new OkHttpClient
            .Builder()
            .connectTimeout(4, TimeUnit.SECONDS)
            .build();

    private static Retrofit retrofit;
    private static Retrofit retrofitUpdate;

    public static Retrofit getClient(String baseUrl) {
        // Built once; the baseUrl passed on any later call is ignored, so the first caller fixes
        // the address.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .client(OK_HTTP_CLIENT)
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }
        return retrofit;
    }

    public static Retrofit getClientUpdate(String baseUrl) {
        // Same rule as getClient.
        if (retrofitUpdate == null) {
            retrofitUpdate = new Retrofit.Builder()
                    .client(OK_HTTP_CLIENT)
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }
        return retrofitUpdate;
    }

}
