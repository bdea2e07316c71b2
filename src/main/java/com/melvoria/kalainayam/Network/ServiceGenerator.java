/*
 * Builds Retrofit clients from one shared base URL, HTTP client and Gson converter.
 */
package com.melvoria.kalainayam.Network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {

    /**
     * Copied once at class load, so later changes to AppConstant.BaseUrl are not seen here.
     */
    private static final String BASE_URL = AppConstant.BaseUrl;

    /**
     * Shared by every created service, which lets them reuse its connections and threads.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();

    private static GsonBuilder gsonBuilder = new GsonBuilder().serializeNulls();
    private static Gson gson = gsonBuilder.create();

    private static final Retrofit.Builder builder = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create(gson));

    /**
     * Builds a fresh Retrofit from the shared builder on each call.
     */
    public static <S> S createService(Class<S> serviceClass) {
        Retrofit retrofit = builder.client(httpClient).build();
        return retrofit.create(serviceClass);
    }
}
