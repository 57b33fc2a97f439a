/*
 * Builds the Retrofit implementation of ApiInterface the first time it is requested and returns
 * that same instance on every later call. It uses OkHttp for transport, Gson for bodies and
 * RxJava2 Observables for results.
 */
package com.garnodex.mytailor.retrofit

import com.garnodex.mytailor.retrofit.common.APIConstant
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object APIClient {

    private var apiInterface: ApiInterface? = null

    fun getClient(): ApiInterface {
        if (apiInterface == null) {
            val loggingInterceptor = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BODY
                // The second assignment overrides the first, so the interceptor logs nothing;
                // setting only BODY would log full request and response bodies.
                level = HttpLoggingInterceptor.Level.NONE
            }
            // Connecting, reading and writing each wait up to two minutes before the call fails.
            val okHttpClient = OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .readTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .connectTimeout(2, TimeUnit.MINUTES).build()

            val retrofit = Retrofit.Builder()
                .baseUrl(APIConstant.BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()

            apiInterface = retrofit.create(ApiInterface::class.java)
        }
        // The branch above assigns the field whenever it was null, so it cannot be null at this
        // point.
        return apiInterface!!
    }
}
