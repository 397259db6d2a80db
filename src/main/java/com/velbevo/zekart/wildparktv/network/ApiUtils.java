/*
 * Supplies Retrofit services for the main and update APIs, with base URLs from system properties
 * falling back to the interface constants.
 */
package com.velbevo.zekart.wildparktv.network;

import android.app.Application;

public class ApiUtils extends Application {
    private static WildParkTvApi wildParkTvApiBase;

    private ApiUtils() {

    }

    public static WildParkTvApi getAPIService() {
        if (wildParkTvApiBase == null) {
            wildParkTvApiBase = RetrofitClient.getClient(System.getProperty("wildparktv.api.url", WildParkTvApi.BASE_API_URL)).create(WildParkTvApi.class);
        }

        return wildParkTvApiBase;
    }

    public static WildParkTvApi getUpdateAPIService() {
        // Builds a fresh proxy per call, over the cached update Retrofit.
        return RetrofitClient.getClientUpdate(System.getProperty("wildparktv.update.url", WildParkTvApi.UPDATE_API_URL)).create(WildParkTvApi.class);
    }

}
