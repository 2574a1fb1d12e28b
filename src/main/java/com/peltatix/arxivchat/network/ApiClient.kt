package com.peltatix.arxivchat.network

import android.content.Context
import com.peltatix.arxivchat.R
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * The Retrofit services of the app. Every request carries HeaderHelper's headers. The base URL is
 * the setting R.string.backend_url unless init is handed another; the chat service, the Jina reader
 * and arXiv's pages and PDFs are reached through the same host.
 */
object ApiClient {
    lateinit var baseUrl: String
        private set
    lateinit var apiService: ApiService
        private set
    lateinit var streamApiService: ApiService
        private set
    lateinit var pdfService: ApiService
        private set
    lateinit var jinaService: ApiService
        private set

    /** Where arXiv addresses ("https://arxiv.org" + path) are fetched from. */
    val arxivHost: String get() = baseUrl.removeSuffix("/")

    /** The chat-completion URL used when the settings name none. */
    val chatUrl: String get() = baseUrl + "v1/chat"

    /** The Jina reader's prefix: the text of a PDF is read from jinaUrl + its address. */
    val jinaUrl: String get() = baseUrl + "jina/"

    fun init(context: Context, baseUrl: String = context.getString(R.string.backend_url)) {
        val appContext = context.applicationContext
        this.baseUrl = baseUrl
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                HeaderHelper.getHeaders(appContext).forEach { (name, value) -> request.header(name, value) }
                chain.proceed(request.build())
            }
            .build()
        apiService = create(client)
        streamApiService = create(client.newBuilder().readTimeout(5, TimeUnit.MINUTES).build())
        pdfService = create(client.newBuilder().readTimeout(2, TimeUnit.MINUTES).build())
        jinaService = create(client.newBuilder().readTimeout(2, TimeUnit.MINUTES).build())
    }

    private fun create(client: OkHttpClient): ApiService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
