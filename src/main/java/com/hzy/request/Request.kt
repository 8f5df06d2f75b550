/*
 * Turns a base URL and a service interface into a Retrofit proxy. Builder holds the base URL.
 * create() passes that URL through redirect and then builds Retrofit on the one shared
 * OkHttpClient with the RxJava2 call adapter.
 */
package com.hzy.request

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Builds the Retrofit services the app talks to its backend with: RxJava2 call adapter, raw
 * ResponseBody results, no converter. The system property `galridor.backend` (e.g.
 * `http://127.0.0.1:18080`), when set, replaces scheme, host and port of the base URL.
 */
class Request {
    class Builder {
        private var baseUrl = "https://api.app.example/"

        fun baseUrl(url: String): Builder {
            baseUrl = url
            return this
        }

        fun <T> create(service: Class<T>): T = Retrofit.Builder()
            .baseUrl(redirect(baseUrl))
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(service)
    }

    companion object {
        /**
         * Every service built here uses this one client, so they all share its connection pool and
         * settings.
         */
        private val client = OkHttpClient()

        /** The given URL with scheme, host and port taken from `galridor.backend` when that is set. */
        fun redirect(url: String): String {
            val backend = HttpUrl.parse(System.getProperty("galridor.backend") ?: return url) ?: return url
            return HttpUrl.get(url).newBuilder().scheme(backend.scheme()).host(backend.host()).port(backend.port())
                .build().toString()
        }
    }
}
