/*
 * Declares the app's HTTP calls as Retrofit suspend functions, covering paper lists, search,
 * detail and translation, favorites, follows, history, user profile, settings, login, payment
 * orders, push subscription, AI chat, PDF text and PDF translation jobs. Most methods return
 * Response<T>, so a non-2xx status comes back as a value and callers must check isSuccessful and
 * the body. getPdfText, getPdfOnlyUrl, getTextFromJina, getAccessToken and the two-argument
 * getUserInfo return the body type directly, so Retrofit throws HttpException on a non-2xx status.
 * Paths beginning with "/" resolve from the host root, while paths without it append to the base
 * URL's path, and @Url methods replace the base URL entirely.
 */
package com.peltatix.arxivchat.network

import com.peltatix.arxivchat.model.AccessTokenResponse
import com.peltatix.arxivchat.model.ArxivPDFModel
import com.peltatix.arxivchat.model.ArxivPaperResponse
import com.peltatix.arxivchat.model.ArxivResponse
import com.peltatix.arxivchat.model.ArxivTranslateResponse
import com.peltatix.arxivchat.model.ArxivUserResponse
import com.peltatix.arxivchat.model.ChatRequest
import com.peltatix.arxivchat.model.PDFTranslationResponse
import com.peltatix.arxivchat.model.TranslateRequestBody
import com.peltatix.arxivchat.model.WeChatUserInfo
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Keeps Map<String, Any> as a plain generic type on the JVM instead of Map<String, ? extends
 * Object>, so Retrofit can build body converters for the map parameters.
 */
@JvmSuppressWildcards
interface ApiService {
    // 搜索相关API（挂起函数）
    @GET("v1/hot_papers")
    suspend fun getHotPapers(@Query("per_page")  per_page: Int, @Query("page") page: Int): Response<ArxivResponse>

    @GET("v1/papers/random")
    suspend fun getRandomPapers(@Query("per_page")  per_page: Int, @Query("page") page: Int, @Query("cat") cat: String?): Response<ArxivResponse>

    /**
     * Both cat and subject are optional in the same way, so one call can filter by either, by both
     * or by neither.
     */
    @GET("v1/listWithCat")
    suspend fun getListWithCat(
        @Query("per_page") per_page: Int,
        @Query("page") page: Int,
        @Query("cat") cat: String?,
        @Query("subject") subject: String?
    ): Response<ArxivResponse>

    /**
     * The Kotlin parameter cat is sent under the query name "secondCat", not "cat".
     */
    @GET("v1/searchWithCat")
    suspend fun searchWithCat(
        @Query("per_page") per_page: Int,
        @Query("page") page: Int,
        @Query("secondCat") cat: String?,
        @Query("key") key: String?
    ): Response<ArxivResponse>

    // 获取论文详情（挂起函数）
    @GET("v1/detail")
    suspend fun getDetail(
        @Query("id") id: String,
        @Query("cat") cat: String
    ): Response<ArxivPaperResponse>

    // 翻译论文标题和摘要（挂起函数）
    @POST("v1/translate")
    suspend fun translate(@Body request: TranslateRequestBody): Response<ArxivTranslateResponse>

    // 收藏相关API
    @GET("/v1/papers/favorite")
    suspend fun getFavoritePapers(
        @Query("per_page") perPage: Int,
        @Query("page") page: Int
    ): Response<ArxivResponse>

    // 关注论文相关API
    @GET("/v1/papers/follow")
    suspend fun getFollowedPapers(
        @Query("per_page") perPage: Int,
        @Query("page") page: Int
    ): Response<ArxivResponse>

    // 推荐论文相关API
    @GET("/v1/papers/relative")
    suspend fun getRecommendPapers(
        @Query("per_page") perPage: Int = 50,
        @Query("page") page: Int = 1,
        @Query("cat") cat: String,
        @Query("id") id: Int
    ): Response<ArxivResponse>

    // 历史记录相关API
    @GET("/v1/papers/history")
    suspend fun getReadHistoryPapers(
        @Query("per_page") perPage: Int,
        @Query("page") page: Int
    ): Response<ArxivResponse>

    // 关注作者论文相关API
    @GET("/v1/author")
    suspend fun getAuthorPapers(
        @Query("page") page: Int,
        @Query("per_page") perPage: Int,
        @Query("author") author: String
    ): Response<ArxivResponse>

    /**
     * The map is serialized by the configured converter, and the raw ResponseBody is returned, so
     * parsing the reply is the caller's job.
     */
    @POST("/v1/paper/favorite")
    suspend fun favoritePaper(@Body params: Map<String, Any>): Response<ResponseBody>

    // 摘要相关API
    @POST("/v1/summary")
    suspend fun postSummary(@Body params: Map<String, Any>): Response<ResponseBody>

    // 用户信息相关API
    @GET("/v1/users")
    suspend fun getUserInfo(): Response<ArxivUserResponse>

    /**
     * Values in this map may be null, unlike the other Map bodies, which take non-null Any.
     */
    @PUT("/v1/users")
    suspend fun updateUserInfo(@Body params: Map<String, Any?>): Response<ArxivUserResponse>

    // Settings API (挂起函数)
    @GET("v1/settings")
    suspend fun settings(): Response<ResponseBody>

    // 微信登录相关
    @GET("/v1/wechat/login")
    suspend fun getWechatLoginInfo(@Query("code") code: String): Response<ResponseBody>

    // 微信支付相关API
    @POST("/v1/payments/wechat/order")
    suspend fun createWeChatOrder(@Body params: Map<String, Any>): Response<ResponseBody>

    // 支付宝支付相关API
    @POST("/v1/payments/alipay/order")
    suspend fun createAlipayOrder(@Body params: Map<String, Any>): Response<ResponseBody>

    // 作者关注相关API
    @POST("/v1/author/follow")
    suspend fun followAuthor(@Body params: Map<String, Any>): Response<ResponseBody>

    /**
     * Reads follow status with a GET to the same path that followAuthor POSTs to.
     */
    @GET("/v1/author/follow")
    suspend fun getAuthorFollowStatus(@Query("author_id") authorId: Int): Response<ResponseBody>

    //获取方舟apiKey相关
    @GET("/v1/getVolcAPIKey")
    suspend fun getApiKey(): Response<ResponseBody>

    // 订阅 相关
    @POST("/v1/push/subscribe")
    suspend fun subscribe(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<ResponseBody>

    @POST
    @Streaming
    suspend fun chatCompletionStream(@Url fullUrl: String, @Body chatRequest: ChatRequest): Response<ResponseBody>

    //AI LEARNing
    @POST
    suspend fun chatCompletion(
        @Url fullUrl: String,
        @Body chatRequest: ChatRequest
    ): Response<ResponseBody>

    // ---------------------------------------------------------------------- PDF text
    @GET("/")
    suspend fun getPdfText(
        @Query("url") url: String
    ): ArxivPDFModel

    /**
     * Same endpoint as getPdfText, but it adds only_url=1 by default, which getPdfText never
     * sends.
     */
    @GET("/")
    suspend fun getPdfOnlyUrl(
        @Query("url") url: String,
        @Query("only_url") onlyUrl: Int = 1
    ): ArxivPDFModel

    // ------------------------------------------------------------------- pdf翻译
    @POST("/v1/pdf-translations")
    suspend fun createTranslation(
        @Body body: Map<String, String>
    ): Response<ResponseBody>

    /**
     * Has no leading slash, unlike createTranslation, so it resolves against the base URL's path
     * rather than the host root.
     */
    @GET("v1/pdf-translations")
    suspend fun getPDFTranslations(): Response<PDFTranslationResponse>

    /**
     * Returns the body as a String, so a String-capable converter must be registered and a non-2xx
     * reply throws.
     */
    @GET
    suspend fun getTextFromJina(@Url url: String): String

    /**
     * wechat login
     */
    @GET("sns/oauth2/access_token")
    suspend fun getAccessToken(
        @Query("appid") appId: String,
        @Query("secret") appSecret: String,
        @Query("code") code: String,
        @Query("grant_type") grantType: String = "authorization_code"
    ): AccessTokenResponse

    /**
     * Overloads the no-argument getUserInfo above; Kotlin picks this version when both token
     * arguments are passed, and it calls a different path.
     */
    @GET("sns/userinfo")
    suspend fun getUserInfo(
        @Query("access_token") accessToken: String,
        @Query("openid") openid: String
    ): WeChatUserInfo
}
