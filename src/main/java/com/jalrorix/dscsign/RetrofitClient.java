package com.jalrorix.dscsign;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One shared Retrofit for ApiService and InsuranceApiService. Its base is the site root
 * (ApiUrl.MAIN_URL), since every ApiService path carries its own folder.
 */
public class RetrofitClient {

    private static Retrofit retrofit;

    /**
     * Synchronized so two first callers cannot build two clients. The base URL is read once, on
     * the first call.
     */
    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(ApiUrl.MAIN_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
